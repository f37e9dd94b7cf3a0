/*
 * Drives the promotion flow end to end under Robolectric, against a stub server. It follows the
 * promotion page, the pre-scan screen, the scanner, and then the game or draw screens. Robolectric
 * does not start activities or deliver results by itself. So each helper takes the intent an
 * activity queued, builds the target activity from it, and hands results back through
 * receiveResult. The promotion flag on the stub is shared state: openPromotion turns it on, and
 * the @After method turns it off again.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSAgent;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSGameActivity;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSMyDrawActivity;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSPreScanActivity;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSPromotionFragment;
import mo.gov.consumer.cc_certifiedshop.QRQS.QRQSScanActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QRQSTest {

    private static final String QR = "http://api02.shop-check.example/api/shop/qrcode/2016/";
    /**
     * Every page address the app loads must end with this agent parameter; the expected URLs below
     * append it.
     */
    private static final String AG = "&ag=" + QRQSAgent.AGENT;

    @After
    public void promotionOff() {
        StubServer.setPromote("cert-qrqs-promote-hash", "0");
    }

    private static String url(String key) {
        // The expected URLs come from the app's own configured property for each key, so the tests
        // do not hard-code the pages.
        return DataManager.getInstance().getPorperty(key);
    }

    private static Fragment promotion(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private MainActivity openPromotion() {
        StubServer.setPromote("cert-qrqs-promote-hash", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turning the flag on should make MainActivity load the promotion fragment into its
        // container, and the button must show as well.
        TestSupport.waitFor(() -> promotion(main) instanceof QRQSPromotionFragment);
        assertEquals(View.VISIBLE, main.qrqs_button.getVisibility());
        return main;
    }

    /** Starts the screen the last page action or tap opened, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees a
        // newer start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static QRQSScanActivity scan(Intent intent, String text) throws Exception {
        // The scanner is built only after TestSupport has prepared the device.
        TestSupport.deviceReady();
        QRQSScanActivity scan = Robolectric.buildActivity(QRQSScanActivity.class, intent).setup().get();
        TestSupport.scan(scan, text);
        // A verified shop ends in an alert dialog, while any other code shows the fragment tagged
        // inver; waiting for either covers both outcomes.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || scan.getFragmentManager().findFragmentByTag("inver") != null);
        return scan;
    }

    @Test
    public void scannedShopStartsTheGame() throws Exception {
        MainActivity main = openPromotion();
        WebView page = (WebView) promotion(main).getView().findViewById(R.id.promot_view);
        assertEquals(url("qrqs-promote") + "?v=1.0" + AG, TestSupport.lastUrl(page));
        // openLink returns true when the app takes the link itself rather than letting the page
        // load it; the scan action must be taken and must open the pre-scan screen.
        assertTrue(TestSupport.openLink(page, url("qrqs-promote") + "?action=scan"));
        QRQSPreScanActivity pre = next(main, QRQSPreScanActivity.class);

        pre.findViewById(R.id.btn_start_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(pre).getNextStartedActivityForResult();
        // The numeric suffix after the QR prefix is the shop code; the stub knows 20002 as a
        // verified shop.
        QRQSScanActivity scan = scan(request.intent, QR + "20002");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("金龍酒家" + main.getString(R.string.MSG_ISVERIFY), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button posts its work to the main looper, so the looper must idle
        // before the scanner is seen finishing.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        // The scanner's result is delivered to the pre-scan screen by hand; only then does it
        // finish and start the game.
        shadowOf(pre).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(pre.isFinishing());

        QRQSGameActivity game = next(pre, QRQSGameActivity.class);
        WebView browser = (WebView) game.findViewById(R.id.browser);
        // The game page receives the scanned code as a query parameter.
        assertEquals(url("qrqs-login") + "?qrcode=20002" + AG, TestSupport.lastUrl(browser));
        // An ordinary link is left for the page to load and keeps the game open; only
        // action=appexit closes it.
        assertFalse(TestSupport.openLink(browser, url("qrqs-login") + "?step=2"));
        assertFalse(game.isFinishing());
        assertTrue(TestSupport.openLink(browser, url("qrqs-login") + "?action=appexit"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void promotionDrawAndExit() {
        MainActivity main = openPromotion();
        WebView page = (WebView) promotion(main).getView().findViewById(R.id.promot_view);
        assertTrue(TestSupport.openLink(page, url("qrqs-promote") + "?action=draw"));
        QRQSMyDrawActivity draw = next(main, QRQSMyDrawActivity.class);
        WebView browser = (WebView) draw.findViewById(R.id.browser);
        assertEquals(url("qrqs-draw") + "?v=1.0" + AG, TestSupport.lastUrl(browser));
        assertTrue(TestSupport.openLink(browser, url("qrqs-draw") + "?action=exit"));
        assertTrue(draw.isFinishing());

        assertTrue(TestSupport.openLink(page, url("qrqs-promote") + "?action=exit"));
        // The exit action removes the fragment through a posted transaction, which needs an idle
        // looper before the container is checked as empty.
        shadowOf(main.getMainLooper()).idle();
        assertNull(promotion(main));
        // The promotion button brings the fragment back once it has been closed.
        main.qrqs_button.performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(promotion(main) instanceof QRQSPromotionFragment);
    }

    @Test
    public void otherScansEndWithoutGame() throws Exception {
        TestSupport.deviceReady();
        QRQSPreScanActivity pre = Robolectric.buildActivity(QRQSPreScanActivity.class).setup().get();
        pre.findViewById(R.id.btn_start_scan).performClick();
        Intent intent = shadowOf(pre).getNextStartedActivityForResult().intent;
        // This drains the scanner start from the plain queue as well, so the null check inside the
        // loop sees only starts caused by each result.
        shadowOf(pre).getNextStartedActivity();
        // Each text fails for a different reason: a code the stub does not know, a shorter code,
        // and the right path on a different host. The same request intent is reused for each.
        for (String text : new String[]{QR + "99999", QR + "2000", "https://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/20002"}) {
            QRQSScanActivity scan = scan(intent, text);
            scan.getFragmentManager().findFragmentByTag("inver").getView().findViewById(R.id.btn_close).performClick();
            assertTrue(text, scan.isFinishing());
            // Each of these cases reports is_verify as 0, and the pre-scan screen then starts
            // nothing.
            assertEquals("0", shadowOf(scan).getResultIntent().getStringExtra("is_verify"));
            shadowOf(pre).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            assertNull(text, shadowOf(pre).getNextStartedActivity());
        }
        // The pre-scan screen finishes after the failed results without opening the game.
        assertTrue(pre.isFinishing());
    }

    @Test
    public void cameraRunsAgainWhenTheUserComesBack() {
        TestSupport.assertCameraRunsAgain(QRQSScanActivity.class);
    }
}
