/*
 * Shows the shops of one category, filtered by shop type, with a row of type tabs above a shop
 * list fragment. onCreate first downloads the category's types, and only when at least one arrives
 * does it set up the views and download the shops of the first type. Tapping a tab sets
 * typeSelect, redraws the tabs and calls download. The download callback drops answers for a type
 * that is no longer selected; otherwise it rebuilds shopInCat and hands it to the
 * FavoriteListFragment. typeSelect and types are shared between the network callbacks and
 * HorizontalListAdapter, which draws one tab per type.
 */
package mo.gov.consumer.cc_certifiedshop.Category;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mo.gov.consumer.cc_certifiedshop.Component.FavoriteListFragment;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.Model.ShopType;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryDetailActivity extends FragmentActivity {

    private GridView gridview;
    private View typeContainer;
    /**
     * Created in initializeVariables, so it stays null until the type list has arrived.
     */
    HorizontalListAdapter horizontaladapter = null;

    /**
     * Shops of the selected type from the last answer that was read; reloadShopList passes it to
     * the fragment.
     */
    public ArrayList<Shop> shopInCat;
    /**
     * Replaced with an empty list at the start of downloadType and filled by its callback; the
     * adapter counts and draws from it.
     */
    public ArrayList<ShopType> types;
    private View spinner;
    private FavoriteListFragment  favoriteListFragment;

    /**
     * Map a tid to that tab's correct view and to its whole row view; both maps are written in
     * getView.
     */
    private HashMap<String,View> corrects = new HashMap<String,View>();
    private HashMap<String,View> tabs = new HashMap<String,View>();

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private Bundle bundle;
    /**
     * Name of the tapped type, set together with typeSelect in the tab click handler.
     */
    private String typeStr = "";
    /**
     * Tid of the selected type. It stays -1 until downloadType's callback sets it to the first
     * type's tid, and each shop request sends this value as tid.
     */
    private String typeSelect = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_detail_activity);

        // All view setup and the first shop download wait for the type list. If that request fails
        // or returns no types, onDownloadFinished never runs: the title, back button and grid are never
        // set up, and no shops are loaded.
        downloadType(new DownloadCallbackInterface(){
            @Override
            public void onDownloadFinished(String result){
                initializeVariables();
                download();
            }
        });



    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializeVariables(){
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.GONE);
        // The title comes from the cname extra, so the launching intent must carry extras;
        // getExtras returns null without them and the next line throws.
        bundle = getIntent().getExtras();
        String cat_name = (String) bundle.get("cname");
        ((TextView)findViewById(R.id.title)).setText(cat_name);
        typeContainer = findViewById(R.id.cats_bar);

        gridview = (GridView)findViewById(R.id.gridview);
        // The adapter reads types, which is already filled by the time this runs from the download
        // callback.
        horizontaladapter = new HorizontalListAdapter(this);
        gridview.setAdapter(horizontaladapter);
        horizontaladapter.notifyDataSetChanged();

        // Created here, after the types arrive and before download, whose callback clears and
        // fills it.
        shopInCat = new ArrayList();

        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void reloadShopList(){
        // The fragment is looked up in the layout once and kept, so later reloads skip the lookup.
        if(favoriteListFragment ==null) {
            favoriteListFragment = (FavoriteListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_shop_list);
        }
        favoriteListFragment.reloadShopsByData(shopInCat);
    }

    private void resetData(){
        shopInCat.clear();
    }

    /**
     * Called from a tab tap after typeSelect has changed, so download asks for the newly chosen
     * type.
     */
    private void showSelectBy(){
        download();
    }

    private void downloadType(final DownloadCallbackInterface callback){
        // A fresh list on each call. The adapter reads this field, so it must be assigned before
        // the adapter is built.
        types = new ArrayList<ShopType>();
        final Callback types_callback = new Callback() {
            public void response(Request request, Response response, BridgeException e) {
                if(e != null){
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONArray jsonarray = response.asJsonObject().getJSONArray("data");
                    for(int i=0;i<jsonarray.length();i++){
                        ArrayList object = new ArrayList();
                        // Each type row must have tid and t_name. A missing key throws
                        // JSONException, leaving types with only the rows read so far and never
                        // calling back.
                        object.add(0, jsonarray.getJSONObject(i).get("tid").toString());
                        object.add(1, jsonarray.getJSONObject(i).get("t_name").toString());
                        ShopType temp_shoptype = new ShopType(object);
                        types.add(temp_shoptype);
                    }
                    // The first type becomes the selection before the callback runs, so the first
                    // shop download asks for it. The success toast below is shown even when the
                    // list is empty.
                    if(types.size()>0) {
                        typeSelect = types.get(0).getTid();
                        callback.onDownloadFinished("");
                    }
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                } catch (BridgeException e2){
                    e2.printStackTrace();
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                }
            }

        };
        List<String> url_language = Arrays.asList(
                DataManager.getInstance().getLanguage(this)
        );
        bundle = getIntent().getExtras();
        // cid is read from the extras here, so they must exist when the activity starts; it goes
        // to getUpdateURLByKey with the cert-typeByCat key.
        String cid = (String) bundle.get("cid");
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("cid",cid);
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("cert-typeByCat",url_language,params)).request(types_callback);
    }

    private void download(){
        // The type this request is for; an answer for a type that is no longer selected is
        // dropped, and the list is replaced only when an answer is read.
        final String tid = typeSelect;
        spinner.setVisibility(View.VISIBLE);
        List<String> url_language = Arrays.asList(
                DataManager.getInstance().getLanguage(this)
        );

        final Callback callback = new Callback() {
            public void response(Request request, Response response, BridgeException e) {
                if(!tid.equals(typeSelect)) return;
                if(e != null){
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONArray jsonarray = response.asJsonObject().getJSONArray("data");
                    // Cleared only once the data array has been read. A missing key in any row
                    // then throws JSONException after the clear, leaving shopInCat with only the
                    // rows read before it, and reloadShopList is not called.
                    resetData();

                    for(int i=0;i<jsonarray.length();i++){
                        ArrayList object = new ArrayList();
                        // Shop takes a 22-slot list by position. Slots this endpoint does not
                        // supply are null, and the rest come from the JSON keys named on each
                        // line.
                        object.add(0, null);
                        object.add(1, jsonarray.getJSONObject(i).get("ShopCode").toString());
                        object.add(2, jsonarray.getJSONObject(i).get("name").toString());
                        object.add(3, jsonarray.getJSONObject(i).get("address").toString());
                        object.add(4, jsonarray.getJSONObject(i).get("phone").toString()=="null"?"N/A":jsonarray.getJSONObject(i).get("phone").toString());
                        object.add(5, jsonarray.getJSONObject(i).get("img_name").toString());
                        object.add(6, jsonarray.getJSONObject(i).get("path_img_name").toString());
                        object.add(7, jsonarray.getJSONObject(i).get("Categoryid").toString());
                        object.add(8, jsonarray.getJSONObject(i).get("cat_name").toString());
                        object.add(9, jsonarray.getJSONObject(i).get("Typeid").toString());
                        object.add(10, jsonarray.getJSONObject(i).get("type_name").toString());
                        object.add(11, null);
                        object.add(12, null);
                        object.add(13, null);
                        object.add(14, null);
                        object.add(15, null);
                        object.add(16, null);
                        object.add(17, null);
                        object.add(18, jsonarray.getJSONObject(i).get("TotalClick").toString());
                        object.add(19, null);
                        object.add(20, jsonarray.getJSONObject(i).get("business_hours").toString());
                        object.add(21, null);
                        Shop temp_shop = new Shop(object);
                        shopInCat.add(temp_shop);
                    }

                    // Reloaded also with an empty result, so no shops of the previously selected
                    // type stay under the new tab.
                    reloadShopList();

                    spinner.setVisibility(View.GONE);
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    spinner.setVisibility(View.GONE);
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                } catch (BridgeException e2){
                    e2.printStackTrace();
                    spinner.setVisibility(View.GONE);
                    Toast.makeText(CategoryDetailActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                }
            }

        };
        // Filled from typeSelect while this method runs, so it matches the tid captured above.
        HashMap<String,String> params = new HashMap<String, String>() { // Create the HashMap with anonymous inner class
            {
                put("tid",typeSelect);
            }
        };
        // DataManager resolves the cert-shopsbytypeid key with the language list and the tid
        // parameter.
        String download_url = DataManager.getInstance().getUpdateURLByKey("cert-shopsbytypeid",url_language,params);
        Bridge.get(download_url).request(callback);
    }

    /**
     * Draws one tab per entry in types and redraws all of them on notifyDataSetChanged, so the
     * highlight follows typeSelect.
     */
    class HorizontalListAdapter extends BaseAdapter{

        private Context mContext = null;
        private LayoutInflater mInflater;
        public HorizontalListAdapter(Context context){
            mContext = context;
            mInflater= LayoutInflater.from(context);
            initData();
        }

        private void initData(){
        }

        //get the number of element of the list
        @Override
        public int getCount() {
            // Reads the activity's types field directly, so the tab count follows whichever list
            // that field holds at draw time.
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field shared by all getView calls; each call overwrites it before using
         * it.
         */
        ItemViewHolder holder = null;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShopType model = types.get(position);
            // A recycled row brings its holder in the tag. Only a newly inflated row is put into
            // tabs, so a recycled row keeps the tabs entry of the tid it was first drawn for.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_list_item, null);
                holder.name = ((TextView)convertView.findViewById(R.id.name));
                holder.selection = convertView.findViewById(R.id.type_select_btn);
                holder.correct = convertView.findViewById(R.id.correct);
                convertView.setTag(holder);
                tabs.put(model.getTid(),convertView);
            }
            else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Updated on every call, so corrects holds the correct view last drawn for each tid.
            corrects.put(model.getTid(),holder.correct);
            holder.name.setText(model.getTName());

            // A new listener on each draw, bound to this row's current model, so a recycled row
            // selects the type it now shows.
            holder.selection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    typeSelect = model.getTid();
                    typeStr = model.getTName();
                    // Redraws first so the highlight moves at once, then showSelectBy starts the
                    // download for the new type.
                    horizontaladapter.notifyDataSetChanged();
                    showSelectBy();
                }
            });
            // For the selected tab, name and correct get a white background with dark grey (60,
            // 60, 60) text; every other tab gets the reverse.
            if(typeSelect==model.getTid()){
                holder.name.setBackgroundColor(Color.WHITE);
                holder.name.setTextColor(Color.rgb(60, 60, 60));
                holder.correct.setBackgroundColor(Color.WHITE);
            }else{
                holder.name.setBackgroundColor(Color.rgb(60, 60, 60));
                holder.name.setTextColor(Color.WHITE);
                holder.correct.setBackgroundColor(Color.rgb(60, 60, 60));
            }
            return convertView;
        }

    }
    class ItemViewHolder {
        public TextView name;
        public View selection;
        public View correct;
    }
    /**
     * Lets onCreate delay view setup until the type list has arrived; downloadType calls it with
     * an empty string.
     */
    interface DownloadCallbackInterface {
        void onDownloadFinished(String s);
    }
}
