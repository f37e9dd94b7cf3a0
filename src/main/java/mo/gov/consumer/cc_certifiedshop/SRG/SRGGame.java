/*
 * Shows the receipt game page in a WebView and reacts to the links that page opens. onCreate
 * builds the page URL from the qrcode and lan extras and the app version. It then installs a
 * WebViewClient that sends any URL with a query through dealUrlQuery, which opens PDFs in
 * StaticPage or finishes the activity on exit-style actions. File chooser and camera results
 * started by MyChromeClient come back through onActivityResult and go to MyChromeClient's static
 * callback. Each resume checks connectivity.
 */
package mo.gov.consumer.cc_certifiedshop.SRG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

import mo.gov.consumer.cc_certifiedshop.CSWA.StaticPage;
import mo.gov.consumer.cc_certifiedshop.R;
import mo.gov.consumer.cc_certifiedshop.Unit.DataManager;
import mo.gov.consumer.cc_certifiedshop.Unit.MyChromeClient;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

public class SRGGame extends Activity {

    private static final long ANIMATION_DURATION = 200L;
    private static final int REQUEST_GET_THE_THUMBNAIL = 4000;

    public String mCurrentPhotoPath = "";
    //Web
    public WebView main;
    public String version;
    public MyChromeClient myChromeClient;
    //檔案上傳
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.srg_game_activity);

        main = (WebView)findViewById(R.id.main);

        String lan = getIntent().getStringExtra("lan");

        // --- Web Assets Setup ---
        main.getSettings().setJavaScriptEnabled(true);
        main.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // Runs for every resource request, not only page loads, so query actions also fire
                // for sub-requests. The result of dealUrlQuery is ignored here. Returning null
                // lets the WebView fetch the resource normally. This hook runs on a WebView worker
                // thread, so the actions run on the UI thread.
                final int i = url.indexOf("?");
                if (i != -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
                    if (dealUrlQuery(url, url.substring(i+1)) == false) {
                        return true;
                    }
                }

                // Item list pages are reloaded with the stored incart preference appended as one
                // more parameter, and the original load is cancelled.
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

        myChromeClient = new MyChromeClient(this);
        main.setWebChromeClient(myChromeClient);

        // Both launches in SRGMain put this extra, as an empty string when starting without a
        // scan; a missing extra would give null and the equals check below would throw.
        String qrcode = getIntent().getStringExtra("qrcode");
        String appversion = DataManager.getInstance().appversion;
        String url = "https://api03.srg-portal.example/game/nextreceiptgame/game?qrcode="+qrcode+"&lang=" + lan + "&sid=YOUR_SID"+"&v="+appversion;

        // With an empty qrcode the game URL is built without that parameter at all.
        if (qrcode.equals("")) {
            url = "https://api03.srg-portal.example/game/nextreceiptgame/game?lang=" + lan + "&sid=YOUR_SID"+"&v="+appversion;
        }

        Log.d("SRGGame : qrcode", qrcode);
        Log.d("url", url);

        main.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored; offline, the user only sees a toast and the page is left as it
        // is.
        checkNetwork(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes belong to MyChromeClient, which starts the chooser and camera;
        // answering through its static methods delivers the files to the page that is waiting.
        if(requestCode==MyChromeClient.FILECHOOSER_RESULTCODE && data!=null && resultCode==Activity.RESULT_OK) {
            MyChromeClient.update(new Uri[]{data.getData()});
        } else if (requestCode == MyChromeClient.FILECHOOSER_RESULTCODE) {
            // On cancel the page's file chooser is answered with no file.
            MyChromeClient.update(new Uri[]{null});
        } else if (requestCode == MyChromeClient.FILE_CAMERA_RESULT_CODE) {
            // A cancelled capture answers the page with an empty array and drops the callback, so
            // the next chooser starts without a pending one.
            if( resultCode != Activity.RESULT_OK ) {
                MyChromeClient.valueCallbacks.onReceiveValue(new Uri[]{});
                MyChromeClient.valueCallbacks = null;
                return;
            }
            //這裡讀到了圖片，回傳給網頁端
            Uri uri = Uri.fromFile(new File(myChromeClient.mCameraFilePath));
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }
            MyChromeClient.update(new Uri[]{uri});
        }

    }

    //檢察網路
    public boolean checkNetwork(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            Toast.makeText(ctx, ctx.getResources()
                    .getString(R.string.MSG_CONNECTION_ERROR), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            boolean isConnected = activeInfo.isConnectedOrConnecting();
            if (!isConnected) {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.MSG_CONNECTION_ERROR),
                        Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }

        }
    }

    /**
     * Returns false when the link was handled here, which makes shouldOverrideUrlLoading cancel
     * the load, and true to let it go on. The whole link is tested for ".pdf" before any action,
     * so a PDF URL carrying action=exit opens the PDF instead of closing. Actions are substring
     * matches, and action=share returns false without doing anything.
     */
    private boolean dealUrlQuery(String link, String query) {
        if (link.contains(".pdf")) {
            Intent i = new Intent(SRGGame.this, StaticPage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("link",link);
            startActivity(i);
            return false;
        } else if (query.contains("action=share")) {
            return false;
        } else if (query.contains("action=appexit")) {
            finish();
            return false;
        } else if (query.contains("action=exit")) {
            finish();
            return false;
        } else if( query.contains("action=backtopromote") ) {
            finish();
            return false;
        }
        return true;
    }


}
