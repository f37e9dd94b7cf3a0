/*
 * Builds a serializable classification record from a positional list, with index 0 as the class
 * id, 1 as its name and 2 as the image string.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Classify implements Serializable {
    private String classid;
    private String classname;
    private String app_img;


    /**
     * The list must hold at least three String entries; a shorter list throws
     * IndexOutOfBoundsException and a non-string entry throws ClassCastException.
     */
    public Classify(ArrayList categoryItem) {
        this.classid = (String) categoryItem.get(0);
        this.classname = (String) categoryItem.get(1);
        this.app_img = (String) categoryItem.get(2);
    }

    public String getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public String getApp_img() {
        return app_img;
    }
}
