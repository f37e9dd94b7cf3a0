/*
 * Turns one positional list of shop data into a serializable shop record read through getters.
 * Indexes 0 to 21 are required and read in a fixed order, while indexes 22 to 24 are read only
 * when the list is long enough, so the same constructor accepts lists of 22 to 25 or more entries.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Shop implements Serializable {

    private String id;
    private String shopCode;
    private String name;
    private String address;
    private String tel;
    private String imgName;
    private String pathImg;
    private String categoryid;
    private String categoryName;
    private String typeid;
    private String typeName;
    private String areaid;
    private String areaName;
    private String regionid;
    private String regionName;
    /**
     * Map coordinates, like distance and totalClick, are kept as the strings that arrive; callers
     * parse them before using them as numbers.
     */
    private String googleMapX;
    private String googleMapY;
    private String serTypeName;
    private String totalClick;
    private String distance;
    private String businessHours;
    /**
     * Holds the ArrayList taken from index 21 by reference, so its element type is whatever the
     * producer of the list put there.
     */
    private ArrayList levels;
    private String assessmentTypeid;
    private String assessmentTypeName;
    private String qrcode;


    /**
     * A list with fewer than 22 entries throws IndexOutOfBoundsException; index 21 is cast to
     * ArrayList and every other index to String, so a mismatched type throws ClassCastException.
     */
    public Shop(List shopItem) {
        this.id = (String) shopItem.get(0);
        this.shopCode = (String) shopItem.get(1);
        this.name = (String) shopItem.get(2);
        this.address = (String) shopItem.get(3);
        this.tel = (String) shopItem.get(4);
        this.imgName = (String) shopItem.get(5);
        this.pathImg = (String) shopItem.get(6);
        this.categoryid = (String) shopItem.get(7);
        this.categoryName = (String) shopItem.get(8);
        this.typeid = (String) shopItem.get(9);
        this.typeName = (String) shopItem.get(10);
        this.areaid = (String) shopItem.get(11);
        this.areaName = (String) shopItem.get(12);
        this.regionid = (String) shopItem.get(13);
        this.regionName = (String) shopItem.get(14);
        this.googleMapX = (String) shopItem.get(15);
        this.googleMapY = (String) shopItem.get(16);
        this.serTypeName = (String) shopItem.get(17);
        this.totalClick = (String) shopItem.get(18);
        this.distance = (String) shopItem.get(19);
        this.businessHours = (String) shopItem.get(20);
        this.levels = (ArrayList) shopItem.get(21);
        // Length checks make the trailing fields optional: a 23-entry list sets only
        // assessmentTypeid, 24 entries add assessmentTypeName, and 25 or more add qrcode; any
        // field not reached stays null.
        if (shopItem.size() > 22){
            this.assessmentTypeid = (String) shopItem.get(22);
        }
        if (shopItem.size() > 23){
            this.assessmentTypeName = (String) shopItem.get(23);
        }


        if (shopItem.size() > 24){
            this.qrcode = (String) shopItem.get(24);
        }

    }

    public String getId() {
        return id;
    }

    public String getShopCode() {
        return shopCode;
    }

    /**
     * Null when the source list had 24 or fewer entries.
     */
    public String getQrcode() {
        return qrcode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getImgName() {
        return imgName;
    }

    public String getPathImg() {
        return pathImg;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getRegionid() {
        return regionid;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getGoogleMapX() {
        return googleMapX;
    }

    public String getGoogleMapY() {
        return googleMapY;
    }

    public String getSerTypeName() {
        return serTypeName;
    }

    public String getTotalClick() {
        return totalClick;
    }

    public String getDistance() {
        return distance;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this shop's
     * levels.
     */
    public ArrayList getLevels() {
        return levels;
    }


    /**
     * Null when the source list had 22 or fewer entries; getAssessmentTypeName is null at 23 or
     * fewer.
     */
    public String getAssessmentTypeid() {
        return assessmentTypeid;
    }


    public String getAssessmentTypeName() {
        return assessmentTypeName;
    }
}
