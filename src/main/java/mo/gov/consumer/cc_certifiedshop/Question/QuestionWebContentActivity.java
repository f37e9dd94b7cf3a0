/*
 * Shows one web page whose URL comes from the url extra, with zoom controls, and a back button
 * from the base activity placed at a fixed position.
 */
package mo.gov.consumer.cc_certifiedshop.Question;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.R;

public class QuestionWebContentActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_webcontent_activity);

        WebView browser = (WebView) findViewById(R.id.browser );
        browser.getSettings().setBuiltInZoomControls(true);
        Bundle bundle = getIntent().getExtras();

        browser.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;

            }
        });

        // The WebView cache is cleared before loading, so earlier cached copies of the page are
        // not reused.
        browser.clearCache(true);
        // The url extra must be present. QuestionFragment sets it for both the certintro and cc
        // pages.
        browser.loadUrl((String) bundle.get("url"));

        // setupQuestion must run before question_button is used in the lines that follow.
        setupQuestion();
        question_button.setVisibility(View.VISIBLE);
        question_button.setOnClickListener(this);
        question_button.setBackgroundResource(R.drawable.question_back_icon);

        // Density is truncated to an int. A density of 2.75 gives mul 2: a 160 px square button at
        // left 540 px and top 900 px. At 1.5, mul is 1 and the raw numbers are used as pixels.
        int mul = (int)getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(mul*80,mul*80);

        lps.leftMargin = mul*270;
        lps.topMargin = mul*450;
        question_button.setLayoutParams(lps);

    }
    @Override
    public void onClick(View view) {

        // The back button only closes this activity.
        if (view.getId() == R.id.question_button){
            QuestionWebContentActivity.this.finish();
        }
  }
}
