/*
 * Fragment that shows the QRQS promotion page in a WebView and turns special links on that page
 * into calls on its delegate. The host sets delegate; the page's exit, scan and draw links become
 * closeQRQS, openScan and openDraw, while other links load in place.
 */
package mo.gov.consumer.cc_certifiedshop.QRQS;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MyChromeClient;

public class QRQSPromotionFragment extends Fragment implements View.OnClickListener {

    // delegate
    public QRQSPromotionFragmentDelegate delegate;

    WebView browser;

    public MyChromeClient myChromeClient;



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.qrqs_promotion_fragment, container, false);

        // reloadContent uses browser, so it runs only after the view is inflated and the WebView
        // found.
        browser = (WebView) view.findViewById(R.id.promot_view);


        reloadContent();

        return view;

    }

    public void reloadContent() {

        final String url = DataManager.getInstance().getPorperty("qrqs-promote") + "?v=1.0&ag=" + QRQSAgent.AGENT;

        browser.loadUrl(url);

        browser.getSettings().setJavaScriptEnabled(true);

        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // delegate must be assigned before the page follows any exit, scan or draw link,
                // since those calls go through it unchecked. The tests run in order, so an address
                // containing both action=exit and action=scan only closes; a matched link returns
                // true and is not loaded.
                if (url.contains("action=exit")) {
                    delegate.closeQRQS();
                } else if (url.contains("action=scan")) {
                    delegate.openScan() ;
                } else if (url.contains("action=draw")) {
                    delegate.openDraw();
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

        // getActivity() is usable here because reloadContent is reached from onCreateView while
        // the fragment is attached.
        myChromeClient = new MyChromeClient(getActivity());
        browser.setWebChromeClient(myChromeClient);


        browser.clearFormData();
        browser.clearCache(true);


    }

    @Override
    public void onClick(View view) {

    }


    public static interface QRQSPromotionFragmentDelegate {

        public void openQRQS() ;

        public void closeQRQS() ;

        public void openScan() ;

        public void openDraw() ;


    }
}
