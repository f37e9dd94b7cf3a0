/*
 * Shared constants for the QRQS screens (request and result codes, the verified flag, the agent
 * tag) and a singleton whose act_qrcode the scanner writes and the game page reads.
 */
package mo.gov.consumer.cc_certifiedshop.QRQS;

public class QRQSAgent {

    // activity request resutl
    public static final int ACT_REQUEST_QRQSSCAN = 1;
    public static final int ACT_REQUEST_QRQSPRESCAN = 2;
    public static final int ACT_RESULT_QRQSSCAN = 1;
    public static final int ACT_RESULT_QRQSSCAN_CLOSE = 2;

    // flag
    public static final String FLAG_IS_VERIFY_QRCODE = "1";


    public static final String AGENT = "ccapp-shop-android" ;

    public String act_qrcode ;

    private static QRQSAgent ourInstance = new QRQSAgent();

    public static QRQSAgent getInstance() {
        return ourInstance;
    }


}
