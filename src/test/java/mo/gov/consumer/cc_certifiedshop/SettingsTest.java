/*
 * Covers the settings page and the other-apps page. The language is stored through DataManager,
 * and each language button relabels the open page at once, without recreating it. The council
 * button opens WebContentActivity, whose title and URL follow the last language chosen. The
 * other-apps test registers a launchable activity in the shadow package manager. It then checks
 * that each app button launches the installed app, otherwise opens a store link, and when no store
 * can take that, opens the app's web link.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import mo.gov.consumer.cc_certifiedshop.About.AboutActivity;
import mo.gov.consumer.cc_certifiedshop.About.WebContentActivity;
import mo.gov.consumer.cc_certifiedshop.OtherApps.OtherAppsActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reads a TextView's current text; the view with that id must be a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The zh-rTW qualifier starts the resources in traditional Chinese, and setLanguage "cn" makes
     * the app's own stored choice agree with them.
     */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageSwitchRelabelsAndAboutPageFollows() {
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "cn");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.7.7", text(about, R.id.l_version_dis));
        assertEquals("中文", text(about, R.id.l_language_dis));

        // The same activity instance is read after each tap, so every label below is changed in
        // place.
        about.findViewById(R.id.btn_en).performClick();
        assertEquals("en", DataManager.getInstance().getLanguage(about));
        assertEquals("English", text(about, R.id.l_language_dis));
        assertEquals("Settings", text(about, R.id.t_setting));
        assertEquals("Home", text(about, R.id.l_f_home));
        about.findViewById(R.id.btn_pt).performClick();
        assertEquals("Português", text(about, R.id.l_language_dis));
        assertEquals("Versão", text(about, R.id.l_version_title));
        about.findViewById(R.id.btn_cn).performClick();
        assertEquals("中文", text(about, R.id.l_language_dis));
        assertEquals("關於消費者委員會", text(about, R.id.btn_consumer));
        // English is chosen last, so the council page that opens next is expected in English.
        about.findViewById(R.id.btn_en).performClick();

        about.findViewById(R.id.btn_consumer).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), next.getComponent().getClassName());
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, next).setup().get();
        assertEquals("About the Consumer Council", text(page, R.id.title));
        // The page URL ends in the language suffix, here about_en.html for "en".
        assertEquals("http://api02.consumer.gov.mo/property/shophtml/about_en.html",
                TestSupport.lastUrl((WebView) page.findViewById(R.id.web_content)));
        page.findViewById(R.id.back).performClick();
        // The page's back button finishes it.
        assertEquals(true, page.isFinishing());
    }

    @Test
    public void otherAppsOpenTheAppElseTheStoreElseTheLink() {
        // Chinese is set so the app descriptions come back in Chinese.
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "cn");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering an activity with a MAIN/LAUNCHER filter makes this package look installed,
        // which is what lets the first button launch it.
        ComponentName installed = new ComponentName("mo.example.pricewatch", "mo.example.pricewatch.Main");
        packages.addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(installed, launcher);

        OtherAppsActivity apps = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        // The descriptions arrive from a download, so the test waits until the second one is
        // filled.
        TestSupport.waitFor(() -> !text(apps, R.id.app_desp_2).isEmpty());
        assertEquals("物價通：比較超市貨品價格", text(apps, R.id.app_desp_1));
        assertEquals("油價通：查看各油站價格", text(apps, R.id.app_desp_2));
        assertEquals(apps.getString(R.string.MSG_SUCCESS_DOWNLOAD), ShadowToast.getTextOfLatestToast());

        apps.findViewById(R.id.app_enter_1).performClick();
        assertEquals(installed, shadowOf(apps).getNextStartedActivity().getComponent());

        apps.findViewById(R.id.app_enter_2).performClick();
        assertEquals("market://details?id=mo.example.fuelwatch", shadowOf(apps).getNextStartedActivity().getDataString());

        // no store on the device: only a browser for the link
        String link = "http://api02.consumer.gov.mo/property/apps/fuel_watch.html";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "example.browser.Browser";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        // With checkActivities on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException. The market link therefore fails, and the code falls back to
        // the web link, which the fake browser resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        apps.findViewById(R.id.app_enter_2).performClick();
        assertEquals(link, shadowOf(apps).getNextStartedActivity().getDataString());
    }
}
