/*
 * Drives the scanning screen under Robolectric. Each test opens the scanner through openScanner
 * and hands a decoded text straight to the scanner's callback with TestSupport.scan. It then pumps
 * the main looper until an activity start is recorded or the "inver" block fragment appears.
 * Lookups go to the stub server, so the shop codes, category names and failures asserted here are
 * what that server answers. Between scans the tests close the block or the dialog, and some tap
 * press_to_scan again. The last test covers QRCodeMainActivity, which returns the text as an
 * activity result instead of routing it.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.CSWA.VerifiedPageWeb;
import mo.gov.consumer.cc_certifiedshop.Category.CategoryDetailActivity;
import mo.gov.consumer.cc_certifiedshop.Scan.QRCodeMainActivity;
import mo.gov.consumer.cc_certifiedshop.Scan.ScanCode;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Prefix of a certified-shop QR link; the tests append the QR number, and the stub server maps
     * SHOP_QR + "20004" to shop S1004 and "20001" to S1001, as the assertions below expect.
     */
    private static final String SHOP_QR = "https://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/";

    /** Opens the scanner as the menu does and taps "start scan" once the intro has settled. */
    private ScanCode openScanner() {
        // Grants the permissions and media info the screen needs, so setup neither stops at a
        // permission request nor fails creating the beep player.
        TestSupport.deviceReady();
        ScanCode scan = Robolectric.buildActivity(ScanCode.class).setup().get();
        assertEquals(View.GONE, scan.findViewById(R.id.press_block).getVisibility());
        // Moves the main looper's clock 3000 ms ahead, so posts that setup delayed run before
        // press_to_scan is tapped.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        scan.findViewById(R.id.press_to_scan).performClick();
        // The hint box being hidden after the tap is the sign that scanning has started.
        assertEquals(View.GONE, scan.findViewById(R.id.scan_hint_box).getVisibility());
        return scan;
    }

    /**
     * Returns the started intent, or null when the scan brought up the block instead; the
     * condition only peeks, so getNextStartedActivity afterwards still returns, and consumes, the
     * intent that ended the wait.
     */
    private Intent scanAndWait(ScanCode scan, String text) throws Exception {
        TestSupport.scan(scan, text);
        // The lookup runs off the main thread, so waitFor idles the main looper and re-checks
        // every 20 ms for up to 10 s.
        TestSupport.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null
                || scan.getFragmentManager().findFragmentByTag("inver") != null);
        return shadowOf(scan).getNextStartedActivity();
    }

    /**
     * Reads the scanned text shown in the "inver" block; the block must already be showing.
     */
    private String blockText(ScanCode scan) {
        Fragment block = scan.getFragmentManager().findFragmentByTag("inver");
        return ((TextView) block.getView().findViewById(R.id.inver_url)).getText().toString();
    }

    @Test
    public void certifiedShopQrOpensItsVerifiedPage() throws Exception {
        ScanCode scan = openScanner();
        Intent next = scanAndWait(scan, SHOP_QR + "20004");
        assertEquals(VerifiedPageWeb.class.getName(), next.getComponent().getClassName());
        assertEquals("S1004", next.getStringExtra("shopcode"));
        // The success toast is shown once the shop download has arrived.
        assertEquals(scan.getString(R.string.MSG_SUCCESS_DOWNLOAD), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedTextRoutesByItsLink() throws Exception {
        ScanCode scan = openScanner();
        Intent category = scanAndWait(scan, "https://www.consumer.gov.mo/api02/shop/cat/12");
        assertEquals(CategoryDetailActivity.class.getName(), category.getComponent().getClassName());
        // cid is the trailing "12" of the scanned category link.
        assertEquals("12", category.getStringExtra("cid"));
        assertEquals("餅店", category.getStringExtra("cname"));

        // a certified-shop link the server does not know, a link without its code, plain text:
        // each shows the scanned text in the block and opens nothing
        for (String text : new String[]{SHOP_QR + "99999", SHOP_QR.substring(0, SHOP_QR.length() - 1),
                "http://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/20004", "hello"}) {
            // Each pass taps press_to_scan to resume scanning after the previous result. The third
            // text differs from a known shop link only in using http, so it is not treated as a
            // shop link.
            scan.findViewById(R.id.press_to_scan).performClick();
            // The text is passed as the assertion message, so a failure names the input; null
            // means no activity was started.
            assertNull(text, scanAndWait(scan, text));
            assertEquals(text, blockText(scan));
            scan.getFragmentManager().findFragmentByTag("inver").getView().findViewById(R.id.btn_close).performClick();
            // Closing commits a fragment transaction on the main looper, so it must idle before
            // the tag lookup returns null.
            shadowOf(scan.getMainLooper()).idle();
            assertNull(scan.getFragmentManager().findFragmentByTag("inver"));
        }
    }

    @Test
    public void blockCallsTheCouncilAndHintStartsScanning() throws Exception {
        ScanCode scan = openScanner();
        scanAndWait(scan, "hello");
        View block = scan.getFragmentManager().findFragmentByTag("inver").getView();
        block.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes out with ACTION_CALL, which works here because deviceReady granted
        // CALL_PHONE.
        assertEquals("tel:89889315", call.getDataString());
        block.findViewById(R.id.btn_close).performClick();

        scan.findViewById(R.id.btn_tutorial).performClick();
        // The tutorial adds the "HELLO" hint fragment only once the looper has run the
        // transaction.
        shadowOf(scan.getMainLooper()).idle();
        Fragment hint = scan.getFragmentManager().findFragmentByTag("HELLO");
        assertNotNull(hint);
        hint.getView().findViewById(R.id.press_to_scan).performClick();
        shadowOf(scan.getMainLooper()).idle();
        assertNull(scan.getFragmentManager().findFragmentByTag("HELLO"));
        // Scanning resumes from the hint's own press_to_scan: the next scan routes 20001 to S1001.
        assertEquals("S1001", scanAndWait(scan, SHOP_QR + "20001").getStringExtra("shopcode"));
    }

    /** With the connection lost, each lookup says so and the app stays open; the next scan goes on. */
    @Test
    public void lostConnectionOnALookupIsShownAndScanningGoesOn() throws Exception {
        ScanCode scan = openScanner();
        // The finally block brings the stub server back up even when an assertion fails, so later
        // tests are not left with a downed endpoint.
        try {
            // setDown takes the named endpoint out of service; the category link looks itself up
            // through "shopcatByCatid", and that failure is reported only by a toast.
            StubServer.setDown("shopcatByCatid");
            TestSupport.scan(scan, "https://www.consumer.gov.mo/api02/shop/cat/12");
            TestSupport.waitFor(() -> scan.getString(R.string.MSG_CONNECTION_ERROR).equals(ShadowToast.getTextOfLatestToast()));
            // A failed shop QR lookup reports differently: an alert with the try-again message.
            StubServer.setDown("shop/qrcode");
            scan.findViewById(R.id.press_to_scan).performClick();
            TestSupport.scan(scan, SHOP_QR + "20004");
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(scan.getString(R.string.MSG_CONNECTION_ERROR_TRY), shadowOf(dialog).getMessage().toString());
            assertNull(shadowOf(scan).getNextStartedActivity());
            assertFalse(scan.isFinishing());
            // The server is restored before the positive button is pressed. The scan after it
            // succeeds without press_to_scan being tapped again.
            StubServer.setDown(null);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("S1004", scanAndWait(scan, SHOP_QR + "20004").getStringExtra("shopcode"));
        } finally {
            StubServer.setDown(null);
        }
    }

    @Test
    public void quickScanHandsTheTextBack() throws Exception {
        TestSupport.deviceReady();
        QRCodeMainActivity quick = Robolectric.buildActivity(QRCodeMainActivity.class).setup().get();
        TestSupport.scan(quick, "ABC-123");
        // The quick scanner finishes with RESULT_CODE_QRCODEMAIN and returns the raw text under
        // "barcode", whatever its format.
        assertEquals(QRCodeMainActivity.RESULT_CODE_QRCODEMAIN, shadowOf(quick).getResultCode());
        assertEquals("ABC-123", shadowOf(quick).getResultIntent().getStringExtra("barcode"));
        assertEquals(true, quick.isFinishing());
    }
}
