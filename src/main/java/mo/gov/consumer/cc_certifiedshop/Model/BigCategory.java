/*
 * Holds a category id, name and image string given to the constructor; nothing in the class
 * changes them afterwards.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

public class BigCategory {
    String cid;
    String name;
    String cimg;


    public BigCategory(String cid, String name, String cimg){
        this.cid = cid;
        this.name = name;
        this.cimg = cimg;
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getCimg() {
        return cimg;
    }


}
