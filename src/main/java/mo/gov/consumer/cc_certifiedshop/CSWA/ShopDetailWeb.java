/*
 * Shows one shop's detail page in a JavaScript-enabled WebView and turns action=... query links
 * from that page into app actions. The start URL is built from the current language, the
 * "shopcode" extra and whether DataManager lists that code as a favourite. Every favourite action
 * reads the shop code again from the launching intent, so it always acts on the shop this activity
 * was opened for, unlike CategoryShopList, which follows the last detail link seen.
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

public class ShopDetailWeb extends Activity {
    public WebView main;
    public Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_web);
        main = (WebView) findViewById(R.id.main);
        String language = DataManager.getInstance().getLanguage(this);

        WebSettings ws = main.getSettings();
        ws.setJavaScriptEnabled(true);
        main.setWebViewClient(new WebViewClient()
        {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                int qNum = url.indexOf("?");
                if (qNum != -1) {
                    String query = url.substring(qNum + 1);
                    // The result is ignored and null is returned, so the resource still loads; any
                    // action in the URL has already taken effect inside dealUrlQuery.
                    dealUrlQuery(url, query);
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int qNum = url.indexOf("?");
                if (qNum != -1) {
                    String query = url.substring(qNum + 1);
                    // A URL used as an action is not loaded; returning true stops the navigation.
                    if(!dealUrlQuery(url, query)) return true;
                }
                if (url.toLowerCase().contains("supermarketitemlistpage.aspx")) {
                    // Item-list links are reloaded with the stored "incart" value added as one
                    // more '&' parameter.
                    view.loadUrl(url.concat("&incart=" + PreferencesUtils.getString("incart")));
                    return true;
                } else if (url.toLowerCase().contains(".pdf")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        bundle = this.getIntent().getExtras();
        String shopCode = (String) bundle.get("shopcode");


        String targetUrl = "https://www.consumer.gov.mo/cswa/shopdetail.aspx?";
        targetUrl += "lan=" + language;
        targetUrl += "&shopcode=" + shopCode;
        targetUrl += "&t=0";
        // f is 1 for a shop already in the favourites and 0 otherwise. For example, language "en"
        // and a favourite shop "S1" give "...?lan=en&shopcode=S1&t=0&f=1".
        boolean favorite = DataManager.getInstance().isInFavoriteList(this, shopCode);
        targetUrl += "&f=" + (favorite ? "1" : "0");
        main.loadUrl(targetUrl);

    }

    private boolean dealUrlQuery(String url, String query) {
        // A case-sensitive ".pdf" anywhere in the URL marks it as handled, with no action taken.
        if (url.contains(".pdf")) return false;

        if (query.contains("action=share")) {

            return false;
        } else if (query.contains("action=addfavor")) {
            // The shop code comes from the launching intent each time, not from the URL the page
            // sent.
            bundle = this.getIntent().getExtras();
            String shopCode = (String) bundle.get("shopcode");
            DataManager.getInstance().addFavorite(this, shopCode);
            return false;

        } else if (query.contains("action=removefavor")) {
            bundle = this.getIntent().getExtras();
            String shopCode = (String) bundle.get("shopcode");
            DataManager.getInstance().removeFavorite(this, shopCode);
            return false;

        } else if (query.contains("action=clear")) {

            // Here clear is consumed and not loaded, unlike in CategoryShopList.
            return false;

        } else if (query.contains("action=appexit")) {
            this.finish();
            return false;
        } else if (query.contains("action=exit")) {
            this.finish();
            return false;
        }

        // A query that matches no action lets the WebView continue.
        return true;
    }

}
