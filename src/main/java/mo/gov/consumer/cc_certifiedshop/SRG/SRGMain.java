/*
 * Hosts the promote page in a WebView alongside a barcode scanner view and hands off to SRGGame.
 * onCreate asks for camera permission, sets up the WebView, then queries a host status service and
 * loads the promote page from the host it names, or from the default host when the check fails.
 * Query links go through dealUrlQuery: startgame launches SRGGame directly, while scan hides the
 * WebView and arms one decode. The decode callback pulls a five-digit code from a shop QR link and
 * launches SRGGame with it. Back closes the scanner first, then asks before leaving.
 */
package mo.gov.consumer.cc_certifiedshop.SRG;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mo.gov.consumer.cc_certifiedshop.CSWA.StaticPage;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Scan.QRCodeMainActivity;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MediaHelper;
import mo.gov.consumer.cc_certifiedshop.Unit.MyChromeClient;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;
import mo.gov.consumer.cc_certifiedshop.Unit.RObj;

import org.json.JSONException;

public class SRGMain extends Activity {

    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 2, MY_PERMISSIONS_REQUEST_CAMERA = 3;
    /**
     * Starts invisible. dealUrlQuery shows it for a scan, and the decode callback, dialog buttons
     * and back key hide it again, so it and the WebView take turns being visible.
     */
    private CompoundBarcodeView barcodeView;

    //Web
    public WebView main;
    public String version;
    public MyChromeClient myChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.srg_main_activity);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setVisibility(View.INVISIBLE);
        checkCameraPermission();

        main = (WebView)findViewById(R.id.main);

        myChromeClient = new MyChromeClient(this);
        main.setWebChromeClient(myChromeClient);
        // With form data and the cache cleared, the promote page and its resources are fetched
        // again each time the activity is created.
        main.clearFormData();
        main.clearCache(true);

        // --- Web Assets Setup ---
        WebSettings webSettings = main.getSettings();
        webSettings.setJavaScriptEnabled(true);
        main.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                final int i = url.indexOf("?");
                if (i != -1) {
                    // This hook runs on a WebView worker thread; the actions change views and
                    // start activities, so they run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is ignored here. Resources the page requests with these
                            // query actions trigger them just as navigations do.
                            dealUrlQuery(url, url.substring(i+1));
                        }
                    });
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final int i = url.indexOf("?");
                if (i != -1) {
                    // A handled query action cancels the load; only links it did not handle reach
                    // the item list and PDF checks below.
                    if (dealUrlQuery(url, url.substring(i+1)) == false) {
                        return true;
                    }
                }

                if (url.toLowerCase().contains("supermarketitemlistpage.aspx")) {
                    view.loadUrl( url.concat("&incart=" + PreferencesUtils.getString("incart")) );
                    return true;
                } else if ( url.toLowerCase().contains(".pdf") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // The page is loaded only from these callbacks, so the WebView stays empty until the host
        // check returns.
        checkHostStatus(new SRGCallBack() {
            @Override
            public void finishCheckHostStatus(RObj data) {
                String lan = DataManager.getInstance().getLanguage(SRGMain.this);
                String appversion = DataManager.getInstance().appversion;

                //預設走api03
                String url = "https://api03.srg-portal.example/game/nextreceiptgame/promote?lang="+lan+"&sid=YOUR_SID"+"&v="+appversion;
                // Only the exact value "api02" switches to the alternate page; any other value
                // keeps the default. A reply without a data field never gets here, because
                // getString throws and the fail path runs.
                if (data.data.equals("api02")) {
                    //從api02獲取該鏈結
                    url = "https://www.srg-portal.example/srg/promote_cc.aspx?lang="+lan+"&sid=YOUR_SID"+"&v="+appversion;
                }
                main.loadUrl(url);
            }

            @Override
            public void failCheckHostStatus() {
                //error -> api03 為預設
                String lan = DataManager.getInstance().getLanguage(SRGMain.this);
                String appversion = DataManager.getInstance().appversion;

                String url = "https://api03.srg-portal.example/game/nextreceiptgame/promote?lang="+lan+"&sid=YOUR_SID"+"&v="+appversion;
                main.loadUrl(url);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



    //QR code
    public String inGameLan = "cn";
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override public void barcodeResult(BarcodeResult result) {
            // Each result creates its own player, and MediaHelper's completion listener releases
            // it once the beep has played.
            final MediaPlayer beepSound = MediaPlayer.create(SRGMain.this, R.raw.beep);
            beepSound.setOnCompletionListener(MediaHelper.RELEASE_WHEN_DONE);
            beepSound.start();
            if(result.getText()!=null) {
                // 二维码则读QR码
                String qrcode = getQrcodeByLink( result.getText() );
                // The scanner and WebView swap back before SRGGame starts, so returning shows the
                // promote page rather than the camera.
                if (qrcode != "") {
                    barcodeView.setVisibility(View.INVISIBLE);
                    main.setVisibility(View.VISIBLE);

                    Log.d("qrcode: ",qrcode);
                    Intent i = new Intent(getApplicationContext(), SRGGame.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("qrcode",qrcode);
                    i.putExtra("lan", inGameLan);
                    startActivity(i);
                } else {
                    // The dialog can only be left through a button. Cancel pauses the camera and
                    // restores the page; retry arms another single decode on the scanner, which is
                    // still visible.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SRGMain.this);
                    builder.setMessage( getResources().getString(R.string.MSG_WRONG_QRCODE) )
                            .setCancelable(false)
                            .setNegativeButton( getResources().getString(R.string.BTN_CAN), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    barcodeView.pause();
                                    barcodeView.setVisibility(View.INVISIBLE);
                                    main.setVisibility(View.VISIBLE);                                }
                            })
                            .setPositiveButton( getResources().getString(R.string.BTN_RETRY), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    barcodeView.decodeSingle(callback);  // 再掃一次
                                    barcodeView.resume();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        @Override public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }

        // Every group is optional, so find() always succeeds at the first position, but a code is
        // returned only when all three groups matched there. For example, the shop QR prefix
        // followed by "/1234/56789" yields "56789", while a link not starting with the prefix
        // matches empty at index 0 and yields "". Nothing anchors the end, so any characters after
        // the five digits are ignored.
        private String getQrcodeByLink(String link) {
            String pattern = "(https://www.srg-portal.example/mobile/api/shop/qrcode)?(/[0-9][0-9][0-9][0-9])?(/[0-9]{5})?";
            Pattern r = Pattern.compile(pattern);

            Matcher m = r.matcher(link);
            if (m.find()) {
                String pre = m.group(1);
                String shopid = m.group(2);
                String qrcodePlusSlash = m.group(3);
                if (pre == null || shopid == null || qrcodePlusSlash == null) {
                    return "";
                }
                return qrcodePlusSlash.replace("/","");
            }
            return "";
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while the activity is in the background; only the scan action or the
        // retry button resumes it.
        this.barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the scanner is showing, back only closes it and shows the page again. Otherwise a
        // non-cancelable dialog asks for confirmation, and OK finishes the activity. Keys other
        // than back are not handled and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event);
            if (this.barcodeView.getVisibility() == View.VISIBLE) {
                this.barcodeView.pause();
                this.barcodeView.setVisibility(View.INVISIBLE);
                main.setVisibility(View.VISIBLE);
                return false;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage( getResources().getString(R.string.MSG_IS_EXIT) )
                        .setCancelable(false)
                        .setNegativeButton( getResources().getString(R.string.BTN_CAN), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setPositiveButton( getResources().getString(R.string.BTN_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.barcodeView = null;
    }

    /**
     * Sends an asynchronous GET with Bridge, and each reply ends in one of the two callbacks. A
     * transport error, a missing response, unparsable JSON or a missing success, data or error
     * field all lead to failCheckHostStatus.
     */
    private void checkHostStatus(final SRGCallBack callBack) {

        // Prepare request URL
        final String address = "https://www.srg-portal.example/api02/api/srg/hoststatus?sid=YOUR_HOSTSTATUS_SID"+"&v=0.0.1";

        // Make request
        Bridge.get(address)
                .request(new Callback() {
                    @Override public void response(Request req, Response resp, BridgeException e) {
                        // Request failed: fall back to the default host
                        if (e != null || resp == null) {
                            callBack.failCheckHostStatus();
                            return;
                        }
                        try {

                            RObj obj = new RObj();
                            obj.success = resp.asJsonObject().getString("success");
                            obj.data = resp.asJsonObject().getString("data");
                            obj.error = resp.asJsonObject().getString("error");

                            callBack.finishCheckHostStatus(obj);

                        } catch (JSONException j) {
                            j.printStackTrace();
                            callBack.failCheckHostStatus();
                        } catch (BridgeException b) {
                            b.printStackTrace();
                            callBack.failCheckHostStatus();
                        }
                    }
                });

    }

    /**
     * Outcome of the host check: finishCheckHostStatus gets the parsed reply, and
     * failCheckHostStatus is called with nothing when the check could not complete.
     */
    private interface SRGCallBack {
        void finishCheckHostStatus(RObj data );
        void failCheckHostStatus();
    }

    /**
     * Asks for the camera permission up front so the scanner can open when the page requests a
     * scan. The grant is not waited for, and the page loads either way.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(SRGMain.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SRGMain.this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
        else {
            Log.d("debug", "granted");
        }
    }

    /**
     * Returns false when the link was handled here, so the caller cancels the load, and true to
     * let shouldOverrideUrlLoading go on to its own checks. The ".pdf" test on the whole link runs
     * before any action, and each action is a substring match on the query.
     */
    private boolean dealUrlQuery(String link, String query) {
        if (link.contains(".pdf")) {
            Intent i = new Intent(SRGMain.this, StaticPage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("link",link);
            startActivity(i);
            return false;

        } else if (query.contains("action=startgame")) {
            Intent i = new Intent(getApplicationContext(), SRGGame.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("qrcode","");
            if (query.contains("&lang=cn")) {
                i.putExtra("lan", "cn");
            } else if (query.contains("&lang=pt")) {
                i.putExtra("lan", "pt");
            }
            startActivity(i);
            return false;

        } else if (query.contains("action=scan")) {
            main.setVisibility(View.INVISIBLE);
            if (query.contains("&lang=cn")) {
                inGameLan = "cn";
            } else if (query.contains("&lang=pt")) {
                inGameLan = "pt";
            }
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.setStatusText("");
            // decodeSingle delivers one result to callback and then stops decoding, until scan or
            // retry arms it again.
            barcodeView.decodeSingle( callback );
            barcodeView.resume();
            return false;

        } else if( query.contains("action=appexit")) {
            finish();
            return false;

        } else if( query.contains("action=exit") ){
            finish();
            return false;

        }
        return true;
    }

    //===========================================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the QRCodeMainActivity request code, and only logs the returned barcode and
        // result code; other request codes are ignored.
        if(requestCode==QRCodeMainActivity.RESULT_CODE_QRCODEMAIN){
            String barcode = data.getStringExtra("barcode");
            System.out.println("Result code = "+resultCode);
            System.out.println("Message returned = "+ barcode);
        }
    }

}
