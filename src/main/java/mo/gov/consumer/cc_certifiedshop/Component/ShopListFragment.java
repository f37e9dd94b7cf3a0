/*
 * Shows a list of shops with name, category, total clicks and distance, and opens ShopDetailWeb
 * with the tapped shop's code. onCreateView creates both the adapter and an empty shops_temp, so
 * rebuilding the view clears the rows. reloadShopsByData keeps the caller's list itself rather
 * than a copy, so the fragment and the caller share one list. It can be called only after
 * onCreateView.
 */
package mo.gov.consumer.cc_certifiedshop.Component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;

public class ShopListFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView list;
    private ShopListAdapter shopListAdapter;
    private Shop shopViewModel;

    /**
     * Null until onCreateView; the adapter reads it on every call.
     */
    public ArrayList<Shop> shops_temp;
    Bundle bundle;


    public ShopListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shop_list_fragment, container, false);

        initializeVariables(view);

        return view;
    }


    private void initializeVariables(View view) {

        bundle = new Bundle();
        // Reset here, so each new view starts with no rows until the next reload.
        shops_temp = new ArrayList<Shop>();
        shopListAdapter = new ShopListAdapter(getActivity());

        list = (ListView) view.findViewById(R.id.shops_list);
        list.setAdapter(shopListAdapter);
        list.setOnItemClickListener(this);
    }

    public void reloadShopsByData(ArrayList data){
        // No copy is made: the caller's later edits appear once the adapter is next notified, and
        // the list must not be null, since getCount calls size on it.
        shops_temp = data;
        shopListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes shops_temp directly, matching getItemId.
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
         * Reassigned on each getView call before it is read.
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

            // Inflates only when there is no recycled row; the tag carries the holder for reuse.
            if (convertView == null) {
                holder = new ShopCellHolder();
                convertView = mInflater.inflate(R.layout.shop_cell_2, null);               // Creates a new view
                holder.name = (TextView) convertView.findViewById(R.id.shop_cell_name);
                holder.cat = (TextView) convertView.findViewById(R.id.shop_cell_cat);
                holder.reviews = (TextView) convertView.findViewById(R.id.shop_cell_reviews);
                holder.distance = (TextView) convertView.findViewById(R.id.shop_cell_distance);

                convertView.setTag(holder);
            } else {
                holder = (ShopCellHolder) convertView.getTag();
            }

            Shop shop = shops_temp.get(position);
            holder.name.setText(shop.getName());
            holder.cat.setText(shop.getCategoryName());
            holder.reviews.setText(shop.getTotalClick());
            // The distance is followed by the L_METERS string, so a distance of 350 shows as 350
            // and then that text.
            holder.distance.setText(shop.getDistance()+getResources().getString(R.string.L_METERS));

            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The clicked view's id is taken as the index into shops_temp.
            bundle.putString("shopcode", shops_temp.get(view.getId()).getShopCode().toString());
            loadShopDetail();
        }
    }

    class ShopCellHolder {

        public TextView name;

        public TextView cat;

        public TextView reviews;

        public TextView distance;
    }
}
