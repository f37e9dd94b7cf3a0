/*
 * Shows two other apps, each with a downloaded icon, a description and an enter button. onCreate
 * sets the layout and calls initializeVariables, which binds views, wires the buttons and starts
 * downloadData; downloadData fetches a JSON list from a URL that DataManager builds and fills the
 * icon, text, link and package name of its first two entries. The enter buttons read those links
 * and package names when pressed, and the fields stay null until a download succeeds. When
 * DataManager's isOpenQuestion is set, the menu is hidden and the question button is shown at a
 * fixed size and place.
 */
package mo.gov.consumer.cc_certifiedshop.OtherApps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsActivity extends BaseActivity {

    /**
     * Loading indicator, shown by downloadData while a request runs and hidden again on every
     * outcome of its callback.
     */
    private View                    spinner;

    private Bundle                  bundle;

    private RequestQueue            mRequestQueue;
    private ImageLoader             mImageLoader;

    private Button                  app_enter_1;
    private Button                  app_enter_2;

    private TextView app_desp_1;
    private TextView app_desp_2;

    private NetworkImageView        app_icon_1;
    private NetworkImageView        app_icon_2;

    /**
     * Web links taken from the downloaded data, opened only when neither launching the app nor its
     * market page works.
     */
    private String                  appLink1;
    private String                  appLink2;

    private String                  appPackageName1;
    private String                  appPackageName2;

    /**
     * setupQuestion runs once inside initializeVariables and again here, and the isOpenQuestion
     * branch comes last so its visibility settings are the ones that stay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherapp_activity);
        initializeVariables();
        setupQuestion();
        if (DataManager.getInstance().isOpenQuestion){
            // menu_container and question_button are not declared here, so they are inherited from
            // BaseActivity.
            menu_container.setVisibility(View.INVISIBLE);
            question_button.setVisibility(View.VISIBLE);
            question_button.setBackgroundResource(R.drawable.question_back_icon);
            // On a 2.75 screen the 80 unit button becomes 220 px.
            float density = getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams qvparams = new RelativeLayout.LayoutParams((int) (80*density), (int) (80*density));
            // Margins use the same density scaling: 270 and 450 units put the top-left corner at
            // 742 and 1237 px on a 2.75 screen, as the int cast drops the .5.
            qvparams.setMargins((int) (270*density), (int) (450*density), 0, 0);
            question_button.setLayoutParams(qvparams);
        }else{
            menu_container.setVisibility(View.VISIBLE);
            question_button.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Every findViewById here needs the otherapp_activity layout, so onCreate calls this only
     * after setContentView; the first download starts at the end.
     */
    private void initializeVariables() {

        bundle = getIntent().getExtras();

        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.GONE);

        ((Button) findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadData();
            }
        });

        app_icon_1 = (NetworkImageView) findViewById(R.id.app_icon_1);
        app_desp_1 = (TextView) findViewById(R.id.app_desp_1);

        app_icon_2 = (NetworkImageView) findViewById(R.id.app_icon_2);
        app_desp_2 = (TextView) findViewById(R.id.app_desp_2);


        app_enter_1 = (Button) findViewById(R.id.app_enter_1);
        app_enter_2 = (Button) findViewById(R.id.app_enter_2);

        app_enter_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = getApplication().getPackageManager().getLaunchIntentForPackage(appPackageName1);
                    startActivity(i);
                }catch(Exception e){
                    e.printStackTrace();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName1)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink1)));
                    }
                }
            }
        });
        // Same fallback chain as the first button, using the second entry's package name and link.
        app_enter_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = getApplication().getPackageManager().getLaunchIntentForPackage(appPackageName2);
                    startActivity(i);
                }catch(Exception e){
                    e.printStackTrace();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName2)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink2)));
                    }
                }
            }
        });
        // setupBaseView, setupQuestion and updateLayout come from BaseActivity; downloadData runs
        // last so every view it fills is already bound.
        setupBaseView();
        setupQuestion();
        updateLayout();
        downloadData();
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
    }
    /**
     * The first call builds the RequestQueue and ImageLoader; later calls (refresh) reuse them and
     * the images they cached.
     */
    private void downloadData() {

        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getBaseContext());
            // The cache is an in-memory LruCache that holds at most 10 bitmaps, because the
            // default sizeOf counts each entry as 1; the least recently used icon is evicted
            // first.
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap>
                        mCache = new LruCache<String, Bitmap>(10);
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            });
        }

        spinner.setVisibility(View.VISIBLE);

        // The current language is the single path value passed with the hash-otherstation key;
        // params is an empty map.
        List<String> url_language = Arrays.asList(
                DataManager.getInstance().getLanguage(this)
        );

        HashMap<String, String> params = new HashMap<String, String>() {
        };
        String url = DataManager.getInstance().getUpdateURLByKey("hash-otherstation", url_language,params);

        Bridge.get(url).request(new Callback() {

            @Override
            public void response(Request request, Response response, BridgeException e) {
                // Network failure: hide the spinner, show the connection-error toast and leave the
                // apps already shown as they were.
                if (e != null) {
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(OtherAppsActivity.this,getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = response.asJsonObject();
                    // Only entries 0 and 1 of data are used. A missing key or fewer than two
                    // entries makes get or getJSONObject throw JSONException, and whatever the
                    // first entry already set stays in place while the error toast shows.
                    JSONArray jsonArray=jsonObject.getJSONArray("data");

                    app_icon_1.setImageUrl(DataManager.getInstance().getPorperty("property-otherstation") + "/" + jsonArray.getJSONObject(0).get("icon"), mImageLoader);
                    app_desp_1.setText(jsonArray.getJSONObject(0).get("description").toString());
                    appLink1 = jsonArray.getJSONObject(0).get("link").toString();
                    appPackageName1 = jsonArray.getJSONObject(0).get("package").toString();

                    app_icon_2.setImageUrl(DataManager.getInstance().getPorperty("property-otherstation") + "/" + jsonArray.getJSONObject(1).get("icon"), mImageLoader);
                    app_desp_2.setText(jsonArray.getJSONObject(1).get("description").toString());
                    appLink2 = jsonArray.getJSONObject(1).get("link").toString();
                    appPackageName2 = jsonArray.getJSONObject(1).get("package").toString();
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(OtherAppsActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                } catch (JSONException e1) {

                    e1.printStackTrace();
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(OtherAppsActivity.this,getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                } catch (BridgeException e1) {
                    e1.printStackTrace();
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(OtherAppsActivity.this,getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
