/*
 * Fragment form of the receipt view: the host sets the public text fields before the view is
 * created, onCreateView copies them into the receipt_dialog layout once, and the cancel button
 * reports back through mListener.onActionClickOK.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;

public class ReceiptDialogFragment extends Fragment implements View.OnClickListener{

    /**
     * Read only in onCreateView, so assigning these after the view exists does not update the
     * screen.
     */
    public String code;
    public String shopName;
    public String owner;
    public String phone;
    public String id_num;
    public String cdate;
    public String cmoney;
    public ReceiptDialog.OnReceiptDialogActionListener callBack;
    public Bitmap receiptImg;
    public OnActionClickListener mListener;

    public interface OnActionClickListener {
        public void onActionClickOK();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.receipt_dialog, container, false);
        ((Button)v.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        TextView shopName_tv = (TextView)v.findViewById(R.id.shopname);
        TextView code_tv = (TextView)v.findViewById(R.id.code);
        TextView owner_tv = (TextView)v.findViewById(R.id.owner);
        TextView phone_tv = (TextView)v.findViewById(R.id.phone);
        TextView id_num_tv = (TextView)v.findViewById(R.id.id_num);
        TextView cdate_tv = (TextView)v.findViewById(R.id.cdate);
        TextView cmoney_tv = (TextView)v.findViewById(R.id.cmoney);

        // Values are shown exactly as given, with no masking or labels added here, so the caller
        // formats them.
        code_tv.setText(code);
        shopName_tv.setText(shopName);
        owner_tv.setText(owner);
        phone_tv.setText(phone);
        id_num_tv.setText(id_num);
        cdate_tv.setText(cdate);
        cmoney_tv.setText(cmoney);
        return v;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_cancel){
            onClickOK();
        }
    }

    /**
     * mListener must be set beforehand; MyReceiptActivity answers by removing its receipt dialog
     * fragment.
     */
    public void onClickOK(){
        mListener.onActionClickOK();
    }

}
