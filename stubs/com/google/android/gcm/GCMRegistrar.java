// Stand-in for the GCM push client: register() makes a registration id and keeps it, with the
// "registered on server" flag, in the app's SharedPreferences; unregister() drops both.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "gcm_registrar";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The stand-in push service needs no device feature and no manifest entry, so both checks pass.
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (getRegistrationId(context).equals("")) {
            prefs(context).edit().putString(KEY_REG_ID, UUID.randomUUID().toString()).commit();
        }
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).remove(KEY_ON_SERVER).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }
}
