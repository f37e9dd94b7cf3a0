/*
 * Lists receipts as rows of code and collection date and forwards the tapped ReceiptBean to
 * mListener. MyReceiptActivity sets mListener and calls reloadReceiptByData with its parsed
 * receipts. The adapter reads receipt_temp directly, so swapping in a copy and calling
 * notifyDataSetChanged redraws the list.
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

import mo.gov.consumer.cc_certifiedshop.Model.ReceiptBean;
import mo.gov.consumer.cc_certifiedshop.R;

public class ReceiptLIstFragment extends Fragment implements AdapterView.OnItemClickListener {
    public ArrayList<ReceiptBean> receipt_temp = new ArrayList<ReceiptBean>();
    private ListView list;
    private ReceiptListAdapter receiptListAdapter;
    public OnListItemClickListener mListener;
    Bundle bundle;

    public interface OnListItemClickListener {
        void onListItemClick(ReceiptBean receipt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.receipt_list_fragment, container, false);
        initializeVariables(v);
        return v;
    }

    private void initializeVariables(View v){
        bundle = new Bundle();
        receiptListAdapter = new ReceiptListAdapter(getActivity());
        list = (ListView) v.findViewById(R.id.receipt_list);
        list.setAdapter(receiptListAdapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Must be called after onCreateView, where the adapter it notifies is created. The raw list is
     * shallow-cloned and cast unchecked, so a non-ReceiptBean element only fails later, in getView
     * or onItemClick.
     */
    public void reloadReceiptByData(ArrayList receipts){
        receipt_temp = (ArrayList<ReceiptBean> ) receipts.clone();
        receiptListAdapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position indexes receipt_temp directly; mListener must already be set or the click
        // throws.
        ReceiptBean receipt = receipt_temp.get(position);
        mListener.onListItemClick(receipt);
    }

    class ReceiptCellHolder {
        public TextView code;
        public TextView getDate;

    }
    class ReceiptListAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext = null;
        ReceiptCellHolder holder = null;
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
            return receipt_temp.size();
        }

        @Override
        public Object getItem(int position) {

            return receipt_temp.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ReceiptBean item = receipt_temp.get(position);

            // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
            // have their views looked up.
            if (convertView == null) {

                holder = new ReceiptCellHolder();

                convertView = mInflater.inflate(R.layout.receipt_cell, null);

                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.getDate = (TextView) convertView.findViewById(R.id.get_date);

                convertView.setTag(holder);
            } else {
                holder = (ReceiptCellHolder) convertView.getTag();
            }

            // Both values are shown through toString, so a receipt with a null code or date throws
            // here while its row is drawn.
            holder.code.setText(item.getCode().toString());
            holder.getDate.setText(item.getGetDate().toString());
            return convertView;
        }
    }
}
