/*
 * Checks the SRG promotion page and game activities, whose WebViews act on each URL, mostly by its
 * "action" query value. The outcome may be opening the scanner, starting the game, showing a PDF,
 * loading a changed URL or closing. openMain builds SRGMain and checks its first URL, which has
 * language cn and the sid and app-version tail. request calls the WebView client's
 * shouldInterceptRequest on another thread. itemListGetsTheCart checks that an item-list link is
 * loaded with the saved cart value. next checks the class of the next started activity and returns
 * its intent, removing it from the record. The file-chooser part feeds results to the game
 * activity, which passes them to its MyChromeClient.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import mo.gov.consumer.cc_certifiedshop.CSWA.StaticPage;
import mo.gov.consumer.cc_certifiedshop.SRG.SRGGame;
import mo.gov.consumer.cc_certifiedshop.SRG.SRGMain;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MyChromeClient;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class SRGTest {

    private static final String PAGE = "https://www.srg-portal.example/srg/promote_cc.aspx";
    private static final String QR = "https://www.srg-portal.example/mobile/api/shop/qrcode/2016/";

    private static String tail() {
        // Each page URL these tests expect ends with this sid and the app version that DataManager
        // holds.
        return "&sid=YOUR_SID&v=" + DataManager.getInstance().appversion;
    }

    private SRGMain openMain() {
        TestSupport.deviceReady();
        SRGMain srg = Robolectric.buildActivity(SRGMain.class).setup().get();
        // Waits until the WebView has loaded any URL before checking it.
        TestSupport.waitFor(() -> TestSupport.lastUrl(srg.main) != null);
        assertEquals(PAGE + "?lang=cn" + tail(), TestSupport.lastUrl(srg.main));
        return srg;
    }

    /** Plays the page requesting the URL: WebView asks its client on a worker thread. */
    static void request(WebView view, String url) throws Exception {
        // get blocks until the worker's call returns, so anything that call posted to the main
        // looper is already queued when the test idles it.
        Executors.newSingleThreadExecutor().submit(() -> shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url)).get();
    }

    /** A link to the item list is loaded by the code with the cart value, in place of the link. */
    static void itemListGetsTheCart(WebView view) {
        PreferencesUtils.createInstance(view.getContext().getApplicationContext());
        // "3" is saved under incart, and the test expects it appended to the link as incart=3.
        PreferencesUtils.putString("incart", "3");
        String list = "https://www.consumer.gov.mo/cswa/SupermarketItemListPage.aspx?shopcode=S1001";
        assertTrue(TestSupport.openLink(view, list));
        assertEquals(list + "&incart=3", TestSupport.lastUrl(view));
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scannedReceiptQrStartsTheGame() throws Exception {
        SRGMain srg = openMain();
        // The scan action hides the page and shows the barcode scanner.
        assertTrue(TestSupport.openLink(srg.main, PAGE + "?x=1&action=scan&lang=pt"));
        assertEquals(View.VISIBLE, srg.findViewById(R.id.barcode_scanner).getVisibility());
        assertEquals(View.INVISIBLE, srg.main.getVisibility());
        // A code read under the QR prefix starts SRGGame with that code and with the language
        // taken from the scan link, pt.
        TestSupport.scan(srg, QR + "20007");
        Intent intent = next(srg, SRGGame.class);
        assertEquals("20007", intent.getStringExtra("qrcode"));
        assertEquals("pt", intent.getStringExtra("lan"));
        // The page is shown again once the scan has been handled.
        assertEquals(View.VISIBLE, srg.main.getVisibility());

        SRGGame game = Robolectric.buildActivity(SRGGame.class, intent).setup().get();
        // The game URL carries the scanned code and the language, followed by the common tail.
        String url = "https://api03.srg-portal.example/game/nextreceiptgame/game?qrcode=20007&lang=pt" + tail();
        assertEquals(url, TestSupport.lastUrl(game.main));

        // the page asks for a receipt photo: the picked image reaches the page, a cancel answers empty
        List<Uri[]> answers = new ArrayList<>();
        MyChromeClient chrome = (MyChromeClient) shadowOf(game.main).getWebChromeClient();
        // The first round returns OK with a picked image and the second a cancel; each round adds
        // one array to answers.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(game.main, answers::add, null));
            ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            shadowOf(game).receiveResult(chooser.intent, result, new Intent().setData(Uri.parse("content://media/receipt/1")));
        }
        assertArrayEquals(new Uri[]{Uri.parse("content://media/receipt/1")}, answers.get(0));
        // A cancel gives the page an empty array, not null.
        assertArrayEquals(new Uri[]{}, answers.get(1));
        // the camera wrote the photo to its file and gave back no data: the file reaches the page
        assertTrue(chrome.onShowFileChooser(game.main, answers::add, null));
        // An intent with no data makes the result come from the camera file whose path
        // MyChromeClient keeps in mCameraFilePath.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(chrome.mCameraFilePath))}, answers.get(2));
        assertEquals(3, answers.size());
        // an older page's chooser, cancelled, is answered with no file
        List<Uri> older = new ArrayList<>();
        // The older single-Uri chooser, when cancelled, receives null.
        chrome.openFileChooser(older::add);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(null), older);

        assertTrue(TestSupport.openLink(game.main, url + "&action=share"));
        // A link with no action is left for the WebView to load, so openLink returns false.
        assertFalse(TestSupport.openLink(game.main, url + "&step=2"));
        assertTrue(TestSupport.openLink(game.main, "https://api03.srg-portal.example/rules.pdf?a=1"));
        // A .pdf link with a query opens StaticPage, which receives the link unchanged in its
        // "link" extra.
        assertEquals("https://api03.srg-portal.example/rules.pdf?a=1", next(game, StaticPage.class).getStringExtra("link"));
        itemListGetsTheCart(game.main);
        assertFalse(game.isFinishing());
        // backtopromote finishes the game activity.
        assertTrue(TestSupport.openLink(game.main, url + "&action=backtopromote"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void promotePageActions() throws Exception {
        SRGMain srg = openMain();
        assertTrue(TestSupport.openLink(srg.main, PAGE + "?x=1&action=startgame&lang=pt"));
        Intent start = next(srg, SRGGame.class);
        // startgame sends an empty qrcode, so the game URL carries only the language.
        assertEquals("", start.getStringExtra("qrcode"));
        assertEquals("pt", start.getStringExtra("lan"));
        SRGGame game = Robolectric.buildActivity(SRGGame.class, start).setup().get();
        assertEquals("https://api03.srg-portal.example/game/nextreceiptgame/game?lang=pt" + tail(), TestSupport.lastUrl(game.main));

        assertTrue(TestSupport.openLink(srg.main, "https://www.srg-portal.example/srg/rules.pdf?v=2"));
        StaticPage pdf = Robolectric.buildActivity(StaticPage.class, next(srg, StaticPage.class)).setup().get();
        // StaticPage appends p and v to the link, so the URL it loads ends with two v values.
        assertEquals("https://www.srg-portal.example/srg/rules.pdf?v=2&p=android&v=1.7.7", TestSupport.lastUrl(pdf.main));
        // A page link with no action loads as normal.
        assertFalse(TestSupport.openLink(srg.main, PAGE + "?page=2"));
        itemListGetsTheCart(srg.main);
        // a plain .pdf link goes to a viewer, and the page stays
        assertTrue(TestSupport.openLink(srg.main, "https://www.srg-portal.example/srg/rules.pdf"));
        // A .pdf with no query is passed to a viewer as the intent's data, and this is the only
        // activity that is started.
        assertEquals("https://www.srg-portal.example/srg/rules.pdf", shadowOf(srg).getNextStartedActivity().getDataString());
        assertNull(shadowOf(srg).getNextStartedActivity());
        assertFalse(srg.isFinishing());
        // The exit action closes the promotion page.
        assertTrue(TestSupport.openLink(srg.main, PAGE + "?action=exit"));
        assertTrue(srg.isFinishing());
    }

    /** A scan action met by the request hook opens the scanner from the UI thread. */
    @Test
    public void scanActionOfARequestOpensTheScanner() throws Exception {
        SRGMain srg = openMain();
        request(srg.main, PAGE + "?x=1&action=scan&lang=pt");
        // The request hook runs off the UI thread, so it posts the scanner opening, and idling the
        // main looper runs that step.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, srg.findViewById(R.id.barcode_scanner).getVisibility());
        assertEquals(View.INVISIBLE, srg.main.getVisibility());
    }

    @Test
    public void onlySrgShopLinksAreGameCodes() throws Exception {
        SRGMain srg = openMain();
        // A four-digit code under the QR prefix, a shop link from another site and plain text are
        // all refused.
        for (String text : new String[]{QR + "2000", "https://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/20007", "hello"}) {
            assertTrue(TestSupport.openLink(srg.main, PAGE + "?action=scan"));
            TestSupport.scan(srg, text);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(text, srg.getString(R.string.MSG_WRONG_QRCODE), shadowOf(dialog).getMessage().toString());
            assertNull(text, shadowOf(srg).getNextStartedActivity());
            // The negative button closes the scanner and shows the page again.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(srg.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, srg.findViewById(R.id.barcode_scanner).getVisibility());
            assertEquals(View.VISIBLE, srg.main.getVisibility());
        }
        // the language of the last scan action goes with the game; "cn" when none was given
        assertTrue(TestSupport.openLink(srg.main, PAGE + "?action=scan"));
        TestSupport.scan(srg, QR + "20001");
        // The last scan action gave no lang, so the game receives cn.
        assertEquals("cn", next(srg, SRGGame.class).getStringExtra("lan"));
    }
}
