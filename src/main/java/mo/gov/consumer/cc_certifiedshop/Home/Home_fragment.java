/*
 * Shows the home page in a WebView. The URL is the "home-html" property from DataManager followed
 * by "home_", the current language and ".html". The page is loaded once, in onCreateView, and
 * onResume only calls through to super.
 */
package mo.gov.consumer.cc_certifiedshop.Home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class Home_fragment extends Fragment {

    private WebView browser;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.home_fragment, container, false);

        browser = (WebView) view.findViewById(R.id.webView);
        // For a language value of "en", for example, the page name becomes "home_en.html".
        browseTo("home_" + DataManager.getInstance().getLanguage(getActivity()) + ".html");

        return view;

    }


    private void browseTo(String page) {
        // The two strings are joined directly, so the property value must already end with any
        // separator the page name needs.
        String url = DataManager.getInstance().getPorperty("home-html") + page;
        browser.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
