/*
 * Shows the QRQS draw page in a WebView and closes when the page navigates to an exit link.
 * reloadContent builds the address from the qrqs-draw property, sets the navigation and chrome
 * clients, and clears form data and the cache.
 */
package mo.gov.consumer.cc_certifiedshop.QRQS;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MyChromeClient;

public class QRQSMyDrawActivity extends Activity implements View.OnClickListener {

    WebView browser;

    public MyChromeClient myChromeClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrqs_mydraw_activity);

        browser = (WebView) findViewById(R.id.browser);
        reloadContent();

    }

    public void reloadContent() {

        // Unlike the game page, no scanned code is sent; only a version and the agent tag are
        // appended to the property value.
        final String url = DataManager.getInstance().getPorperty("qrqs-draw") + "?v=1.0&ag=" + QRQSAgent.AGENT;

        browser.loadUrl(url);

        browser.getSettings().setJavaScriptEnabled(true);

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any address containing action=exit finishes the activity and returns true so the
                // WebView does not load it; every other address is loaded and false is returned.
                if (url.contains("action=exit")) {
                    finish();
                } else {
                    view.loadUrl(url);
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }


        });


        myChromeClient = new MyChromeClient(this);
        browser.setWebChromeClient(myChromeClient);


        browser.clearFormData();
        browser.clearCache(true);


    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.m_close_btn) {
            finish();
        }

    }
}
