/*
 * Robolectric tests of the home screen, MainActivity. The language stored in DataManager decides
 * which home page the home WebView loads. The side menu slides open and shut, and each menu button
 * finishes home with its own result code; every button except home also starts the matching screen
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.About.AboutActivity;
import mo.gov.consumer.cc_certifiedshop.Classify.ClassActivity;
import mo.gov.consumer.cc_certifiedshop.Favorite.FavoriteActivity;
import mo.gov.consumer.cc_certifiedshop.Map.Map_FragmentActivity;
import mo.gov.consumer.cc_certifiedshop.OtherApps.OtherAppsActivity;
import mo.gov.consumer.cc_certifiedshop.Scan.ScanCode;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private MainActivity openHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsThePageOfTheLanguage() {
        // The language is stored before the activity is built, because the page URL is chosen
        // while the activity is set up.
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "en");
        MainActivity main = openHome();
        assertEquals("http://api02.consumer.gov.mo/property/shophtml/home_en.html",
                TestSupport.lastUrl((WebView) main.findViewById(R.id.home_fragment)));
    }

    @Test
    public void menuOpensClosesAndLeadsToEachScreen() {
        MainActivity main = openHome();
        float density = main.getResources().getDisplayMetrics().density;
        main.findViewById(R.id.open_menu).performClick();
        // Running the main looper for 300 ms plays the opening slide to its end, where the menu
        // rests at 92 density-independent pixels, for example 92 px at density 1 or 276 px at
        // density 3.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(density * 92, main.findViewById(R.id.menu).getTranslationX(), 0.01f);
        main.findViewById(R.id.close_menu).performClick();
        // 200 ms lets the closing slide bring the offset back to zero.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0f, main.findViewById(R.id.menu).getTranslationX(), 0.01f);

        main.findViewById(R.id.f_home).performClick();
        // The home button finishes with result 11 and starts nothing, since home is the screen
        // already open.
        assertEquals(11, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        int[] buttons = {R.id.f_scan, R.id.f_map, R.id.f_cat, R.id.f_favor, R.id.f_about, R.id.f_apps};
        Class<?>[] screens = {ScanCode.class, Map_FragmentActivity.class, ClassActivity.class,
                FavoriteActivity.class, AboutActivity.class, OtherAppsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each button finishes the activity it was tapped in, so a fresh home screen is built
            // for every button.
            main = openHome();
            main.findViewById(buttons[i]).performClick();
            // Result codes follow the button order from 12: scan 12, map 13, categories 14,
            // favourites 15, about 16, other apps 17.
            assertEquals(12 + i, shadowOf(main).getResultCode());
            assertTrue(main.isFinishing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
