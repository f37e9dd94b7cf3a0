/*
 * Shows one remote HTML page in a WebView, with a title bar and a back button. The launcher
 * supplies a path prefix under "key" and a heading under "title". The page address is
 * DataManager's Host, then key, then the current language code, then ".html".
 */
package mo.gov.consumer.cc_certifiedshop.About;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class WebContentActivity extends Activity{

    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webcontent_activity);
        initializeVariables();
    }
    private void initializeVariables() {
        bundle = this.getIntent().getExtras();
        String key = (String) bundle.get("key");
        String title = (String) bundle.get("title");
        WebView main = (WebView)findViewById(R.id.web_content);
        // Passing true also deletes disk-cached files, so each opening fetches the page again
        // rather than showing a stored copy.
        main.clearCache(true);

        String lan = DataManager.getInstance().getLanguage(this);
        main.loadUrl(DataManager.getInstance().Host + key + lan + ".html");

        TextView l_title = (TextView)findViewById(R.id.title);
        l_title.setText(title);

        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the activity that started it.
                finish();
            }
        });

    }

}
