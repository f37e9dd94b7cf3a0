/*
 * Robolectric tests of the shop map screen, Map_FragmentActivity. Helpers switch GPS, place a
 * fixed location, open the screen, keep the GoogleMap it hands out and read the marker titles; in
 * every list asserted here the user's own pin comes first, followed by the shops the stub server
 * returns for a "shoparound" search. The tests follow a search started from the location, the
 * distance bar or the category picker through to the markers, the hot list, the marker header and
 * the full list screen. They also cover a failed search, a failed category download and a device
 * with no fix. activity and map are written by open() and read by every helper after it.
 */
package mo.gov.consumer.cc_certifiedshop;

import static mo.gov.consumer.cc_certifiedshop.BrowseTest.column;
import static mo.gov.consumer.cc_certifiedshop.BrowseTest.tapShop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.Component.ScaleMapView;
import mo.gov.consumer.cc_certifiedshop.Map.Map_FragmentActivity;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Set by open() and read by the helpers of the same test.
     */
    private Map_FragmentActivity activity;
    /**
     * Filled by the getMapAsync callback during open(); null before that.
     */
    private GoogleMap map;

    /** Turns the device's GPS on or off (the network provider off) and returns its location service. */
    private static LocationManager gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is turned off, so GPS alone decides whether a location is
        // available.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    /** A GPS fix at the Senado square. */
    private static Location senado() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.1900);
        here.setLongitude(113.5400);
        return here;
    }

    /** Opens the map as the menu does and keeps its GoogleMap. */
    private ActivityController<Map_FragmentActivity> open() {
        DataManager.getInstance().isOpenQuestion = false;
        ActivityController<Map_FragmentActivity> screen = Robolectric.buildActivity(Map_FragmentActivity.class).setup();
        activity = screen.get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback only stores the map; idling the main looper runs it before open() returns.
        fragment.getMapAsync(m -> map = m);
        shadowOf(activity.getMainLooper()).idle();
        return screen;
    }

    /** Puts the device at the Senado square (or nowhere) and opens the map. */
    private void openMap(boolean located) {
        // Tests that need the permission prompt call gps and open directly and skip this step.
        TestSupport.deviceReady();
        LocationManager lm = gps(located);
        if (located) {
            // With a cached fix the first search runs around it without waiting for a new
            // location.
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, senado());
        }
        open();
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /** Waits for the answer to the next "cert-shoparound" request and returns the markers then shown. */
    private List<String> markersAfter(Runnable action) {
        // The list is cleared first, so the wait below is met only by markers placed after the
        // action.
        map.getMarkers().clear();
        action.run();
        TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
        return markerTitles();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void shopsAroundMeOnTheMapInTheHotListAndBehindTheMarkers() {
        openMap(true);
        String me = activity.getString(R.string.PIN_ME);
        String metres = activity.getString(R.string.L_METERS);
        // More than one marker means the shops have arrived, since the user's pin alone makes one.
        TestSupport.waitFor(() -> map.getMarkers().size() > 1);
        assertEquals(List.of(me, "速達手機", "好味茶餐廳", "金龍酒家", "海灣葡國餐", "杏香餅家"), markerTitles());
        // Index 2 is the second shop after the user's pin, and its longitude is checked to within
        // 1e-9.
        assertEquals(113.5402, map.getMarkers().get(2).getPosition().longitude, 1e-9);

        AbsListView hot = activity.findViewById(R.id.hot_list);
        assertEquals(List.of("速達手機", "好味茶餐廳", "金龍酒家"), column(hot, R.id.shop_cell_name));
        // The nearest shop's distance from the fixed point may read as 24 or 25 followed by the
        // metres label.
        assertTrue(column(hot, R.id.shop_cell_distance).get(0).matches("2[45]" + metres));
        tapShop(activity, hot, 0, "S1007");

        // a shop marker fills the header, which opens the shop; the "me" marker does nothing
        View head = activity.findViewById(R.id.single_head_box);
        // A click on the user's pin is reported as handled but leaves the header hidden.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0)));
        assertEquals(View.INVISIBLE, head.getVisibility());
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(2));
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals(List.of("好味茶餐廳", "餐廳", "128"),
                List.of(text(head, R.id.shop_cell_name), text(head, R.id.shop_cell_cat), text(head, R.id.shop_cell_reviews)));
        head.performClick();
        // Tapping the header opens the shop it shows, so the started intent carries S1001.
        assertEquals("S1001", shadowOf(activity).getNextStartedActivity().getStringExtra("shopcode"));

        // distance bar: 400 on the bar is 500 m, previewed on the scale map, then asked for
        activity.findViewById(R.id.f_dis).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.distance_fragment_view).getVisibility());
        SeekBar bar = activity.findViewById(R.id.dis_tuner);
        bar.setProgress(400);
        // setProgress does not call the stop-tracking callback, so it is called by hand as a
        // finished drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        View root = activity.getWindow().getDecorView();
        assertEquals(List.of("500" + metres, "500" + metres), List.of(text(root, R.id.distance_l), text(root, R.id.f_dis)));
        // The preview is a ScaleMapView placed as the first child of the scale_map container.
        assertTrue(((ViewGroup) activity.findViewById(R.id.scale_map)).getChildAt(0) instanceof ScaleMapView);
        List<String> wider = markersAfter(() -> activity.findViewById(R.id.dis_btn_ok).performClick());
        // After OK the map view is visible again, and the wider search adds three shops to the
        // five from the first search.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_view_map).getVisibility());
        assertEquals(List.of(me, "速達手機", "好味茶餐廳", "金龍酒家", "海灣葡國餐", "杏香餅家", "型格髮型屋", "甜心西餅", "明光電器"), wider);

        // "more" lists every shop found
        activity.findViewById(R.id.map_hot_list_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopsListActivity.class.getName(), more.getComponent().getClassName());
        // the map's Shop rows carry area and distance, no business hours
        Shop near = ((List<Shop>) more.getSerializableExtra("shop")).get(0);
        assertEquals(List.of("7", "S1007", "212", "手機", "澳門半島", "SE", "維修、配件"), List.of(near.getId(),
                near.getShopCode(), near.getTypeid(), near.getTypeName(), near.getAreaName(), near.getRegionid(), near.getSerTypeName()));
        // The distance is again 24 or 25, here as a bare number without the unit.
        assertTrue(near.getDistance().matches("2[45]") && near.getBusinessHours() == null);
        assertEquals(List.of(Map.of("2026", "B")), near.getLevels());
        ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, more).setup().get();
        AbsListView rows = list.findViewById(R.id.fragment_shop_list);
        // subList(1, 9) drops the user's pin, so the list screen must show the same eight shops in
        // marker order.
        assertEquals(wider.subList(1, 9), column(rows, R.id.shop_cell_name));
        // Row 7 is the last of the eight.
        tapShop(list, rows, 7, "S1006");
    }

    /** A phone with no cached fix: the map asks for the location permission; once it is given, a fix that comes later is searched around. */
    @Test
    public void aFixThatComesAfterThePermissionIsSearchedAround() {
        // GPS is on, but no last known location is set and deviceReady is skipped, so opening the
        // map asks for the location permission.
        LocationManager lm = gps(true);
        ActivityController<Map_FragmentActivity> screen = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(DataManager.MY_PERMISSIONS_REQUEST_GPS, asked.requestCode);
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));

        // The permission is granted before the result callback, so any check the screen makes then
        // finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered while the screen is paused and is followed by a resume, the
        // order in which the screen comes back from a permission dialog.
        screen.pause();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.resume();
        // the searches on opening and on coming back are answered before the fix comes
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The simulated fix goes to the listener registered with the location manager, and idling
        // runs its handling.
        shadowOf(lm).simulateLocation(senado());
        shadowOf(activity.getMainLooper()).idle();
        // No listeners remain, so the screen stops listening once its first fix has come.
        assertEquals(List.of(), shadowOf(lm).getLocationUpdateListeners());
        // A manual search from this fix finds the same five shops as a cached fix at the same
        // point.
        List<String> found = markersAfter(() -> activity.findViewById(R.id.f_search).performClick());
        assertEquals(List.of(activity.getString(R.string.PIN_ME), "速達手機", "好味茶餐廳", "金龍酒家", "海灣葡國餐", "杏香餅家"), found);
    }

    /** Cell (1..3) of the first row of the open category picker. */
    private View cell(Fragment picker, int[] ids, int cell) {
        AbsListView list = picker.getView().findViewById(R.id.listView);
        // column is called first so the list has laid out its rows before getChildAt(0) is read.
        column(list, R.id.cat1Text);
        // cell is 1-based, so 1 picks ids[0].
        return list.getChildAt(0).findViewById(ids[cell - 1]);
    }

    private void tick(Fragment picker, int c) {
        // Tapping a cell's photo toggles that category, as the later tests show by ticking a cell
        // twice.
        cell(picker, new int[]{R.id.photo1IV, R.id.photo2IV, R.id.photo3IV}, c).performClick();
    }

    private boolean ticked(Fragment picker, int c) {
        // A cell counts as ticked when its selected mark is visible.
        return cell(picker, new int[]{R.id.selected_1, R.id.selected_2, R.id.selected_3}, c).getVisibility() == View.VISIBLE;
    }

    private Fragment openPicker() {
        activity.findViewById(R.id.f_selectcat).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The picker is a platform fragment tagged "mcf", so it is found through
        // getFragmentManager, not through the support manager that holds the map.
        Fragment picker = activity.getFragmentManager().findFragmentByTag("mcf");
        AbsListView list = picker.getView().findViewById(R.id.listView);
        // The picker is used only once two rows of categories are shown, and the map view must be
        // hidden while it is open.
        TestSupport.waitFor(() -> column(list, R.id.cat1Text).size() == 2);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_view_map).getVisibility());
        return picker;
    }

    private List<String> closePicker(Fragment picker) {
        // OK both closes the picker and starts a search, so the wait is for the new markers.
        List<String> titles = markersAfter(() -> picker.getView().findViewById(R.id.cat_btn_ok).performClick());
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("mcf"));
        // The user's pin is dropped, so callers compare shop names only.
        return titles.subList(1, titles.size());
    }

    @Test
    public void pickedCategoriesDecideWhichShopsAreAsked() {
        openMap(true);
        // Six markers are the user's pin and five shops.
        TestSupport.waitFor(() -> map.getMarkers().size() == 6);

        Fragment picker = openPicker();
        // cat1Text is the first cell of each row, so this lists the first category of both rows.
        assertEquals(List.of("餐廳", "珠寶鐘錶"), column(picker.getView().findViewById(R.id.listView), R.id.cat1Text));
        tick(picker, 2);
        assertTrue(ticked(picker, 2));
        // Only the second category in row one is ticked, so the search returns just its shop.
        assertEquals(List.of("杏香餅家"), closePicker(picker));

        // 12 stays ticked; add 11 and 21, drop 12 again: "11, 21" is asked
        picker = openPicker();
        assertTrue(ticked(picker, 2));
        tick(picker, 1);
        tick(picker, 3);
        tick(picker, 2);
        assertTrue(!ticked(picker, 2) && ticked(picker, 1) && ticked(picker, 3));
        assertEquals(List.of("速達手機", "好味茶餐廳", "金龍酒家", "海灣葡國餐"), closePicker(picker));

        // dropping the last one falls back to all categories
        picker = openPicker();
        tick(picker, 1);
        tick(picker, 3);
        assertTrue(!ticked(picker, 1) && !ticked(picker, 3));
        // Five shops again, the same count as the unfiltered search at opening.
        assertEquals(5, closePicker(picker).size());
    }

    /** A search that fails leaves the shops behind the markers and the hot list; two searches at once show each shop once. */
    @Test
    public void aFailedSearchKeepsTheShownShopsAndOverlappingSearchesShowEachOnce() {
        openMap(true);
        TestSupport.waitFor(() -> map.getMarkers().size() == 6);
        int toasts = ShadowToast.shownToastCount();
        // setDown makes the stub fail this request; the finally block restores it so later steps
        // and tests search normally.
        StubServer.setDown("shoparound");
        try {
            activity.findViewById(R.id.f_search).performClick();
            // The failure shows one toast, which is what the wait looks for.
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        } finally {
            StubServer.setDown(null);
        }
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(2));
        assertEquals("好味茶餐廳", text(activity.findViewById(R.id.single_head_box), R.id.shop_cell_name));
        // The first hot-list row still opens S1007 after the failed search.
        tapShop(activity, activity.findViewById(R.id.hot_list), 0, "S1007");

        activity.findViewById(R.id.f_search).performClick();
        activity.findViewById(R.id.f_search).performClick();
        // The two extra toasts are the two answers, and six markers afterwards show the
        // overlapping searches added each shop once.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
        assertEquals(6, map.getMarkers().size());
    }

    /** The picker survives a failed download, shares one image queue, and a recycled row shows only its own categories. */
    @Test
    public void categoryPickerSurvivesAFailedDownloadAndRecyclesRowsCleanly() {
        openMap(true);
        TestSupport.waitFor(() -> map.getMarkers().size() == 6);
        StubServer.setDown("getallCat");
        try {
            activity.findViewById(R.id.f_selectcat).performClick();
            // settle is used instead of a wait, since a failed download gives no rows to wait for.
            TestSupport.settle();
        } finally {
            StubServer.setDown(null);
        }
        Fragment failed = activity.getFragmentManager().findFragmentByTag("mcf");
        assertEquals(List.of(), column(failed.getView().findViewById(R.id.listView), R.id.cat1Text));
        // OK still starts a search after the failed download, so closePicker can wait for markers
        // as usual.
        closePicker(failed);

        // The queue count is taken here, so opening, ticking and laying out the picker can be held
        // to at most one new image queue.
        long queues = TestSupport.imageQueues();
        Fragment picker = openPicker();
        tick(picker, 1);
        AbsListView list = picker.getView().findViewById(R.id.listView);
        column(list, R.id.cat1Text);
        assertTrue(TestSupport.imageQueues() - queues <= 1);

        // with five categories no scroll recycles a row, so the adapter gets the first row's view for
        // the last row, as the list does when a longer one scrolls
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(List.of("珠寶鐘錶", "美容美髮", ""), List.of(text(row, R.id.cat1Text), text(row, R.id.cat2Text), text(row, R.id.cat3Text)));
        // Row 0's first cell was ticked above, and the reused view must not carry that mark into
        // row 1.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.selected_1).getVisibility());
        // The empty third cell must not keep the click listener the reused view had for row 0's
        // third cell.
        assertFalse(row.findViewById(R.id.photo3IV).hasOnClickListeners());
    }

    @Test
    public void withoutAFixTheMapOffersSettingsAndSaysNoShopIsNear() {
        openMap(false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // With GPS off and no fix, the map shows an alert carrying the GPS-off message.
        assertEquals(activity.getString(R.string.MSG_GPS_OFF), shadowOf(settings).getMessage().toString());

        View message = activity.findViewById(R.id.favor_msg_block);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.L_NO_SHOP), text(message, R.id.favor_msg_content));
        // Only the user's pin is placed, and the hot list stays hidden.
        assertEquals(List.of(activity.getString(R.string.PIN_ME)), markerTitles());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hot_list_view).getVisibility());
        // The no-shop message hides itself within two seconds.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, message.getVisibility());
    }
}
