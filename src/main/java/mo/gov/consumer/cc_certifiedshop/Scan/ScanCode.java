/*
 * Scans a QR code with the camera and acts on what it reads. A decoded text plays a beep and goes
 * to verifiyCertifiedShop, which checks the network and then routes it: a certified-shop link
 * fetches that shop and opens VerifiedPageWeb, a category link fetches the category and opens
 * CategoryDetailActivity, and any other text shows a ScanInverBlock fragment offering a call.
 * Every scan is armed with decodeSingle, so each path that should scan again, such as a dialog's
 * OK button or closing the fragment, calls decodeSingle and resume once more. The fields
 * scan_link, re_catid, shop and bundle carry state between these steps and the asynchronous Bridge
 * callbacks.
 */
package mo.gov.consumer.cc_certifiedshop.Scan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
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

import mo.gov.consumer.cc_certifiedshop.BaseActivity;
import mo.gov.consumer.cc_certifiedshop.CSWA.ShopDetailWeb;
import mo.gov.consumer.cc_certifiedshop.CSWA.VerifiedPageWeb;
import mo.gov.consumer.cc_certifiedshop.Category.CategoryDetailActivity;
import mo.gov.consumer.cc_certifiedshop.Model.Shop;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MediaHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanCode extends BaseActivity {
    private static final String TAG = ScanCode.class.getSimpleName();
    private CompoundBarcodeView barcodeView;
    private View spinner;
    private boolean success_flag;
    /**
     * Last shop built from a successful detail response; loadVerifiedPage reads its shop code.
     */
    private Shop shop;
    /**
     * Shared extras bundle, created in onCreate and replaced by redirectToCategory, so it can
     * still hold keys from an earlier step when loadVerifiedPage adds shopcode to it.
     */
    private Bundle bundle;
    /**
     * scan_link keeps the last scanned text for the not-found fragment in getShopDetail's
     * callback; re_catid is set by isRedirectCatLink and read by redirectToCategory.
     */
    private String scan_link, re_catid;
    private View scan_hint_box, press_block, menu_layout;

    /**
     * Receives the single result of each decodeSingle call. The beep plays for every result, but
     * routing happens only when the decoded text is non-null, and the scanner's status line is
     * then cleared while the lookup runs.
     */
    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(final BarcodeResult result) {

            final MediaPlayer mp = MediaPlayer.create(ScanCode.this, R.raw.beep);
            // A new player is created for each scan, and the listener from MediaHelper is set
            // before start so it is in place when playback ends.
            mp.setOnCompletionListener(MediaHelper.RELEASE_WHEN_DONE);
            mp.start();
            if (result.getText() != null) {
                success_flag = true;
                verifiyCertifiedShop(result.getText());
                barcodeView.setStatusText("");
            }
        }
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Routes a scanned text. The spinner is shown first and each branch hides it, either directly
     * or in its Bridge callback. The order of tests matters: a certified-shop link is tried before
     * a category link, and only text that is neither reaches the fragment branch.
     */
    private void verifiyCertifiedShop(String scan_link){
        this.scan_link = scan_link;
        spinner.setVisibility(View.VISIBLE);
                // Without a network the scan is dropped. The dialog cannot be cancelled, so its OK
                // button is the only way out, and that button re-arms scanning.
                if (!DataManager.getInstance().checkNetwork(this)){
                    spinner.setVisibility(View.INVISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener()

                            {
                                public void onClick(DialogInterface dialog, int id) {
                                    barcodeView.decodeSingle(callback);
                                    barcodeView.resume();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else {
                    if (isCertifiedShopLink(scan_link)){
                        getShopDetail(scan_link);
                    }else {
                        // isRedirectCatLink also stores the category id in re_catid, which
                        // redirectToCategory needs, so it has to run first.
                        if (isRedirectCatLink(scan_link)){
                            redirectToCategory();
                        }else{
                            spinner.setVisibility(View.INVISIBLE);
                            // Neither kind of link: a ScanInverBlock holding the scanned text is
                            // placed over the scanner in scan_main_container, and scanning stays
                            // stopped until closeBlock restarts it.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            ScanInverBlock scanInverBlock = new ScanInverBlock();
                            scanInverBlock.scan_url = scan_link;
                            scanInverBlock.setCallback(new ScanInverBlockCallback() {
                                @Override
                                public void clickSend() {

                                }

                                @Override
                                public void clickCall() {

                                    // Calls straight away when CALL_PHONE is held. Otherwise the
                                    // answer to the request arrives in onRequestPermissionsResult,
                                    // which calls callCC when granted and finishes the activity
                                    // when denied.
                                    if (ActivityCompat.checkSelfPermission(ScanCode.this, Manifest.permission.CALL_PHONE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(ScanCode.this, new
                                                String[]{Manifest.permission.CALL_PHONE}, DataManager.MY_PERMISSIONS_REQUEST_PHONE);
                                        //After this point you wait for callback in
                                        // onRequestPermissionsResult(int, String[], int[]) overriden method
                                    } else {
                                        callCC();
                                    }

                                }

                                @Override
                                public void closeBlock() {
                                    barcodeView.decodeSingle(callback);
                                    barcodeView.resume();
                                }
                            });
                            transaction.add(R.id.scan_main_container, scanInverBlock, "inver");
                            transaction.commit();
                        }

                    }
                }
    }
    /**
     * Returns true only when all three groups matched. The pattern is anchored at the start and
     * every group is optional, so find() succeeds even with an empty match and the group checks
     * decide. Example: the qrcode prefix followed by /1234/56789 sets all three groups and gives
     * true; /1234/56789 alone leaves group 1 null and gives false; the prefix with only /1234
     * leaves group 3 null and gives false.
     */
    private boolean isCertifiedShopLink(String url){
        String pattern = "^(https://www\\.consumer\\.gov\\.mo/mobile/api/shop/qrcode)?(/[0-9][0-9][0-9][0-9])?(/[0-9]{5})?";
        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(url);
        if (m.find()) {

            if(m.group(1)!= null && m.group(2)!= null && m.group(3) != null){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Returns true when the text starts with the category prefix. Both groups are optional, so
     * find() can succeed with an empty match at the start, leaving both groups null, re_catid null
     * and the result false. Example: the prefix followed by /7 gives group 2 "/7", re_catid "7"
     * and true. The id group takes at most two digits.
     */
    private boolean isRedirectCatLink(String url){
        String pattern = "(https://www.consumer.gov.mo/api02/shop/cat)?(/[0-9]{1,2})?";
        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(url);
        if (m.find()) {
            String catid = m.group(2);
            // The leading slash is stripped, so "/12" becomes "12".
            re_catid = catid != null ? catid.replace("/","") : null;
            Toast.makeText(this,re_catid != null ? re_catid : "",Toast.LENGTH_SHORT).show();
            if(m.group(1)!= null ){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Looks up the category stored in re_catid. The URL joins the configured cert-get-cat-by-catid
     * address, the current language, and the sid and catid query values.
     */
    private void redirectToCategory(){
        String addurl = DataManager.getInstance().getPorperty("cert-get-cat-by-catid")
                +"/"+DataManager.getInstance().getLanguage(ScanCode.this)
                +"?sid=" + "YOUR_SHOP_API_SID"
                +"&catid=" + re_catid;

        Bridge.get(addurl)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {
                        // Hidden before any branch, so every outcome, error or not, clears the
                        // spinner.
                        spinner.setVisibility(View.INVISIBLE);
                        if (e != null) {
                            Toast.makeText(ScanCode.this, getResources().getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONArray data = response.asJsonObject().getJSONArray("data");
                            // Only the first entry is used; its cid and c_name travel in a new
                            // bundle. An empty array opens nothing but still shows the success
                            // toast.
                            if (data.length() > 0) {
                                    bundle = new Bundle();
                                    bundle.putString("cid", data.getJSONObject(0).get("cid").toString());
                                    bundle.putString("cname", data.getJSONObject(0).get("c_name").toString());
                                    Intent i = new Intent(ScanCode.this, CategoryDetailActivity.class);
                                    i.putExtras(bundle);
                                    startActivity(i);
                            }
                            Toast.makeText(ScanCode.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            Toast.makeText(ScanCode.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                        } catch (BridgeException e3) {
                            e3.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Adds the shop code to the shared bundle, opens the verified page and pauses the scanner
     * while that page is in front.
     */
    private void loadVerifiedPage(){
        bundle.putString("shopcode",shop.getShopCode());
        Intent i = new Intent(this,VerifiedPageWeb.class);
        i.putExtras(bundle);
        startActivity(i);
        barcodeView.pause();
    }

    /**
     * Fetches the shop behind a certified-shop link by requesting the scanned URL with the sid and
     * lan query values appended.
     */
    private void getShopDetail(final String scan_link){
        String addurl = scan_link
                +"?sid=" + "YOUR_SHOP_API_SID"
                +"&lan=" + DataManager.getInstance().getLanguage(ScanCode.this);
        Bridge.get(addurl)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(Request request, Response response, BridgeException e) {
                        // A network error shows the same uncancellable retry dialog as the offline
                        // case; its OK button re-arms scanning.
                        if (e != null) {
                            spinner.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScanCode.this);
                            builder.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener()

                                    {
                                        public void onClick(DialogInterface dialog, int id) {
                                            barcodeView.decodeSingle(callback);
                                            barcodeView.resume();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = response.asJsonObject();
                            // success must equal "1"; any other value takes the not-found branch
                            // with a ScanInverBlock.
                            if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // Builds the 22-slot list passed to the Shop constructor: id,
                                    // ShopCode and name at indexes 0 to 2, nulls at 3 to 20 and
                                    // the premise list at 21. Each add uses the next free index,
                                    // so it simply appends and the slot order is the insertion
                                    // order.
                                    ArrayList<Object> temp = new ArrayList<>();
                                    temp.add(0, data.getJSONObject(i).get("id").toString());
                                    temp.add(1, data.getJSONObject(i).get("ShopCode").toString());
                                    temp.add(2, data.getJSONObject(i).get("name").toString());
                                    temp.add(3, null);
                                    temp.add(4, null);
                                    temp.add(5, null);
                                    temp.add(6, null);
                                    temp.add(7, null);
                                    temp.add(8, null);
                                    temp.add(9, null);
                                    temp.add(10, null);
                                    temp.add(11, null);
                                    temp.add(12, null);
                                    temp.add(13, null);
                                    temp.add(14, null);
                                    temp.add(15, null);
                                    temp.add(16, null);
                                    temp.add(17, null);
                                    temp.add(18, null);
                                    temp.add(19, null);
                                    temp.add(20, null);
                                    ArrayList<Map<String, String>> premise = new ArrayList<>();
                                    JSONObject premise_object = data.getJSONObject(i);
                                    // Each key containing "Top" adds one map to premise, in the
                                    // order keys() yields them. The value is split on ":": "A:B"
                                    // gives {A=B}, "A:B:C" also gives {A=B}, and a value with no
                                    // colon adds an empty map.
                                    Iterator<String> keys = premise_object.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (key.contains("Top")) {
                                            String value = String.valueOf(premise_object.get(key));
                                            String[] temp_result = value.split(":");
                                            Map<String, String> map = new HashMap<>();
                                            if (temp_result.length > 1) {
                                                map.put(temp_result[0], temp_result[1]);
                                            }
                                            premise.add(map);
                                        }
                                    }
                                    temp.add(21, premise);
                                    // loadVerifiedPage runs once per entry, and shop ends up
                                    // holding the last entry.
                                    shop = new Shop(temp);
                                    loadVerifiedPage();
                                }
                            }else {
                                // Not found: shows a ScanInverBlock with the scan_link field,
                                // which verifiyCertifiedShop set from the same scan.
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                ScanInverBlock scanInverBlock = new ScanInverBlock();
                                scanInverBlock.scan_url = ScanCode.this.scan_link;
                                scanInverBlock.setCallback(new ScanInverBlockCallback() {
                                    @Override
                                    public void clickSend() {

                                    }

                                    @Override
                                    public void clickCall() {

                                        if (ActivityCompat.checkSelfPermission(ScanCode.this, Manifest.permission.CALL_PHONE) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(ScanCode.this, new
                                                    String[]{Manifest.permission.CALL_PHONE}, DataManager.MY_PERMISSIONS_REQUEST_PHONE);
                                            //After this point you wait for callback in
                                            // onRequestPermissionsResult(int, String[], int[]) overriden method
                                        } else {
                                            callCC();
                                        }

                                    }

                                    @Override
                                    public void closeBlock() {
                                        barcodeView.decodeSingle(callback);
                                        barcodeView.resume();
                                    }
                                });
                                transaction.add(R.id.scan_main_container, scanInverBlock, "inver");
                                transaction.commit();
                            }
                            // This runs after both branches, so the success toast also appears
                            // when the not-found fragment is shown.
                            spinner.setVisibility(View.INVISIBLE);
                            Toast.makeText(ScanCode.this, getResources().getString(R.string.MSG_SUCCESS_DOWNLOAD), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            spinner.setVisibility(View.INVISIBLE);
                            Toast.makeText(ScanCode.this, getResources().getString(R.string.MSG_ERROR), Toast.LENGTH_SHORT).show();
                            barcodeView.setStatusText("");
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScanCode.this);
                                builder.setMessage(getResources().getString(R.string.MSG_CONNECTION_ERROR_TRY))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener()

                                        {
                                            public void onClick(DialogInterface dialog, int id) {
                                                barcodeView.decodeSingle(callback);
                                                barcodeView.resume();
                                            }
                                        });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (BridgeException e3) {
                            e3.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Starts a phone call to the fixed number. It checks CALL_PHONE again because it is reached
     * both from the fragment and from onRequestPermissionsResult; without the permission it
     * returns without calling.
     */
    private void callCC() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + "89889315"));
        if (ActivityCompat.checkSelfPermission(ScanCode.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            String[] permissions,
                                            int[] grantResults){
        // MY_PERMISSIONS_REQUEST_CAMERA is the camera request and MY_PERMISSIONS_REQUEST_PHONE is
        // CALL_PHONE. Each request asks for a single permission, so only grantResults[0] is read.
        // Denying either one, or an interrupted request with empty results, closes the activity.
        switch (requestCode){
            // Granting the camera needs no further step here, since scanning starts only from the
            // press_to_scan button.
            case DataManager.MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            case DataManager.MY_PERMISSIONS_REQUEST_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCC();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_code);
        // The camera request runs asynchronously, and a denial finishes the activity in
        // onRequestPermissionsResult. The layout is set before initializeVariables looks up views,
        // and bundle exists before any scan can reach loadVerifiedPage.
        checkCameraPermission();
        bundle = new Bundle();
        initializeVariables();
    }
    private void checkPhonePermission(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    DataManager.MY_PERMISSIONS_REQUEST_PHONE);
        }
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    DataManager.MY_PERMISSIONS_REQUEST_CAMERA);
        }else {
            Log.d("debug","granted");
        }

    }

    private void loadShopDetail(){
        Intent i = new Intent(this,ShopDetailWeb.class);
        i.putExtras(bundle);
        startActivity(i);
        barcodeView.pause();
    }

    /**
     * Binds views and wires the two entry points into scanning. The tutorial button shows a
     * ScanHintBlock whose startScan arms a decode and removes the fragment. press_to_scan hides
     * the hint box, shows the scanner and arms a decode. Nothing decodes until one of them is
     * pressed.
     */
    private void initializeVariables(){
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);

        spinner = findViewById(R.id.load_spinner);
        spinner.setVisibility(View.INVISIBLE);

        menu_layout = findViewById(R.id.menu_layout);
        Button tutorial = (Button) findViewById(R.id.btn_tutorial);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                final ScanHintBlock scanHintBlock = new ScanHintBlock();
                scanHintBlock.setPressCallback(new ScanHintBlockCallback() {
                    @Override
                    public void startScan() {
                        barcodeView.resume();
                        barcodeView.decodeSingle(callback);
                        scanHintBlock.release();
                    }
                });
                transaction.add(R.id.scan_main_container, scanHintBlock, "HELLO");
                transaction.commit();
            }
        });

        scan_hint_box = findViewById(R.id.scan_hint_box);

        press_block = findViewById(R.id.press_block);
        press_block.setVisibility(View.GONE);
        Button press_to_scan = (Button) findViewById(R.id.press_to_scan);
        press_to_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan_hint_box.setVisibility(View.GONE);
                barcodeView.setVisibility(View.VISIBLE);
                barcodeView.setStatusText("");
                barcodeView.decodeSingle(callback);
                barcodeView.resume();
            }
        });

        setupBaseView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        menu_layout.setVisibility(View.INVISIBLE);
        scan_hint_box.setVisibility(View.VISIBLE);

        View step_1 = findViewById(R.id.step_1);
        // Offsets are in pixels: step_1 and step_3 start 1400 to the right and step_2 starts 2400
        // to the left, and each reaches its place after 1000 ms.
        Animation insertLeftAnimation = new TranslateAnimation(1400, 0, 0, 0);
        insertLeftAnimation.setDuration(1000);
        insertLeftAnimation.setRepeatCount(0);
        step_1.setAnimation(insertLeftAnimation);
        insertLeftAnimation.startNow();

        View step_2 = findViewById(R.id.step_2);
        Animation insertLeftAnimation2 = new TranslateAnimation(-2400, 0, 0, 0);
        insertLeftAnimation2.setDuration(1000);
        insertLeftAnimation2.setRepeatCount(0);
        step_2.setAnimation(insertLeftAnimation2);
        insertLeftAnimation2.startNow();

        View step_3 = findViewById(R.id.step_3);
        Animation insertLeftAnimation3 = new TranslateAnimation(1400, 0, 0, 0);
        insertLeftAnimation3.setDuration(1000);
        insertLeftAnimation3.setRepeatCount(0);
        step_3.setAnimation(insertLeftAnimation3);
        insertLeftAnimation3.startNow();

        press_block.setVisibility(View.GONE);
        // The 3000 ms delay runs from the start of the 1000 ms slides, so the button and menu
        // appear once the intro has settled.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                press_block.setVisibility(View.VISIBLE);
                menu_layout.setVisibility(View.VISIBLE);
            }
        }, 3000);


    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera whenever the activity leaves the foreground. onResume does not restart
        // it, so after a return the user starts scanning again with press_to_scan.
        barcodeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeView = null;
    }

    /**
     * The View parameter matches the signature Android needs for a click handler named in a
     * layout; pause, resume and triggerScan do not use it.
     */
    public void pause(View view){
        barcodeView.pause();
    }

    public void resume(View view){
        barcodeView.resume();
        barcodeView.setStatusText("");
    }

    /**
     * Arms one decode without resuming the camera, so it yields a result only while the scanner is
     * running.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not handle reach the default
        // activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}
