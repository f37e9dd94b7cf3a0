/*
 * An AlertDialog that displays one receipt's owner, phone, ID, date, amount, shop name and code
 * from an inflated layout. The short constructor delegates with theme 0, which resolveDialogTheme
 * turns into the theme given by the context's theme attribute. Button clicks arrive in onClick,
 * which sends the positive button to the listener and cancels the dialog on the negative one.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;

public class ReceiptDialog  extends AlertDialog implements DialogInterface.OnClickListener {

    private final OnReceiptDialogActionListener mReceiptDialogActionListener;

    public interface OnReceiptDialogActionListener {
        void onAction();
    }

    public ReceiptDialog(Context context, OnReceiptDialogActionListener receiptDialogActionListener, String owner, String phone, String id_num, String cdate, String cmoney, String shopName
            , String code) {
        this(context, 0, receiptDialogActionListener, owner, phone, id_num, cdate, cmoney, shopName, code);
    }

    static int resolveDialogTheme(Context context, int resid) {
        // Zero means no theme was given, so the resource named by the R.attr.theme attribute of
        // the context's current theme is looked up; any other value is used as is.
        if (resid == 0) {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.theme, outValue, true);
            return outValue.resourceId;
        } else {
            return resid;
        }
    }

    public ReceiptDialog(Context context, int themeResId, OnReceiptDialogActionListener listener, String owner, String phone, String id_num, String cdate, String cmoney, String shopName,
                  String code) {
        super(context, resolveDialogTheme(context, themeResId));
        mReceiptDialogActionListener = listener;
        // The inflated view is handed to the dialog with setView before its text views are filled
        // from the constructor arguments.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.receipt_dialog, null);
        setView(v);
        TextView owner_tv = (TextView)v.findViewById(R.id.owner);
        TextView phone_tv = (TextView)v.findViewById(R.id.phone);
        TextView id_num_tv = (TextView)v.findViewById(R.id.id_num);
        TextView cdate_tv = (TextView)v.findViewById(R.id.cdate);
        TextView cmoney_tv = (TextView)v.findViewById(R.id.cmoney);
        TextView shopName_tv = (TextView)v.findViewById(R.id.shopname);
        TextView code_tv = (TextView)v.findViewById(R.id.code);
        owner_tv.setText(owner);
        // Drops the first four characters, so "12345678" shows as "5678" with no mask prefix; a
        // phone shorter than four characters throws.
        phone = phone.substring(4, phone.length());
        phone_tv.setText(phone);
        id_num_tv.setText(id_num);
        cdate_tv.setText(cdate);
        cmoney_tv.setText(cmoney);
        shopName_tv.setText(shopName);
        code_tv.setText(code);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code, such as the neutral button, falls through without action.
        switch (which) {
            case BUTTON_POSITIVE:
                mReceiptDialogActionListener.onAction();
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }
}
