/*
 * Lets the user type a five-digit receipt code and checks it against a remote service, returning
 * the matched shop to the caller through setResult. On start it fetches a year value
 * asynchronously; that value becomes a path segment of the verification URL. A text watcher marks
 * the input valid or invalid as the user types. Tapping verify hides the keyboard, re-checks the
 * code, and calls getShopDetail. getShopDetail turns each JSON data entry into a positional list,
 * wraps it in a Shop, and finishes with that Shop as the result.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptManualActivity extends Activity {
    private EditText input;
    private View spinner;
    private ImageView input_sign;
    /**
     * Filled by the response of initializeData. Until that request succeeds it stays null, and the
     * verification URL then carries the text "null" in its place.
     */
    private String ayear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_manual_activity);
        // Views must be bound first, because the response callback started in initializeData hides
        // the spinner field.
        initializeVariables();
        initializeData();
    }

    private void initializeVariables() {
        spinner = findViewById(R.id.load_spinner);
        // The spinner stays visible until the year request answers, whether it succeeds or fails.
        spinner.setVisibility(View.VISIBLE);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button verify = (Button) findViewById(R.id.verify_btn);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToVerify();
            }
        });
        input_sign = (ImageView) findViewById(R.id.input_sign);
        input = (EditText) findViewById(R.id.input_code);
        // Only the numeric keyboard is offered, though pasted text can still be non-digit and is
        // caught by codeValidate.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // After every edit the sign icon is shown: an alert for anything but exactly five
            // digits, and a check mark otherwise.
            @Override
            public void afterTextChanged(Editable s) {
                input_sign.setVisibility(View.VISIBLE);
                if (!codeValidate()) {
                    input_sign.setImageResource(R.drawable.alert);
                } else {
                    input_sign.setImageResource(R.drawable.correct_b);
                }
            }
        });
    }

    private void initializeData() {
        // The current language is the only value passed for substitution into the
        // "receipt-active-year" URL, and no query parameters are added.
        List<String> forReplace = Arrays.asList(
                DataManager.getInstance().getLanguage(this)
        );
        HashMap<String, String> forParam = new HashMap<String, String>() {};
        Bridge.get(DataManager.getInstance().getUpdateURLByKey("receipt-active-year", forReplace, forParam))
                .request(new Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {
                        // On a network failure the year stays unset and no message is shown; only
                        // the spinner is hidden.
                        if (e != null) {
                            spinner.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // The raw response body is stored as the year text without trimming or
                        // parsing.
                        ayear = response.asString();
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void sendToVerify() {
        // The keyboard is hidden only when some view holds focus, since the window token comes
        // from that view.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The code is validated again here because the button can be pressed whatever the icon
        // shows.
        if (codeValidate()) {
            spinner.setVisibility(View.VISIBLE);
            input_sign.setImageResource(R.drawable.correct_b);
            // The URL has the form base/year/code; for example, code 12345 gives
            // "<base>/<year>/12345" before getShopDetail adds the query.
            String url = DataManager.getInstance().getPorperty("cert-receipt-check-qrcode")+"/"+ayear+"/"+input.getText().toString();
            getShopDetail(url);
        } else {
            input_sign.setImageResource(R.drawable.alert);
        }
    }

    public void getShopDetail(String url) {

        String language = DataManager.getInstance().getLanguage(this);
        // The session id and current language are appended as query parameters, so the caller must
        // pass a URL that has no query yet.
        url += "?sid=" + DataManager.SID + "&lan=" + language;
        Bridge.get(url)
                .request(new Callback() {
                    @Override
                    public void response(Request req, Response resp, BridgeException e) {
                        // Connection errors show a modal dialog whose OK button only dismisses it.
                        // The spinner is hidden and the user stays on the screen to retry.
                        if (e != null) {
                            spinner.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptManualActivity.this);
                            builder.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                        try {
                            // The success flag is compared as text, case-insensitively, so only a
                            // value reading "1" counts; anything else falls to the verify-failed
                            // dialog.
                            if (resp.asJsonObject().getString("success").equalsIgnoreCase("1")) {
                                JSONArray jsonArr = resp.asJsonObject().getJSONArray("data");

                                for (int i = 0; i < jsonArr.length(); i++) {
                                    // The list is positional: 0 holds the id, 1 the ShopCode and 2
                                    // the name, 3 to 20 are left null, and 21 holds the "Top"
                                    // entries. Shop is built from this order.
                                    ArrayList<Object> shopDetail = new ArrayList<>();
                                    shopDetail.add(0, jsonArr.getJSONObject(i).get("id").toString());
                                    shopDetail.add(1, jsonArr.getJSONObject(i).get("ShopCode").toString());
                                    shopDetail.add(2, jsonArr.getJSONObject(i).get("name").toString());
                                    shopDetail.add(3,null);
                                    shopDetail.add(4,null);
                                    shopDetail.add(5,null);
                                    shopDetail.add(6,null);
                                    shopDetail.add(7,null);
                                    shopDetail.add(8,null);
                                    shopDetail.add(9,null);
                                    shopDetail.add(10,null);
                                    shopDetail.add(11,null);
                                    shopDetail.add(12,null);
                                    shopDetail.add(13,null);
                                    shopDetail.add(14,null);
                                    shopDetail.add(15,null);
                                    shopDetail.add(16,null);
                                    shopDetail.add(17,null);
                                    shopDetail.add(18,null);
                                    shopDetail.add(19,null);
                                    shopDetail.add(20,null);
                                    ArrayList<Object> arrList = new ArrayList<>();
                                JSONObject obj = jsonArr.getJSONObject(i);
                                Iterator keys = obj.keys();
                                    while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    // Only keys containing "Top" are collected, and their order
                                    // follows the JSON object's key iteration.
                                    if (key.contains("Top")) {
                                        String value = String.valueOf(obj.get(key));
                                        // A value such as "a:b" becomes the map {a=b}. With
                                        // "a:b:c" the third part is dropped. A value with no colon
                                        // still adds an empty map, so every "Top" key contributes
                                        // one element.
                                        String val[] = value.split(":");
                                        Map<String,String> arr1=new HashMap<>();
                                        if(val.length > 1){
                                        arr1.put(val[0], val[1]);
                                        }
                                        arrList.add(arr1);
                                    }
                                }
                                    shopDetail.add(21, arrList);
                                    Shop shop = new Shop(shopDetail);
                                    // The Shop is sent back under
                                    // "RECEIPT_MANUAL_RESULT_SHOP_DATA" and finish() is requested.
                                    // The loop does not break, so later entries repeat these
                                    // steps.
                                    Intent data = new Intent();
                                    data.putExtra("RECEIPT_MANUAL_RESULT_SHOP_DATA", shop);
                                    setResult(RESULT_OK, data);
                                    finish();
                            }
                                // This runs even when the data array is empty. In that case no
                                // result is set and the activity stays open, yet the success toast
                                // still appears.
                                spinner.setVisibility(View.INVISIBLE);
                                Toast.makeText(ReceiptManualActivity.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                            } else {
                                // A non-success answer gets a modal dialog and leaves the user on
                                // the screen to correct the code.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptManualActivity.this);
                                builder.setMessage(getResources().getString(R.string.MSG_VERIFY_FAIL))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                            spinner.setVisibility(View.INVISIBLE);
                        } catch (JSONException | BridgeException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.INVISIBLE);
                            Toast.makeText(ReceiptManualActivity.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Pattern.matches must match the whole text. So "12345" passes, while "1234", "123456" and
     * "12a45" fail, and empty text fails too.
     */
    private boolean codeValidate() {
        boolean valid = true;

        if (!Pattern.matches("[0-9]{5}", input.getText())) {
            valid = false;
        }

        if (input.getText().length() == 0) {
            valid &= false;
        }

        return valid;
    }
}
