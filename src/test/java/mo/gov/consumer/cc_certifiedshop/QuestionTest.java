/*
 * Tests the question promotion under Robolectric against a stub server, from its start button
 * through scanning a shop to the in-app question menu. openQuestion brings MainActivity to the
 * question fragment. The scan, page and subPage helpers build each following activity from the
 * intent the previous one queued, and read which web page it loaded. DataManager is a singleton,
 * so its isOpenQuestion flag survives between tests; openQuestion and the @After method both reset
 * it, together with the stub's promotion flag.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.Classify.ClassActivity;
import mo.gov.consumer.cc_certifiedshop.OtherApps.OtherAppsActivity;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionFragment;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionInfoActivity;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionMyDrawActivity;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionPromotionFragment;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionScanActivity;
import mo.gov.consumer.cc_certifiedshop.Question.QuestionWebContentActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    private static final String QR = "http://api.qrshop.example/api/shop/qrcode/2016/";

    @After
    public void promotionOff() {
        StubServer.setPromote("cert-question-promote-hash", "0");
        // This reset is needed because the singleton's flag would otherwise carry one test's
        // running question into the next.
        DataManager.getInstance().isOpenQuestion = false;
    }

    private static DataManager data() {
        return DataManager.getInstance();
    }

    /** MainActivity with the question promotion switched on, past its "start" button. */
    private MainActivity openQuestion() {
        // Clearing the flag first makes MainActivity show the promotion with its start button,
        // rather than a question left running.
        DataManager.getInstance().isOpenQuestion = false;
        StubServer.setPromote("cert-question-promote-hash", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> fragment(main) instanceof QuestionPromotionFragment);
        assertEquals(View.VISIBLE, main.question_button.getVisibility());
        WebView promote = (WebView) fragment(main).getView().findViewById(R.id.promot_view);
        assertEquals(data().getPorperty("question-promote"), TestSupport.lastUrl(promote));
        fragment(main).getView().findViewById(R.id.start_btn).performClick();
        // The start button swaps fragments through a posted transaction, so the looper must idle
        // before QuestionFragment is in the container.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(fragment(main) instanceof QuestionFragment);
        return main;
    }

    private static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View view(MainActivity main, int id) {
        return fragment(main).getView().findViewById(id);
    }

    /** Scans the text in QuestionScanActivity and returns it once it has closed. */
    private static QuestionScanActivity scan(Intent intent, String text) throws Exception {
        TestSupport.deviceReady();
        QuestionScanActivity scan = Robolectric.buildActivity(QuestionScanActivity.class, intent).setup().get();
        TestSupport.scan(scan, text);
        // A verified shop shows the message block in the scanner itself, while any other code
        // shows the fragment tagged inver.
        TestSupport.waitFor(() -> scan.findViewById(R.id.favor_msg_block).getVisibility() == View.VISIBLE
                || scan.getFragmentManager().findFragmentByTag("inver") != null);
        return scan;
    }

    @Test
    public void scannedShopOpensTheQuestionPage() throws Exception {
        MainActivity main = openQuestion();
        assertEquals(data().getPorperty("question-main"), TestSupport.lastUrl((WebView) view(main, R.id.question_main)));
        assertEquals(data().getPorperty("question-start"), TestSupport.lastUrl((WebView) view(main, R.id.start_content)));

        view(main, R.id.start_q_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QuestionScanActivity.class.getName(), request.intent.getComponent().getClassName());
        // The stub knows code 20005 as a verified shop, so its name and the verify message appear
        // in the message block.
        QuestionScanActivity scan = scan(request.intent, QR + "20005");
        assertEquals("甜心西餅" + main.getString(R.string.MSG_ISVERIFY),
                ((TextView) scan.findViewById(R.id.favor_msg_content)).getText().toString());
        // Running the main looper 2000 ms ahead fires the delayed close that follows the message.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(scan.isFinishing());

        // Delivering the result by hand is what switches MainActivity into the running state: the
        // flag is set, the home menu and start view are hidden, and the end button is shown.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(data().isOpenQuestion);
        assertEquals(View.INVISIBLE, main.menu_container.getVisibility());
        assertEquals(View.INVISIBLE, view(main, R.id.start_view).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.end_act_btn).getVisibility());

        // ending the question brings the home menu back
        view(main, R.id.end_act_btn).performClick();
        assertEquals(View.VISIBLE, main.menu_container.getVisibility());
    }

    @Test
    public void otherScansGiveNoQuestion() throws Exception {
        // Each text fails differently: an unknown code, a code with an extra path segment, and the
        // right path on a different host.
        for (String text : new String[]{QR + "99999", QR + "20005/1", "https://www.consumer.gov.mo/mobile/api/shop/qrcode/2016/20005"}) {
            // A bare intent is enough, since these cases need no caller and only the result is
            // checked.
            QuestionScanActivity scan = scan(new Intent(), text);
            scan.getFragmentManager().findFragmentByTag("inver").getView().findViewById(R.id.btn_close).performClick();
            assertTrue(text, scan.isFinishing());
            // Closing after a failed scan returns result code 1 with is_verify 0, not a verified
            // answer.
            assertEquals(1, shadowOf(scan).getResultCode());
            assertEquals("0", shadowOf(scan).getResultIntent().getStringExtra("is_verify"));
        }
    }

    @Test
    public void questionMenuLeadsToItsPages() {
        MainActivity main = openQuestion();
        // Setting the flag directly puts the question into its running state without going through
        // a scan.
        data().isOpenQuestion = true;
        view(main, R.id.find_ans_btn).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.q_menu).getVisibility());

        view(main, R.id.q_func_cat).performClick();
        Intent cat = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), cat.getComponent().getClassName());
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class, cat).setup().get();
        // Screens opened from the question menu show the question button and hide the normal menu.
        assertEquals(View.VISIBLE, classes.question_button.getVisibility());
        assertEquals(View.INVISIBLE, classes.menu_container.getVisibility());

        view(main, R.id.q_func_apps).performClick();
        Intent apps = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), apps.getComponent().getClassName());
        OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class, apps).setup().get();
        assertEquals(View.VISIBLE, other.question_button.getVisibility());

        view(main, R.id.q_func_certintro).performClick();
        // The certintro page is expected with _cn.html appended to its configured address, while
        // the cc page uses its address unchanged.
        assertEquals(data().getPorperty("question-certintro") + "_cn.html", page(main));
        view(main, R.id.q_func_cc).performClick();
        assertEquals(data().getPorperty("question-cc"), page(main));

        view(main, R.id.mydraw_q_btn).performClick();
        assertEquals(data().getPorperty("question-mydraw"), subPage(main, QuestionMyDrawActivity.class));
        view(main, R.id.q_info_btn).performClick();
        assertEquals(data().getPorperty("question-info"), subPage(main, QuestionInfoActivity.class));
        WebView question = (WebView) view(main, R.id.question_main);
        // The enquiry action in the question page must lead to the same draw screen as the draw
        // button.
        assertTrue(TestSupport.openLink(question, "http://x/Question/questionactioncall?action=enquiry"));
        assertEquals(data().getPorperty("question-mydraw"), subPage(main, QuestionMyDrawActivity.class));

        view(main, R.id.m_close_btn).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.end_act_btn).getVisibility());
        // The finish action clears the flag and hides the question fragment's view; the question
        // button then shows it again.
        assertTrue(TestSupport.openLink(question, "http://x/Question/questionactioncall?action=finish"));
        assertEquals(false, data().isOpenQuestion);
        assertEquals(View.INVISIBLE, fragment(main).getView().getVisibility());
        main.question_button.performClick();
        assertEquals(View.VISIBLE, fragment(main).getView().getVisibility());
    }

    /** The web page QuestionWebContentActivity shows for the screen just started; its button closes it. */
    private static String page(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        QuestionWebContentActivity web = Robolectric.buildActivity(QuestionWebContentActivity.class, intent).setup().get();
        // In this screen the question button acts as the close button, so it must finish the
        // screen.
        web.question_button.performClick();
        assertTrue(web.isFinishing());
        return TestSupport.lastUrl((WebView) web.findViewById(R.id.browser));
    }

    /** The page of the draw / info screen just started; an exit link closes it. */
    private static String subPage(MainActivity main, Class<? extends Activity> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        WebView browser = (WebView) screen.findViewById(R.id.browser);
        String url = TestSupport.lastUrl(browser);
        // The exit action is appended to the page's own loaded address, so whatever page loaded
        // must honour it and close the screen.
        assertTrue(TestSupport.openLink(browser, url + "?action=exit"));
        assertTrue(screen.isFinishing());
        return url;
    }

    @Test
    public void cameraRunsAgainWhenTheUserComesBack() {
        TestSupport.assertCameraRunsAgain(QuestionScanActivity.class);
    }
}
