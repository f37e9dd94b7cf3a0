/*
 * Hosts a web page in a JavaScript-enabled WebView and reuses the shop detail layout. Each
 * navigation with a query goes through dealUrlQuery first, which can close the activity. Links it
 * does not consume fall through to the item-list and PDF handling, and the WebView loads the rest.
 */
package mo.gov.consumer.cc_certifiedshop.CSWA;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

/**
 * Loads the page given by the "link" extra with platform and version appended, and reacts only to
 * exit actions.
 */
public class StaticPage extends Activity {
    public WebView main;
    public Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_web);
        main = (WebView) findViewById(R.id.main);
        DataManager.getInstance().getLanguage(this);

        WebSettings ws = main.getSettings();
        ws.setJavaScriptEnabled(true);
        main.setWebViewClient(new WebViewClient()
        {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                int qNum = url.indexOf("?");
                if (qNum != -1) {
                    String query = url.substring(qNum + 1);
                    // The return value is ignored and null lets the resource load, but an exit
                    // action still closes the activity from here.
                    dealUrlQuery(url, query);
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int qNum = url.indexOf("?");
                if (qNum != -1) {
                    String query = url.substring(qNum + 1);
                    // Exit actions and ".pdf" URLs return false and stop the navigation.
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
        // The link must already have a query string, because the next parameters are added with
        // '&'. For example, "page.aspx?id=5" becomes "page.aspx?id=5&p=android&v=" followed by the
        // versionName.
        String src = (String) bundle.get("link");

        PackageInfo pi;
        try {
            pi = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            src += "&p=android";
            src += "&v=" + pi.versionName;

            // loadUrl is inside the try block, so when the package lookup fails, onCreate returns
            // and no page is loaded.
            main.loadUrl(src);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    private boolean dealUrlQuery(String url, String query) {
        // A case-sensitive ".pdf" makes the URL count as handled, with no action taken.
        if (url.contains(".pdf")) return false;

        // Both exit forms close the activity and consume the URL; any other query returns true.
        if (query.contains("action=appexit")) {
            this.finish();
            return false;
        } else if (query.contains("action=exit")) {
            this.finish();
            return false;
        }

        return true;
    }

}
