/*
 * Tests the web-based shop pages ShopDetailWeb, VerifiedPageWeb and StaticPage. Each is started by
 * open() with one string extra, and the URL it loaded into its main WebView is read back. Links
 * the page would open are handed to the page's WebViewClient through TestSupport.openLink, where
 * true means the activity took the link over. Links of the form page.aspx?action=… act on the app:
 * addfavor and removefavor change DataManager's favourite list, and exit, enter and appexit finish
 * the page. The f parameter of a shop page URL is 1 when the shop is a favourite at opening.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.CSWA.StaticPage;
import mo.gov.consumer.cc_certifiedshop.CSWA.VerifiedPageWeb;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {

    /**
     * Action links are this prefix plus the action name, e.g. PAGE + "addfavor".
     */
    static final String PAGE = "https://www.consumer.gov.mo/cswa/page.aspx?action=";

    /**
     * Builds an explicit intent with one string extra and runs the full setup; ShopDetailTest
     * opens its page through this too.
     */
    static <T extends Activity> T open(Class<T> screen, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Language is reset to "cn" because the first test switches to "en".
     */
    @After
    public void tearDown() {
        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "cn");
    }

    @Test
    public void shopPagesOpenMarkedByFavouriteAndKeepTheFavouriteInStep() {
        ShopDetailWeb web = open(ShopDetailWeb.class, "shopcode", "S1001");
        // The page URL carries the language, the shop code, t=0 and f=0, since S1001 is not yet a
        // favourite.
        assertEquals("https://www.consumer.gov.mo/cswa/shopdetail.aspx?lan=cn&shopcode=S1001&t=0&f=0", TestSupport.lastUrl(web.main));
        assertTrue(TestSupport.openLink(web.main, PAGE + "addfavor"));
        assertTrue(DataManager.getInstance().isInFavoriteList(web, "S1001"));
        // A page opened after addfavor loads with f=1, so the favourite state is read when the
        // page opens.
        assertEquals("https://www.consumer.gov.mo/cswa/shopdetail.aspx?lan=cn&shopcode=S1001&t=0&f=1",
                TestSupport.lastUrl(open(ShopDetailWeb.class, "shopcode", "S1001").main));
        assertTrue(TestSupport.openLink(web.main, PAGE + "removefavor"));
        assertFalse(DataManager.getInstance().isInFavoriteList(web, "S1001"));
        assertTrue(TestSupport.openLink(web.main, PAGE + "exit"));
        assertTrue(web.isFinishing());

        DataManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "en");
        DataManager.getInstance().addFavorite(web, "S1002");
        VerifiedPageWeb verified = open(VerifiedPageWeb.class, "shopcode", "S1002");
        // S1002 was made a favourite before opening, so the verified page starts with f=1 and the
        // English language code.
        assertEquals("https://www.consumer.gov.mo/CSWA/verifiedpage.aspx?lan=en&shopcode=S1002&t=0&f=1", TestSupport.lastUrl(verified.main));
        assertTrue(TestSupport.openLink(verified.main, PAGE + "removefavor"));
        assertFalse(DataManager.getInstance().isInFavoriteList(web, "S1002"));
        assertTrue(TestSupport.openLink(verified.main, PAGE + "addfavor"));
        assertTrue(DataManager.getInstance().isInFavoriteList(web, "S1002"));
        assertTrue(TestSupport.openLink(verified.main, PAGE + "enter"));
        assertTrue(verified.isFinishing());

        StaticPage page = open(StaticPage.class, "link", "https://www.consumer.gov.mo/cswa/intro.aspx?lan=en");
        // The static page loads the given link with &p=android&v=1.7.7 appended.
        assertEquals("https://www.consumer.gov.mo/cswa/intro.aspx?lan=en&p=android&v=1.7.7", TestSupport.lastUrl(page.main));
        assertTrue(TestSupport.openLink(page.main, PAGE + "appexit"));
        assertTrue(page.isFinishing());
    }

    /** Links the pages open that are no favourite change and no exit. */
    @Test
    public void otherPageLinksAreKeptOrLoadedOrHandedOn() {
        ShopDetailWeb web = open(ShopDetailWeb.class, "shopcode", "S1003");
        WebView main = web.main;
        // These three are taken over, yet by the checks that follow they start nothing, finish
        // nothing and change no favourite; the .pdf link here has a query string.
        for (String consumed : new String[]{PAGE + "share", PAGE + "clear", "https://www.consumer.gov.mo/doc/a.pdf?x=1"}) {
            assertTrue(consumed, TestSupport.openLink(main, consumed));
        }
        // Other page links return false, leaving the WebView to load them itself, with or without
        // a query.
        assertFalse(TestSupport.openLink(main, "https://www.consumer.gov.mo/cswa/other.aspx?id=3"));
        assertFalse(TestSupport.openLink(main, "https://www.consumer.gov.mo/cswa/other.aspx"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
        assertFalse(DataManager.getInstance().isInFavoriteList(web, "S1003"));

        // a plain .pdf link goes to a viewer, and the page stays
        assertTrue(TestSupport.openLink(main, "https://www.consumer.gov.mo/doc/guide.pdf"));
        Intent pdf = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://www.consumer.gov.mo/doc/guide.pdf", pdf.getDataString());

        // the static page keeps only its exits; other actions load
        StaticPage page = open(StaticPage.class, "link", "https://www.consumer.gov.mo/cswa/intro.aspx?lan=cn");
        // The static page does not take addfavor over; it lets the WebView load it.
        assertFalse(TestSupport.openLink(page.main, PAGE + "addfavor"));
        // The same SRGTest check is applied to the WebView of each of the three pages.
        for (WebView view : new WebView[]{main, open(VerifiedPageWeb.class, "shopcode", "S1003").main, page.main}) {
            SRGTest.itemListGetsTheCart(view);
        }
        assertTrue(TestSupport.openLink(page.main, PAGE + "exit"));
        assertTrue(page.isFinishing());
    }
}
