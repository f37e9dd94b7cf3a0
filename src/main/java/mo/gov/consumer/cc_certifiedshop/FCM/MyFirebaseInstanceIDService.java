/*
 * Registers this device for push messages whenever Firebase hands out a new registration token.
 * onTokenRefresh reads the token, subscribes the device to three topics, and passes the token to
 * sendRegistrationToServer. That method gathers the app language from DataManager and the
 * installed version name, packs them into a Form with the token, and gives it to post. post sends
 * the form asynchronously through Bridge, and the callback only prints errors, so a failed
 * registration leaves no trace beyond the log.
 */
package mo.gov.consumer.cc_certifiedshop.FCM;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Form;
import com.afollestad.bridge.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.RequestParams;

import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The three topic subscriptions run on every token refresh, before the token is sent to
        // the server.
        FirebaseMessaging.getInstance().subscribeToTopic("update");
        FirebaseMessaging.getInstance().subscribeToTopic("info");
        FirebaseMessaging.getInstance().subscribeToTopic("system");

        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        Log.i("PUSH", "registering device");

        RequestParams params = new RequestParams();
        params.put("regId", token);

        String lan = DataManager.getInstance().getLanguage(this);
        // The version name comes from the package manager, and "1_0_0" is used if this app's own
        // package cannot be looked up.
        String packageVer;
        PackageManager manager = this.getApplication().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getApplication().getPackageName(), 0);
            packageVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageVer = "1_0_0";
        }

        params.put("lan",lan);
        params.put("type","fcm");
        params.put("version",packageVer);
        params.put("sid","SENDER_ID_PLACEHOLDER");

        // The Form carries the same five fields as the RequestParams above, and it is the Form
        // that post sends.
        Form form =new Form();
        form.add("regId", token);
        form.add("lan", lan);
        form.add("type", "fcm");
        form.add("version", packageVer);
        form.add("sid", "SENDER_ID_PLACEHOLDER");

        String url = "https://push-api.example/api/FCM/registershopandroid";

       // post returns as soon as the request is queued, so the next line runs before any reply
       // arrives.
       post(url,form);

        System.out.println("From Demo Server: successfully added device!");
    }


    private void post(String url, Form form){

        Bridge.post(url)

                .body(form)

                .request(new Callback() {
                    @Override
                    public void response(com.afollestad.bridge.Request request, Response response, BridgeException e) {
                        // A network or HTTP failure is printed and dropped, with no retry.
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // A reply without a "success" key throws JSONException, which is
                            // caught and printed like any other error.
                            JSONObject obj = response.asJsonObject();
                            String success = obj.getString("success");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (BridgeException e1) {
                            e1.printStackTrace();
                        }
                    }

                });

    }


}
