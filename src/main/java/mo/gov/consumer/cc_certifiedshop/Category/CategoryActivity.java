/*
 * Downloads the categories for the class id passed in the launching intent and lays them out as
 * scattered images with captions; tapping an image opens that category's shop list. Every onResume
 * first lets DataManager check the network, and its callback calls downloadData; the refresh
 * button calls downloadData directly. downloadData sends a Bridge GET whose callback replaces cats
 * and then calls reloadCatView, which rebuilds every child of cat_view from cats. Each image's
 * view id is its index into cats, so cats and the drawn views must change together. All images are
 * fetched through one Volley ImageLoader with a small in-memory cache.
 */
package mo.gov.consumer.cc_certifiedshop.Category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.CSWA.CategoryShopList;
import mo.gov.consumer.cc_certifiedshop.Model.BigCategory;
import mo.gov.consumer.cc_certifiedshop.Model.Category;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.ITNetworkCallback;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryActivity extends BaseActivity {

    private ViewGroup cat_view;
    /**
     * Categories from the last response that was read; the entry at index i belongs to the image
     * whose view id is i.
     */
    private ArrayList<Category> cats;
    private ArrayList<BigCategory> bigCats;
    private ArrayList bigCatids;
    /**
     * Shared by every image drawn in reloadCatView. Its cache outlives each rebuild, so redrawing
     * after a refresh can reuse bitmaps already fetched.
     */
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Loading indicator: hidden in initializeVariables, shown while a request is outstanding, and
     * hidden again in every branch of the response callback.
     */
    private View spinner;
    int download_try;
    /**
     * Shared by downloadData, which reads the intent extras into it, and by the two launch
     * methods, which overwrite it with a new Bundle for the next activity.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);
        // Views and lists must exist before onResume, which runs next and uses spinner at once
        // and, through downloadData, cats.
        initializeVariables();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Shown before the network check so the screen shows activity while recoverNetwork works.
        // This runs on every resume, so coming back from a shop list downloads the categories
        // again.
        spinner.setVisibility(View.VISIBLE);
        ITNetworkCallback networkCallback = new ITNetworkCallback(){
            public void connectDo(){
                // The network check is done; downloadData shows the spinner again until its
                // response arrives.
                spinner.setVisibility(View.INVISIBLE);
                downloadData();
            }
        };
        // connectDo is the only path from here to downloadData, so whether a download starts
        // depends on recoverNetwork calling it.
        DataManager.getInstance().recoverNetwork(networkCallback,this);
    }

    private void initializeVariables(){
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.GONE);
        cat_view = (ViewGroup)findViewById(R.id.cat_view);

        ((Button) findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh skips the network check done in onResume and sends the request at once.
                downloadData();
            }
        });
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setupQuestion();
        //Category Data
        cats = new ArrayList<Category>();
        bigCatids = new ArrayList();
        bigCats = new ArrayList<BigCategory>();
        download_try = 0;
        //Photo Loader
        mRequestQueue = Volley.newRequestQueue(getBaseContext());
        mImageLoader = new ImageLoader(mRequestQueue,new ImageLoader.ImageCache(){
            // LruCache with the default sizeOf counts entries, so at most 10 bitmaps are kept and
            // the least recently used is evicted first. Keys are whatever string ImageLoader
            // passes.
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
        // Clears in place, keeping the same list object that reloadCatView and the click handlers
        // read.
        cats.clear();
    }

    private void reloadCatView(){
        // Every rebuild starts empty, so calling this again after a new response never stacks old
        // images under new ones.
        cat_view.removeAllViews();
        // The cast drops the fraction of the display density: 2.75 becomes 2 and 1.5 becomes 1.
        // All positions below are whole multiples of their dp values, so on such screens they come
        // out smaller than true dp.
        int densityScale = (int)this.getResources().getDisplayMetrics().density;
        //Convert to pixels
        int iv_w = 0, iv_h = 0, iv_x = 0, iv_y = 0, tv_w = 0, tv_h = 0, tv_x = 0, tv_y = 0;
        // Index i picks a fixed slot in the switch below; with an empty cats the view stays empty.
        for(int i = 0; i < cats.size(); i++) {
            Category cur_cat = cats.get(i);
            //Photo
            NetworkImageView photo = new NetworkImageView(this);
            // These LinearLayout params are replaced, because addView below is given
            // RelativeLayout params.
            LinearLayout.LayoutParams a_params = new LinearLayout.LayoutParams(230,230);
            a_params.setMargins(0,0,0,0);  //(Left,Top,Right,Bottom)
            photo.setLayoutParams(a_params);
            // The image URL is the base path from DataManager's cert-cat-appimg-property setting,
            // then a slash, then the category's image name.
            photo.setImageUrl(DataManager.getInstance().getPorperty("cert-cat-appimg-property")+"/"+cur_cat.getcImg(), mImageLoader);

            //Text
            TextView title = new TextView(this);
            LinearLayout.LayoutParams b_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            b_params.setMargins(0,0,0,0);
            title.setLayoutParams(b_params);
            title.setText(cur_cat.getcName());

            //Position
            switch(i){
                case 0:
                    iv_x = densityScale*120;
                    iv_y = densityScale*60;
                    iv_w = densityScale*100;
                    iv_h = densityScale*100;
                    tv_x = densityScale*140;
                    tv_y = densityScale*33;
                    break;
                case 1:
                    iv_x = densityScale*40;
                    iv_y = densityScale*170;
                    iv_w = densityScale*110;
                    iv_h = densityScale*110;
                    tv_x = iv_x;
                    tv_y = densityScale*288;
                    break;
                case 2:
                    iv_x = densityScale*230;
                    iv_y = densityScale*140;
                    iv_w = densityScale*94;
                    iv_h = densityScale*94;
                    tv_x = densityScale*280;
                    tv_y = densityScale*120;
                    break;
                case 3:
                    iv_x = densityScale*178;
                    iv_y = densityScale*230;
                    iv_w = densityScale*100;
                    iv_h = densityScale*100;
                    tv_x = densityScale*210;
                    tv_y = densityScale*335;
                    break;
                case 4:
                    iv_x = densityScale*250;
                    iv_y = densityScale*180;
                    iv_w = densityScale*70;
                    iv_h = densityScale*70;
                    tv_x = densityScale*315;
                    tv_y = densityScale*170;
                    break;
                case 5:
                    iv_x = densityScale*140;
                    iv_y = iv_x;
                    iv_w = densityScale*100;
                    iv_h = densityScale*100;
                    tv_x = densityScale*237;
                    tv_y = densityScale*170;
                    break;
                case 6:
                    iv_x = densityScale*70;
                    iv_y = densityScale*170;
                    iv_w = densityScale*90;
                    iv_h = densityScale*90;
                    tv_x = densityScale*25;
                    tv_y = densityScale*220;
                    break;
                case 7:
                    iv_x = densityScale*150;
                    iv_y = densityScale*280;
                    iv_w = densityScale*80;
                    iv_h = densityScale*80;
                    tv_x = iv_x;
                    tv_y = densityScale*355;
                    break;
                case 8:
                    iv_x = densityScale*200;
                    iv_y = densityScale*70;
                    iv_w = densityScale*100;
                    iv_h = densityScale*100;
                    tv_x = densityScale*240;
                    tv_y = densityScale*52;
                    break;
                case 9:
                    iv_x = densityScale*40;
                    iv_y = densityScale*115;
                    iv_w = densityScale*80;
                    iv_h = densityScale*80;
                    tv_x = densityScale*10;
                    tv_y = densityScale*110;
                    break;
                default:
                    iv_x = densityScale*200;
                    iv_y = densityScale*30;
                    iv_w = densityScale*80;
                    iv_h = densityScale*80;
                    tv_x = densityScale*290;
                    tv_y = densityScale*70;
                    break;
            }
            // Left and top margins act as the absolute position inside cat_view, since no
            // alignment rules are set.
            RelativeLayout.LayoutParams a_rel = new RelativeLayout.LayoutParams(iv_w,iv_h);
            a_rel.leftMargin = iv_x;
            a_rel.topMargin = iv_y;
            // Captions are fixed at 80 times densityScale pixels wide, so longer names wrap onto
            // more lines.
            RelativeLayout.LayoutParams b_rel = new RelativeLayout.LayoutParams(densityScale*80,RelativeLayout.LayoutParams.WRAP_CONTENT);
            b_rel.leftMargin = tv_x;
            b_rel.topMargin = tv_y;
            //Add Views
            cat_view.addView(photo,a_rel);
            cat_view.addView(title,b_rel);
            // The view id is the category's index in cats, and loadCatView uses it to index that
            // list. cats only changes together with these views, when a response is read.
            photo.setId(i);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    loadCatView(arg0.getId());
                }
            });
        }
    }
    /**
     * Opens SearchCatActivity with an empty bundle.
     */
    private void LoadSearchActivity(){
        bundle = new Bundle();
        Intent intent = new Intent(this, SearchCatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * i is a view id set in reloadCatView, that is, an index into cats. The shop list receives the
     * category's cid and name under the keys cid and cname.
     */
    private void loadCatView(int i){
        bundle = new Bundle();
        bundle.putString("cid",cats.get(i).getCid());
        bundle.putString("cname",cats.get(i).getcName());
        Intent intent = new Intent(this, CategoryShopList.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void reloadBigCat(){

    }

    /**
     * Each response that is read replaces cats rather than adding to it, so overlapping requests
     * do not duplicate the categories, and cats keeps matching the drawn views until then.
     */
    private void downloadData(){
        // Shown here as well as in onResume, because the refresh button calls this method
        // directly.
        spinner.setVisibility(View.VISIBLE);
        final Callback callback = new Callback() {
            public void response(Request request, Response response, BridgeException e) {
                // Transport failure: cats and the views on screen are left unchanged.
                if(e != null){
                    spinner.setVisibility(View.GONE);
                    Toast.makeText(CategoryActivity.this, getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The body must be a JSON object whose data array holds one object per
                    // category. A missing data key throws JSONException; a body Bridge cannot read
                    // as JSON raises BridgeException, which is handled the same way.
                    JSONArray jsonarray = response.asJsonObject().getJSONArray("data");
                    ArrayList<Category> new_cats = new ArrayList<Category>();
                    for(int i=0;i<jsonarray.length();i++){
                        ArrayList object = new ArrayList();
                        // Each row must have cid, c_name and app_img. A missing key throws
                        // JSONException, which leads to the error toast; cats and the drawn views
                        // stay as they were.
                        object.add(0, jsonarray.getJSONObject(i).get("cid").toString());
                        object.add(1, jsonarray.getJSONObject(i).get("c_name").toString());
                        object.add(2, jsonarray.getJSONObject(i).get("app_img").toString());
                        Category temp_cat = new Category(object);
                        new_cats.add(temp_cat);
                    }
                    resetCat();
                    cats.addAll(new_cats);
                    // Views are rebuilt from the new list, so an empty list removes them. On a
                    // connection error or a parse error, the previously drawn views stay on screen.
                    spinner.setVisibility(View.GONE);
                    reloadCatView();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    spinner.setVisibility(View.GONE);
                    Toast.makeText(CategoryActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                } catch (BridgeException e2){
                    e2.printStackTrace();
                    spinner.setVisibility(View.GONE);
                    Toast.makeText(CategoryActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                }
            }

        };
        // The current language from DataManager goes to getUpdateURLByKey as a one-element list.
        List<String> url_language = Arrays.asList(
                DataManager.getInstance().getLanguage(this)
        );
        // The launching intent must carry extras: getExtras returns null without them, and the get
        // call below then throws.
        bundle = getIntent().getExtras();
        String class_id = (String) bundle.get("classid");
        HashMap<String, String> params = new HashMap<String, String>();
        // classid from the extras is handed to getUpdateURLByKey together with the cert-catByClass
        // key and the language.
        params.put("classid",class_id);
        // Bridge's request with a callback returns at once, so cats still holds the previous list
        // until the answer arrives.
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("cert-catByClass",url_language,params)).request(callback);
    }


}
