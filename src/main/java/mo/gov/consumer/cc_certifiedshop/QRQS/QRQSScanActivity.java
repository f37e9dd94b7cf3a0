/*
 * Camera screen that reads one QR code and checks with the server whether it names a certified
 * shop, returning the outcome to its caller as an is_verify extra. Once the camera permission is
 * granted, a single decode fires the callback, which hands the text to verifiyCertifiedShop; that
 * checks the network and the code's shape, then getShopDetail fetches the shop. A match shows a
 * message and returns 1; a bad code, network failure or empty reply shows an error dialog or
 * ScanInverBlock and returns 0.
 */
package mo.gov.consumer.cc_certifiedshop.QRQS;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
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

public class QRQSScanActivity extends Activity  {


    private CompoundBarcodeView barcodeView;
    private View spinner;
    private View pop_msg_block;

    /**
     * Set by getShopDetail's loop and read right after it for the shop name and code.
     */
    private Shop shop;
    private TextView cancelBtn;
    private Bundle bundle;

    /**
     * Shop code of the shop named in the verified message.
     */
    private String verifiedShopCode;

    private TextView textcover;

    /**
     * Registered through decodeSingle, so it fires for one code only; a result with null text is
     * beeped but otherwise ignored, and no new decode is armed.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            MediaPlayer mediaPlayer = MediaPlayer.create(QRQSScanActivity.this, R.raw.beep);
            // A new MediaPlayer is created for every scan, with MediaHelper.RELEASE_WHEN_DONE as
            // its completion listener.
            mediaPlayer.setOnCompletionListener(MediaHelper.RELEASE_WHEN_DONE);
            mediaPlayer.start();

            if (result.getText() != null) {
                barcodeView.setVisibility(View.INVISIBLE);
                textcover.setVisibility(View.INVISIBLE);
                verifiyCertifiedShop(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera preview each time the screen returns to the foreground; onStop
        // pauses it.
        barcodeView.resume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_scan_activity);

        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.INVISIBLE);

        pop_msg_block = findViewById(R.id.favor_msg_block);
        pop_msg_block.setVisibility(View.INVISIBLE);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setVisibility(View.VISIBLE);

        // normal view
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        // Finishing without setResult returns RESULT_CANCELED, which QRQSPreScanActivity does not
        // act on.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barcodeView.pause();
                finish();
            }
        });

        textcover = (TextView) findViewById(R.id.textcover);

        // Scanning starts here only if the camera is already allowed; otherwise it starts from
        // onRequestPermissionsResult.
        checkCameraPermission();


    }


    private void initScan() {

        // decodeSingle arms one decode; after a result fires, the callback must be registered
        // again, which is why every dismissal handler below calls it before finishing.
        barcodeView.decodeSingle(callback);
        barcodeView.resume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 is the request code passed in checkCameraPermission.
        if (requestCode == 1) {

            // An interrupted request can deliver an empty grant array, which is handled as a
            // denial and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScan();
                return;
            } else {
                this.finish();
            }
        }
    }

    private void checkCameraPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        else {
            Log.d("debug", "granted");
            initScan();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the camera while the screen is hidden; onResume restarts it.
        barcodeView.pause();
        textcover.setVisibility(View.INVISIBLE);

    }

    //..............................................................................................
    private void verifiyCertifiedShop(String shopReceiptQRCode) {

        // check new-work
        spinner.setVisibility(View.VISIBLE);

        // Routes a decoded text to one of three outcomes: with no network, an OK dialog returns
        // is_verify 0; a text accepted by isCertifiedShopLink goes to getShopDetail, which hides
        // the spinner later; any other text shows ScanInverBlock.
        if (!DataManager.getInstance().checkNetwork(this)) {

            spinner.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(QRQSScanActivity.this);
            // The dialog is not cancelable, so OK is the only way out and the 0 result is always
            // set.
            builder.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            barcodeView.decodeSingle(callback);
                            barcodeView.resume();
                            // The launching intent is reused as the result data, with is_verify
                            // set to 0 so the caller will not open the game.
                            Intent intent = getIntent();
                            intent.putExtra("is_verify", "0");
                            setResult(QRQSAgent.ACT_RESULT_QRQSSCAN, intent);
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {

            // isCertifiedShopLink also stores the five-digit code in QRQSAgent, which the game
            // page later reads.
            if (isCertifiedShopLink(shopReceiptQRCode)) {
                getShopDetail(shopReceiptQRCode);
            } else {

                spinner.setVisibility(View.INVISIBLE);

                // Error block added over question_main_container; its closeBlock reports 0 and
                // finishes, clickCall places a call to a fixed number, and clickSend does nothing.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ScanInverBlock inv = new ScanInverBlock();
                inv.setCallback(new ScanInverBlockCallback() {
                    @Override
                    public void closeBlock() {
                        barcodeView.decodeSingle(callback);
                        barcodeView.resume();
                        Intent intent = getIntent();
                        intent.putExtra("is_verify", "0");
                        setResult(QRQSAgent.ACT_RESULT_QRQSSCAN, intent);
                        finish();
                    }

                    @Override
                    public void clickCall() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:55501234"));
                        startActivity(intent);
                    }

                    @Override
                    public void clickSend() {

                    }
                });
                ft.add(R.id.question_main_container, inv, "inver");
                ft.commit();

            }
        }
    }

    /**
     * Accepts only the full form: the fixed API address in the pattern, then a slash and four
     * digits, then a slash and five digits. matches() must cover the whole string and all three
     * groups must be present. As a side effect it stores the five digits, without the slash, in
     * QRQSAgent.act_qrcode.
     */
    private boolean isCertifiedShopLink(String shopReceiptQRCode) {

        // Example: the API address followed by /1234/56789 gives groups 2 and 3 as /1234 and
        // /56789, so act_qrcode becomes 56789; /1234/56789 alone matches but leaves group 1 null
        // and is refused.
        Pattern pattern = Pattern.compile("(http://api02\\.shop-check\\.example/api/shop/qrcode)?(/[0-9][0-9][0-9][0-9])?(/[0-9]{5})?");
        Matcher matcher = pattern.matcher(shopReceiptQRCode);
        String api, prod_code, data_code;
        if (matcher.matches()) {
            api = matcher.group(1);
            prod_code = matcher.group(2);
            data_code = matcher.group(3);

           if (api != null && prod_code != null && data_code != null) {
               QRQSAgent.getInstance().act_qrcode = data_code.replace("/","") ;
               return true;
           }
        }

        return false;
    }

    /**
     * Fetches shop details from the scanned address itself, adding DataManager.SID as sid and the
     * current language as lan, and handles the reply in the Bridge callback.
     */
    public void getShopDetail(String url) {


        String lang = DataManager.getInstance().getLanguage(this);
        Bridge.get(url + "?sid=" + DataManager.SID + "&lan=" + lang)
                .request(new Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {

                        // A transport failure re-arms the scanner, then shows an OK-only dialog
                        // that reports 0 and finishes; the return keeps the parsing below from
                        // running without a response.
                        if (e != null) {

                            spinner.setVisibility(View.INVISIBLE);

                            barcodeView.decodeSingle(callback);
                            barcodeView.resume();

                            AlertDialog.Builder builder = new AlertDialog.Builder(QRQSScanActivity.this);
                            builder.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            barcodeView.decodeSingle(callback);
                                            barcodeView.resume();
                                            Intent intent = getIntent();
                                            intent.putExtra("is_verify", "0");
                                            setResult(QRQSAgent.ACT_RESULT_QRQSSCAN, intent);
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;

                        }

                        try {
                            // Success needs both success equal to 1 and a non-empty data array;
                            // anything else falls to the error block below.
                            if (response.asJsonObject().getString("success").equalsIgnoreCase("1") && response.asJsonObject().getJSONArray("data").length() > 0) {

                                JSONArray jsonArray = response.asJsonObject().getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Shop takes a 22-slot list: id, ShopCode and name in slots 0
                                    // to 2, null in 3 to 20, and the Top category list in 21.
                                    // add(index, …) is only valid at the current size, so the
                                    // slots must be filled in this order.
                                    List<Object> shopObjects = new ArrayList<Object>();
                                    shopObjects.add(0, jsonArray.getJSONObject(i).get("id").toString());
                                    shopObjects.add(1, jsonArray.getJSONObject(i).get("ShopCode").toString());
                                    shopObjects.add(2, jsonArray.getJSONObject(i).get("name").toString());
                                    shopObjects.add(3, null);
                                    shopObjects.add(4, null);
                                    shopObjects.add(5, null);
                                    shopObjects.add(6, null);
                                    shopObjects.add(7, null);
                                    shopObjects.add(8, null);
                                    shopObjects.add(9, null);
                                    shopObjects.add(10, null);
                                    shopObjects.add(11, null);
                                    shopObjects.add(12, null);
                                    shopObjects.add(13, null);
                                    shopObjects.add(14, null);
                                    shopObjects.add(15, null);
                                    shopObjects.add(16, null);
                                    shopObjects.add(17, null);
                                    shopObjects.add(18, null);
                                    shopObjects.add(19, null);
                                    shopObjects.add(20, null);

                                    // Holds one map per key of this entry whose name contains Top.
                                    List<Map<String, String>> topcat = new ArrayList<Map<String, String>>();

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Iterator<?> keys = jsonObject.keys();
                                    while( keys.hasNext() ) {
                                        String key = (String)keys.next();
                                        if ( key.contains("Top")) {
                                            String value = String.valueOf(jsonObject.get(key));
                                            // A value such as 12:Food becomes the map {12=Food};
                                            // text after a second colon is dropped.
                                            String[] spTop = value.split(":");
                                            Map<String, String> map = new HashMap<String, String>();
                                            // A value with no colon still adds an empty map, so
                                            // topcat has one entry per Top key.
                                            if (spTop.length > 1) {
                                                map.put(spTop[0],spTop[1]);
                                            }
                                            topcat.add(map);
                                        }
                                    }


                                    shopObjects.add(21, topcat);


                                    shop = new Shop(shopObjects);
                                }

                                showPop(shop.getName().toString() + getString(R.string.MSG_ISVERIFY));

                                verifiedShopCode = shop.getShopCode();

                                // The scanner stays paused while the verified message is up;
                                // showPop's OK re-arms it before finishing.
                                barcodeView.pause();

                                spinner.setVisibility(View.INVISIBLE);


                            } else {
                                // A reply without success 1 or with no data shows ScanInverBlock,
                                // whose closeBlock reports 0 and finishes.
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ScanInverBlock inv = new ScanInverBlock();
                                inv.setCallback(new ScanInverBlockCallback() {
                                    @Override
                                    public void closeBlock() {
                                        barcodeView.decodeSingle(callback);
                                        barcodeView.resume();
                                        Intent intent = getIntent();
                                        intent.putExtra("is_verify", "0");
                                        setResult(QRQSAgent.ACT_RESULT_QRQSSCAN, intent);
                                        finish();
                                    }

                                    @Override
                                    public void clickCall() {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:55501234"));
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void clickSend() {

                                    }
                                });
                                ft.add(R.id.receipt_slide_main_container, inv, "inver");
                                ft.commit();
                            }

                            // Reached after either branch, so the spinner is hidden whether or not
                            // a shop was found.
                            spinner.setVisibility(View.INVISIBLE);

                        } catch (JSONException | BridgeException e1) {
                            // asJsonObject can throw BridgeException, and the JSON getters throw
                            // JSONException, for example on a missing id or ShopCode; both end in
                            // the same error block as an unsuccessful reply.
                            e1.printStackTrace();

                            spinner.setVisibility(View.INVISIBLE);

                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ScanInverBlock inv = new ScanInverBlock();
                            inv.setCallback(new ScanInverBlockCallback() {
                                @Override
                                public void closeBlock() {
                                    barcodeView.decodeSingle(callback);
                                    barcodeView.resume();
                                    Intent intent = getIntent();
                                    intent.putExtra("is_verify", "0");
                                    setResult(QRQSAgent.ACT_RESULT_QRQSSCAN, intent);
                                    finish();
                                }

                                @Override
                                public void clickCall() {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:55501234"));
                                    startActivity(intent);
                                }

                                @Override
                                public void clickSend() {

                                }
                            });
                            ft.add(R.id.receipt_slide_main_container, inv, "inver");
                            ft.commit();

                        }
                    }
                });
    }

    /**
     * Verified-shop message: its only button re-arms the scanner and returns is_verify 1 in a
     * fresh intent, which makes QRQSPreScanActivity open the game page using the code stored by
     * isCertifiedShopLink.
     */
    public void showPop(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(QRQSScanActivity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                barcodeView.decodeSingle(callback);
                barcodeView.resume();
                Intent intent = new Intent();
                intent.putExtra("is_verify", QRQSAgent.FLAG_IS_VERIFY_QRCODE);
                setResult(QRQSAgent.ACT_RESULT_QRQSSCAN, intent);
                finish();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
