/*
 * Builds an id and name pair from list indexes 0 and 1, cast to String; unlike ShopType it is not
 * Serializable.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

import java.util.ArrayList;

public class Type {
    private String tid;
    private String tName;

    public Type(ArrayList shopTypeItem) {
        this.tid = (String) shopTypeItem.get(0);
        this.tName = (String) shopTypeItem.get(1);
    }

    public String getTid() {
        return tid;
    }

    public String getTName() {
        return tName;
    }
}
