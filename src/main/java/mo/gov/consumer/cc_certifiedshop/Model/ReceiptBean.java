/*
 * Copies nine receipt fields out of a JSON object into strings that the getters return as they
 * were read. Every key is read inside one try block, so the constructor itself never throws.
 */
package mo.gov.consumer.cc_certifiedshop.Model;

import android.util.Log;

import org.json.JSONObject;

public class ReceiptBean {
    public String getCode() {
        return code;
    }

    String code;

    public String getShopname() {
        return shopname;
    }

    String shopname;

    public String getOwner() {
        return owner;
    }

    String owner;

    public String getPhone() {
        return phone;
    }

    String phone;

    public String getId_num() {
        return id_num;
    }

    String id_num;

    public String getCdate() {
        return cdate;
    }

    String cdate;

    public String getCmoney() {
        return cmoney;
    }

    String cmoney;

    public String getGetDate() {
        return getDate;
    }

    String getDate;

    /**
     * getString throws on a missing key, and the catch only logs, so fields read before the
     * failing key keep their values while the rest stay null; a null json leaves every field null.
     * Callers get a partly filled bean, not an exception.
     */
    public ReceiptBean(JSONObject json) {
        try{
            this.code = json.getString("Code");
            this.shopname = json.getString("Shopname");
            this.owner = json.getString("Owner");
            this.phone = json.getString("O_phone");
            this.id_num = json.getString("O_id");
            this.cdate = json.getString("O_cdate");
            this.cmoney = json.getString("O_cmoney");
            this.getDate = json.getString("CreateDate");
            this.receiptImgPath = json.getString("O_recepitimg");
        }
        catch (Exception e){
            Log.e("Error", "Can not construct receiptBean");
        }
    }

    String receiptImgPath;
}
