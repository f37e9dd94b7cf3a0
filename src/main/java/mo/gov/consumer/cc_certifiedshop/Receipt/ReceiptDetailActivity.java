/*
 * Shows a details page in a WebView chosen by the current language, with a back button that closes
 * the activity.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class ReceiptDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_detail_activity);
        initializeVariables();
        initializeData();
    }

    private void initializeVariables(){
        ((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webview = (WebView) findViewById(R.id.content);

        String language = DataManager.getInstance().getLanguage(this);
        // Clearing the cache, disk files included, makes the page load fresh rather than from an
        // older copy; the URL is the "receipt-detail" property plus "_", the language and ".html".
        webview.clearCache(true);
        webview.loadUrl(DataManager.getInstance().getPorperty("receipt-detail")+"_"+language+".html");
    }

    private void initializeData(){

    }
}
