/*
 * Shows certified shops around the device's GPS position on a Google map, filtered by a category
 * and a search radius. Each time the screen resumes, DataManager restores the network and then
 * calls downloadData. downloadData builds a query from the category, the coordinates and the
 * radius, fetches JSON through Bridge and turns each entry into a Shop. It then redraws the
 * markers with reloadMap and the top-three list with reloadHotList. markersId maps each shop
 * marker back to its index in shops_temp, and taps on a marker, the header box or a list row put a
 * shop code into the shared bundle and open ShopDetailWeb.
 */
package mo.gov.consumer.cc_certifiedshop.Map;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.Component.ScaleMapView;
import mo.gov.consumer.cc_certifiedshop.Model.HotListViewModel;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.ShopsListActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.GPSTracker;
import mo.gov.consumer.cc_certifiedshop.Unit.ITNetworkCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for the top-shops list and the map-ready callback, so both
 * handlers share the fields below.
 */
public class Map_FragmentActivity extends BaseActivity implements ListView.OnItemClickListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; reloadMap returns early while it is null.
     */
    private GoogleMap mMap;
    /**
     * After a download both fields refer to the list that response built. The next response that
     * is read builds a new list, so the shown shops_temp is never emptied under its markers.
     */
    private ArrayList<Shop> shops_org, shops_temp;


    /**
     * Its label shows the radius currently chosen; the seek bar rewrites it while dragging.
     */
    private Button f_dis;
    /**
     * Replaced when the location permission is granted; its latitude and longitude are read anew
     * on every download and every map redraw.
     */
    private GPSTracker gps;
    private SeekBar seekBar;
    private TextView distance_l;
    private ViewGroup scale_map;
    private View favor_msg_block;
    /**
     * One Bundle reused for every activity this screen starts, so a key put for one launch
     * ("shopcode" or "shop") is still present in later launches until overwritten.
     */
    private Bundle bundle;
    /**
     * Radius in meters, sent as the "limit" parameter; starts at 100 and is set from the seek bar
     * when a drag ends.
     */
    private int distance_data;
    /**
     * Category filter sent as "catids"; starts as "all" and is replaced by the id the category
     * fragment returns.
     */
    private String cat_data;
    private View distance_fragment, main_view, menu_layout, hot_view_fragment, widget_top_list, single_head_box, hot_list_fragment, spinner, openHotView;
    private Button hideHotView, more;
    private ListView hListView;
    private List<HotListViewModel> hotList = new LinkedList<>();
    /**
     * Marker id to the shop's index in shops_temp as a string, filled by reloadMap; for example
     * the marker of the third shop maps to "2".
     */
    private Map<String, String> markersId;
    HotListAdapter hotListAdpter;
    /**
     * Code of the shop whose marker was tapped last, read when the single-shop header box is
     * clicked.
     */
    String select_single_shopCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_fragment);

        initializeVariables();
        initializeData();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, DataManager.MY_PERMISSIONS_REQUEST_GPS);
        }
        gps = new GPSTracker(this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng pinME = new LatLng(gps.getLatitude(), gps.getLongitude());
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        if (mMap != null) {
            mMap.addMarker(new
                    MarkerOptions().position(pinME).title(getResources().getString(R.string.PIN_ME)));

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinME, 15));
            // Only markers recorded in markersId, that is shop markers, fill the header box.
            // Returning true marks the tap as handled, so the map's default tap behaviour does not
            // run.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (markersId.containsKey(marker.getId())) {
                        // Converts the stored index string back into a position in shops_temp.
                        int markerIndex = Integer.valueOf(markersId.get(marker.getId()));
                        // Shows the single-shop header in place of the top-shops list.
                        single_head_box.setVisibility(View.VISIBLE);
                        hot_list_fragment.setVisibility(View.INVISIBLE);
                        widget_top_list.setVisibility(View.VISIBLE);
                        TextView sh_name = (TextView) findViewById(R.id.shop_cell_name);
                        TextView sh_cat = (TextView) findViewById(R.id.shop_cell_cat);
                        TextView sh_distance = (TextView) findViewById(R.id.shop_cell_distance);
                        TextView sh_reviews = (TextView) findViewById(R.id.shop_cell_reviews);
                        String name_ = shops_temp.get(markerIndex).getName();
                        String cat = shops_temp.get(markerIndex).getCategoryName();
                        String distance = shops_temp.get(markerIndex).getDistance();
                        String reviews = shops_temp.get(markerIndex).getTotalClick();
                        sh_name.setText(name_);
                        sh_cat.setText(cat);
                        sh_distance.setText(distance);
                        sh_reviews.setText(reviews);

                        // Stored in a field so the click listener below sends the shop that was
                        // tapped last.
                        select_single_shopCode = shops_temp.get(markerIndex).getShopCode();

                        // Replaced on every marker tap; the bundle receives the code only when the
                        // box is clicked.
                        single_head_box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bundle.putString("shopcode", select_single_shopCode);
                                loadShopDetail();
                            }
                        });
                    }

                    return true;
                }
            });

            // Shops that arrived before the map was ready are drawn now.
            if (shops_temp.size() > 0) {
                reloadMap();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With the permission the position can be read; the search when the screen resumes uses it.
        if (requestCode == DataManager.MY_PERMISSIONS_REQUEST_GPS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gps = new GPSTracker(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            mMap.clear();
        }
        shops_temp.clear();
        shops_org.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        spinner.setVisibility(View.VISIBLE);
        ITNetworkCallback callback = new ITNetworkCallback() {
            @Override
            public void connectDo() {
               downloadData();
                spinner.setVisibility(View.INVISIBLE);
            }
        };
        DataManager.getInstance().recoverNetwork(callback, this);
    }


    /**
     * Looks up the views, sets their starting visibility and wires every button and the seek bar
     * to the methods below.
     */
    private void initializeVariables() {
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.INVISIBLE);
        seekBar = (SeekBar) findViewById(R.id.dis_tuner);
        distance_l = (TextView) findViewById(R.id.distance_l);
        scale_map = (ViewGroup) findViewById(R.id.scale_map);
        setupBaseView();
        widget_top_list = findViewById(R.id.widget_top_list);
        widget_top_list.setVisibility(View.VISIBLE);
        favor_msg_block = findViewById(R.id.favor_msg_block);
        favor_msg_block.setVisibility(View.INVISIBLE);
        main_view = findViewById(R.id.main_view_map);
        menu_layout = findViewById(R.id.menu_layout);
        Button f_cat_btn = (Button) findViewById(R.id.f_selectcat);
        Button f_search = (Button) findViewById(R.id.f_search);
        f_dis = (Button) findViewById(R.id.f_dis);
        // The label starts at 100 to match the default of distance_data.
        f_dis.setText("100" + getResources().getString(R.string.L_METERS));
        single_head_box = findViewById(R.id.single_head_box);
        single_head_box.setVisibility(View.INVISIBLE);

        hot_view_fragment = findViewById(R.id.hot_view_fragment);

        hot_list_fragment = findViewById(R.id.hot_list_view);
        hot_list_fragment.setVisibility(View.INVISIBLE);
        // The adapter reads the outer hotList field, which reloadHotList fills.
        hotListAdpter = new HotListAdapter(this);
        hListView = (ListView) findViewById(R.id.hot_list);
        hListView.setAdapter(hotListAdpter);
        hListView.setOnItemClickListener(this);
        hideHotView = (Button) findViewById(R.id.map_hot_list_hide);
        hideHotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHotListView();
            }
        });
        openHotView = findViewById(R.id.top_show_btn);
        openHotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotLisView();
                // Opening the list hides the header of a shop picked from the map, so only one
                // panel shows at a time.
                single_head_box.setVisibility(View.INVISIBLE);
            }
        });
        more = (Button) findViewById(R.id.map_hot_list_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadMoreShops();
            }
        });

        distance_fragment = findViewById(R.id.distance_fragment_view);
        distance_fragment.setVisibility(View.INVISIBLE);
        Button f_dis_ok = (Button) findViewById(R.id.dis_btn_ok);

        f_cat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategorySelectionFragment();

            }
        });

        f_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        f_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openDistanceFragment();
            }
        });

        // Closes the radius picker, restores the main views and searches again with the new
        // radius.
        f_dis_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDistanceFragment();
                showMainView();
                downloadData();
            }
        });

        // The bar's value is offset by 100 meters: progress 0 gives 100 and progress 400 gives
        // 500. Both labels update while dragging, but distance_data and the scale drawing change
        // only when the drag ends.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue + 100;
                String p_ = String.valueOf(progress);
                distance_l.setText(p_ + getResources().getString(R.string.L_METERS));
                f_dis.setText(p_ + getResources().getString(R.string.L_METERS));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                distance_data = progress;
                updateScaleMap();
            }
        });
    }


    /**
     * Sets the defaults that the first download and the map callback rely on; onCreate runs it
     * before requesting the map.
     */
    private void initializeData() {
        bundle = new Bundle();
        distance_data = 100;
        cat_data = "all";
        shops_org = new ArrayList<>();
        shops_temp = new ArrayList<>();
        markersId = new HashMap<>();
    }


    private void showMainView() {
        main_view.setVisibility(View.VISIBLE);
        menu_layout.setVisibility(View.VISIBLE);
        hot_view_fragment.setVisibility(View.VISIBLE);
    }

    private void hideMainView() {
        main_view.setVisibility(View.INVISIBLE);
        menu_layout.setVisibility(View.INVISIBLE);
        hot_view_fragment.setVisibility(View.INVISIBLE);
    }




    /**
     * Adds the category fragment over the main container with the tag "mcf" and passes it the
     * current category. Its callback stores the chosen id, shows the main views again and
     * downloads with the new filter. The main views are hidden while the fragment is open.
     */
    private void openCategorySelectionFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        MapCategoryFragment mapCategoryFragment = new MapCategoryFragment();
        mapCategoryFragment.setCat_data(cat_data);
        mapCategoryFragment.setCallback(new MapCategoryFragmentCallback() {
            @Override
            public void closeFragment(String cat_id) {
                cat_data = cat_id;
                showMainView();
                downloadData();
            }
        });
        fragmentTransaction.add(R.id.map_main_container, mapCategoryFragment, "mcf");
        fragmentTransaction.commit();
        hideMainView();
    }

    private void closeCatSelectFragment() {

    }

    /**
     * Searches with the current category and radius; the filters are only changed by the two
     * pickers.
     */
    private void startSearch() {
        downloadData();
    }

    /**
     * Shows the radius picker and draws the scale view for the current radius.
     */
    private void openDistanceFragment() {

        distance_fragment.setVisibility(View.VISIBLE);
        hideMainView();
        updateScaleMap();
    }

    private void closeDistanceFragment() {
        distance_fragment.setVisibility(View.INVISIBLE);
    }


    /**
     * Requests the shops around the current position. For example, with category "all", radius 300
     * and the device at some lat and lon, the parameters are catids=all, s_lat=lat, s_lon=lon and
     * limit=300. DataManager turns the key "cert-shoparound", the language and these parameters
     * into the URL.
     */
    private void downloadData() {
        final String lat = String.valueOf(gps.getLatitude());
        final String lon = String.valueOf(gps.getLongitude());
        List<String> url_language = Arrays.asList(new String[]{DataManager.getInstance().getLanguage(this)});
        // The map is an anonymous HashMap subclass filled in its initializer, which is why lat and
        // lon are final.
        HashMap<String, String> data = new HashMap<String, String>() {{
            put("catids", cat_data);
            put("s_lat", lat);
            put("s_lon", lon);
            put("limit", String.valueOf(distance_data));
        }};
        String url = DataManager.getInstance().getUpdateURLByKey("cert-shoparound", url_language, data);
        Bridge
                .get(url)
                .request(new Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {
                        // On a transport error only a toast appears; the shops, markers and list
                        // already shown stay as they were.
                        if (e != null) {
                            Toast.makeText(Map_FragmentActivity.this,
                                    getResources().getString(R.string.MSG_CONNECTION_ERROR),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jsonobt = response.asJsonObject();
                            JSONArray jr = jsonobt.getJSONArray("data");
                            // Each response starts a new list, so overlapping searches do not add
                            // to each other.
                            resetData();
                            // Each shop's values are added by fixed index from 0 to 21, so
                            // inserting or moving a field shifts every later index.
                            for (int c = 0; c < jr.length(); c++) {
                                ArrayList<Object> shop_data = new ArrayList<>();
                                // JSONObject.get throws JSONException for a missing key, which
                                // aborts the whole response. Because shops_temp is only reassigned
                                // after the loop, the shown shops and markers then stay unchanged.
                                shop_data.add(0, jr.getJSONObject(c).get("id").toString());
                                shop_data.add(1, jr.getJSONObject(c).get("ShopCode").toString());
                                shop_data.add(2, jr.getJSONObject(c).get("name").toString());
                                shop_data.add(3, jr.getJSONObject(c).get("address").toString());
                                shop_data.add(4, jr.getJSONObject(c).get("tel").toString());
                                shop_data.add(5, jr.getJSONObject(c).get("img_name").toString());
                                shop_data.add(6, jr.getJSONObject(c).get("path_img_name").toString());
                                shop_data.add(7, jr.getJSONObject(c).get("Categoryid").toString());
                                shop_data.add(8, jr.getJSONObject(c).get("cat").toString());
                                shop_data.add(9, jr.getJSONObject(c).get("Typeid").toString());
                                shop_data.add(10, jr.getJSONObject(c).get("type").toString());
                                shop_data.add(11, jr.getJSONObject(c).get("Areaid").toString());
                                shop_data.add(12, jr.getJSONObject(c).get("area").toString());
                                shop_data.add(13, jr.getJSONObject(c).get("RegionCode").toString());
                                shop_data.add(14, jr.getJSONObject(c).get("region").toString());
                                shop_data.add(15, jr.getJSONObject(c).get("google_map_x").toString());
                                shop_data.add(16, jr.getJSONObject(c).get("google_map_y").toString());
                                shop_data.add(17, jr.getJSONObject(c).get("ser_type").toString());
                                shop_data.add(18, jr.getJSONObject(c).get("TotalClick").toString());
                                shop_data.add(19, jr.getJSONObject(c).get("distance").toString());
                                // Slot 20 is left null; the entries for the keys containing "Top"
                                // go into slot 21.
                                shop_data.add(20, null);

                                ArrayList<Map<String, String>> array_temp = new ArrayList<>();
                                JSONObject json_data = jr.getJSONObject(c);
                                Iterator jsonkeys = json_data.keys();
                                while (jsonkeys.hasNext()) {
                                    String key = (String) jsonkeys.next();
                                    // Each key containing "Top" yields one map, even when it is
                                    // empty. A value "A:B" gives {A=B}, "A:B:C" gives {A=B}, and a
                                    // value without ':' gives an empty map.
                                    if (key.contains("Top")) {
                                        String[] sk = String.valueOf(json_data.get(key)).split(":");
                                        Map<String, String> sub_hashmap = new HashMap<>();
                                        if(sk.length > 1)
                                        sub_hashmap.put(sk[0], sk[1]);
                                        array_temp.add(sub_hashmap);
                                    }
                                }
                                shop_data.add(21, array_temp);
                                Shop s = new Shop(shop_data);
                                shops_org.add(s);
                            }
                            // The new list is published only after every entry was parsed, and
                            // from here on both fields refer to it.
                            shops_temp = shops_org;

                            reloadMap();
                            reloadHotList();
                            // With no results, a message block replaces the list and is hidden
                            // again after 2000 ms by the posted Runnable.
                            if (shops_temp.size() > 0) {
                                hot_list_fragment.setVisibility(View.VISIBLE);
                            } else {
                                hot_list_fragment.setVisibility(View.INVISIBLE);
                                favor_msg_block.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.favor_msg_content)).setText(getResources().getString(R.string.L_NO_SHOP));
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        favor_msg_block.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000L);
                            }
                            // The success toast appears both for results and for an empty result.
                            Toast.makeText(Map_FragmentActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(Map_FragmentActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        } catch (BridgeException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Passes the whole shops_temp list as a Serializable in the shared bundle to the full shop
     * list screen.
     */
    private void reloadMoreShops() {
        bundle.putSerializable("shop", shops_temp);
        Intent i = new Intent(Map_FragmentActivity.this, ShopsListActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Redraws every marker from shops_temp: mMap.clear removes the old ones, the own position is
     * drawn in orange and each shop in azure. google_map_x is used as latitude and google_map_y as
     * longitude, both parsed with Double.valueOf.
     */
    private void reloadMap() {
        // Until onMapReady there is no map; onMapReady draws the shops then.
        if (mMap == null) {
            return;
        }
        mMap.clear();
        LatLng pinME = new LatLng(gps.getLatitude(), gps.getLongitude());
        mMap.addMarker(new
                MarkerOptions().position(pinME).title(getResources().getString(R.string.PIN_ME))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

        for (int i = 0; i < shops_temp.size(); i++) {
            Shop shop = shops_temp.get(i);
            LatLng shop_postion = new LatLng(Double.valueOf(shop.getGoogleMapX()), Double.valueOf(shop.getGoogleMapY()));
            Marker mm = mMap.addMarker(new MarkerOptions()
                    .position(shop_postion)
                    .title(shop.getName())
                    .icon(
                            BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
                    )
            );
            // The index is stored as a string and parsed back in the marker-tap handler.
            markersId.put(mm.getId(), String.valueOf(i));

        }
    }
    /**
     * Fills the list with at most the first three shops: five shops give indices 0 to 2, while two
     * shops give both. Row positions therefore equal indices in shops_temp, which onItemClick
     * relies on. The list panel is shown afterwards.
     */
    private void reloadHotList() {
        hotList.clear();
        for (int i = 0; i < shops_temp.size(); i++) {
            if (i == 3) {
                break;
            }
            HotListViewModel h = new HotListViewModel();
            h.setName(shops_temp.get(i).getName());
            h.setCat(shops_temp.get(i).getCategoryName());
            h.setReviews(shops_temp.get(i).getTotalClick());
            h.setDistance(shops_temp.get(i).getDistance());
            hotList.add(h);
        }
        hotListAdpter.notifyDataSetChanged();
        showHotLisView();
    }
    /**
     * Shows the list and hides the button that reopens it, so exactly one of the two is visible.
     */
    private void showHotLisView() {
        hot_list_fragment.setVisibility(View.VISIBLE);
        widget_top_list.setVisibility(View.INVISIBLE);
        transparentMenu();
    }

    private void hideHotListView() {
        hot_list_fragment.setVisibility(View.INVISIBLE);
        widget_top_list.setVisibility(View.VISIBLE);
        unTransparentMenu();
    }

    /**
     * Builds a new list instead of clearing the old one, so shops_temp, which still refers to the
     * old list, keeps matching the markers while a response is parsed.
     */
    private void resetData() {
        shops_org = new ArrayList<>();
    }

    /**
     * Replaces the child view with a ScaleMapView for distance_data, sized to the container's
     * current size; View.getWidth and getHeight are 0 before the first layout.
     */
    private void updateScaleMap() {
        scale_map.removeAllViews();
        scale_map.addView(new ScaleMapView(this, distance_data), scale_map.getWidth(), scale_map.getHeight());
    }

    /**
     * Sends the whole shared bundle, so callers put "shopcode" into it before calling.
     */
    private void loadShopDetail() {
        Intent i = new Intent(this, ShopDetailWeb.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bundle.putString("shopcode", shops_temp.get(position).getShopCode());
        loadShopDetail();
    }


    /**
     * Reads the outer hotList directly, so any change to that list has to be followed by
     * notifyDataSetChanged.
     */
    class HotListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context mContext = null;

        HotShopCellHolder holder = null;

        public HotListAdapter(Context _context){
            mContext = _context;
            mInflater = LayoutInflater.from(_context);
        }

        @Override
        public Object getItem(int position) {
            return hotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return hotList.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new HotShopCellHolder();
                convertView = mInflater.inflate(R.layout.shop_cell, null);
                holder.name = (TextView)convertView.findViewById(R.id.shop_cell_name);
                holder.cat = (TextView)convertView.findViewById(R.id.shop_cell_cat);
                holder.reviews = (TextView)convertView.findViewById(R.id.shop_cell_reviews);
                holder.distance = (TextView)convertView.findViewById(R.id.shop_cell_distance);
                convertView.setTag(holder);
            }else {
                holder = (HotShopCellHolder)convertView.getTag();
            }
            HotListViewModel rs = hotList.get(position);
            holder.name.setText(rs.getName());
            holder.cat.setText(rs.getCat());
            holder.reviews.setText(rs.getReviews());
            holder.distance.setText(rs.getDistance() + getResources().getString(R.string.L_METERS));
            return convertView;
        }
    }

    /**
     * Holds the four TextViews of one inflated shop_cell row, stored as the row view's tag.
     */
    class HotShopCellHolder {
        public TextView name;

        public TextView cat;

        public TextView distance;

        public TextView reviews;

    }
}
