/*
 * Checks push registration against a stub server, with Robolectric driving the app's launch
 * screens and its token-refresh service. A replaced default CookieHandler records each response's
 * URI and status line, so a test can see which endpoints answered. Registration ids are read
 * through GCMRegistrar, and the Firebase topics through reflection. Every test puts the earlier
 * handler or stub state back in a finally block, because both are shared across tests in the same
 * JVM.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.FCM.MyFirebaseInstanceIDService;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Records the servers' answers, as the connection hands them to the cookie store, until the handler is put back. */
    private static List<String> recordAnswers() {
        final List<String> answered = Collections.synchronizedList(new ArrayList<String>());
        // Every HttpURLConnection response passes through the default handler. Returning an empty
        // map from get keeps requests free of cookies.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) throws IOException {
                // HttpURLConnection files the status line under the null key, so an entry reads as
                // the URI followed by a one-element list such as [HTTP/1.1 200 OK].
                answered.add(uri + " " + headers.get(null));
            }
        });
        return answered;
    }

    @Test
    public void gcmIdIsMadeOnFirstLaunchAndRegisteredOnTheNext() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // On the first launch only the id is created; the check below shows it is not yet sent to
        // the server.
        TestSupport.waitFor(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        String id = GCMRegistrar.getRegistrationId(app);

        // The previous handler is kept so that finally can restore it even when waitFor fails, and
        // the recorder never leaks into later tests.
        CookieHandler before = CookieHandler.getDefault();
        List<String> answered = recordAnswers();
        try {
            Robolectric.buildActivity(SlideActivity.class).setup();
            TestSupport.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        } finally {
            CookieHandler.setDefault(before);
        }
        // An unchanged id shows that the second launch reused the stored registration rather than
        // creating a new one.
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
        assertTrue(answered.toString(), answered.contains("https://api02.service-portal.example/api/GCM [HTTP/1.1 200 OK]"));
    }

    @Test
    public void refreshedFcmTokenIsSentWithTopicsSubscribed() throws Exception {
        CookieHandler before = CookieHandler.getDefault();
        List<String> answered = recordAnswers();
        // a restart with Portuguese stored: the field set by setLanguage is back to "cn"
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "pt");
        DataManager.getInstance().lan = "cn";
        try {
            // The refresh is triggered directly on a service instance Robolectric builds. The
            // lan=pt check below passes only if the language is read from the stored setting and
            // not from the field just reset.
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
            TestSupport.waitFor(() -> !answered.isEmpty());
        } finally {
            CookieHandler.setDefault(before);
        }
        assertEquals("https://push-api.example/api/FCM/registershopandroid [HTTP/1.1 200 OK]", answered.get(0));
        // The test reads the request body the stub kept in a system property, keyed by the
        // endpoint path and the current token.
        String sent = System.getProperty("stub.push./api/fcm/registershopandroid " + FirebaseInstanceId.getInstance().getToken());
        assertTrue(sent, sent.contains("lan=pt"));

        // The topic list is private, so reflection reads it. The expected string fixes both the
        // three topics and their order.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertEquals("[update, info, system]", topics.get(FirebaseMessaging.getInstance()).toString());
    }

    /** The failed requests' callbacks run meanwhile; a crash in one fails the test. */
    @Test
    public void pushRegistrationWithoutNetworkLeavesTheAppRunning() {
        try {
            StubServer.setDown("activeCountShop");
            Robolectric.buildActivity(SlideActivity.class).setup();
            // settle lets the failed request's callbacks run before the next step; an exception
            // from one surfaces here.
            TestSupport.settle();

            StubServer.setDown("registershopandroid");
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
            TestSupport.settle();
        } finally {
            // This runs in finally so that no endpoint is left marked down for later tests, even
            // when a step throws.
            StubServer.setDown(null);
        }
    }
}
