/*
 * Robolectric tests of the favourites screen and of the favourite store it shares with the shop
 * pages. Each test adds or removes shop codes, either through the DataManager singleton or through
 * a shop web page's removefavor and addfavor links. It then opens or refreshes FavoriteActivity
 * and compares the shop names in its list, or the no-favourite hint, with what the store holds.
 * Rows are read with BrowseTest's column helper and tapped with its tapShop helper.
 * TestSupport.waitFor guards every check made after the screen loads its list.
 */
package mo.gov.consumer.cc_certifiedshop;

import static mo.gov.consumer.cc_certifiedshop.BrowseTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.Favorite.FavoriteActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void setUp() {
        // The flag lives on the DataManager singleton, which outlives a single test, so it is set
        // to false before each one.
        DataManager.getInstance().isOpenQuestion = false;
    }

    private FavoriteActivity favourites() {
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // The screen counts as loaded when at least one name row is shown or when the empty-store
        // hint is visible, so the wait accepts either outcome.
        TestSupport.waitFor(() -> column(a.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name).size() > 0
                || a.findViewById(R.id.hint_view_no_favorite).getVisibility() == View.VISIBLE);
        return a;
    }

    private Set<String> names(Activity a) {
        // A TreeSet makes the comparison independent of row order but also hides a name listed
        // twice, so the overlap test compares the raw column instead.
        return new TreeSet<>(column(a.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name));
    }

    @Test
    public void favouritesListTheStoredShopsOrAHint() {
        FavoriteActivity none = favourites();
        assertEquals(View.VISIBLE, none.findViewById(R.id.hint_view_no_favorite).getVisibility());
        assertEquals(Set.of(), names(none));

        // These favourites are added after the first screen has loaded, so only a screen built
        // afterwards is expected to list them.
        DataManager.getInstance().addFavorite(none, "S1001");
        DataManager.getInstance().addFavorite(none, "S1008");
        FavoriteActivity two = favourites();
        assertEquals(View.INVISIBLE, two.findViewById(R.id.hint_view_no_favorite).getVisibility());
        assertEquals(new TreeSet<>(List.of("好味茶餐廳", "寶石珠寶")), names(two));
        AbsListView list = two.findViewById(R.id.fragment_shop_list);
        assertTrue(column(list, R.id.shop_cell_address).contains("Tel:28301008"));
        // The row index is looked up by name, so the tap reaches the right row whichever order the
        // two shops load in; S1008 is the code the tapped row must open.
        BrowseTest.tapShop(two, list, column(list, R.id.shop_cell_name).indexOf("寶石珠寶"), "S1008");
    }

    /** A shop taken out on its page is gone when the list comes back; taking out the last one leaves the hint. */
    @Test
    public void favouritesRemovedOnAShopPageLeaveTheList() {
        // Only create runs here, so both favourites are stored before start and resume and the
        // first load already finds them.
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class).create();
        FavoriteActivity list = screen.get();
        DataManager.getInstance().addFavorite(list, "S1001");
        DataManager.getInstance().addFavorite(list, "S1008");
        screen.start().postCreate(null).resume().visible();
        TestSupport.waitFor(() -> names(list).size() == 2);

        ShopDetailWeb web = ShopPagesTest.open(ShopDetailWeb.class, "shopcode", "S1008");
        TestSupport.openLink(web.main, ShopPagesTest.PAGE + "removefavor");
        // A pause and resume is how the list screen comes back after the shop page, and it must
        // drop S1008 then without a refresh tap.
        screen.pause().resume();
        TestSupport.waitFor(() -> names(list).equals(Set.of("好味茶餐廳")));

        web = ShopPagesTest.open(ShopDetailWeb.class, "shopcode", "S1001");
        TestSupport.openLink(web.main, ShopPagesTest.PAGE + "removefavor");
        // This time the refresh button reloads the list, and removing the last favourite must
        // bring the hint back.
        list.findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> list.findViewById(R.id.hint_view_no_favorite).getVisibility() == View.VISIBLE);
        assertEquals(Set.of(), names(list));
    }

    /** Two refreshes at once list each favourite once, and the hint shown before goes. */
    @Test
    public void overlappingRefreshesListEachFavouriteOnceAndDropTheHint() {
        FavoriteActivity list = favourites();
        View hint = list.findViewById(R.id.hint_view_no_favorite);
        assertEquals(View.VISIBLE, hint.getVisibility());
        DataManager.getInstance().addFavorite(list, "S1001");
        // Each finished refresh shows one toast, so the two taps are done when the count has risen
        // by two over the value saved here.
        int toasts = ShadowToast.shownToastCount();
        list.findViewById(R.id.btn_refresh).performClick();
        list.findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        // Compared as a list, not a set, so a name added twice by the overlapping refreshes fails
        // the test.
        assertEquals(List.of("好味茶餐廳"), column(list.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name));
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    /** DataManager's favourite store as the shop screens change it and the favourites screen reads it. */
    @Test
    public void favouritesStoredByOneScreenShowInTheOthers() {
        FavoriteActivity host = favourites();
        DataManager dm = DataManager.getInstance();
        dm.addFavorite(host, "S1003");
        // Adding the same code twice must leave a single entry.
        dm.addFavorite(host, "S1003");
        assertEquals(List.of("S1003"), dm.getFavorite(host));
        // Removing a code that is not stored leaves the list as it was.
        dm.removeFavorite(host, "S1009");
        assertEquals(List.of("S1003"), dm.getFavorite(host));

        // the native page opens marked; one added on the web page is listed next time
        ShopDetailActivity detail = ShopDetailTest.open("S1003", "cn");
        // favor_a is the drawable the native shop screen shows when the shop is already a
        // favourite.
        assertEquals(R.drawable.favor_a, shadowOf(((ImageView) detail.findViewById(R.id.favor)).getDrawable()).getCreatedFromResId());
        ShopDetailWeb web = ShopPagesTest.open(ShopDetailWeb.class, "shopcode", "S1010");
        TestSupport.openLink(web.main, ShopPagesTest.PAGE + "addfavor");
        // S1003 comes from the store and S1010 from the web page's addfavor link, so a freshly
        // opened screen lists both names.
        assertEquals(Set.of("海灣葡國餐", "型格髮型屋"), names(favourites()));
    }
}
