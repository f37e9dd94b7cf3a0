/*
 * Shows the about-and-settings screen: the app version, a label for the current language, three
 * language buttons and a button that opens an information page in WebContentActivity. Each
 * language button stores its code through DataManager and applies it, then calls updateLayout to
 * reread every heading from resources and updateSetting to refresh the version and language text.
 * The language must be stored and applied before those two calls, or they would reread strings in
 * the old language. initializeVariables runs after setContentView because every view lookup needs
 * the inflated layout.
 */
package mo.gov.consumer.cc_certifiedshop.About;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class AboutActivity extends BaseActivity{

    /**
     * Kept as a field, unlike the language buttons, because updateLayout relabels it after each
     * language change.
     */
    private Button btn_consumer;

    private TextView l_language_dis;
    private TextView l_version_dis;
    private TextView l_push_dis;

    /**
     * Push toggle and its status label, both written by updatePush from the stored push flag.
     */
    private ToggleButton btn_push;

    private View spinner;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        this.initializeVariables();

    }

    private void initializeVariables() {
        bundle = this.getIntent().getExtras();

        spinner = findViewById(R.id.load_spinner);
        // The loading indicator is hidden as soon as it is found.
        spinner.setVisibility(View.GONE);
        // Set view status
        setupBaseView();

        l_version_dis = (TextView)findViewById(R.id.l_version_dis);
        l_language_dis = (TextView)findViewById(R.id.l_language_dis);

        Button btn_cn = (Button)findViewById(R.id.btn_cn);
        btn_cn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores "cn" and applies it before the views are relabelled; the en and pt
                // handlers below follow the same steps in the same order with their own codes.
                DataManager.getInstance().setLanguage(AboutActivity.this, "cn");
                DataManager.getInstance().setSystemLanguage(AboutActivity.this);
                updateLayout();
                updateSetting();
            }
        });

        Button btn_en = (Button)findViewById(R.id.btn_en);
        btn_en.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataManager.getInstance().setLanguage(AboutActivity.this, "en");
                DataManager.getInstance().setSystemLanguage(AboutActivity.this);
                updateLayout();
                updateSetting();
            }
        });

        Button btn_pt = (Button)findViewById(R.id.btn_pt);
        btn_pt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataManager.getInstance().setLanguage(AboutActivity.this, "pt");
                DataManager.getInstance().setSystemLanguage(AboutActivity.this);
                updateLayout();
                updateSetting();
            }
        });

        btn_consumer = (Button) findViewById(R.id.btn_consumer);

        // Opens the consumer council page in a web view
        btn_consumer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Bundle replaces the launching intent's extras. WebContentActivity appends
                // the language code and ".html" to key, so with language "en" the page path is
                // Host + "/property/shophtml/about_en.html".
                bundle = new Bundle();
                bundle.putSerializable("key","/property/shophtml/about_");
                // The title is read at click time, so it matches whatever language is active then.
                bundle.putSerializable("title", getResources().getString(R.string.BTN_CONSUMER));
                Intent intent = new Intent(AboutActivity.this, WebContentActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        updateSetting();
    }

    /**
     * Mirrors the stored push flag into the label, the toggle's checked state and its text:
     * enabled gives L_PUSH_ENABLE, a checked toggle and BTN_PUSH_ON; anything else gives the off
     * texts and an unchecked toggle.
     */
    private void updatePush() {
        if (DataManager.isPushEnable(this)) {
            l_push_dis.setText(R.string.L_PUSH_ENABLE);

            btn_push.setChecked(true);
            btn_push.setText(this.getResources().getString(R.string.BTN_PUSH_ON));

        } else {
            l_push_dis.setText(R.string.L_PUSH_DISABLE);
            btn_push.setChecked(false);
            btn_push.setText(this.getResources().getString(R.string.BTN_PUSH_OFF));
        }
    }

    /**
     * If the package lookup fails, the stack trace is printed and the version text keeps its
     * previous value, but the language label is still set.
     */
    private void updateSetting() {
        try {
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            l_version_dis.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Read from resources, so it shows the text for whichever language resources are active at
        // the time.
        l_language_dis.setText(R.string.L_LANGUAGE_SET);
    }

    /**
     * Sets each heading and label again from resources, so the screen switches language without
     * being recreated. The BaseActivity version runs first.
     */
    @Override
    public void updateLayout() {
        super.updateLayout();
        TextView t_about = (TextView) findViewById(R.id.t_about);
        TextView t_setting = (TextView) findViewById(R.id.t_setting);

        TextView l_version_title = (TextView) findViewById(R.id.l_version_title);
        TextView l_language_title = (TextView) findViewById(R.id.l_language_title);

        String BTN_CONSUMER = getResources().getString(R.string.BTN_CONSUMER);

        String L_F_ABOUT = this.getResources().getString(R.string.L_F_ABOUT);
        String L_SETTING = this.getResources().getString(R.string.L_SETTING);

        String L_VERSION_DESP = getResources().getString(R.string.L_VERSION_DESP);
        String L_LANGUAGE_DESP = getResources().getString(R.string.L_LANGUAGE_DESP);

        t_about.setText(L_F_ABOUT);
        t_setting.setText(L_SETTING);

        l_version_title.setText(L_VERSION_DESP);
        l_language_title.setText(L_LANGUAGE_DESP);
        btn_consumer.setText(BTN_CONSUMER);

    }


    /**
     * The flag is stored as the string "true" or "false", not as a boolean.
     */
    private void enablePush() {
        DataManager.setPush(this, "true");
    }
    private void disablePush() {
        DataManager.setPush(this, "false");
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
