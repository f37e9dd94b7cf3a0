/*
 * Shows the receipts belonging to one account passed in the intent extras and lets the user open
 * any of them. On creation it wires the refresh and back buttons and the ReceiptLIstFragment
 * declared in the layout, shows the account's phone and ID masked, then starts a download.
 * submitToServer encrypts the account fields and posts them through the shared DataManager, which
 * calls back onPostResponse. That callback decrypts and decodes the reply into ReceiptBean
 * objects, collects them in myreceipt_org and hands the list to the fragment, whose row clicks
 * come back to onListItemClick and open ReceiptDialogActivity.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.Model.ReceiptBean;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.CryptLib;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiptActivity extends BaseActivity implements DataManager.OnConnectResponseListener, ReceiptLIstFragment.OnListItemClickListener, ReceiptDialogFragment.OnActionClickListener {

    private View spinner;
    public Bundle bundle;
    /**
     * Account fields in a fixed order, read from the "account" extra: index 0 is the name, 1 the
     * phone and 2 the ID number, as prepareParams labels them.
     */
    private ArrayList<String> account;
    /**
     * Receipts parsed from the latest reply; cleared before each request so a refresh replaces the
     * list rather than appending to it.
     */
    private ArrayList<ReceiptBean> myreceipt_org;
    private ArrayList<ReceiptBean> myreceipt_temp;
    private ReceiptLIstFragment receiptLIstFragment;
    ReceiptDialogFragment receiptDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreceipt_activity);
        // Must run first, because downloadData, started from initializeData, uses the spinner and
        // the list fragment reference set up here.
        initializeVariables();
        initializeData();
    }

    private void initializeVariables(){
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.GONE);
        ((Button)findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadData();
            }
        });
        ((Button)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // The list fragment is declared in the layout, so it exists after setContentView;
        // registering this activity as its listener routes row clicks to onListItemClick.
        receiptLIstFragment = (ReceiptLIstFragment) fm.findFragmentById(R.id.fragment_receipt_list);
        receiptLIstFragment.mListener = this;
    }

    private void initializeData(){
        bundle = getIntent().getExtras();
        // Assumes the extras exist and the list holds at least three entries; otherwise this
        // method throws before any request is sent.
        account = bundle.getStringArrayList("account");
        String phone = account.get(1);
        ((TextView)findViewById(R.id.p_owner)).setText(getString(R.string.RD_LABEL_OWNER)+" "+account.get(0));
        // Drops the first four characters and shows the rest behind a mask, so "12345678" appears
        // as "****5678"; a phone shorter than four characters throws here.
        phone = phone.substring(4);
        ((TextView)findViewById(R.id.p_phone)).setText(getString(R.string.RD_LABEL_PHONE)+" ****"+phone);
        ((TextView)findViewById(R.id.p_idnum)).setText(getString(R.string.RD_LABEL_ID)+" ****"+account.get(2));
        myreceipt_org = new ArrayList<ReceiptBean>();
        downloadData();
    }


    private void downloadData(){
        myreceipt_org.clear();
        submitToServer();
    }

    private void setupProfile(){

    }

    public String prepareParams(){
        // Pipe-separated key=value pairs: name A, phone 123 and ID 9 give
        // "name=A|phone=123|id_num=9", the plain text that gets encrypted.
        return "name="+ account.get(0)+"|phone="+account.get(1)+"|id_num="+account.get(2);
    }

    public void submitToServer(){
        spinner.setVisibility(View.VISIBLE);
        String lang = DataManager.getInstance().getLanguage(this);
        String param = prepareParams();
        String encryptedString = "";
        try {
            // Uses a key from CryptLib.SHA256 at length 32 and a fixed IV; onPostResponse decrypts
            // with the same pair, so both must change together. If encryption throws, the empty
            // string is posted.
            encryptedString = new CryptLib().encrypt(param, CryptLib.SHA256("ENCRYPTION_KEY", 32), "ENCRYPTION_IV");
            System.out.println("encrypted text="+ encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DataManager is a shared instance with one listener field, so whichever caller set it
        // last receives the reply; it is set here before every POST.
        DataManager.getInstance().cListener=this;
        // The endpoint is the configured "cert-receipt-get-receipts" URL followed directly by the
        // language code and a sid query parameter.
        DataManager.getInstance().POST(DataManager.getInstance().getPorperty("cert-receipt-get-receipts")+lang+"?sid=APP_SID"
                ,encryptedString);
    }

    @Override
    public void onPostResponse(String response) {
        // Hidden first so the spinner goes away even when parsing fails below.
        spinner.setVisibility(View.INVISIBLE);
        try {
            JSONObject json = new JSONObject(response);
            String encryptedData = json.getString("data");
            String decryptedText = "";
            // The "data" field is decrypted with the request's key and IV; the result is Base64
            // text that decodes to a UTF-8 JSON array of receipt objects.
            decryptedText = new CryptLib().decrypt(encryptedData, CryptLib.SHA256("ENCRYPTION_KEY", 32), "ENCRYPTION_IV");
            byte[] actualByte= Base64.decode(decryptedText, Base64.DEFAULT);
            decryptedText = new String(actualByte, "UTF-8");
            JSONArray jsonArray = new JSONArray(decryptedText);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmpjson = jsonArray.getJSONObject(i);
                ReceiptBean receipt = new ReceiptBean(tmpjson);
                myreceipt_org.add(receipt);
            }
            // The fragment keeps its own copy, so later clears of myreceipt_org do not change the
            // rows shown until the next reload.
            receiptLIstFragment.reloadReceiptByData(myreceipt_org);
        } catch (Throwable tx) {
            Log.e("My App", "Could not parse malformed JSON: \"" + tx.getMessage() + "\"");
        }
    }

    @Override
    public void onListItemClick(ReceiptBean receipt) {
        // Passes the receipt as ready-to-show labelled strings, so ReceiptDialogActivity only
        // places them in its views.
        Intent i = new Intent(getApplicationContext(), ReceiptDialogActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("code", receipt.getCode().toString());
        bundle.putString("shopName", receipt.getShopname().toString());
        bundle.putString("owner", getString(R.string.RD_LABEL_OWNER)+"  "+receipt.getOwner());
        // Masks the phone as in the header: the first four characters are dropped and "  ****" is
        // put in front.
        String phone = "  ****"+receipt.getPhone().substring(4, receipt.getPhone().length());
        bundle.putString("phone", getString(R.string.RD_LABEL_PHONE) + phone);
        bundle.putString("id_num", getString(R.string.RD_LABEL_ID)+"  ****"+receipt.getId_num());
        bundle.putString("cdate", getString(R.string.RD_LABEL_CDATE)+"  "+receipt.getCdate());
        bundle.putString("cmoney", getString(R.string.RD_LABEL_CMONEY)+"  $"+receipt.getCmoney());
        i.putExtras(bundle);
        startActivity(i);
        spinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActionClickOK() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removes the receipt dialog fragment when its OK action is reported through
        // ReceiptDialogFragment.OnActionClickListener.
        ft.remove(receiptDialogFragment).commit();

    }
}
