/*
 * Shows the shop classes as icons and labels placed at fixed spots on a canvas, and opens a class
 * screen or the search screen when tapped. On each resume the activity shows the spinner and asks
 * DataManager to recover the network, whose callback runs downloadData; the refresh button also
 * calls it. downloadData fetches the class list with Bridge, parses it into Classify objects,
 * replaces classify_ARR and rebuilds the canvas with reloadCatView. The icon images load through a
 * Volley ImageLoader backed by a small in-memory cache. Each icon's view id is its index in
 * classify_ARR, which loadCatView turns into a classid for CategoryActivity.
 */
package mo.gov.consumer.cc_certifiedshop.Classify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.Category.CategoryActivity;
import mo.gov.consumer.cc_certifiedshop.Category.SearchCatActivity;
import mo.gov.consumer.cc_certifiedshop.Model.BigCategory;
import mo.gov.consumer.cc_certifiedshop.Model.Classify;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.ITNetworkCallback;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassActivity extends BaseActivity {

    /**
     * Checks the LruCache built in initializeVariables before fetching an image through
     * mRequestQueue.
     */
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    /**
     * Classes in display order; each one's index also serves as the view id of its icon.
     */
    private ArrayList<Classify> classify_ARR;
    private ArrayList bigCatids;
    private ArrayList<BigCategory> bigCats;

    /**
     * Replaced with a new Bundle before each screen launch.
     */
    Bundle bundle;
    int download_try;
    private ViewGroup cat_view;
    private View spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_activity);
        initializeVariables();
    }
    @Override
    public void onResume() {
        super.onResume();

        // The class list is fetched again on every resume, not only the first, so returning from
        // another screen reloads it.
        spinner.setVisibility(View.VISIBLE);
        ITNetworkCallback callback = new ITNetworkCallback() {
            @Override
            public void connectDo() {
                // downloadData shows the spinner again until its response arrives.
                spinner.setVisibility(View.INVISIBLE);
                downloadData();
            }
        };
        DataManager.getInstance().recoverNetwork(callback, ClassActivity.this);

        // Runs again on each resume so the layout below follows the current value of
        // isOpenQuestion.
        setupQuestion();
        if (DataManager.getInstance().isOpenQuestion){
            menu_container.setVisibility(View.INVISIBLE);
            question_button.setVisibility(View.VISIBLE);
            question_button.setBackgroundResource(R.drawable.question_back_icon);

            // Density is cast to int before scaling. At a density of 3.0, the button is 80 × 3 =
            // 240 pixels square, with margins of 30 pixels.
            int scale = (int) getResources().getDisplayMetrics().density;
            int btn_size = 80 * scale;
            int btn_margin = 10 * scale;

            // New params set the size and the offset from the parent's left and top edges,
            // replacing those from the layout file.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btn_size, btn_size);
            lp.leftMargin = btn_margin;
            lp.topMargin = btn_margin;
            question_button.setLayoutParams(lp);
        }else{
            menu_container.setVisibility(View.VISIBLE);
            question_button.setVisibility(View.INVISIBLE);
        }
    }
    private void initializeVariables(){
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.GONE);

        cat_view = (ViewGroup) findViewById(R.id.cat_view);

        ((Button)findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadData();
            }
        });
        // Opens SearchCatActivity through LoadSearchActivity.
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSearchActivity();
            }
        });

        setupBaseView();
        setupQuestion();

        classify_ARR = new ArrayList<Classify>();
        bigCatids = new ArrayList<>();
        bigCats = new ArrayList<>();
        download_try = 0;

        mRequestQueue = Volley.newRequestQueue(getBaseContext());
        // LruCache counts each entry as one unless sizeOf is overridden, so this cache holds at
        // most 10 bitmaps and evicts the least recently used one.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
    }

    private void initializeData(){
        downloadData();
    }

    private void resetCat(){
        classify_ARR.clear();
    }

    private void reloadBigCat(){
    }

    private void reloadCatView(){

        int x,y,img_x,img_y,img_size;

        // Every icon and label is removed first, so the canvas matches classify_ARR after each
        // call, even when the list is empty.
        cat_view.removeAllViews();

        // Density is cast to int, so a density of 2.0 doubles every slot coordinate and size
        // below.
        int scale = (int) getResources().getDisplayMetrics().density;

        int i = 0;
        for (Classify cat : classify_ARR){
            TextView tx = new TextView(this);
            tx.setText(cat.getClassname());
            tx.setBackgroundResource(R.drawable.class_name_bg);
            tx.setGravity(Gravity.CENTER);
            // The cn language gets 20-point text and a square label 60 units wide. Other languages
            // get 14-point text and a label 100 by 40 units.
            if ( DataManager.getInstance().getLanguage(ClassActivity.this).equals("cn")){
                tx.setTextSize(20);
            }else{
                tx.setTextSize(14);
            }
            NetworkImageView network = new NetworkImageView(this);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(230,230);
            ll.setMargins(0,0,0,0);
            network.setLayoutParams(ll);
            // The image URL is the value of the cert-class-appimg-property property, a slash, and
            // the class's app_img name.
            String url_str = DataManager.getInstance().getPorperty("cert-class-appimg-property") + "/" + cat.getApp_img();
            network.setImageUrl(url_str, mImageLoader);

            // Fixed position of each class icon and its label, scaled by density below
            switch (i){
                // Indices 0 to 9 each have their own slot, and index 10 and every later one use
                // the default slot. For example, index 2 at scale 2 puts a 200-pixel icon at left
                // 400, top 280, and its label at left 550, top 246.
                case 0: img_x = 150;img_y = 30; img_size = 94; x=210; y=0; break;
                case 1: img_x = 48; img_y = 90; img_size = 95; x=18;  y=60; break;
                case 2: img_x = 200;img_y = 140;img_size = 100;x=275; y=123; break;
                case 3: img_x = 128;img_y = 220;img_size = 100;x=110; y=185; break;
                case 4: img_x = 80; img_y = 305;img_size = 90; x=45;  y=270; break;
                case 5: img_x = 180;img_y = 340;img_size = 85; x=235; y=310; break;
                case 6: img_x = 70; img_y = 170;img_size = 90; x=25;  y=220; break;
                case 7: img_x = 150;img_y = 280;img_size = 80; x=150; y=355; break;
                case 8: img_x = 200;img_y = 70; img_size = 100;x=240; y=52; break;
                case 9: img_x = 40; img_y = 115;img_size = 80; x=10;  y=110; break;
                default:img_x = 200;img_y = 30; img_size = 80; x=290; y=70; break;
            }

            img_size *= scale;
            x *= scale;
            y *= scale;
            img_x *= scale;
            img_y *= scale;

            // The icon's params carry its scaled size and offsets; the label's params below are
            // set independently of them.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(img_size, img_size);
            rl.leftMargin = img_x;
            rl.topMargin = img_y;

            RelativeLayout.LayoutParams rl2;
            if ( DataManager.getInstance().getLanguage(ClassActivity.this).equals("cn")){
                int txNameSize = 60 * scale;
                rl2 = new RelativeLayout.LayoutParams(txNameSize,txNameSize);
            } else{
                int txNameSize_w = 100 * scale;
                int txNameSize_h = 40 * scale;
                rl2 = new RelativeLayout.LayoutParams(txNameSize_w,txNameSize_h);
            }
            rl2.setMargins(0, 0, 0, 0);
            rl2.leftMargin = x;
            rl2.topMargin =  y;

            // The label is added before the icon, so the icon draws on top wherever the two
            // overlap.
            cat_view.addView(tx, rl2);
            cat_view.addView(network, rl);
                // The view id holds the class's index in classify_ARR, and loadCatView uses that
                // index to look up the class. classify_ARR only changes together with these views.
                network.setId(i);
                network.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCatView(v.getId());
                    }
                });

            i++;
        }
    }

    private void LoadSearchActivity(){
        // The bundle carries no extras, and SearchCatActivity reads none from its intent.
        bundle = new Bundle();
        Intent intent = new Intent(ClassActivity.this, SearchCatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadCatView(int cat_id){

        bundle = new Bundle();
        // cat_id is an index into classify_ARR, which still holds the list the icons were built
        // from.
        bundle.putString("classid", classify_ARR.get(cat_id).getClassid());

        // CategoryActivity receives the selected class id under the key classid.
        Intent intent = new Intent(ClassActivity.this, CategoryActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void downloadData(){
        // The class list is replaced only when a response is read, so overlapping requests do not
        // add to each other and the icons on screen keep matching it until then.
        spinner.setVisibility(View.VISIBLE);

        // The language is the only path parameter, and the query map stays empty.
        List<String> uparam = Arrays.asList(DataManager.getInstance().getLanguage(ClassActivity.this));
        Map<String, String> param = new HashMap();
        String url = DataManager.getInstance().getUpdateURLByKey("cert-class", uparam, param);

        Bridge.get(url)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {

                        // On a transport error, the old class list and the icons on screen stay as
                        // they are.
                        if (e != null){
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(ClassActivity.this, getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        JSONArray cats;
                        try {
                            cats = response.asJsonObject().getJSONArray("data");
                            // Entries are parsed into a separate list first. If any entry fails
                            // with JSONException, classify_ARR and the icons are left unchanged.
                            ArrayList<Classify> new_classes = new ArrayList<Classify>();
                            for (int i =0; i < cats.length(); i++) {

                                ArrayList<String> result = new ArrayList<String>();
                                // Classify receives id, classname and app_img in slots 0, 1 and 2.
                                result.add(0,cats.getJSONObject(i).get("id").toString());
                                result.add(1,cats.getJSONObject(i).get("classname").toString());
                                result.add(2,cats.getJSONObject(i).get("app_img").toString());
                                Classify classify = new Classify(result);
                                new_classes.add(classify);
                            }
                            resetCat();
                            classify_ARR.addAll(new_classes);
                            if (classify_ARR.size() >0 ) {
                                spinner.setVisibility(View.GONE);
                                reloadBigCat();
                                reloadCatView();
                            }else{
                                spinner.setVisibility(View.GONE);
                                // No class left: the old icons go too.
                                reloadCatView();
                            }
                            // The success toast appears for an empty list too.
                            Toast.makeText(ClassActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(ClassActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        } catch (BridgeException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(ClassActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
