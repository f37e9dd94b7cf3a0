/*
 * Lists the shops of one category in a JavaScript-enabled WebView, built from the "cid" and
 * "cname" extras and the current language. Page links carry commands as action=... in their query
 * strings. dealUrlQuery turns these into app steps: adding or removing a favourite, closing the
 * activity, or re-requesting a shop detail with the favourite flag. target_shopcode links those
 * calls: each toshopdetail link that passes through sets it, and later addfavor and removefavor
 * actions act on that last shop.
 */
package mo.gov.consumer.cc_certifiedshop.CSWA;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

public class CategoryShopList extends Activity {
    public WebView main;
    public Bundle bundle;
    /**
     * Shop code taken from the most recent action=toshopdetail URL; addfavor and removefavor use
     * it instead of reading it from their own URL.
     */
    public String target_shopcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_shop_list);
        main = (WebView) findViewById(R.id.main);
        String language = DataManager.getInstance().getLanguage(this);

        WebSettings ws = main.getSettings();
        ws.setJavaScriptEnabled(true);
        main.setWebViewClient(new WebViewClient()
        {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
                // Only URLs with a query can carry an action. Everything up to the first '?' is
                // dropped, so "list.aspx?action=exit" gives the query "action=exit".
                int qNum = url.indexOf("?");
                if (qNum != -1) {
                    final String query = url.substring(qNum + 1);
                    // This hook runs on a WebView worker thread; the actions touch the WebView
                    // and the activity, so they run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealUrlQuery(url, query);
                        }
                    });
                }
                // Returning null lets the WebView fetch the resource itself; this hook only reacts
                // to it.
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int qNum = url.indexOf("?");
                if (qNum != -1) {
                    String query = url.substring(qNum + 1);
                    // A false result means the URL was used as an action, so returning true keeps
                    // the WebView from loading it. A URL that passes through both hooks reaches
                    // dealUrlQuery from each.
                    if(!dealUrlQuery(url, query)) return true;
                }

                if (url.toLowerCase().contains("supermarketitemlistpage.aspx")) {
                    // The URL is reloaded with the stored "incart" value added after '&'. For
                    // example, "...?id=3" becomes "...?id=3&incart=" followed by that value.
                    view.loadUrl(url.concat("&incart=" + PreferencesUtils.getString("incart")));
                    return true;
                } else if (url.toLowerCase().contains(".pdf")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // False lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }


        });


        bundle = this.getIntent().getExtras();
        // cid and cname come from the launching intent and go into the query as they are, next to
        // the language code.
        String cid = (String) bundle.get("cid");
        String cname = (String) bundle.get("cname");
        String originalUrl = "https://www.consumer.gov.mo/cswa/categoryshoplist.aspx?lan=" + language + "&cid=" + cid + "&catname=" + cname;
        main.loadUrl(originalUrl);
    }

    /**
     * Returns false when the URL is consumed as an app action (or reloaded here marked as a
     * favourite) and must not load, and true when WebView may go on. Queries matching no action
     * return true. Matching uses contains, so the first action tested wins.
     */
    private boolean dealUrlQuery(String url, String query) {
        // A URL containing ".pdf" counts as handled without any action, so the navigation hook
        // stops it.
        if (url.contains(".pdf")) return false;

        if (query.contains("action=share")) {
            return false;

        } else if (query.contains("action=toshopdetail")) {
            // &f=1 marks a request this method has already re-issued, so it passes through.
            // Without this check the reload below would be caught again and marked again without
            // end.
            if (query.contains("&f=1")) {
                return true;
            }


            Uri uri = Uri.parse(url);
            // getQueryParameter returns null when the URL has no shopcode, and target_shopcode
            // then becomes null.
            String shopcode = uri.getQueryParameter("shopcode");
            target_shopcode = shopcode;
            if (DataManager.getInstance().isInFavoriteList(this, shopcode)) {
                // For example, "...?action=toshopdetail&shopcode=A1" is reloaded as
                // "...?action=toshopdetail&shopcode=A1&f=1".
                main.loadUrl(url + "&f=1");
                return false;
            }
            return true;

        } else if (query.contains("action=addfavor")) {
            DataManager.getInstance().addFavorite(this, target_shopcode);
            return false;

        } else if (query.contains("action=removefavor")) {
            DataManager.getInstance().removeFavorite(this, target_shopcode);
            return false;

        } else if (query.contains("action=clear")) {

            // Unlike the other actions, clear is passed on and the WebView loads the URL.
            return true;

        } else if (query.contains("action=appexit")) {
            finish();
            return false;

        } else if (query.contains("action=exit")) {
            finish();
            return false;
        }

        return true;
    }


}
