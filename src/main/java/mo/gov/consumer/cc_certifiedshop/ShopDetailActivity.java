/*
 * Shows one certified shop. onCreate asks for fine-location permission and wires the views. It
 * then reads the shop code from the launching intent and downloads that shop's record. The network
 * callback turns each JSON record into a positional list, builds the shop field from it and calls
 * reloadView. reloadView fills the text views, loads the web map, formats the latest grade and
 * refreshes the grade chart. The chart adapter reads the activity's levels field directly, so
 * reloadView must reassign that field before notifying the adapter. The favorite, photo-box and
 * location-map handlers do nothing until the download has set shop.
 */
package mo.gov.consumer.cc_certifiedshop;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.GPSTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Read from the intent's shopcode extra; it keys both the favorites list and the download
     * request.
     */
    private String shopCode;
    private TextView title;
    /**
     * Null until the download callback parses a record; each guarded click handler returns early
     * while it is null.
     */
    private Shop shop;
    private GPSTracker gps;
    private ImageView favorite;

    /**
     * Holds one map per Top* field of the shop, from year to level, or an empty map when the value
     * has no colon; the chart adapter renders straight from this list.
     */
    ArrayList levels = new ArrayList();
    ChartListAdapter chartListAdapter = null;
    private ListView chart;

    private View favor_msg_block;
    private View shopImgBox;
    private View mapBox;

    private Bundle bundle;
    private WebView webMap;
    private TextView shop_code;
    private TextView shop_qrcode;
    private TextView shop_name;
    private TextView shop_assessment_type;
    private TextView shop_ser_type;
    private TextView shop_address;
    private TextView shop_tel;
    private TextView shop_bh;
    private TextView shop_grad;
    private TextView shop_reviews;
    private String shopPhoto_path;

    private ScrollView mainContainer;
    private View spinner;
    private View shop_content;
    private View chart_container;
    /**
     * Created lazily on the first photo tap and kept for later taps, together with mRequestQueue.
     */
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_activity);

        //location premission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only asks when the permission is not yet granted; the answer arrives later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DataManager.MY_PERMISSIONS_REQUEST_GPS);
        }

        // initializeVariables must run first, because initializeData sets the favorite icon and
        // downloadData shows the spinner, and both views are only looked up there.
        initializeVariables();
        initializeData();
    }

    /**
     * A denied or cancelled location request shows a non-cancelable dialog whose only button
     * closes the activity; results for other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case DataManager.MY_PERMISSIONS_REQUEST_GPS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder
                            .setMessage(getResources().getString(R.string.MSG_NO_GPS_PERMISSION))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                return;
            }
        }
    }

    /**
     * Looks up the views, attaches the click handlers, configures the map WebView and checks
     * location availability; it fills in no shop data.
     */
    private void initializeVariables() {
        Button b = (Button) findViewById(R.id.back);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView shop_photo_btn = (ImageView) findViewById(R.id.shop_photo_btn);
        shop_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadShopPhoto();
            }
        });



        mainContainer = (ScrollView) findViewById(R.id.main_container);

        spinner = findViewById(R.id.load_spinner);
        // Stays hidden until downloadData starts a request.
        spinner.setVisibility(View.GONE);

        shop_code = (TextView) findViewById(R.id.shop_code);
        shop_qrcode = (TextView) findViewById(R.id.shop_qrcode);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_assessment_type = (TextView) findViewById(R.id.shop_assessment_type);
        shop_ser_type = (TextView) findViewById(R.id.shop_ser_type);
        shop_address = (TextView) findViewById(R.id.shop_address);
        shop_tel = (TextView) findViewById(R.id.shop_tel);
        shop_bh = (TextView) findViewById(R.id.shop_business_hours);
        shop_grad = (TextView) findViewById(R.id.shop_grad);
        shop_reviews = (TextView) findViewById(R.id.reviews);

        // These six text views share the activity's onClick, which repeats their text in a dialog;
        // shop_code, shop_tel, shop_grad and shop_reviews get no such handler.
        shop_name.setOnClickListener(this);
        shop_qrcode.setOnClickListener(this);
        shop_assessment_type.setOnClickListener(this);
        shop_ser_type.setOnClickListener(this);
        shop_address.setOnClickListener(this);
        shop_bh.setOnClickListener(this);
        shop_content = findViewById(R.id.shop_content);
        chart_container = findViewById(R.id.chart_container);
        chart = (ListView) findViewById(R.id.chart);
        chartListAdapter = new ChartListAdapter(this);
        chart.setAdapter(chartListAdapter);
        shopImgBox = findViewById(R.id.shop_img_box);
        // INVISIBLE rather than GONE keeps the photo box's layout space; the photo button reveals
        // it and the close button hides it again.
        shopImgBox.setVisibility(View.INVISIBLE);
        Button b_close = (Button) findViewById(R.id.close_img_box_btn);
        b_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopImgBox.setVisibility(View.INVISIBLE);
            }
        });
        favor_msg_block = findViewById(R.id.favor_msg_block);
        favor_msg_block.setVisibility(View.INVISIBLE);
        favorite = (ImageView) findViewById(R.id.favor);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to toggle or name until the shop has been downloaded.
                if (shop == null) {
                    return;
                }
                // toggle favorite state and show a short message
                if (DataManager.getInstance().isInFavoriteList(ShopDetailActivity.this, shopCode)) {
                    DataManager.getInstance().removeFavorite(ShopDetailActivity.this, shopCode);
                    favorite.setImageResource(R.drawable.favor);
                    favor_msg_block.setVisibility(View.VISIBLE);
                    TextView favor_msg_content = (TextView) findViewById(R.id.favor_msg_content);
                    favor_msg_content.setText("'" + shop.getName() + "'" + getResources().getString(R.string.L_REMOVE_TO_FAVOR));

                } else {
                    DataManager.getInstance().addFavorite(ShopDetailActivity.this, shopCode);
                    favorite.setImageResource(R.drawable.favor_a);

                    favor_msg_block.setVisibility(View.VISIBLE);
                    TextView favor_msg_content = (TextView) findViewById(R.id.favor_msg_content);
                    favor_msg_content.setText("'" + shop.getName() + "'" + getResources().getString(R.string.L_ADD_TO_FAVOR));
                }

                // Fades the message in over 300 ms and hides it again 2000 ms after the tap; each
                // tap schedules its own hide.
                AlphaAnimation alp = new AlphaAnimation(0f,1f);
                alp.setDuration(300);
                alp.setRepeatCount(0);
                favor_msg_block.setAnimation(alp);
                alp.startNow();
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        favor_msg_block.setVisibility(View.INVISIBLE);
                    }
                },2000);
            }
        });

        webMap = (WebView) findViewById(R.id.webmap);
        webMap.clearCache(true);
        WebSettings webSettings = webMap.getSettings();
        // The map page is loaded from a URL in reloadView; JavaScript and script-opened windows
        // are allowed for it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webMap.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to any URL containing receipt; other URLs are
                // loaded into the same view.
                if (url.contains("receipt")) {
                    return true;
                }
                else {
                    view.loadUrl(url);
                    return false;
                }
            }
        });
        webMap.clearCache(true);


        // When neither GPS nor network location is available, GPSTracker shows its own prompt to
        // open the settings.
        gps = new GPSTracker(this);

        // check if GPS enabled
        if (!gps.canGetLocation()) {

            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            gps.showSettingsAlert();
        }


        Button findbtn = (Button) findViewById(R.id.find_me_btn);
        findbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map page needs the downloaded shop.
                if (shop == null) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), FindMyLocationMapActivity.class);
                Bundle mBundle = new Bundle();
                // Passes the whole Shop as a Serializable extra under the key shop.
                mBundle.putSerializable("shop", shop);

                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads the shopcode extra, sets the favorite icon from the saved favorites (favor_a when
     * present, favor otherwise) and then starts the download, which needs shopCode to be set.
     */
    private void initializeData() {
        bundle = this.getIntent().getExtras();
        shopCode = bundle.get("shopcode").toString();
        if (DataManager.getInstance().isInFavoriteList(ShopDetailActivity.this, shopCode)) {
            favorite.setImageResource(R.drawable.favor_a);
        } else {
            favorite.setImageResource(R.drawable.favor);
        }

        downloadData();
    }

    /**
     * Shared by the six text views registered in initializeVariables. The cast assumes only
     * TextViews are attached, and the dialog repeats the tapped text with an OK button that just
     * closes it.
     */
    @Override
    public void onClick(View view) {
        TextView text = (TextView) view;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(text.getText().toString())
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * Sends a GET request for one shop, with the current language as a positional parameter and
     * shopcode as a named one, both handed to DataManager to build the URL. The result is handled
     * asynchronously in the callback.
     */
    private void downloadData() {
        spinner.setVisibility(View.VISIBLE);

        List<String> params = Arrays.asList(DataManager.getInstance().getLanguage(ShopDetailActivity.this));
        HashMap<String, String> map = new HashMap<String, String>() {{
            put("shopcode", shopCode);
        }};
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("cert-shopbyshopcode", params, map)).request(new Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                // On a transport error the spinner hides and an error toast appears, but parsing
                // still goes ahead when a response object came back.
                if (e != null) {
                    e.printStackTrace();
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                    if (response == null) {
                        return;
                    }
                }
                try {
                    // Every element of data is parsed. Each one replaces shop and redraws the
                    // view, so the last record is the one left on screen.
                    JSONArray datas = response.asJsonObject().getJSONArray("data");
                    for (int i = 0; i < datas.length(); i++) {
                        // Values go in at explicit indexes 0 to 24, so their order and count are
                        // fixed; 12 and 19 hold null placeholders to keep the later indexes in
                        // place.
                        ArrayList list = new ArrayList();
                        list.add(0, datas.getJSONObject(i).get("id").toString());
                        list.add(1, datas.getJSONObject(i).get("ShopCode").toString());
                        list.add(2, datas.getJSONObject(i).get("name").toString());
                        list.add(3, datas.getJSONObject(i).get("address").toString());
                        list.add(4, datas.getJSONObject(i).get("tel").toString() == "null" ? "-" : datas.getJSONObject(i).get("tel").toString());
                        list.add(5, datas.getJSONObject(i).get("img_name").toString());
                        list.add(6, datas.getJSONObject(i).get("path_img_name").toString());
                        list.add(7, datas.getJSONObject(i).get("Categoryid").toString());
                        list.add(8, datas.getJSONObject(i).get("cat").toString());
                        list.add(9, datas.getJSONObject(i).get("Typeid").toString());
                        list.add(10, datas.getJSONObject(i).get("type").toString());
                        list.add(11, datas.getJSONObject(i).get("Areaid").toString());
                        list.add(12, null); //no column (area)
                        list.add(13, datas.getJSONObject(i).get("RegionCode").toString());
                        list.add(14, datas.getJSONObject(i).get("region").toString());
                        list.add(15, datas.getJSONObject(i).get("google_map_x").toString());
                        list.add(16, datas.getJSONObject(i).get("google_map_y").toString());
                        list.add(17, datas.getJSONObject(i).get("ser_type").toString());
                        list.add(18, datas.getJSONObject(i).get("TotalClick").toString());
                        list.add(19, null);  // no column (clcik_month)
                        list.add(20, datas.getJSONObject(i).get("business_hours").toString());
                        // collect the "year:level" values of all Top* fields
                        ArrayList items = new ArrayList();
                        JSONObject json = datas.getJSONObject(i);
                        // Visits every key, so Top fields are collected in the JSONObject's key
                        // order, not sorted by year.
                        Iterator<?> jKeys = json.keys();

                        while (jKeys.hasNext()) {
                            String key = (String) jKeys.next();
                            if (key.contains("Top")) {
                                String val = String.valueOf(json.get(key));
                                // For example a Top field holding 2019:A adds the map {2019=A}; a
                                // value without a colon adds an empty map, which still takes a
                                // chart row.
                                String[] pp = val.split(":");
                                Map item = new HashMap();
                                if (pp.length > 1) {
                                    item.put(pp[0], pp[1]);
                                }
                                items.add(item);
                            }
                        }

                        list.add(21, items);
                        // Positions 22 and 23 hold the assessment when both keys are present, and
                        // the values used for a null assessment otherwise, so qrcode stays at 24.
                        if (datas.getJSONObject(i).has("AssessmentTypeid") && datas.getJSONObject(i).has("Assessment_type")) {
                            list.add(22, datas.getJSONObject(i).get("AssessmentTypeid").toString() == "null" ? "0" : datas.getJSONObject(i).get("AssessmentTypeid").toString());
                            list.add(23, datas.getJSONObject(i).get("Assessment_type").toString() == "null" ? "-" : datas.getJSONObject(i).get("Assessment_type"));
                        } else {
                            list.add(22, "0");
                            list.add(23, "-");
                        }

                        list.add(24, datas.getJSONObject(i).get("qrcode").toString());
                        shop = new Shop(list);
                        // Top1YearLevel supplies the latest grade; when that key is absent, get
                        // throws JSONException, which the catch below reports as an error.
                        reloadView(datas.getJSONObject(i).get("Top1YearLevel").toString());

                        spinner.setVisibility(View.INVISIBLE);
                    }
                    // The success toast also shows when data is empty and no shop was set.
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                } catch (JSONException ee) {
                    ee.printStackTrace();
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                } catch (BridgeException be) {
                    be.printStackTrace();
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fills the screen from shop, which must already be set, and formats levelData, a year:level
     * string such as 2019:A.
     */
    private void reloadView(String levelData) {

        mainContainer.scrollTo(0, 0);
        shop_name.setText(shop.getName());
        shop_code.setText(getResources().getString(R.string.L_Adherent_number) + " " + shop.getShopCode());
        shop_qrcode.setText(getResources().getString(R.string.L_QRCode_number) + " " + shop.getQrcode());
        shop_assessment_type.setText(shop.getAssessmentTypeName());
        shop_ser_type.setText(shop.getSerTypeName());
        shop_address.setText(shop.getAddress());
        shop_tel.setText(shop.getTel());
        shop_bh.setText(shop.getBusinessHours());
        shop_reviews.setText(shop.getTotalClick());
        shopPhoto_path = shop.getPathImg();
        // Builds the map page address from the shop's coordinates and then appends its URL-encoded
        // name.
        String path = "https://www.consumer.gov.mo/api02/webmap.html?x=" + shop.getGoogleMapY() + "&y=" + shop.getGoogleMapX() + "&s=";
        try {
            // Every Java platform is required to support UTF-8, so the catch is not reached in
            // practice and the map loads.
            path = path + URLEncoder.encode(shop.getName(), "UTF-8");
            webMap.loadUrl(path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // latest grade, given as "year:level"
        String[] tempLevel = levelData.split(":");
        String levelString = "-";
        // With 2019:A and language en this gives the L_GRAD text, a space and 2019:A; for cn the
        // year comes first. Any other language keeps the dash, though the year and level views are
        // still filled. A value without a colon leaves all of these unchanged.
        if (tempLevel.length > 1) {
            String language = DataManager.getInstance().getLanguage(getBaseContext());
            String year = tempLevel[0];
            String grade = tempLevel[1];
            if (language.equalsIgnoreCase("cn")) {
                levelString = year + getResources().getString(R.string.L_GRAD) + ":" + grade;
            } else if (language.equalsIgnoreCase("en")) {
                levelString = getResources().getString(R.string.L_GRAD) + " " + year + ":" + grade;
            } else if (language.equalsIgnoreCase("pt")) {
                levelString = getResources().getString(R.string.L_GRAD) + " " + year + ":" + grade;
            }

            TextView year_now = (TextView) findViewById(R.id.year_now);
            TextView level_now = (TextView) findViewById(R.id.level_now);
            year_now.setText(year);
            level_now.setText(grade);

        }
        shop_grad.setText(levelString);

        levels = shop.getLevels();
        // Each chart row gets 70 dp; with 3 entries and density 2, the container becomes 420 px
        // tall.
        int px_dp = (int) getResources().getDisplayMetrics().density;
        chart_container.getLayoutParams().height = 70 * px_dp * levels.size();
        chart_container.requestLayout();

        // hide the chart when no year has a level
        int count = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (((Map) levels.get(i)).size() > 0) {
                count = count + 1;
            }
        }
        if (count == 0) {
            levels.clear();
        }

        // The adapter reads levels directly, so this call picks up the reassigned or cleared list.
        chartListAdapter.notifyDataSetChanged();
        // Scrolls to the top again after 100 ms, once the resized chart has been laid out, since
        // the first scrollTo ran before the resize.
        mainContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainContainer.scrollTo(0, 0);
                mainContainer.requestLayout();
            }
        }, 100);
    }

    /**
     * Shows the photo overlay with the shop's name and loads the image through Volley from CC_HOST
     * joined to the shop's image path.
     */
    private void reloadShopPhoto() {
        // No photo to show until the shop has been downloaded.
        if (shop == null) {
            return;
        }
        shopImgBox.setVisibility(View.VISIBLE);
        NetworkImageView img_box_photo = (NetworkImageView) findViewById(R.id.img_box_photo);
        TextView img_box_name = (TextView) findViewById(R.id.img_box_name);
        // Instantiate the RequestQueue once; later taps reuse it and its cache.
        if (mImageLoader == null) {
            mRequestQueue = Volley.newRequestQueue(getBaseContext());

            // android.util.LruCache with default sizing counts entries, so this cache holds at
            // most 10 bitmaps under the keys ImageLoader passes in.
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
        img_box_photo.setImageUrl(DataManager.getInstance().CC_HOST + "/" + shop.getPathImg(), mImageLoader);
        img_box_name.setText(shop.getName());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Caches one chart row's views in the row's tag so that recycled rows skip findViewById.
     */
    class ItemViewHolder {
        public TextView level;
        public View level_v;
        public TextView year;
        public View year_v;
    }

    /**
     * Renders levels with one row per year map. It keeps no list of its own, and getItem returns
     * the raw map.
     */
    class ChartListAdapter extends BaseAdapter {
        private Context mContext = null;

        ItemViewHolder holder = null;
        private LayoutInflater mInflater;

        public ChartListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            initData();
        }

        @Override
        public Object getItem(int position) {
            return levels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getCount() {
            return levels.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map level = (Map) levels.get(position);

            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_bar_item, null);
                holder.level = ((TextView) convertView.findViewById(R.id.chart_level));
                holder.level_v = convertView.findViewById(R.id.chart_head);
                holder.year = ((TextView) convertView.findViewById(R.id.chart_year));
                holder.year_v = convertView.findViewById(R.id.chart_bar);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // The row shows the key as the year and the value as the level; maps built in
            // downloadData hold at most one entry. Widths step down by 20 dp from A+ at 180 to D
            // at 80, with 60 for any other level. An empty map leaves 0 and collapses the bar. For
            // example, A at density 2 gives 320 px.
            int wideBar = 0;
            Set s = level.keySet();
            for (Object o : s) {
                String k = (String) o;
                String v = (String) level.get(k);
                holder.level.setText(v);
                holder.year.setText(k);
                if (v.equals("A+")) wideBar = 180;
                else if (v.equals("A")) wideBar = 160;
                else if (v.equals("A-")) wideBar = 140;
                else if (v.equals("B")) wideBar = 120;
                else if (v.equals("C")) wideBar = 100;
                else if (v.equals("D")) wideBar = 80;
                else wideBar = 60;
            }

            int px_dp = (int) getResources().getDisplayMetrics().density;
            View bar = holder.year_v;
            bar.getLayoutParams().width = px_dp * wideBar;
            bar.requestLayout();

            return convertView;
        }

        private void initData() {

        }
    }

}
