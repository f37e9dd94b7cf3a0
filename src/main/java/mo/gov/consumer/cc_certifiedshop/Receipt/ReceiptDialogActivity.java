/*
 * Full-screen view of one receipt, opened by MyReceiptActivity.onListItemClick, whose extras
 * already carry labelled and masked text. onCreate copies each extra into a public field and its
 * matching text view, and the cancel button ends the activity.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mo.gov.consumer.cc_certifiedshop.R;

public class ReceiptDialogActivity extends Activity implements View.OnClickListener {
    public Bundle bundle;
    public String code;
    public String shopName;
    public String owner;
    public String phone;
    public String id_num;
    public String cdate;
    public String cmoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_dialog);
        ((Button)findViewById(R.id.btn_cancel)).setOnClickListener(this);
        TextView shopName_tv = (TextView)findViewById(R.id.shopname);
        TextView code_tv = (TextView)findViewById(R.id.code);
        TextView owner_tv = (TextView)findViewById(R.id.owner);
        TextView phone_tv = (TextView)findViewById(R.id.phone);
        TextView id_num_tv = (TextView)findViewById(R.id.id_num);
        TextView cdate_tv = (TextView)findViewById(R.id.cdate);
        TextView cmoney_tv = (TextView)findViewById(R.id.cmoney);
        // Requires the launching intent to carry extras; keys must match those written in
        // MyReceiptActivity.onListItemClick, and an absent key leaves its field null.
        bundle = getIntent().getExtras();
        code = bundle.getString("code");
        shopName = bundle.getString("shopName");
        owner = bundle.getString("owner");
        phone = bundle.getString("phone");
        id_num = bundle.getString("id_num");
        cdate = bundle.getString("cdate");
        cmoney = bundle.getString("cmoney");
        code_tv.setText(code);
        shopName_tv.setText(shopName);
        owner_tv.setText(owner);
        phone_tv.setText(phone);
        id_num_tv.setText(id_num);
        cdate_tv.setText(cdate);
        cmoney_tv.setText(cmoney);

    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered, and it closes the screen through onClickOK.
        if(v.getId() == R.id.btn_cancel){
            onClickOK();
        }
    }

    public void onClickOK(){
        finish();
    }

}
