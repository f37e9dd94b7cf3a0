/*
 * Collects shared constants: service base addresses and endpoints built from them, preference keys
 * for push and language settings, language codes and push identifiers. Several endpoints are
 * joined by string concatenation when the class loads, so changing a base host changes every
 * endpoint built on it. displayMessage broadcasts a message under a fixed action for any receiver
 * in the app that is registered to show it.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.content.Context;
import android.content.Intent;

public class SysConstant {

    public static final String LOCAL_HOST = "http://127.0.0.1:3001";
    public static final String HOST = "https://api02.service-portal.example";

    public static final String API02_HOST = "https://www.service-portal.example/api02";
    public static final String API03_HOST = "https://api03.service-portal.example";
    /**
     * Built on API02_HOST rather than HOST, so it follows that base.
     */
    public static final String SRG_HOST_STATUS = API02_HOST +"/api/srg/hoststatus";


    public static final String WEB_HOST = "https://www.service-portal.example/srg";
    public static final String CSWA_HOST = "https://www.service-portal.example/CSWA";
    public static final String SRG_PROMOTE_CCWEB = WEB_HOST + "/promote_cc.aspx";
    public static final String RECEIPT_GAME_PATH = "/game/nextreceiptgame";
    /**
     * SRG_GAME and SRG_PROMOTE spell out the RECEIPT_GAME_PATH segment literally, so editing
     * RECEIPT_GAME_PATH alone does not change them.
     */
    public static final String SRG_GAME = API03_HOST + "/game/nextreceiptgame/game";
    public static final String SRG_PROMOTE = API03_HOST + "/game/nextreceiptgame/promote";

    // 超級市場推播
    public static final String REGION_URL1 = HOST + "/api/Supermarket/getregions";
    // push 設定檔
    public static final String LANGUAGE = "language";
    public static final String ROLE = "role";
    public static final String PUSH_ON = "PUSH_ON";
    public static final String LAN = "cn";
    /**
     * 24 * 60 * 1000 milliseconds is 1,440,000 ms, which is 24 minutes.
     */
    public static final long SPMARKET_INTERVAL_TIME = 24 * 60 * 1000;
    public static final String SENDER_PUSH_ID = "YOUR_PUSH_SENDER_ID";

    // push server setting
    public static final String SERVER_URL = HOST + "/api/GCM";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Not final: a process-wide mutable flag that starts as false.
     */
    public static Boolean push_status = false;

    /**
     * Language codes 1, 2 and 3.
     */
    public static final int CN = 1;
    public static final int PT = 2;
    public static final int EN = 3;
    public static final String PUSH_TYPE = "gcm";

    // Push Notification
    static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    /**
     * This is the extra's key, not the message text; receivers read the message under this key.
     */
    static final String EXTRA_MESSAGE = "Unregister!";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // sendBroadcast delivers to every receiver registered for DISPLAY_MESSAGE_ACTION, and with
        // no receiver the message is dropped.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
