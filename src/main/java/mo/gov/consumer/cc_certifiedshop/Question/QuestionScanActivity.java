/*
 * Scans one QR code, checks that it is a certified-shop link, and returns the outcome to the
 * caller through setResult with code 1 and an is_verify extra. A decoded code flows from the
 * barcode callback into verifiyCertifiedShop. That method either reports no network, rejects text
 * that is not a full shop link, or calls getShopDetail to query the shop API. Only a successful
 * lookup reaches showPop, which shows the shop name and after two seconds returns is_verify "1".
 * Every failure dialog or block returns "0" when dismissed, and the cancel button finishes with no
 * result at all.
 */
package mo.gov.consumer.cc_certifiedshop.Question;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Scan.ScanInverBlock;
import mo.gov.consumer.cc_certifiedshop.Scan.ScanInverBlockCallback;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MediaHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionScanActivity extends Activity {

    private CompoundBarcodeView barcodeView;
    /**
     * Holds the Shop built from the last element of the response's data array.
     */
    private Shop shop;
    private Bundle bundle;
    private TextView cancelBtn;

    private View spinner;
    /**
     * ShopCode of the shop from the last successful lookup.
     */
    private String verifiedShopCode;
    private View pop_msg_block;


    private TextView textcover;

    @Override
    protected void onResume(){
        super.onResume();
        // Resumes the camera each time the activity returns to the front, while onStop pauses it
        // again. onCreate also resumes it once at start.
        barcodeView.resume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_scan_activity);

        spinner =  findViewById(R.id.load_spinner);
        spinner.setVisibility(View.INVISIBLE);
        pop_msg_block =  findViewById(R.id.favor_msg_block);
        pop_msg_block.setVisibility(View.INVISIBLE);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setVisibility(View.VISIBLE);
        barcodeView.resume();
        // decodeSingle delivers one result and then stops decoding, so each retry path calls it
        // again before resuming.
        barcodeView.decodeSingle(callback);

        cancelBtn = (TextView) findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes without setResult, so the calling fragment receives a
                // cancelled result, which it ignores.
                QuestionScanActivity.this.barcodeView.pause();
                finish();
            }

            ;
        });

        textcover = (TextView) findViewById(R.id.textcover);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // onStop also runs after finish, so the camera is paused on every way out of this screen.
        barcodeView.pause();
        textcover.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives the decoded text. The spinner stays visible only on the lookup path. Every other
     * branch hides it before showing its dialog or block.
     */
    private void verifiyCertifiedShop(String QRcode) {


        spinner.setVisibility(View.VISIBLE);
        // No network: pressing OK returns is_verify "0" and closes the activity. Decoding is
        // re-armed first, but the activity finishes right after.
        if (!DataManager.getInstance().checkNetwork(this)) {
            spinner.setVisibility(View.INVISIBLE);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY)).setCancelable(false).setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    QuestionScanActivity.this.barcodeView.decodeSingle(callback);
                    QuestionScanActivity.this.barcodeView.resume();
                    // The launching intent is reused as the result data, and the caller reads
                    // is_verify from it.
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("is_verify","0");
                    setResult(1,returnIntent);

                    finish();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }else if (isCertifiedShopLink(QRcode)) {
            getShopDetail(QRcode);
        } else {
            // Text that is not a complete shop link shows a ScanInverBlock in
            // question_main_container, and closing that block returns is_verify "0".
            spinner.setVisibility(View.INVISIBLE);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ScanInverBlock fsib = new ScanInverBlock();
            fsib.setCallback(new ScanInverBlockCallback() {
                @Override
                public void closeBlock() {
                    QuestionScanActivity.this.barcodeView.decodeSingle(callback);
                    QuestionScanActivity.this.barcodeView.resume();
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("is_verify","0");
                    setResult(1,returnIntent);
                    finish();

                }

                @Override
                public void clickSend() {

                }

                @Override
                public void clickCall(){
                    // clickCall starts a phone call directly through ACTION_CALL, with no dialer
                    // step.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:55501234"));
                    startActivity(intent);
                }
            });
            ft.add(R.id.question_main_container, fsib, "inver");
            ft.commit();
        }
    }

    /**
     * A beep plays for every result. Verification runs only when text was decoded, and the camera
     * view and textcover are hidden first.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            MediaPlayer mp = MediaPlayer.create(QuestionScanActivity.this, R.raw.beep);
            mp.setOnCompletionListener(MediaHelper.RELEASE_WHEN_DONE);
            mp.start();
            if (result.getText() != null) {
                barcodeView.setVisibility(View.INVISIBLE);
                textcover.setVisibility(View.INVISIBLE);
                QuestionScanActivity.this.verifiyCertifiedShop(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }

    };

    /**
     * All three groups are optional, so matches() alone would accept an empty string or a bare
     * prefix. The null checks require every part. The API prefix followed by /1234/56789 gives the
     * groups prefix, /1234 and /56789, and returns true. The prefix followed by /1234 leaves group
     * 3 null and returns false. The prefix followed by /123/56789 fails matches(), because the
     * industry part needs exactly four digits.
     */
    private boolean isCertifiedShopLink(String qrcode){

        // Expects <api>/<4-digit industry>/<5-digit shop id>
        Pattern pattern = Pattern.compile("(http://api\\.qrshop\\.example/api/shop/qrcode)?(/[0-9][0-9][0-9][0-9])?(/[0-9]{5})?");
        Matcher matcher = pattern.matcher(qrcode);
        if (matcher.matches()) {
            String api = matcher.group(1);
            String industry = matcher.group(2);
            String shop_id = matcher.group(3);

            if(api == null || industry == null || shop_id == null){
                return false;
            }else{
                return true;
            }
        }else{
            return false;
        }

    }

    /**
     * The scanned link itself is the request URL, with sid and lan appended as query parameters,
     * as in link?sid=SID&lan=language. The response is handled in the Bridge callback.
     */
    public void getShopDetail(final String url) {

        String lang = DataManager.getInstance().getLanguage(this);

        Bridge.get(url + "?sid=" + DataManager.getInstance().SID + "&lan="+ lang)

                .request(new Callback() {

                    @Override
                    public void response(Request request, Response response, BridgeException e) {
                        // On a request failure, decoding is re-armed and a retry alert is shown.
                        // Its OK button returns is_verify "0" and finishes.
                        if (e != null) {

                            spinner.setVisibility(View.INVISIBLE);
                            QuestionScanActivity.this.barcodeView.decodeSingle(callback);
                            QuestionScanActivity.this.barcodeView.resume();
                            AlertDialog.Builder alert = new AlertDialog.Builder(QuestionScanActivity.this);
                            alert.setMessage(QuestionScanActivity.this.getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY)).setCancelable(false).setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    QuestionScanActivity.this.barcodeView.decodeSingle(callback);
                                    QuestionScanActivity.this.barcodeView.resume();
                                    Intent returnIntent = getIntent();
                                    returnIntent.putExtra("is_verify", "0");
                                    setResult(1, returnIntent);

                                    finish();
                                }
                            });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                            return;
                        }
                        try {
                            JSONObject result =  response.asJsonObject();
                            // Success needs the success field to equal "1", ignoring case, and a
                            // non-empty data array. Any other response shows a ScanInverBlock in
                            // receipt_slide_main_container.
                            if ( result.getString("success").equalsIgnoreCase("1") && result.getJSONArray("data").length() > 0 ){
                                JSONArray data = result.getJSONArray("data");
                                // Each element overwrites shop, so when data holds several
                                // entries, the pop names the last one.
                                int i=0;while(i < data.length()){

                                    // Shop is built from positions: 0 is id, 1 is ShopCode, 2 is
                                    // name, 3 to 20 are null, and 21 is the top-tag list. Each add
                                    // inserts at the current size, so the elements land at exactly
                                    // these indexes.
                                    ArrayList<Object> shopDetail =  new ArrayList<Object>();
                                    shopDetail.add(0,data.getJSONObject(i).get("id").toString());
                                    shopDetail.add(1,data.getJSONObject(i).get("ShopCode").toString());
                                    shopDetail.add(2,data.getJSONObject(i).get("name").toString());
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

                                    // top tags: every "Top" key holds "name:value"
                                    ArrayList<Object> toptag = new ArrayList<Object>();

                                    JSONObject jObj = data.getJSONObject(i);

                                    Iterator<String> keys = jObj.keys();
                                    while(keys.hasNext() ) {
                                        String key = keys.next();
                                        // Any key containing Top (case-sensitive) is taken. Its
                                        // value is split on colons and only the first two parts
                                        // are kept. Parking:Yes gives {Parking=Yes}, a:b:c gives
                                        // {a=b}, and a value with no colon still adds an empty
                                        // map.
                                        if(key.contains("Top")) {
                                            String tagDesc = String.valueOf(jObj.get(key));
                                            String[] desc = tagDesc.split(":");
                                            Map<String, String> map = new HashMap<String, String>();
                                            if(desc.length > 1){
                                                map.put(desc[0], desc[1]);
                                            }

                                            toptag.add(map);
                                        }
                                    }

                                    shopDetail.add(21, toptag);


                                    shop = new Shop(shopDetail);


                                    i++;
                                }
                                // The message is the shop name followed by the MSG_ISVERIFY text.
                                // showPop finishes the activity after its delay.
                                showPop(shop.getName().toString()+QuestionScanActivity.this.getString(R.string.MSG_ISVERIFY));

                                verifiedShopCode = shop.getShopCode();
                                // Scanning stays paused while the pop shows, so no second code is
                                // read before the result is returned.
                                barcodeView.pause();
                                spinner.setVisibility(View.INVISIBLE);

                            }else{
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ScanInverBlock fsib = new ScanInverBlock();
                                fsib.setCallback(new ScanInverBlockCallback() {
                                    @Override
                                    public void closeBlock() {

                                        QuestionScanActivity.this.barcodeView.decodeSingle(callback);
                                        QuestionScanActivity.this.barcodeView.resume();
                                        Intent returnIntent = getIntent();
                                        returnIntent.putExtra("is_verify","0");
                                        setResult(1,returnIntent);

                                        finish();
                                    }

                                    @Override
                                    public void clickSend() {

                                    }

                                    @Override
                                    public void clickCall(){
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:55501234"));
                                        startActivity(intent);
                                    }
                                });
                                ft.add(R.id.receipt_slide_main_container, fsib, "inver");
                                ft.commit();

                            }
                            spinner.setVisibility(View.INVISIBLE);
                        } catch (JSONException | BridgeException e1) {
                            e1.printStackTrace();
                            spinner.setVisibility(View.INVISIBLE);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ScanInverBlock fsib = new ScanInverBlock();
                            fsib.setCallback(new ScanInverBlockCallback() {
                                @Override
                                public void closeBlock() {


                                    QuestionScanActivity.this.barcodeView.decodeSingle(callback);
                                    QuestionScanActivity.this.barcodeView.resume();
                                    Intent returnIntent = getIntent();
                                    returnIntent.putExtra("is_verify","0");
                                    setResult(1,returnIntent);


                                    finish();
                                }

                                @Override
                                public void clickSend() {

                                }

                                @Override
                                public void clickCall(){
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:55501234"));
                                    startActivity(intent);
                                }
                            });
                            ft.add(R.id.receipt_slide_main_container, fsib, "inver");
                            ft.commit();
                        }

                    }
                });
    }

    /**
     * Fades the message block in over 300 ms. After 2000 ms it hides the block and returns
     * is_verify "1" with result code 1. This is the only path that reports a verified shop.
     */
    public void showPop(String msg){

        TextView favor_msg_content = (TextView) findViewById(R.id.favor_msg_content);
        favor_msg_content.setText(msg);
        pop_msg_block.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setRepeatCount(0);
        pop_msg_block.setAnimation(anim);
        anim.startNow();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                pop_msg_block.setVisibility(View.INVISIBLE);

                Intent returnIntent = getIntent();
                returnIntent.putExtra("is_verify","1");
                setResult(1,returnIntent);

                finish();
            }
        }, 2000);
    }


}
