/*
 * Builds a serializable category record from a positional list: index 0 is the id, 1 the name and
 * 2 the image string.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    private String cid;
    private String cName;
    private String cImg;

    /**
     * Each entry is cast to String, so a non-string entry throws ClassCastException and a list
     * shorter than three throws IndexOutOfBoundsException.
     */
    public Category(ArrayList categoryItem){
        this.cid = (String) categoryItem.get(0);
        this.cName = (String) categoryItem.get(1);
        this.cImg = (String) categoryItem.get(2);
    }

    public String getCid() {
        return cid;
    }

    public String getcName() {
        return cName;
    }

    public String getcImg() {
        return cImg;
    }
}
