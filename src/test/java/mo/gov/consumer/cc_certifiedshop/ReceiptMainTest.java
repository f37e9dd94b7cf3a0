/*
 * Drives the receipt lottery's main screen under Robolectric. It checks where each button leads,
 * what the countdown and join labels show, and that the detail page loads a page in the chosen
 * language. The screen is built either with no intent, for the plain poster case, or through open,
 * which passes the "type" and "expired" extras. next clicks a button and returns the class name of
 * the activity that the click started, and text reads a TextView's current text. The countdown
 * checks move the main looper's clock forward by hand instead of waiting in real time.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.Receipt.MyAccountActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptDetailActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptMainActivity;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptRegisterSlideActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiptMainTest {

    /**
     * setup runs the activity through its start-up callbacks, so its views are laid out before any
     * check. The tests use type 1 for the promoted screen with a countdown, and expired 1 for a
     * lottery that has ended.
     */
    private static ReceiptMainActivity open(int type, int expired) {
        Intent intent = new Intent().putExtra("type", type).putExtra("expired", expired);
        return Robolectric.buildActivity(ReceiptMainActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this click
     * started. null means the click opened no activity.
     */
    private static String next(ReceiptMainActivity main, int button) {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(ReceiptMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void posterLeadsToDetailJoinAndMyReceipts() {
        ReceiptMainActivity main = Robolectric.buildActivity(ReceiptMainActivity.class).setup().get();
        assertEquals("http://api02.consumer.gov.mo/property/receipt/res/poster.png",
                ((NetworkImageView) main.findViewById(R.id.poster)).getImageURL());
        // With no extras the countdown label is left empty.
        assertEquals("", text(main, R.id.count_down));
        assertEquals(main.getString(R.string.BTN_JOIN), text(main, R.id.button1));

        assertEquals(ReceiptDetailActivity.class.getName(), next(main, R.id.button0));
        assertEquals(ReceiptRegisterSlideActivity.class.getName(), next(main, R.id.button1));
        assertEquals(MyAccountActivity.class.getName(), next(main, R.id.button2));
        // button3 starts no activity; it closes the main screen.
        main.findViewById(R.id.button3).performClick();
        assertTrue(main.isFinishing());

        // the detail page follows the language chosen in About
        DataManager.getInstance().setLanguage(main, "pt");
        ReceiptDetailActivity detail = Robolectric.buildActivity(ReceiptDetailActivity.class).setup().get();
        assertEquals("http://api02.consumer.gov.mo/property/shophtml/activity_detail_pt.html",
                TestSupport.lastUrl((WebView) detail.findViewById(R.id.content)));
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void promotedScreenCountsDownAndClosesUnlessLeft() {
        ReceiptMainActivity main = open(1, 1);
        String second = main.getString(R.string.SECOND);
        // The count starts at 5, followed by the localized unit; one second of looper time lowers
        // it to 4.
        assertEquals("5" + second, text(main, R.id.count_down));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("4" + second, text(main, R.id.count_down));
        // the lottery has ended: the join button says so and leads nowhere
        assertEquals(main.getString(R.string.BTN_END), text(main, R.id.button1));
        // null proves that the join button on an ended lottery started no activity.
        assertNull(next(main, R.id.button1));
        // Another 5 seconds brings the total to 6, which takes the count past zero, so the screen
        // closes itself.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertTrue(main.isFinishing());

        // leaving for the detail page stops the countdown, so the screen stays for Back
        main = open(1, 0);
        assertEquals(ReceiptDetailActivity.class.getName(), next(main, R.id.button0));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.count_down).getVisibility());
        // 7 seconds is well past the 5-second countdown, so a screen that is still open shows the
        // timer was stopped, not just running late.
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertFalse(main.isFinishing());
    }
}
