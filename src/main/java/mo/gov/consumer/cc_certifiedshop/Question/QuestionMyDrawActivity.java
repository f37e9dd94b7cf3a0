/*
 * Loads, in a JavaScript-enabled WebView, the URL that DataManager holds under pageKey(). A
 * subclass shows a different page by overriding only that key, as QuestionInfoActivity does.
 */
package mo.gov.consumer.cc_certifiedshop.Question;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

/**
 * Shows the question activity's "my draw" page; a link with action=exit closes it.
 */
public class QuestionMyDrawActivity extends Activity {

    WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrqs_mydraw_activity);

        browser = (WebView) findViewById(R.id.browser);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing action=exit anywhere in it closes the screen and returns
                // true. Every other URL is loaded into the same view.
                if (url.contains("action=exit")) {
                    finish();
                } else {
                    view.loadUrl(url);
                    return false;
                }
                return true;
            }
        });
        // Clearing with true also drops the cached disk files, so the page is fetched fresh on
        // each open.
        browser.clearCache(true);
        browser.loadUrl(DataManager.getInstance().getPorperty(pageKey()));
    }

    /**
     * The DataManager key of the page to show.
     */
    protected String pageKey() {
        return "question-mydraw";
    }
}
