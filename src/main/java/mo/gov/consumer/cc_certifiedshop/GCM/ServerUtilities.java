/*
 * Sends the device's registration id as a form POST to the push server, along with the language,
 * push type, app version and sender id. It then blocks the calling thread until the asynchronous
 * callback reports or 30 seconds pass. The callback and the waiting thread share a one-element
 * flag array and a latch. The flag is read only after the wait, and the registrar is told of
 * success only when the flag is true.
 */
package mo.gov.consumer.cc_certifiedshop.GCM;

import android.content.Context;
import android.content.pm.PackageManager;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Form;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.SysConstant;

import org.json.JSONException;

/**
 * Registers the device's GCM id with the push server.
 */
public final class ServerUtilities {

    /**
     * Waits up to 30 s for the answer, which arrives on the main looper, so it must run on a
     * background thread.
     *
     * @return true when the server answers {"success":"true"}; the device is then marked as
     * registered on the server.
     */
    public static boolean register(final Context context, final String regId) {
        String packageVer;
        try {
            packageVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, a fixed version text is sent instead, so the form still
            // carries every field.
            packageVer = "1_0_0";
        }

        Form form = new Form();
        form.add("regId", regId);
        form.add("lan", DataManager.getInstance().getLanguage(context));
        form.add("type", SysConstant.PUSH_TYPE);
        form.add("version", packageVer);
        form.add("sid", SysConstant.SENDER_ID);

        // An array lets the callback write a result the enclosing method can read. It stays false
        // on a timeout, an error or an unreadable answer.
        final boolean[] registered = {false};
        final CountDownLatch latch = new CountDownLatch(1);
        Bridge.post(SysConstant.SERVER_URL).body(form).request(new Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                try {
                    // When e is set, the && stops before the response is read. A missing or
                    // non-"true" success value also leaves the flag false.
                    registered[0] = e == null && "true".equals(response.asJsonObject().getString("success"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (BridgeException e1) {
                    e1.printStackTrace();
                }
                // Counted down on every path through the callback, so a failed answer releases the
                // wait at once instead of after 30 seconds.
                latch.countDown();
            }
        });
        try {
            // The boolean from await is ignored: after a timeout the flag is still false, and a
            // callback arriving later changes nothing that is read here.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (registered[0]) {
            GCMRegistrar.setRegisteredOnServer(context, true);
        }
        return registered[0];
    }
}
