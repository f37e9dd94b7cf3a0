/*
 * Shows the certified-shop categories as a list of rows with three image cells each, and lets the
 * user toggle which categories are chosen. The selection lives in cat_data: either "all" or a
 * comma-separated list of category ids. onCreateView builds the adapter and starts downloadCat,
 * whose callback fills cats, regroups them into viewlist through reloadCatList and then notifies
 * the adapter. Each cell's click listener edits cat_data and shows or hides that cell's check mark
 * through catSelectedDic. The OK button hands cat_data to the callback and removes the fragment,
 * so setCat_data and setCallback must be called before the list binds and before OK is tapped.
 */
package mo.gov.consumer.cc_certifiedshop.Map;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mo.gov.consumer.cc_certifiedshop.Model.BigCategory;
import mo.gov.consumer.cc_certifiedshop.Model.ShopCatListViewModel;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONException;

public class MapCategoryFragment extends Fragment {

    /**
     * Receives the final selection string on OK; onClick calls it without a null check, so
     * setCallback must run before the button can be tapped.
     */
    MapCategoryFragmentCallback callback;
    private boolean finish = false;
    /**
     * Rows of up to three categories that the adapter reads on every getCount and getView;
     * reloadCatList replaces the whole list rather than editing it.
     */
    private List<ShopCatListViewModel> viewlist = new LinkedList<ShopCatListViewModel>();
    /**
     * Flat category list in the order the server's "data" array gives it.
     */
    private ArrayList<BigCategory> cats;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Current selection, "all" or ids such as "3,7"; getView splits it on every bind and the click
     * listeners rewrite it.
     */
    String cat_data;
    CustomListAdapter customadapter;
    private ListView mListView;
    public List<Boolean> new_post = new ArrayList<Boolean>();
    /**
     * Maps each cell's image view to the check-mark view of the same row, so a click listener can
     * find the mark from the clicked view alone; entries are added once per inflated row.
     */
    private Map<NetworkImageView, ImageView> catSelectedDic;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain listView and cat_btn_ok, which are looked up below.
        View v = inflater.inflate(R.layout.catselect_fragment, null);

        // The adapter is attached before downloadCat runs, so the download callback always has an
        // adapter to notify.
        cats = new ArrayList<BigCategory>();
        catSelectedDic = new HashMap<NetworkImageView, ImageView>();

        mListView = (ListView) v.findViewById(R.id.listView);
        customadapter = new CustomListAdapter(getActivity());
        mListView.setAdapter(customadapter);

        Button btn = (Button) v.findViewById(R.id.cat_btn_ok);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is passed out first, before the fragment is removed.
                callback.closeFragment(cat_data);
                release();
            }
        });

        downloadCat();

        return v;
    }

    public void setCallback(MapCategoryFragmentCallback callback) {
        this.callback = callback;
    }

    public void release() {
        // Removes this fragment through a new transaction on the activity's fragment manager.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setCat_data(String data) {
        cat_data = data;
    }

    private void resetCat() {
        cats.clear();
    }

    private void downloadCat() {
        // cats is emptied before the request so a repeated download does not append to old
        // entries.
        resetCat();
        List<String> url_language = Arrays.asList(
                DataManager.getInstance().getLanguage(getActivity())
        );
        HashMap<String, String> params = new HashMap<String, String>();

        // The request uses the "cert-all-cat" key, the user's language as its single URL part and
        // no extra parameters.
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("cert-all-cat", url_language, params)).request(new Callback() {
            @Override
            public void response(Request request, Response response, BridgeException e) {
                // A failed request has no response to read; the list stays as it was.
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                // asJsonObject can throw BridgeException, which is caught below alongside
                // malformed JSON.
                try {
                    JSONArray catData = response.asJsonObject().getJSONArray("data");

                    for (int n = 0; n < catData.length(); n++) {
                        // Each array element must carry cid, c_name and app_img; a missing key
                        // throws JSONException and stops the loop, keeping the categories already
                        // added.
                        BigCategory b1 = new BigCategory(catData.getJSONObject(n).get("cid").toString(), catData.getJSONObject(n).get("c_name").toString(), catData.getJSONObject(n).get("app_img").toString());
                        cats.add(b1);
                    }

                    // An empty "data" array leaves viewlist and the shown rows unchanged.
                    if (cats.size() > 0) {
                        reloadCatList();
                        reloadCat();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (BridgeException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void reloadCatList() {
        // Groups cats three per row: with 8 categories, 8 / 3 = 2 full rows hold indexes 0–2 and
        // 3–5, then the remainder 8 − 6 = 2 adds a row of 6, 7 and null.
        viewlist = new LinkedList<ShopCatListViewModel>();
        for (int i = 0; i < cats.size() / 3; i++) {
            ShopCatListViewModel catListModel;
            catListModel = new ShopCatListViewModel(cats.get(i * 3), cats.get(i * 3 + 1), cats.get(i * 3 + 2));
            viewlist.add(catListModel);
        }

        // This difference is cats.size() % 3; a remainder of 1 (for example 7 categories) adds a
        // final row holding index 6 and two nulls, and 0 adds nothing.
        if (cats.size() - (cats.size() / 3) * 3 == 2) {
            ShopCatListViewModel catListModel;
            catListModel = new ShopCatListViewModel(cats.get((cats.size() / 3) * 3), cats.get((cats.size() / 3) * 3 + 1), null);
            viewlist.add(catListModel);
        } else if (cats.size() - (cats.size() / 3) * 3 == 1) {
            ShopCatListViewModel catListModel;
            catListModel = new ShopCatListViewModel(cats.get((cats.size() / 3) * 3), null, null);
            viewlist.add(catListModel);
        }
    }

    private void reloadCat() {
        // Makes the ListView call getCount and getView again against the new viewlist.
        customadapter.notifyDataSetChanged();
    }


    /**
     * Each item is one three-cell row from viewlist, and its position doubles as its id.
     */
    class CustomListAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater;
        /**
         * Shared across calls and reassigned at the start of every getView, so it only refers to
         * the row being bound during that call.
         */
        ItemViewHolder holder = null;

        public CustomListAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public Object getItem(int position)
        {
            return viewlist.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public int getCount()
        {
            return viewlist.size();
        }

        /**
         * All three cells follow the same rules. A null bean leaves its cell empty.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated and its views are registered only when no recycled view is
            // offered; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                // Create a ViewHolder and store references to the children views
                holder = new ItemViewHolder();

                convertView =  mInflater.inflate(R.layout.map_fragment_cat_item, null);

                holder.cImg1 = (NetworkImageView) convertView.findViewById(R.id.photo1IV);
                holder.name1 = (TextView) convertView.findViewById(R.id.cat1Text);

                // Links this cell's image to its check mark so a click on the image can toggle
                // that mark.
                catSelectedDic.put(holder.cImg1, (ImageView) convertView.findViewById(R.id.selected_1));

                holder.cImg2 = (NetworkImageView) convertView.findViewById(R.id.photo2IV);
                holder.name2 = (TextView) convertView.findViewById(R.id.cat2Text);

                catSelectedDic.put(holder.cImg2, (ImageView) convertView.findViewById(R.id.selected_2));

                holder.cImg3 = (NetworkImageView) convertView.findViewById(R.id.photo3IV);
                holder.name3 = (TextView) convertView.findViewById(R.id.cat3Text);

                catSelectedDic.put(holder.cImg3, (ImageView) convertView.findViewById(R.id.selected_3));

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ItemViewHolder) convertView.getTag();
            }

            // One queue and image cache serve every cell of the list; they are made at the
            // first bind.
            if (mImageLoader == null) {
                mRequestQueue = Volley.newRequestQueue(mContext);
                mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                    // LruCache counts each entry as one by default, so this keeps the 10 most
                    // recently used bitmaps.
                    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });
            }

            // One row model per list position; any of its three beans can be null when the
            // category count is not a multiple of three.
            ShopCatListViewModel cat_list = viewlist.get(position);

            if (cat_list.getFirstBean() != null) {
                final BigCategory bean1 = cat_list.getFirstBean();
                holder.name1.setText(bean1.getName());

                // The image URL is the configured base property, a slash, and the category's
                // app_img value.
                holder.cImg1.setImageUrl(DataManager.getInstance().getPorperty("cert-cat-appimg-property") + "/" + bean1.getCimg(), mImageLoader);
                holder.name1.setText(bean1.getName());

                // The split tolerates spaces around commas, so both "3,7" and "3, 7" give ["3",
                // "7"]; the mark shows only when this cell's cid is among them.
                LinkedList<String> filters = new LinkedList<String>(Arrays.asList(cat_data.split("\\s*,\\s*")));
                if (filters.contains(bean1.getCid())) {
                    catSelectedDic.get(holder.cImg1).setVisibility(View.VISIBLE);
                } else {
                    catSelectedDic.get(holder.cImg1).setVisibility(View.INVISIBLE);
                }

                // Toggling traced: "all" plus a tap on 5 gives "5"; a tap on 7 gives "5,7";
                // tapping 5 again removes it and gives "7"; tapping 7 then gives "all".
                holder.cImg1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        if ("all".equals(cat_data)) {
                            cat_data = bean1.getCid();
                            // v is the tapped image view, which is the key of its mark in
                            // catSelectedDic.
                            catSelectedDic.get(v).setVisibility(View.VISIBLE);
                        } else {
                            List filters = new LinkedList<String>(Arrays.asList(cat_data.split("\\s*,\\s*")));
                            if (!filters.contains(bean1.getCid())) {
                                cat_data = cat_data + "," + bean1.getCid();
                                catSelectedDic.get(v).setVisibility(View.VISIBLE);
                            } else {
                                // Removing the only chosen id falls back to "all" rather than an
                                // empty string.
                                if (filters.size() == 1) {
                                    cat_data = "all";
                                } else {
                                    // indexOf gives an int, so this calls remove(int) and drops
                                    // the first matching entry by index.
                                    filters.remove(filters.indexOf(bean1.getCid()));
                                    // List.toString joins with ", ", so "5,7,9" minus 7 becomes
                                    // "5, 9"; the whitespace-tolerant split above still parses it.
                                    cat_data = filters.toString().replace("[", "").replace("]", "");
                                }
                                catSelectedDic.get(v).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

            }

            // The second and third cells repeat the first cell's binding and toggle rules for
            // their own bean.
            if (cat_list.getSecondBean() != null) {
                final BigCategory bean2 = cat_list.getSecondBean();
                holder.name2.setText(bean2.getName());

                holder.cImg2.setImageUrl(DataManager.getInstance().getPorperty("cert-cat-appimg-property") + "/" + bean2.getCimg(), mImageLoader);
                holder.name2.setText(bean2.getName());

                LinkedList<String> filters = new LinkedList<String>(Arrays.asList(cat_data.split("\\s*,\\s*")));
                if (filters.contains(bean2.getCid())) {
                    catSelectedDic.get(holder.cImg2).setVisibility(View.VISIBLE);
                } else {
                    catSelectedDic.get(holder.cImg2).setVisibility(View.INVISIBLE);
                }

                holder.cImg2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        if ("all".equals(cat_data)) {
                            cat_data = bean2.getCid();
                            catSelectedDic.get(v).setVisibility(View.VISIBLE);
                        } else {
                            List filters = new LinkedList<String>(Arrays.asList(cat_data.split("\\s*,\\s*")));
                            if (!filters.contains(bean2.getCid())) {
                                cat_data = cat_data + "," + bean2.getCid();
                                catSelectedDic.get(v).setVisibility(View.VISIBLE);
                            } else {
                                if (filters.size() == 1) {
                                    cat_data = "all";
                                } else {
                                    filters.remove(filters.indexOf(bean2.getCid()));
                                    cat_data = filters.toString().replace("[", "").replace("]", "");
                                }
                                catSelectedDic.get(v).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            } else {
                // An empty cell of a recycled row is cleared, as a newly inflated row has it.
                holder.name2.setText("");
                holder.cImg2.setImageUrl(null, mImageLoader);
                holder.cImg2.setOnClickListener(null);
                catSelectedDic.get(holder.cImg2).setVisibility(View.INVISIBLE);
            }

            if (cat_list.getThreeBean() != null) {
                final BigCategory bean3 = cat_list.getThreeBean();
                holder.name3.setText(bean3.getName());

                holder.cImg3.setImageUrl(DataManager.getInstance().getPorperty("cert-cat-appimg-property") + "/" + bean3.getCimg(), mImageLoader);
                holder.name3.setText(bean3.getName());

                LinkedList<String> filters = new LinkedList<String>(Arrays.asList(cat_data.split("\\s*,\\s*")));
                if (filters.contains(bean3.getCid())) {
                    catSelectedDic.get(holder.cImg3).setVisibility(View.VISIBLE);
                } else {
                    catSelectedDic.get(holder.cImg3).setVisibility(View.INVISIBLE);
                }

                holder.cImg3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {

                        if ("all".equals(cat_data)) {
                            cat_data = bean3.getCid();
                            catSelectedDic.get(v).setVisibility(View.VISIBLE);
                        } else {
                            List filters = new LinkedList<String>(Arrays.asList(cat_data.split("\\s*,\\s*")));
                            if (!filters.contains(bean3.getCid())) {
                                cat_data = cat_data + "," + bean3.getCid();
                                catSelectedDic.get(v).setVisibility(View.VISIBLE);
                            } else {
                                if (filters.size() == 1) {
                                    cat_data = "all";
                                } else {
                                    filters.remove(filters.indexOf(bean3.getCid()));
                                    cat_data = filters.toString().replace("[", "").replace("]", "");
                                }
                                catSelectedDic.get(v).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

            } else {
                // An empty cell of a recycled row is cleared, as a newly inflated row has it.
                holder.name3.setText("");
                holder.cImg3.setImageUrl(null, mImageLoader);
                holder.cImg3.setOnClickListener(null);
                catSelectedDic.get(holder.cImg3).setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    //封裝ListView的每一個Item
    class ItemViewHolder {
        public NetworkImageView cImg1, cImg2, cImg3;
        public TextView name1, name2, name3;
    }

}
