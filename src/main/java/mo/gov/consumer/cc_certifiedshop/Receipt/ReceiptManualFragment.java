/*
 * Fragment version of manual receipt entry: the same five-digit input, live validation icon and
 * verification request as ReceiptManualActivity. Outcomes go to a host-supplied listener instead
 * of an activity result. The back button asks the listener to close the view. A verified response
 * calls onSuccessVerify once per returned data entry. A parse failure calls onFailVerify. No year
 * is fetched: the URL uses a fixed segment where the activity uses the loaded year.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual Enter Receipt Fragment
 */
public class ReceiptManualFragment extends Fragment {
    private EditText input;
    private View spinner;
    private ImageView input_sign;
    /**
     * Public so the host can assign it. Nothing in this fragment sets it, so it must be set before
     * back is tapped or a verify response arrives.
     */
    public OnReceiptVerifyActionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.receipt_manual_activity, container, false);

        spinner = v.findViewById(R.id.load_spinner);
        // Unlike the activity, the spinner starts hidden because nothing loads when the view is
        // created.
        spinner.setVisibility(View.INVISIBLE);
        Button back = (Button) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is left to the host instead of popping the fragment here.
                mListener.onCloseView();
            }
        });
        Button verify = (Button) v.findViewById(R.id.verify_btn);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToVerify();
            }
        });
        input_sign = (ImageView) v.findViewById(R.id.input_sign);
        input = (EditText) v.findViewById(R.id.input_code);
        // No numeric input type is set here, so any text can be typed; codeValidate rejects
        // everything but five digits.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_sign.setVisibility(View.VISIBLE);
                // The icon reflects the current text after each edit, using the same rule as the
                // verify button.
                if (!codeValidate()) {
                    input_sign.setImageResource(R.drawable.alert);
                } else {
                    input_sign.setImageResource(R.drawable.correct_b);
                }
            }
        });
        return v;
    }

    private void sendToVerify() {
        // The focused view is looked up on the host activity, since the fragment has no window of
        // its own.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (codeValidate()) {
            spinner.setVisibility(View.VISIBLE);
            input_sign.setImageResource(R.drawable.correct_b);
            // The path segment between the base URL and the code is fixed text, unlike the
            // activity, which inserts the year it fetched at start.
            String url = DataManager.getInstance().getPorperty("cert-receipt-check-qrcode")+"/2016/"+input.getText().toString();
            getShopDetail(url);
        } else {
            input_sign.setImageResource(R.drawable.alert);
        }
    }

    public void getShopDetail(String url) {

        String language = DataManager.getInstance().getLanguage(getActivity());
        // The query string is added here, so the passed URL must not already contain one.
        url += "?sid=" + DataManager.SID + "&lan=" + language;
        Bridge.get(url)
                .request(new Callback() {
                    @Override
                    public void response(Request req, Response resp, BridgeException e) {
                        // Network errors show a dismiss-only dialog. The listener is not told, so
                        // the host keeps showing this fragment.
                        if (e != null) {
                            spinner.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                            // The body is parsed once and reused, where the activity calls
                            // asJsonObject twice.
                            JSONObject object = resp.asJsonObject();

                            if (object.getString("success").equalsIgnoreCase("1")) {
                                JSONArray jsonArr = object.getJSONArray("data");

                                for (int i = 0; i < jsonArr.length(); i++) {
                                    ArrayList<Object> shopDetail = new ArrayList<>();
                                    // Positions 0 to 2 carry id, ShopCode and name, 3 to 20 stay
                                    // null, and 21 receives the "Top" list, the same layout the
                                    // activity builds for Shop.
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
                                        // Each key containing "Top" adds one map. "x:y" yields
                                        // {x=y}, and a value with no colon yields an empty map, so
                                        // list length equals the number of such keys.
                                        if (key.contains("Top")) {
                                            String value = String.valueOf(obj.get(key));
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
                                    // The listener is called inside the loop, so a response with
                                    // several entries delivers several shops, and an empty array
                                    // delivers none while still showing the success toast.
                                    mListener.onSuccessVerify(shop);

                                }
                                spinner.setVisibility(View.INVISIBLE);
                                Toast.makeText(getActivity(), getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                            } else {
                                // A non-success flag shows the verify-failed dialog but does not
                                // call onFailVerify.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                            // Only parse or body errors reach onFailVerify. The host is told
                            // before the spinner is hidden and the error toast is shown.
                            mListener.onFailVerify();
                            spinner.setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * True only for exactly five ASCII digits, since Pattern.matches requires the whole text to
     * match.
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

    /**
     * Implemented by the host to receive the fragment's outcomes. onSuccessVerify receives a Shop
     * typed as Object, so the host has to cast it.
     */
    public interface OnReceiptVerifyActionListener {
        void onSuccessVerify(Object object);

        void onFailVerify();

        void onCloseView();
    }
}
