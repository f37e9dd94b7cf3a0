/*
 * Serves a WebView's file-upload requests by launching a chooser that offers both the camera and
 * an image picker. onShowFileChooser and the three openFileChooser overloads store the page's
 * callback in static fields and start the chooser for a result, each under its own request code.
 * The static update method later hands the chosen Uri back and clears the pending callback.
 * Because the callbacks are static they are shared by every instance, and a second request made
 * before update overwrites the first.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

public class MyChromeClient extends WebChromeClient {
    private Activity activity;
    /**
     * Request code used by the openFileChooser overloads; onShowFileChooser uses
     * FILE_CAMERA_RESULT_CODE instead.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILE_CAMERA_RESULT_CODE = 129;
    public static ValueCallback<Uri> uriValueCallback;
    /**
     * Array-form callback from onShowFileChooser, pending until update answers it and sets it back
     * to null.
     */
    public static ValueCallback<Uri[]> valueCallbacks;
    /**
     * Overwritten by createCameraIntent on each chooser launch, so it holds the path the camera
     * was told to write for the latest request.
     */
    public String mCameraFilePath = "";

    public MyChromeClient(Activity a) {
        this.activity = a;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView this request is handled and that the stored callback
        // will be answered, through update.
        valueCallbacks = filePathCallback;

        activity.startActivityForResult(createDefaultOpenableIntent(), FILE_CAMERA_RESULT_CODE);
        return true;
    }

    /**
     * These overloads take a single-Uri callback and report back under FILECHOOSER_RESULTCODE
     * rather than the code onShowFileChooser uses.
     */
    public void openFileChooser(
            ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uriValueCallback = uploadMsg;
        activity.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        uriValueCallback = uploadMsg;
        activity.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uriValueCallback = uploadMsg;
        activity.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
    }

    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions and other intents,
        // 並使用指定的camera 和 file 的方式進行.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream, and the data
        // and type restrict picking to images.
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // The camera intent goes in as an extra initial option and the picker as the chooser's
        // main intent, so the chooser lists both.
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "選擇圖片");
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "ticket");
        // mkdirs returns false when the directory already exists, so its result is not a failure
        // signal here.
        cameraDataDir.mkdirs();
        // Example: at 1700000000123 ms the photo path ends in ticket/1700000000123.jpg.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra("orientation", 0);
        // EXTRA_OUTPUT asks the camera app to write the full-size photo to this path instead of
        // returning a thumbnail.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * The caller must pass an array with at least one element whenever a callback is pending. A
     * null first entry (nothing picked) answers the callback with null, which cancels the request.
     */
    public static void update(Uri[] result) {
        // If both kinds of callback are pending, both receive the same result, and each is cleared
        // after one answer so a later update cannot answer it a second time.
        if (valueCallbacks != null) {
            // Example: {null} gives null to the array callback, while {uri} passes the whole array
            // through.
            valueCallbacks.onReceiveValue(result[0] != null ? result : null);
            valueCallbacks = null;
        }
        if (uriValueCallback != null) {
            uriValueCallback.onReceiveValue(result[0]);
            uriValueCallback = null;
        }

    }

}
