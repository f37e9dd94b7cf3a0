/*
 * Shows the user's favorite shops by reading the stored favorite shop codes, fetching those shops
 * from the server and handing them to the embedded list fragment. onCreate sets up the views and
 * an empty shop list. onResume waits for DataManager to report the network before it calls
 * downloadData, and the refresh button calls downloadData directly. Each reply rebuilds shops_org
 * from the JSON "data" array, reloads the fragment, and shows or hides the spinner, the
 * no-favorite hint and a status toast. An error reply leaves the current rows in place.
 */
package mo.gov.consumer.cc_certifiedshop.Favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.Component.FavoriteListFragment;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.ITNetworkCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity {

    private View spinner;
    private View hint_no_favorite;
    /**
     * Filled from each successful reply. After a reply, shops_temp points to this same list
     * object, not a copy.
     */
    private ArrayList<Shop> shops_org;
    private ArrayList<Shop> shops_temp;
    private Shop shopViewModel;
    private FavoriteListFragment favoriteListFragment;
    private Bundle bundle;
    /**
     * Raw favorites list from DataManager, read again on every download.
     */
    private List shops_id;
    private String shops_id_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeVariables, because that method looks up views in
        // it.
        setContentView(R.layout.favorite_activity);
        initializeVariables();
        // shops_org is created here, so it exists before any reply arrives.
        initializeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner stays visible from resume until connectDo runs.
        spinner.setVisibility(View.VISIBLE);
        ITNetworkCallback networkCallback = new ITNetworkCallback() {
            @Override
            public void connectDo() {
                spinner.setVisibility(View.INVISIBLE);
                downloadData();
            }
        };
        // downloadData shows the spinner again, and the callback hides it when the reply arrives.
        DataManager.getInstance().recoverNetwork(networkCallback, this);
    }

    private void initializeVariables() {

        bundle = getIntent().getExtras();
        spinner = findViewById(R.id.load_spinner);
        // The spinner starts hidden, and onResume or downloadData shows it.
        spinner.setVisibility(View.GONE);

        Button btn_refresh = (Button)findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadData();
            }
        });

        hint_no_favorite = findViewById(R.id.hint_view_no_favorite);
        // The hint stays hidden until a reply comes back with zero shops.
        hint_no_favorite.setVisibility(View.INVISIBLE);
        setupBaseView();

        // The reply handler calls reloadShopsByData on this fragment, so favorite_activity must
        // contain fragment_shop_list.
        favoriteListFragment = (FavoriteListFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_shop_list);
    }

    private void initializeData() {
        shops_org = new ArrayList<>();
    }

    private void downloadData() {
        // The list is cleared when a reply is read, so overlapping requests (resume and refresh)
        // do not add to each other.
        spinner.setVisibility(View.VISIBLE);
        // A one-element list holding the current language, passed with params to getUpdateURLByKey
        // to build the request URL.
        List<String> urlParamList = Arrays.asList(DataManager.getInstance().getLanguage(this));
        // Favorites are read at each request. The list text is flattened below, e.g.
        // [12, 34] becomes "12,34", and an empty list gives an empty ids value.
        shops_id = DataManager.getInstance().getFavorite(this);

        // Comma-separated list of favorite shop codes for the request
        shops_id_str = shops_id.toString().replace("[", "").replace("]", "").replace(", ",",");

        // Double-brace initialization creates an anonymous HashMap subclass that holds the single
        // "ids" entry.
        Map<String, String> params = new HashMap<String, String>()
        {{
            put("ids", shops_id_str);
        }};
        String urlStr = DataManager.getInstance().getUpdateURLByKey("cert-shopsbyshopcode",urlParamList,params);
        Bridge.get(urlStr)

                .request(new Callback() {
                    @Override
                    public void response(com.afollestad.bridge.Request request, Response response, BridgeException e) {
                        // On a network failure the spinner is hidden and a connection-error toast
                        // is shown, while the list and the hint keep their last state.
                        if(e != null){
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(FavoriteActivity.this,getResources().getString(R.string.MSG_CONNECTION_ERROR),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject obj = response.asJsonObject();
                            // A reply without a "data" array throws JSONException before the clear
                            // below, so the previous rows are kept. If parsing fails inside the
                            // loop, shops_org is left partly filled but is not given to the
                            // fragment.
                            JSONArray data = obj.getJSONArray("data");
                            shops_org.clear();

                            for(int i=0; i<data.length();i++){
                                // Shop is built from a positional list of 22 slots, indexes 0 to
                                // 21. Null marks each slot this reply does not supply.
                                List<String> shop = new ArrayList<>();
                                // add(index, value) here only appends, so each index must equal
                                // the list's current size or an IndexOutOfBoundsException follows.
                                shop.add(0,null);
                                // A missing key makes get throw JSONException, and a JSON null
                                // value becomes the text "null" through toString.
                                shop.add(1,data.getJSONObject(i).get("ShopCode").toString());
                                shop.add(2,data.getJSONObject(i).get("name").toString());
                                shop.add(3,data.getJSONObject(i).get("address").toString());
                                shop.add(4,data.getJSONObject(i).get("phone").toString());
                                shop.add(5,data.getJSONObject(i).get("img_name").toString());
                                shop.add(6,data.getJSONObject(i).get("path_img_name").toString());
                                shop.add(7,data.getJSONObject(i).get("Categoryid").toString());
                                shop.add(8,data.getJSONObject(i).get("cat").toString());
                                shop.add(9,data.getJSONObject(i).get("Typeid").toString());
                                shop.add(10,data.getJSONObject(i).get("type").toString());
                                shop.add(11,null);
                                shop.add(12,null);
                                shop.add(13,null);
                                shop.add(14,null);
                                shop.add(15,null);
                                shop.add(16,null);
                                shop.add(17,null);
                                // Slot 18 takes the click count and slot 20 the business hours,
                                // with the slots between them left null.
                                shop.add(18,data.getJSONObject(i).get("TotalClick").toString());
                                shop.add(19,null);
                                shop.add(20,data.getJSONObject(i).get("business_hours").toString());
                                shop.add(21,null);

                                Shop add_shop = new Shop(shop);
                                shops_org.add(add_shop);
                            }
                            shops_temp = shops_org;
                            // An empty result empties the rows and shows the no-favorite hint;
                            // any other result hides it.
                            favoriteListFragment.reloadShopsByData(shops_temp);
                            if(shops_temp.size() == 0){
                                hint_no_favorite.setVisibility(View.VISIBLE);
                            }else{
                                hint_no_favorite.setVisibility(View.INVISIBLE);
                            }
                            spinner.setVisibility(View.GONE);
                            // The success toast is shown for every parsed reply, including one
                            // with no shops.
                            Toast.makeText(FavoriteActivity.this,getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            // A malformed reply hides the spinner and shows the generic error
                            // toast, and the fragment keeps its earlier rows.
                            e1.printStackTrace();
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(FavoriteActivity.this,getResources().getString(R.string.MSG_ERROR),Toast.LENGTH_SHORT).show();
                        } catch (BridgeException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(FavoriteActivity.this,getResources().getString(R.string.MSG_ERROR),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

}
