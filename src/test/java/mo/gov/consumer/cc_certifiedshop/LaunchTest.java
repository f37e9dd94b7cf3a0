/*
 * Robolectric tests of the first screens the user meets: WelcomeActivity's splash, intro pager and
 * embedded agreement, the separate SlideActivity and AgreementActivity, and the promotion that
 * sends a user who has already agreed to the lottery screen. Consent is read and written through
 * DataManager.checkAgree and setAgree, and the promotion flag is served by StubServer. The tests
 * therefore set that shared state first, and the promotion flag is set back to "0" after every
 * test. launch() is the common start: it stores the language "cn", builds the welcome screen and
 * runs the main looper for two seconds.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptAgreementFragment;
import mo.gov.consumer.cc_certifiedshop.Receipt.ReceiptMainActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String AGREEMENT = "http://api02.consumer.gov.mo/property/shophtml/agreement_cn.html";

    @After
    public void promotionOff() {
        // StubServer state is shared by every test in the run, so a promotion turned on in one
        // test must not leak into the others.
        StubServer.setPromote("cert-promote-hash", "0");
    }

    /** Launches the app and lets the two-second splash pass. */
    private WelcomeActivity launch() {
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "cn");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Before any time passes, the splash covers the screen and the start button stays hidden.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.launch).getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.start_btn).getVisibility());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        return welcome;
    }

    private ReceiptAgreementFragment agreement(WelcomeActivity welcome) {
        Fragment fragment = welcome.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null once the agreement fragment has been removed or replaced, which the tests
        // use as the sign that the agreement step is over.
        return fragment instanceof ReceiptAgreementFragment ? (ReceiptAgreementFragment) fragment : null;
    }

    @Test
    public void firstRunAgreeThenStartOpensHome() {
        WelcomeActivity welcome = launch();
        View splash = welcome.findViewById(R.id.launch);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Another 600 ms after the two-second wait runs past the end of the fade.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // the frame the screen would draw now: the half-second fade is over
        Transformation frame = new Transformation();
        // Visibility alone does not show the fade, so the animation is asked for its
        // transformation at the current animation clock, and its alpha must be zero.
        splash.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), frame);
        assertEquals(0f, frame.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, splash.getVisibility());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumping to the last page without smooth scrolling makes the pager hold the pages next to
        // it. The loop joins the text of child 1 of every page the pager holds, and one of them
        // must be the favourites slide.
        pager.setCurrentItem(3, false);
        String pages = "";
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages += ((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(1)).getText();
        }
        assertTrue(pages, pages.contains(welcome.getString(R.string.WEL_FAVOR)));

        ReceiptAgreementFragment agreement = agreement(welcome);
        assertEquals(AGREEMENT, TestSupport.lastUrl((WebView) agreement.getView().findViewById(R.id.content)));
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.start_btn).getVisibility());
        agreement.getView().findViewById(R.id.btn_agree).performClick();
        // The agree click posts its work, so the main looper is idled before consent and the
        // fragment's removal are checked.
        shadowOf(welcome.getMainLooper()).idle();
        assertTrue(DataManager.checkAgree(welcome));
        assertEquals(null, agreement(welcome));
        View start = welcome.findViewById(R.id.start_btn);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("開始", ((TextView) start).getText().toString());

        start.performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starting home leaves the welcome screen open.
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void firstRunDeclineClosesTheApp() {
        WelcomeActivity welcome = launch();
        // Declining finishes the welcome screen without storing consent.
        agreement(welcome).getView().findViewById(R.id.btn_notagree).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(DataManager.checkAgree(welcome));
    }

    @Test
    public void promotionOpensTheLotteryWhichClosesItself() {
        // Consent is stored first, so no agreement is shown and the promotion path is taken
        // instead.
        DataManager.setAgree(RuntimeEnvironment.getApplication());
        StubServer.setPromote("cert-promote-hash", "1");
        WelcomeActivity welcome = launch();
        assertEquals(null, agreement(welcome));
        // The lottery intent is fired only after the promotion answer arrives, so the wait peeks
        // without consuming it and the next line takes it.
        TestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ReceiptMainActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 would show that the type extra was missing.
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(DataManager.getInstance().isPromote);

        ReceiptMainActivity lottery = Robolectric.buildActivity(ReceiptMainActivity.class, next).setup().get();
        // After seven seconds the lottery screen must have finished on its own.
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertTrue(lottery.isFinishing());
    }

    @Test
    public void introSlidesShowFourPagesAndStartCloses() {
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        ViewPager pager = (ViewPager) slide.findViewById(R.id.myviewpager);
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup first = (ViewGroup) pager.getChildAt(0);
        assertEquals(slide.getString(R.string.WEL_SCAN), ((TextView) first.getChildAt(1)).getText().toString());
        // Page four's indicator image must be index4.
        pager.setCurrentItem(3, false);
        assertEquals(R.drawable.index4, shadowOf(((ImageView) slide.findViewById(R.id.index_p))
                .getDrawable()).getCreatedFromResId());
        slide.findViewById(R.id.start_btn).performClick();
        assertTrue(slide.isFinishing());
    }

    @Test
    public void agreementScreenRecordsConsentOrExits() {
        AgreementActivity agree = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals(AGREEMENT, TestSupport.lastUrl((WebView) agree.findViewById(R.id.content)));
        agree.findViewById(R.id.btn_agree).performClick();
        assertTrue(DataManager.checkAgree(agree));
        assertTrue(agree.isFinishing());

        AgreementActivity decline = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        // Declining calls System.exit, so this security manager turns that call into a
        // SecurityException carrying the status; the test keeps running and can check the status
        // was 0.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the test itself, including the restore in
            // finally, is not blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            decline.findViewById(R.id.btn_notagree).performClick();
            // Reached only if declining never tried to exit.
            throw new AssertionError("declining did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous security manager is put back even when an assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(decline.isFinishing());
    }
}
