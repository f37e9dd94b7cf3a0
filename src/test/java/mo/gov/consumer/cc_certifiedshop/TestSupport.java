package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the host does for the tests: time passing, answers reaching the main thread, the camera, a page link. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Lets background requests finish and their callbacks run, until the condition holds (fails after 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the answers on their way arrive for a second (the server replacement answers within milliseconds). */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Volley image queues running now (one cache thread each). */
    public static long imageQueues() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.CacheDispatcher")).count();
    }

    /** The user leaves the scanning screen and comes back: the camera that onStop closed is open again. */
    public static void assertCameraRunsAgain(Class<? extends Activity> type) {
        deviceReady();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        BarcodeView camera = ((CompoundBarcodeView) screen.get().findViewById(R.id.barcode_scanner)).getBarcodeView();
        screen.pause().stop();
        assertNull(camera.getCameraInstance());
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(camera.getCameraInstance());
    }

    /** Grants what the code asks for and lets MediaPlayer.create(R.raw.beep) give a player. */
    public static void deviceReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Hands the text to the callback the code gave the scanner, as the camera would. */
    public static void scan(Activity activity, String text) throws Exception {
        CompoundBarcodeView view = (CompoundBarcodeView) activity.findViewById(R.id.barcode_scanner);
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(view.getBarcodeView());
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** Plays the page opening a link; returns whether the code took the link over. */
    public static boolean openLink(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
