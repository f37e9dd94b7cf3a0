/*
 * Checks DataManager under Robolectric. It covers how request addresses are assembled from a key,
 * path items and parameters, and how the chosen language is stored and applied to a new screen. It
 * also covers the no-network toast on returning to a screen and how the app rides out an
 * unreachable server. The singleton is shared across tests, so a test that changes the language
 * sets it explicitly first.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private static final String API = "http://api02.consumer.gov.mo/api/shop122/";

    @Test
    public void urlTakesPathItemsThenSidThenEncodedParameters() {
        DataManager data = DataManager.getInstance();
        HashMap<String, String> ps = new HashMap<>();
        ps.put("tid", "1 2&3");
        // Path items follow the endpoint, joined by '/'. The sid parameter comes first, then the
        // parameters form-encoded: the space becomes '+' and '&' becomes %26.
        assertEquals(API + "getShopsByTypeid/en/x?sid=YOUR_SHOP_API_SID&tid=1+2%263",
                data.getUpdateURLByKey("cert-shopsbytypeid", Arrays.asList("en", "x"), ps));
        ps.put("input", "好味");
        // The map still holds tid, yet only input appears in the address, so each key writes only
        // some of the parameters in the map. The Chinese text is percent-encoded as UTF-8 bytes.
        assertEquals(API + "searchByKeySer/cn?sid=YOUR_SHOP_API_SID&input=%E5%A5%BD%E5%91%B3",
                data.getUpdateURLByKey("cert-searchbykeyser", Arrays.asList("cn"), ps));
        // With no path items and no parameters, only the sid is appended.
        assertEquals(API + "getreceiptactivedyear?sid=YOUR_SHOP_API_SID",
                data.getUpdateURLByKey("receipt-active-year", Collections.<String>emptyList(), new HashMap()));
    }

    @Test
    public void chosenLanguageIsKeptAndSetsTheScreensLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        DataManager data = DataManager.getInstance();
        assertEquals("cn", data.getLanguage(app));
        // Each row gives a language code, the agree button text expected on a new screen and its
        // locale tag; "cn" maps to the zh-TW locale.
        String[][] cases = {{"pt", "Concordo", "pt"}, {"en", "Agree", "en"}, {"cn", "同意", "zh-TW"}};
        for (String[] c : cases) {
            data.setLanguage(app, c[0]);
            assertEquals(c[0], data.getLanguage(app));
            // The public lan field follows setLanguage as well as the stored value read by
            // getLanguage.
            assertEquals(c[0], data.lan);
            AgreementActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();
            assertEquals(c[1], ((TextView) screen.findViewById(R.id.btn_agree)).getText().toString());
            assertEquals(c[2], screen.getResources().getConfiguration().locale.toLanguageTag());
        }
    }

    @Test
    public void returningToAScreenWithoutNetworkSaysSo() {
        // Sets the language so that the expected message is read in the same language the toast
        // uses.
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "cn");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String message = main.get().getString(R.string.MSG_CONNECTION_ERROR);

        shadowOf(cm).setActiveNetworkInfo(null);
        // Pausing through to resuming again plays a return to the screen, which is when
        // connectivity is checked.
        main.pause().stop().restart().start().resume();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // A network that exists but is disconnected counts as no network and gives a second toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.pause().stop().restart().start().resume();
        assertEquals(2, ShadowToast.shownToastCount());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.pause().stop().restart().start().resume();
        // With a connected network the count stays at two, so no toast is shown.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** A crash in a failed request's callback fails the test; recoverNetwork goes on only once the server answers. */
    @Test
    public void withTheServerUnreachableTheAppWaitsForItAndKeepsRunning() {
        Context app = RuntimeEnvironment.getApplication();
        int[] connected = {0};
        try {
            // The receipt settings request fails, and starting the main screen must still finish
            // without throwing.
            StubServer.setDown("getreceiptsetting");
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.settle();

            StubServer.setDown("fuelVersionios");
            // While the version request fails, recoverNetwork must not run its callback.
            DataManager.getInstance().recoverNetwork(() -> connected[0]++, app);
            TestSupport.settle();
            assertEquals(0, connected[0]);
            StubServer.setDown(null);
            // Advancing five seconds gives the waiting code a chance to try again now that the
            // server answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            TestSupport.waitFor(() -> connected[0] > 0);
            // The callback runs exactly once even though retries went on while the server was
            // down.
            assertEquals(1, connected[0]);
        } finally {
            // Clearing the failure here keeps it from leaking into other tests even when an
            // assertion fails.
            StubServer.setDown(null);
        }
    }
}
