/*
 * Shows the user's accounts with their draw counts and lets the user add one. On start it reads
 * the string set stored under "account"; a non-empty set is sent to the server, and a missing set
 * opens the input fragment. Each submit turns the chosen account strings into DrawAccountModel
 * entries and a parameter string, encrypts it with CryptLib and posts it through DataManager,
 * which calls back onPostResponse. The response's data map, keyed by each model's index, gives its
 * draw count; an accepted new account is added to the stored set and the list fragment is
 * reloaded.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.CryptLib;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.JsonHelper;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements ReceiptAccountListFragment.OnListItemClickListener, DataManager.OnConnectResponseListener, AccountInputDialogFragment.OnActionClickListener {

    /**
     * Stored entries in "name|phone|id_num" form.
     */
    private ArrayList<String> account_org;
    /**
     * Holds at most one typed entry in the same form, replaced on each OK.
     */
    private ArrayList<String> account_add;
    private ReceiptAccountListFragment receiptAccountListFragment;
    /**
     * Appended to on every prepareParams call and never cleared here, so indices keep counting up
     * across submits.
     */
    private ArrayList<DrawAccountModel> accountModels;
    /**
     * Set to true by the add button or when nothing is stored, and never set back to false, so
     * every later submit sends only the typed account.
     */
    private boolean inputMode = false;
    public Bundle bundle;
    private View spinner;
    private AccountInputDialogFragment accountInputDialogFragment;
    private View no_record_cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount_activity);
        initializeVariables();
        initializeData();
    }

    private void initializeVariables() {
        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.GONE);
        Button btn_inputform = (Button) this.findViewById(R.id.btn_add);
        btn_inputform.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputMode = true;
                loadInputFragment();
            }
        });
        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        receiptAccountListFragment = (ReceiptAccountListFragment) manager.findFragmentById(R.id.fragment_receipt_list);
        receiptAccountListFragment.mListener = this;
        no_record_cover = findViewById(R.id.no_record_cover);
    }

    private void initializeData() {
        accountModels = new ArrayList<DrawAccountModel>();
        account_org = new ArrayList<String>();
        account_add = new ArrayList<String>();
        reloadData();
    }

    /**
     * A stored but empty set sends nothing and opens no input form; only a missing set opens the
     * form.
     */
    private void reloadData() {
        account_org.clear();
        account_add.clear();
        Set<String> fromFile = PreferencesUtils.getStringSet("account");
        if (fromFile != null) {
            account_org.addAll(fromFile);
            if (account_org.size() > 0) {
                submitToServer();
            }
        } else {
            inputMode = true;
            loadInputFragment();
        }
    }

    @Override
    public void onListItemClick(DrawAccountModel model) {
        Intent intent = new Intent(getApplicationContext(), MyReceiptActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> account = new ArrayList<String>();
        account.add(model.name);
        account.add(model.phone);
        account.add(model.id_num);
        bundle.putStringArrayList("account", account);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActionClickOK(String name, String phone, String id_num) {
        // The input fragment is removed first, then the typed account replaces any earlier one in
        // account_add and is submitted.
        getSupportFragmentManager().beginTransaction().remove(accountInputDialogFragment).commit();
        constructTempAccount(name, phone, id_num);
        submitToServer();
    }

    @Override
    public void onActionClickCancel() {
        getSupportFragmentManager().beginTransaction().remove(accountInputDialogFragment).commit();
    }

    private void loadInputFragment() {
        // A new fragment is made on each call; the field keeps only the latest one, which the OK
        // and Cancel callbacks remove.
        accountInputDialogFragment = new AccountInputDialogFragment();
        accountInputDialogFragment.mListener = this;
        accountInputDialogFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                accountInputDialogFragment).commit();
    }

    private void constructTempAccount(String name, String phone, String id_num) {
        account_add.clear();
        // Joined with '|' so prepareParams can split it back into its three fields.
        account_add.add(name + "|" + phone + "|" + id_num);
    }

    public String prepareParams() {
        ArrayList<String> target = account_org;
        if (inputMode) {
            target = account_add;
        }

        String params = "";
        for (int i = 0; i < target.size(); i++) {
            String each = target.get(i);
            // The regex also drops whitespace around each pipe, so "a | b | c" splits into a, b
            // and c.
            String[] parts = each.split("\\s*\\|\\s*");
            // entries are "name|phone|id_num"; skip ones missing a field
            if (parts.length > 2) {
                String name = parts[0];
                String phone = parts[1];
                String id_num = parts[2];

                // With two stored entries and an empty accountModels this yields
                // "name=A|phone=12345678|id_num=1234|index=0:name=B|phone=87654321|id_num=5678|index=1";
                // index is the model's position in accountModels and becomes the key of its count
                // in the response.
                params = params + ((i == 0) ? "" : ":") + "name=" + name + "|phone=" + phone + "|id_num=" +
                        id_num + "|index=" + accountModels.size();

                DrawAccountModel model = new DrawAccountModel();
                model.index = String.valueOf(accountModels.size());
                model.name = name;
                model.phone = phone;
                model.id_num = id_num;
                accountModels.add(model);
            }
        }
        return params;
    }

    public void submitToServer() {
        // Stays visible until onPostResponse hides it.
        spinner.setVisibility(View.VISIBLE);
        String lang = DataManager.getInstance().getLanguage(this);
        String encryptedData = "";
        String params = prepareParams();
        // If encryption throws, encryptedData stays empty and the POST below still goes out with
        // that empty body.
        try {
            CryptLib _crypt = new CryptLib();
            String key = CryptLib.SHA256("YOUR_KEY", 32); //32 bytes = 256 bit
            String iv = "abcdkdjsidfjefs";
            encryptedData = _crypt.encrypt(params, key, iv); //encrypt
            System.out.println("encrypted text=" + encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registers this activity before posting, since DataManager reports the reply through
        // cListener.
        DataManager.getInstance().cListener = this;
        DataManager.getInstance().POST(DataManager.getInstance().getPorperty("cert-receipt-get-DrawNum") + lang + "?sid=YOUR_SID", encryptedData);
    }

    @Override
    public void onPostResponse(String result) {
        spinner.setVisibility(View.INVISIBLE);
        try {
            JSONObject jObject = new JSONObject(result);
            // Throws if "data" is missing or not an object, which ends in the catch below without
            // reloading the list.
            jObject.getJSONObject("data");
            Map data = JsonHelper.getMap(jObject, "data");
            if (data.size() > 0) {

                // In input mode the typed account is the last model added; a "0" under its index
                // means it was rejected, so the model is dropped, an alert is shown and the list
                // is not reloaded.
                if (inputMode && data.get(accountModels.get(accountModels.size() - 1).index).equals("0")) {
                    accountModels.remove(accountModels.size() - 1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.MSG_WRONG_ACCOUNT))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    no_record_cover.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Only an accepted typed account is saved, added either to the existing set or
                    // to a new one-entry set.
                    if (inputMode && account_add.size() == 1) {

                        Set<String> fromFile = PreferencesUtils.getStringSet("account");
                        if (fromFile != null) {
                            fromFile.add(account_add.get(0));
                            PreferencesUtils.removeKey("account");
                            PreferencesUtils.putStringSet("account", fromFile);
                        } else {
                            Set<String> toFile = new HashSet<String>() {{
                                add(account_add.get(0));
                            }};
                            PreferencesUtils.removeKey("account");
                            PreferencesUtils.putStringSet("account", toFile);
                        }
                    }
                    // Models whose index is absent from data keep their previous numOfDraws, which
                    // is still null for new ones.
                    for (DrawAccountModel m : accountModels) {
                        if (data.get(m.index) != null) {
                            m.numOfDraws = data.get(m.index).toString();
                        }
                    }
                    no_record_cover.setVisibility(View.INVISIBLE);
                }
            } else {
                // no result
                no_record_cover.setVisibility(View.VISIBLE);
            }
            receiptAccountListFragment.reloadReceiptByData(accountModels);
        } catch (Throwable tx) {
            // Any failure inside the block, including a missing key in data, is only logged.
            Log.e("My App", "Could not parse malformed JSON: \"" + tx.getMessage() + "\"");
        }
    }

    /**
     * index is the model's position as a string and matches a key of the response's data map;
     * numOfDraws is filled from that map.
     */
    class DrawAccountModel {
        public String index;
        public String name;
        public String phone;
        public String id_num;
        public String numOfDraws;
    }
}
