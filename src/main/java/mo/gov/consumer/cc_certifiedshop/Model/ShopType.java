/*
 * Serializable shop type built from a positional list whose index 0 is the type id and index 1 its
 * name, both cast to String.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopType implements Serializable {
    private String tid;
    private String tName;

    public ShopType(ArrayList shopTypeItem) {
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
