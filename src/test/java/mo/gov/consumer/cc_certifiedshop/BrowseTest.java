/*
 * Drives the browsing screens under Robolectric: class screen to category screen to shop list web
 * page, the category detail tabs, search, and image loading. The class and category screens
 * interleave caption TextViews with tappable pictures in one ViewGroup. The helpers read captions
 * from that group, lay lists out so that their rows exist, and tap a view next to a caption.
 * Intents returned by the shadows are then fed into the next activity, so each test follows the
 * path a user takes. Waits go through TestSupport because the screen contents arrive from the
 * server asynchronously.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mo.gov.consumer.cc_certifiedshop.CSWA.CategoryShopList;
import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.Category.CategoryActivity;
import mo.gov.consumer.cc_certifiedshop.Category.CategoryDetailActivity;
import mo.gov.consumer.cc_certifiedshop.Category.SearchCatActivity;
import mo.gov.consumer.cc_certifiedshop.Classify.ClassActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        // DataManager is a shared singleton, so the flag is reset before every test rather than
        // carried over from an earlier one.
        DataManager.getInstance().isOpenQuestion = false;
    }

    /** Texts of the TextViews directly inside the group, in order. */
    static List<String> texts(ViewGroup group) {
        // Pictures sit between the captions, so only TextViews are kept; the class screen's six
        // children give three captions.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                out.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /** Lays the list out as a screen would and reads one text of each row shown. */
    static List<String> column(AbsListView list, int textId) {
        // A list view creates row views only during layout, so measuring and laying out at a fixed
        // 1080 by 4000 size is what makes getChildAt return rows. Rows that would fall below 4000
        // pixels are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Taps a row of the list and checks it opens the shop's web page. */
    static void tapShop(Activity activity, AbsListView list, int row, String shopCode) {
        // Laying the list out first makes getChildAt(row) return a real row view to tap.
        column(list, R.id.shop_cell_name);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailWeb.class.getName(), next.getComponent().getClassName());
        assertEquals(shopCode, next.getStringExtra("shopcode"));
    }

    /** Taps the picture drawn after the caption (class screen) or before it (category screen). */
    static Intent tap(Activity activity, ViewGroup group, String caption, int offset) {
        // An offset of 1 taps the view after the caption, and -1 the view before it. A caption at
        // the edge of the group with the wrong offset would index outside the children.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && caption.equals(((TextView) v).getText().toString())) {
                group.getChildAt(i + offset).performClick();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Reached when no TextView carries the caption, so the failure names the missing caption.
        throw new AssertionError("no " + caption);
    }

    /** Refreshes, taps the caption's picture before that answer comes, refreshes again, and lets both answers come. */
    private static Intent tapWhileRefreshing(Activity activity, ViewGroup group, String caption, int offset) {
        activity.findViewById(R.id.btn_refresh).performClick();
        // The tap happens between two refresh clicks, before either answer arrives, so it tests
        // that pictures stay tappable while a reload is pending.
        Intent opened = tap(activity, group, caption, offset);
        activity.findViewById(R.id.btn_refresh).performClick();
        // Lets both refresh answers arrive before the caller counts the captions.
        TestSupport.settle();
        return opened;
    }

    @Test
    public void picturesStayTappableWhileRefreshingAndOverlappingRefreshesDrawEachOnce() {
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class).setup().get();
        ViewGroup classView = classes.findViewById(R.id.cat_view);
        // Six children means three captions, each with its picture.
        TestSupport.waitFor(() -> classView.getChildCount() == 6);
        assertEquals("2", tapWhileRefreshing(classes, classView, "零售", 1).getStringExtra("classid"));
        // After two overlapping refreshes the captions still appear once each, in the same order.
        assertEquals(List.of("飲食", "零售", "服務"), texts(classView));

        Intent toCats = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("classid", "1");
        CategoryActivity cats = Robolectric.buildActivity(CategoryActivity.class, toCats).setup().get();
        ViewGroup catView = cats.findViewById(R.id.cat_view);
        // Four children here means two categories with their pictures.
        TestSupport.waitFor(() -> catView.getChildCount() == 4);
        assertEquals("12", tapWhileRefreshing(cats, catView, "餅店", -1).getStringExtra("cid"));
        assertEquals(List.of("餐廳", "餅店"), texts(catView));
    }

    @Test
    public void browseByClassThenCategoryThenShopPage() throws Exception {
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class).setup().get();
        ViewGroup classView = classes.findViewById(R.id.cat_view);
        TestSupport.waitFor(() -> classView.getChildCount() == 6);
        assertEquals(List.of("飲食", "零售", "服務"), texts(classView));

        Intent toCats = tap(classes, classView, "飲食", 1);
        assertEquals(CategoryActivity.class.getName(), toCats.getComponent().getClassName());
        assertEquals("1", toCats.getStringExtra("classid"));

        CategoryActivity cats = Robolectric.buildActivity(CategoryActivity.class, toCats).setup().get();
        ViewGroup catView = cats.findViewById(R.id.cat_view);
        TestSupport.waitFor(() -> catView.getChildCount() == 4);
        assertEquals(List.of("餐廳", "餅店"), texts(catView));

        Intent toList = tap(cats, catView, "餅店", -1);
        assertEquals(CategoryShopList.class.getName(), toList.getComponent().getClassName());
        CategoryShopList list = Robolectric.buildActivity(CategoryShopList.class, toList).setup().get();
        // The shop list page is loaded with the language, the category id from the tapped picture
        // and the caption as its name.
        assertEquals("https://www.consumer.gov.mo/cswa/categoryshoplist.aspx?lan=cn&cid=12&catname=餅店",
                TestSupport.lastUrl(list.main));

        String detail = "https://www.consumer.gov.mo/cswa/shopdetail.aspx?action=toshopdetail&shopcode=S1004";
        assertFalse(TestSupport.openLink(list.main, detail));
        assertTrue(TestSupport.lastUrl(list.main).contains("categoryshoplist")); // not a favourite: no reload
        // The addfavor link is handled by the app (true) and stores the shop shown, S1004, as a
        // favourite.
        assertTrue(TestSupport.openLink(list.main, ShopPagesTest.PAGE + "addfavor"));
        assertTrue(DataManager.getInstance().isInFavoriteList(list, "S1004"));
        // the shop page of a favourite is reloaded marked f=1, on the UI thread when the request hook meets it
        SRGTest.request(list.main, detail);
        assertTrue(TestSupport.lastUrl(list.main).contains("categoryshoplist"));
        // The reload is posted to the main looper, so it only shows after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail + "&f=1", TestSupport.lastUrl(list.main));
        // For a favourite, opening the shop page is now handled by the app, and the page stays at
        // the f=1 address.
        assertTrue(TestSupport.openLink(list.main, detail));
        assertEquals(detail + "&f=1", TestSupport.lastUrl(list.main));
        SRGTest.itemListGetsTheCart(list.main);
        assertTrue(TestSupport.openLink(list.main, ShopPagesTest.PAGE + "removefavor"));
        assertFalse(DataManager.getInstance().isInFavoriteList(list, "S1004"));
        // The exit link is handled and finishes the activity.
        assertTrue(TestSupport.openLink(list.main, ShopPagesTest.PAGE + "exit"));
        assertTrue(list.isFinishing());
    }

    /**
     * Text colour of the selected tab; unselected tabs are white.
     */
    private static final int SELECTED = Color.rgb(60, 60, 60);

    /**
     * Reads the text colours of the first two tabs after laying the grid out so both rows exist.
     */
    private static List<Integer> tabColours(AbsListView tabs) {
        column(tabs, R.id.name);
        return List.of(((TextView) tabs.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor(),
                ((TextView) tabs.getChildAt(1).findViewById(R.id.name)).getCurrentTextColor());
    }

    @Test
    public void categoryDetailShowsTypesAsTabsAndTheirShops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("cid", "11").putExtra("cname", "餐廳");
        CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        AbsListView shops = detail.findViewById(R.id.fragment_shop_list);
        AbsListView tabs = detail.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> column(shops, R.id.shop_cell_name).size() == 2);
        assertEquals("餐廳", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("中式餐廳", "葡式餐廳"), column(tabs, R.id.name));
        assertEquals(List.of("好味茶餐廳", "金龍酒家"), column(shops, R.id.shop_cell_name));
        // The first type is selected when the screen opens, and its shops are the ones listed.
        assertEquals(List.of(SELECTED, Color.WHITE), tabColours(tabs));

        tabs.getChildAt(1).findViewById(R.id.type_select_btn).performClick();
        // Waits until the list shows just the second type's single shop, so the old rows have been
        // replaced rather than kept.
        TestSupport.waitFor(() -> column(shops, R.id.shop_cell_name).equals(List.of("海灣葡國餐")));
        assertEquals(List.of(Color.WHITE, SELECTED), tabColours(tabs));
        tapShop(detail, shops, 0, "S1003");
    }

    /**
     * The name given is a placeholder because these tests do not check the title.
     */
    private static CategoryDetailActivity detail(String cid, int shops) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("cid", cid).putExtra("cname", "-");
        CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> column(detail.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name).size() == shops);
        return detail;
    }

    private static void tapTab(CategoryDetailActivity detail, int tab) {
        AbsListView tabs = detail.findViewById(R.id.gridview);
        tabs.getChildAt(tab).findViewById(R.id.type_select_btn).performClick();
    }

    /** Tabs tapped in quick succession show the last tab's shops once; a type with no shop shows none. */
    @Test
    public void quickTabTapsShowTheLastTypeOnlyAndATypeWithoutShopsShowsNone() {
        CategoryDetailActivity restaurants = detail("11", 2);
        AbsListView shops = restaurants.findViewById(R.id.fragment_shop_list);
        // The toast count is kept across the run, so the check below is relative to this count.
        int toasts = ShadowToast.shownToastCount();
        tapTab(restaurants, 1);
        tapTab(restaurants, 0);
        tapTab(restaurants, 0);
        // The three taps are expected to show two toasts; settling afterwards lets any late answer
        // arrive before the list is read.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        TestSupport.settle();
        // The list holds the last tapped type's two shops once, not rows from the earlier tab or
        // duplicates.
        assertEquals(List.of("好味茶餐廳", "金龍酒家"), column(shops, R.id.shop_cell_name));

        CategoryDetailActivity beauty = detail("31", 1);
        tapTab(beauty, 1);
        // A type with no shops leaves the list empty instead of keeping the previous type's rows.
        TestSupport.waitFor(() -> column(beauty.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name).isEmpty());
    }

    @Test
    public void searchFromTheClassScreenListsMatchesOrSaysNone() {
        ClassActivity classes = Robolectric.buildActivity(ClassActivity.class).setup().get();
        classes.findViewById(R.id.search_btn).performClick();
        Intent toSearch = shadowOf(classes).getNextStartedActivity();
        assertEquals(SearchCatActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchCatActivity search = Robolectric.buildActivity(SearchCatActivity.class, toSearch).setup().get();
        EditText input = search.findViewById(R.id.input);
        AbsListView shops = search.findViewById(R.id.fragment_shop_list);
        input.setText("餅");
        // The search runs from the keyboard's search action on the input, not from a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> column(shops, R.id.shop_cell_name).size() == 2);
        assertEquals(List.of("杏香餅家", "甜心西餅"), column(shops, R.id.shop_cell_name));
        // Each row also carries the shop code, which the tap below hands on to the shop page.
        assertEquals(List.of("S1004", "S1005"), column(shops, R.id.shop_code));
        tapShop(search, shops, 1, "S1005");

        View message = search.findViewById(R.id.favor_msg_block);
        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.MSG_SEARCH_NO_DATA),
                ((TextView) search.findViewById(R.id.favor_msg_content)).getText().toString());
        // A search without matches also empties the list left from the previous search.
        assertEquals(List.of(), column(shops, R.id.shop_cell_name));
        // Advancing the main looper two seconds shows that the no-data message hides itself within
        // that time.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    /** A shop list starts one image queue for all its rows. */
    @Test
    public void shopListsShareOneImageQueue() {
        // The queue count is global and grows across tests, so only the increase is checked.
        long before = TestSupport.imageQueues();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("cid", "11").putExtra("cname", "餐廳");
        CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> column(detail.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name).size() == 2);
        // Two rows yield one new queue, not one per row.
        assertEquals(before + 1, TestSupport.imageQueues());

        SearchCatActivity search = Robolectric.buildActivity(SearchCatActivity.class).setup().get();
        EditText input = search.findViewById(R.id.input);
        input.setText("餅");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> column(search.findViewById(R.id.fragment_shop_list), R.id.shop_cell_name).size() == 2);
        assertEquals(before + 2, TestSupport.imageQueues());
    }
}
