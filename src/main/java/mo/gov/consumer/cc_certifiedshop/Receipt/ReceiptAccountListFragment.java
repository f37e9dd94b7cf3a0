/*
 * Displays a list of MyAccountActivity.DrawAccountModel entries, each row showing a name and a
 * draw count, and reports the tapped entry to mListener. The host fills it by calling
 * reloadReceiptByData after the view exists, since the adapter is only created in onCreateView.
 * The adapter reads data_ary directly, so replacing that field and calling notifyDataSetChanged is
 * what refreshes the rows.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.content.Context;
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

import mo.gov.consumer.cc_certifiedshop.R;

public class ReceiptAccountListFragment extends Fragment implements AdapterView.OnItemClickListener {
    public ArrayList<MyAccountActivity.DrawAccountModel> data_ary = new ArrayList<MyAccountActivity.DrawAccountModel>();
    private ListView list;
    private ReceiptListAdapter receiptListAdapter;
    /**
     * Must be set by the host before any row is tapped; onItemClick calls it without a null check.
     */
    public OnListItemClickListener mListener;
    public interface OnListItemClickListener {
        void onListItemClick(MyAccountActivity.DrawAccountModel drawAccountModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.receipt_list_fragment, container, false);
        initializeVariables(v);
        return v;
    }

    private void initializeVariables(View v){
        receiptListAdapter = new ReceiptListAdapter(getActivity());
        list = (ListView) v.findViewById(R.id.receipt_list);
        list.setAdapter(receiptListAdapter);
        list.setOnItemClickListener(this);
    }

    public void reloadReceiptByData(ArrayList<MyAccountActivity.DrawAccountModel> receipts){
        // ArrayList.clone makes a shallow copy: later changes to the caller's list do not alter
        // the rows, but the model objects themselves are shared.
        data_ary = (ArrayList<MyAccountActivity.DrawAccountModel> ) receipts.clone();
        receiptListAdapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list position indexes data_ary directly, matching getCount, which is data_ary's
        // size, and getItemId, which returns the position.
        MyAccountActivity.DrawAccountModel account = data_ary.get(position);
        mListener.onListItemClick(account);
    }

    class AccountCellHolder {
        public TextView name;
        public TextView numOfDraw;
    }
    class ReceiptListAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext = null;
        /**
         * A single holder field reassigned on every getView call, so it only refers to the row
         * currently being bound.
         */
        AccountCellHolder holder = null;
        private LayoutInflater mInflater;
        public ReceiptListAdapter(Context c) {
            this.mContext = c;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public int getCount() {
            return data_ary.size();
        }

        @Override
        public Object getItem(int position) {

            return data_ary.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyAccountActivity.DrawAccountModel item = data_ary.get(position);

            // Rows are recycled: a new cell is inflated and its views cached in the tag only when
            // no old view is offered; otherwise the cached holder is reused, avoiding repeated
            // findViewById calls.
            if (convertView == null) {

                holder = new AccountCellHolder();

                convertView = mInflater.inflate(R.layout.account_cell, null);

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.numOfDraw = (TextView) convertView.findViewById(R.id.numofdraw);

                convertView.setTag(holder);
            } else {
                holder = (AccountCellHolder) convertView.getTag();
            }

            holder.name.setText(item.name);
            holder.numOfDraw.setText(item.numOfDraws);
            return convertView;
        }
    }
}
