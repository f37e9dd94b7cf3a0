/*
 * Shows shop search results, each row with name, address, shop code and a network photo, and opens
 * ShopDetailWeb when a row is tapped. The adapter is created in onCreateView, and
 * reloadShopsByData needs it, so results can be loaded only after the view exists. Each reload
 * copies the incoming list into shops_temp and notifies the adapter, which re-reads that list for
 * counts and rows. A tap puts the shop's code into a reused bundle under "shopcode" and starts the
 * detail activity.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

public class SearchShopListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView list;
    private ShopListAdapter shopListAdapter;
    private Shop shopViewModel;

    /**
     * Starts empty, so the list shows no rows until results arrive; the adapter always reads
     * whatever list this field holds at the moment.
     */
    public ArrayList<Shop> shops_temp;
    /**
     * One bundle serves every tap; "shopcode" is overwritten each time.
     */
    Bundle bundle;

    /**
     * Both stay null until the first row is inflated, then every row shares them.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public SearchShopListFragment() {
        shops_temp = new ArrayList<Shop>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The container is passed only for layout params; the framework attaches the view.
        View view = inflater.inflate(R.layout.search_shop_list_fragment, container, false);

        initializeVariables(view);

        return view;
    }


    private void initializeVariables(View view) {

        bundle = new Bundle();
        shopListAdapter = new ShopListAdapter(getActivity());

        list = (ListView) view.findViewById(R.id.shops_list);
        list.setAdapter(shopListAdapter);
        list.setOnItemClickListener(this);
    }

    public void reloadShopsByData(ArrayList data){
        // A shallow clone: the caller may change its own list afterwards without affecting the
        // rows shown, though the Shop objects themselves are shared. Before onCreateView,
        // shopListAdapter is null and this throws.
        shops_temp = (ArrayList<Shop>)data.clone();
        shopListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position maps straight to an index in shops_temp.
        bundle.putString("shopcode", shops_temp.get(i).getShopCode().toString());
        loadShopDetail();
    }

    /**
     * load the shop detail activity
     */
    private void loadShopDetail() {
        Intent intent = new Intent(getActivity(), ShopDetailWeb.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    class ShopListAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private Context mContext = null;

        /**
         * Reassigned on every getView call before use.
         */
        ShopCellHolder holder = null;

        public ShopListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public Object getItem(int position) {
            return shops_temp.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getCount() {
            return shops_temp.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            Shop shop = shops_temp.get(position);
            // ListView passes null only when it has no row to recycle; otherwise the cached holder
            // is taken from the tag.
            if (convertView == null) {
                holder = new ShopCellHolder();
                convertView = mInflater.inflate(R.layout.shop_code_cell, null);               // Creates a new view
                holder.name = (TextView) convertView.findViewById(R.id.shop_cell_name);
                holder.address = (TextView) convertView.findViewById(R.id.shop_cell_address);
                holder.shopcode = (TextView) convertView.findViewById(R.id.shop_code);
                holder.img = (NetworkImageView) convertView.findViewById(R.id.photo);


                /* Network image view */
                if (mRequestQueue == null) {
                    // Lazy creation on the first inflate keeps a single queue and loader for the
                    // whole list.
                    mRequestQueue = Volley.newRequestQueue(getActivity().getBaseContext());
                    // Made once, by the first row inflated; every row shares this queue and loader.
                    mImageLoader = new ImageLoader(mRequestQueue,
                            new ImageLoader.ImageCache() {
                                // With the default sizeOf, the limit counts entries, so at most 10
                                // bitmaps are kept and the least recently used is dropped first.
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

                convertView.setTag(holder);
            } else {
                holder = (ShopCellHolder) convertView.getTag();
            }

            holder.name.setText(shop.getName());
            holder.address.setText(shop.getAddress());
            holder.shopcode.setText(shop.getShopCode());

            // Built as CC_HOST + "/ShopImage_r/" + image name + ".jpg"; an image name of s7 yields
            // CC_HOST/ShopImage_r/s7.jpg.
            String image_url = DataManager.getInstance().CC_HOST + "/ShopImage_r/"+shop.getImgName()+".jpg";
            // Runs for both new and recycled rows, so a reused row is pointed at the current
            // shop's photo.
            holder.img.setImageUrl(image_url, mImageLoader);

            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Uses the clicked view's id as the position in shops_temp.
            bundle.putString("shopcode", shops_temp.get(view.getId()).getShopCode().toString());
            loadShopDetail();
        }
    }

    class ShopCellHolder {

        public TextView name;

        public TextView address;

        public Button next;

        public TextView shopcode;

        public TextView ser;

        public NetworkImageView img;
    }
}
