/*
 * Shows the agreement page in a web view in the app's language and waits for a choice. Agreeing
 * records consent through DataManager and closes the screen; declining closes the screen and ends
 * the whole process.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class AgreementActivity extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so it runs before the layout and its strings are inflated.
        DataManager.getInstance().setSystemLanguage(this);

        setContentView(R.layout.agreement_dialog_fragment);
        ((Button) findViewById(R.id.btn_agree)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_notagree)).setOnClickListener(this);
        WebView myWebView = (WebView) findViewById(R.id.content);

        String lang = DataManager.getInstance().getLanguage(this);
        myWebView.clearCache(true);
        // The page address is the "receipt-agreement" property plus "_", the language and ".html";
        // with language "en" the result ends in "_en.html".
        myWebView.loadUrl(DataManager.getInstance().getPorperty("receipt-agreement")+"_"+lang+".html");
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_notagree){
            finish();
            // Ending the process after finish() stops the app instead of returning to an earlier
            // screen without the user's agreement.
            System.exit(0);
        }else if(view.getId() == R.id.btn_agree){
            DataManager.setAgree(this);
            finish();
        }
    }
}
