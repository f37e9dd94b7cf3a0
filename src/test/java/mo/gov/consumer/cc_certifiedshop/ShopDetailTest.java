/*
 * Tests the native shop page, ShopDetailActivity, against shop data from the stub server. open()
 * grants permissions, sets the language and puts a last-known GPS fix at 22.19, 113.54. It then
 * starts the page with a shopcode extra and waits until the shop name is filled, which marks the
 * download's arrival. chart() flattens the grade chart into "year level width" strings. The tests
 * cover the fields shown, the favourite toggle and its fading message, the photo box, the field
 * dialog, and the Find me map with and without location permission. They also check that the page
 * closes when location is refused. tearDown resets the language to "cn", so a test that set
 * English does not leak it.
 */
package mo.gov.consumer.cc_certifiedshop;

import static mo.gov.consumer.cc_certifiedshop.BrowseTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    /** Puts the device at 22.19, 113.54 in the language given and opens the shop's native page. */
    static ShopDetailActivity open(String shopCode, String lan) {
        TestSupport.deviceReady();
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), lan);
        // The enabled GPS provider and its last known fix are what the Find me map later reports
        // as mx=113.54 and my=22.19.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.19);
        here.setLongitude(113.54);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Builds an intent carrying shopcode and runs the full create/start/resume setup.
        ShopDetailActivity detail = ShopPagesTest.open(ShopDetailActivity.class, "shopcode", shopCode);
        // An empty shop name means the download has not arrived yet.
        TestSupport.waitFor(() -> text(detail, R.id.shop_name).length() > 0);
        return detail;
    }

    /**
     * Reads a TextView's current text; the id must name a TextView.
     */
    static String text(ShopDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The grade chart as "year level width" rows. */
    static List<String> chart(ShopDetailActivity a) {
        AbsListView chart = a.findViewById(R.id.chart);
        column(chart, R.id.chart_year);
        List<String> rows = new ArrayList<>();
        // Only the chart's current child views are read, so rows are those the list has laid out,
        // top to bottom.
        for (int i = 0; i < chart.getChildCount(); i++) {
            View row = chart.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.chart_year)).getText() + " "
                    + ((TextView) row.findViewById(R.id.chart_level)).getText() + " "
                    + row.findViewById(R.id.chart_bar).getLayoutParams().width);
        }
        return rows;
    }

    @After
    public void tearDown() {
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "cn");
    }

    @Test
    public void nativeShopDetailShowsTheShopAndActsOnTaps() throws Exception {
        ShopDetailActivity a = open("S1001", "cn");
        // The chart sizes are checked as whole-dp multiples of this density. At density 1 the bars
        // are 180, 160 and 140 px for A+, A and A-, and in the next test 120 and 100 px for B and
        // C, 20 dp per grade step.
        int dp = (int) a.getResources().getDisplayMetrics().density;
        assertEquals("好味茶餐廳", text(a, R.id.shop_name));
        assertEquals(a.getString(R.string.L_Adherent_number) + " S1001", text(a, R.id.shop_code));
        assertEquals(a.getString(R.string.L_QRCode_number) + " 20001", text(a, R.id.shop_qrcode));
        assertEquals(List.of("一般評審", "堂食、外賣", "新馬路88號地下", "28301001", "07:00-22:00", "128"),
                List.of(text(a, R.id.shop_assessment_type), text(a, R.id.shop_ser_type), text(a, R.id.shop_address),
                        text(a, R.id.shop_tel), text(a, R.id.shop_business_hours), text(a, R.id.reviews)));
        // The grade line is the newest year, the L_GRAD label, a colon, then that year's level.
        assertEquals("2026" + a.getString(R.string.L_GRAD) + ":A+", text(a, R.id.shop_grad));
        assertEquals("2026 A+", text(a, R.id.year_now) + " " + text(a, R.id.level_now));
        // Rows run newest year first, one per level the shop has.
        assertEquals(List.of("2026 A+ " + 180 * dp, "2025 A " + 160 * dp, "2024 A- " + 140 * dp), chart(a));
        // The container is 70 dp per row: three rows give 210 px at density 1.
        assertEquals(70 * dp * 3, a.findViewById(R.id.chart_container).getLayoutParams().height);
        String name = URLEncoder.encode("好味茶餐廳", "UTF-8");
        // The map URL puts the shop's longitude in x and latitude in y, and appends the shop name
        // percent-encoded as UTF-8.
        assertEquals("https://www.consumer.gov.mo/api02/webmap.html?x=113.5402&y=22.1903&s=" + name,
                TestSupport.lastUrl(a.findViewById(R.id.webmap)));

        // favourite toggle with its message, which fades after 2 s
        ImageView favor = a.findViewById(R.id.favor);
        View message = a.findViewById(R.id.favor_msg_block);
        // The first tap adds the shop to the favourites, swaps the icon to favor_a and shows a
        // message quoting the name.
        favor.performClick();
        assertTrue(DataManager.getInstance().isInFavoriteList(a, "S1001"));
        assertEquals(R.drawable.favor_a, shadowOf(favor.getDrawable()).getCreatedFromResId());
        assertEquals("'好味茶餐廳'" + a.getString(R.string.L_ADD_TO_FAVOR), text(a, R.id.favor_msg_content));
        assertEquals(View.VISIBLE, message.getVisibility());
        // Advancing the main looper's clock by 2000 ms runs the delayed hide of the message.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, message.getVisibility());
        // The second tap reverses the first: back to the favor icon and the remove message.
        favor.performClick();
        assertEquals(R.drawable.favor, shadowOf(favor.getDrawable()).getCreatedFromResId());
        assertEquals("'好味茶餐廳'" + a.getString(R.string.L_REMOVE_TO_FAVOR), text(a, R.id.favor_msg_content));

        // photo box
        a.findViewById(R.id.shop_photo_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.shop_img_box).getVisibility());
        assertEquals("好味茶餐廳", text(a, R.id.img_box_name));
        a.findViewById(R.id.close_img_box_btn).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.shop_img_box).getVisibility());

        // a field shows its whole text in a dialog
        a.findViewById(R.id.shop_address).performClick();
        // Tapping the address opens an alert whose message is the full field text.
        assertEquals("新馬路88號地下", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Find me opens the web map of the shop and of me
        a.findViewById(R.id.find_me_btn).performClick();
        Intent find = shadowOf(a).getNextStartedActivity();
        assertEquals(FindMyLocationMapActivity.class.getName(), find.getComponent().getClassName());
        FindMyLocationMapActivity map = Robolectric.buildActivity(FindMyLocationMapActivity.class, find).setup().get();
        // Find me adds mx and my, the device's fix from open(), to the same map URL the page
        // showed.
        assertEquals("https://www.consumer.gov.mo/api02/webmap.html?x=113.5402&y=22.1903&mx=113.54&my=22.19&s=" + name,
                TestSupport.lastUrl(map.findViewById(R.id.webmap)));
    }

    /** The row ShopDetailActivity builds for Shop, and the grade chart in another language. */
    @Test
    public void detailRowPutsEachFieldInItsPlaceAndChartsTheTopLevels() {
        ShopDetailActivity a = open("S1005", "en");
        int dp = (int) a.getResources().getDisplayMetrics().density;
        assertEquals("Grade 2026:B", text(a, R.id.shop_grad));
        // S1005 has two levels, so the chart has two rows, against three for S1001.
        assertEquals(List.of("2026 B " + 120 * dp, "2025 C " + 100 * dp), chart(a));
        assertEquals("Mystery shopper assessment", text(a, R.id.shop_assessment_type));

        a.findViewById(R.id.find_me_btn).performClick();
        // The Find me intent carries the parsed Shop as the Serializable extra "shop", which
        // exposes every field the download filled.
        Shop s = (Shop) shadowOf(a).getNextStartedActivity().getSerializableExtra("shop");
        assertEquals(List.of("5", "S1005", "Sweetheart Cakes", "20 Rua da Praia do Manduco", "28301005", "s1005.jpg",
                        "ShopImage_r/s1005.jpg", "12", "Bakeries", "122", "Cakes", "1", "SE", "Sé", "22.1921", "113.5418",
                        "Take-away, custom cakes", "54", "10:00-20:00", "2", "Mystery shopper assessment", "20005"),
                List.of(s.getId(), s.getShopCode(), s.getName(), s.getAddress(), s.getTel(), s.getImgName(), s.getPathImg(),
                        s.getCategoryid(), s.getCategoryName(), s.getTypeid(), s.getTypeName(), s.getAreaid(),
                        s.getRegionid(), s.getRegionName(), s.getGoogleMapX(), s.getGoogleMapY(), s.getSerTypeName(),
                        s.getTotalClick(), s.getBusinessHours(), s.getAssessmentTypeid(), s.getAssessmentTypeName(),
                        s.getQrcode()));
        // The area name and the distance are not filled for a shop opened this way.
        assertNull(s.getAreaName());
        assertNull(s.getDistance());
        // Levels are kept as single-entry year-to-level maps, newest first.
        assertEquals(List.of(Map.of("2026", "B"), Map.of("2025", "C")), s.getLevels());
    }

    /** Until the shop has come (here its download fails) the favourite, photo and Find me buttons do nothing. */
    @Test
    public void buttonsWaitForTheShop() {
        TestSupport.deviceReady();
        // With the shop download down, the page never gets its shop; one toast reports the
        // failure.
        StubServer.setDown("getShopByShopCode");
        ShopDetailActivity a;
        try {
            a = ShopPagesTest.open(ShopDetailActivity.class, "shopcode", "S1001");
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            // The server is restored before the assertions, so a failing assertion cannot leave it
            // down.
            StubServer.setDown(null);
        }
        a.findViewById(R.id.favor).performClick();
        a.findViewById(R.id.shop_photo_btn).performClick();
        a.findViewById(R.id.find_me_btn).performClick();
        // None of the three taps has any effect without the shop: no favourite, no photo box, no
        // activity started.
        assertFalse(DataManager.getInstance().isInFavoriteList(a, "S1001"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.shop_img_box).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Find me opened before the location permission is given shows the map again with the position once it is. */
    @Test
    public void findMeMapIsBuiltAgainOnceLocationIsAllowed() {
        ShopDetailActivity a = open("S1001", "cn");
        // The Find me intent is captured while the fix is still there, then the fix is cleared and
        // the permission denied before the map opens.
        a.findViewById(R.id.find_me_btn).performClick();
        Intent find = shadowOf(a).getNextStartedActivity();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        FindMyLocationMapActivity map = Robolectric.buildActivity(FindMyLocationMapActivity.class, find).setup().get();
        // With no permission and no fix the map is still built, with 0.0 for both coordinates.
        assertTrue(TestSupport.lastUrl(map.findViewById(R.id.webmap)).contains("&mx=0.0&my=0.0&"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Request code 3 is the one the app uses for its location request, as the last test
        // asserts; granting through this callback reloads the map with the restored fix.
        map.onRequestPermissionsResult(3, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestSupport.lastUrl(map.findViewById(R.id.webmap)).contains("&mx=113.54&my=22.19&"));
    }

    @Test
    public void refusedLocationClosesTheShopDetail() {
        TestSupport.deviceReady();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ShopDetailActivity a = ShopPagesTest.open(ShopDetailActivity.class, "shopcode", "S1002");
        // Without the permission, opening the page requests it with code 3.
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(3, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.MSG_NO_GPS_PERMISSION), shadowOf(dialog).getMessage().toString());
        // The page finishes only after the dialog's positive button is pressed and the main looper
        // has run the result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
