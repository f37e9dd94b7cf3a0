/*
 * Holds an API reply: string flags that default to "0", and data.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

// String 型態資料用 API回傳的data值顯示
public class RObj{
    public String success = "0";
    public String error = "0";
    public Object data = null;
}
