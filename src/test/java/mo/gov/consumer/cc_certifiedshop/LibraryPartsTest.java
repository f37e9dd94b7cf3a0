/*
 * Robolectric tests of helper classes used across the app, each exercised on its own. They cover
 * the camera device profiles used for scanning, the MediaHelper picture store, the tab-separated
 * DataParse parser, HttpUtil against the stub server, the PreferencesUtils wrapper,
 * ChartHeadView's drawing, the MessageBox dialog fragment and the album directory factories.
 * Camera parameters come from the parameters helper, which sets the flash and focus modes a device
 * claims before a profile picks from them.
 */
package mo.gov.consumer.cc_certifiedshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.TextView;

import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbGalaxySxProfile;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;
import mo.gov.consumer.cc_certifiedshop.Component.ChartHeadView;
import mo.gov.consumer.cc_certifiedshop.Component.MessageBox;
import mo.gov.consumer.cc_certifiedshop.Receipt.BaseAlbumDirFactory;
import mo.gov.consumer.cc_certifiedshop.Receipt.FroyoAlbumDirFactory;
import mo.gov.consumer.cc_certifiedshop.Unit.DataParse;
import mo.gov.consumer.cc_certifiedshop.Unit.HttpUtil;
import mo.gov.consumer.cc_certifiedshop.Unit.MediaHelper;
import mo.gov.consumer.cc_certifiedshop.Unit.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private static Camera.Parameters parameters(List<String> flash, String... focus) {
        // Camera.Parameters has no public constructor, so it is built by reflection around the
        // camera from Camera.open(0); the shadow then sets the modes the device claims.
        Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, Camera.open(0)));
        ShadowCamera.ShadowParameters shadow = Shadow.extract(p);
        // With null the parameters list no flash modes at all, the case where the torch choice
        // falls back to off.
        if (flash != null) {
            shadow.setSupportedFlashModes(flash.toArray(new String[0]));
        }
        shadow.setSupportedFocusModes(focus);
        return p;
    }

    @Test
    public void deviceProfileFollowsModelAndCameras() {
        Context context = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A single back-facing camera with id 0 is registered, so the profile finds a back camera
        // at 0 and no front one.
        ShadowCamera.addCameraInfo(0, back);
        SbDeviceProfile s5 = SbDeviceProfile.create(context, "SM-G900F");
        assertTrue(s5 instanceof SbGalaxySxProfile);
        assertTrue(s5.hasBackCamera() && s5.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        assertEquals(0, s5.getBackCamera());
        assertFalse(s5.hasFrontCamera() || s5.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        assertFalse(s5.isTablet());

        String[] focus = {Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_MACRO,
                Camera.Parameters.FOCUS_MODE_AUTO};
        List<String> torchAndOn = Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
        Camera.Parameters p = parameters(torchAndOn, focus);
        // With continuous-picture focus in the supported list, the S5 profile picks it.
        s5.setupCameraParameters(true, p);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, p.getFocusMode());
        // The torch choice prefers torch, then on, then off: both listed gives torch, on alone
        // gives on, and no flash list gives off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, s5.getFlashModeForTorch(p));
        assertEquals(Camera.Parameters.FLASH_MODE_ON,
                s5.getFlashModeForTorch(parameters(Arrays.asList(Camera.Parameters.FLASH_MODE_ON))));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, s5.getFlashModeForTorch(parameters(null)));

        // any other model keeps continuous focus; one only in the macro list loses macro alone
        SbDeviceProfile other = SbDeviceProfile.create(context, "Pixel 7");
        assertTrue(!other.isContinuousDisabled() && !other.isMacroDisabled());
        p = parameters(torchAndOn, focus);
        other.setupCameraParameters(true, p);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, p.getFocusMode());
        SbDeviceProfile lg = SbDeviceProfile.create(context, "LG-P880");
        assertTrue(!lg.isContinuousDisabled() && lg.isMacroDisabled());

        // HTC One X: no torch, no macro, no continuous focus
        SbDeviceProfile htc = SbDeviceProfile.create(context, "HTC One X");
        assertTrue(htc.isContinuousDisabled());
        // For this model torch is off even though p lists both torch and on.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, htc.getFlashModeForTorch(p));
        p = parameters(torchAndOn, focus);
        htc.setupCameraParameters(true, p);
        // With continuous focus disabled, the same focus list ends in auto rather than
        // continuous-picture or macro.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, p.getFocusMode());

        // These pin the exact model strings each check accepts, including letter case and trailing
        // letters.
        assertTrue(SbDeviceProfile.isGalaxyS4("gt-i9505") && SbDeviceProfile.isGalaxyNoteOne("GT-N7000B"));
        assertFalse(SbDeviceProfile.isGalaxyNoteOne("gt-n7000") || SbDeviceProfile.isGalaxyS5("GT-I9505"));
    }

    @Test
    public void mediaHelperWritesAndListsTicketPictures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getDir creates the private ticket directory, which is the path saveToInternalStorage
        // must report back.
        File dir = activity.getDir("ticket", Context.MODE_PRIVATE);
        assertEquals(0, MediaHelper.getFileList(activity, "").length);
        assertEquals(dir.getAbsolutePath(),
                MediaHelper.saveToInternalStorage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "a.png", activity));
        // A non-zero length shows the PNG bytes were written, not only that a path was returned.
        assertTrue(new File(dir, "a.png").length() > 0);
        // capture saves a second picture under a ten-digit name, so the listing then holds two
        // files.
        MediaHelper.capture(activity);
        List<String> files = Arrays.asList(MediaHelper.getFileList(activity, ""));
        assertEquals(2, files.size());
        assertTrue(files.toString(), files.contains("a.png") && files.stream().anyMatch(f -> f.matches("[0-9]{10}\\.png")));
    }

    @Test
    public void dataParseSkipsTheHeadLineAndSplitsByTab() {
        // The first line is a header and is dropped; each later line is split on tabs, and a line
        // with one field gives a one-element row, so three lines give two rows.
        List<String[]> rows = DataParse.parseString("code\tname\nS1001\t好味\nS1002");
        assertEquals(2, rows.size());
        assertArrayEquals(new String[]{"S1001", "好味"}, rows.get(0));
        assertArrayEquals(new String[]{"S1002"}, rows.get(1));
    }

    @Test
    public void httpUtilGetsJsonFromTheServer() {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // The handler fills the reference on success; the answer comes back asynchronously, so the
        // test waits until the reference is set.
        HttpUtil.get("http://api02.consumer.gov.mo/api/shop122/shopClass/en?sid=x", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer.set(response);
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        assertEquals("Food", answer.get().optJSONArray("data").optJSONObject(0).optString("classname"));
    }

    @Test
    public void preferencesKeepValuesAndGiveDefaultsWhenAbsent() {
        // The wrapper must be created with a context before any of its static getters or setters
        // are used.
        PreferencesUtils.createInstance(RuntimeEnvironment.getApplication());
        PreferencesUtils.putString("s", "v");
        PreferencesUtils.putInt("i", 7);
        PreferencesUtils.putBoolean("b", true);
        // 1L << 40 is 1,099,511,627,776, beyond the int range, so this checks that a long is
        // stored in full.
        PreferencesUtils.putLong("l", 1L << 40);
        assertEquals("v", PreferencesUtils.getString("s"));
        assertEquals(7, PreferencesUtils.getInt("i"));
        assertTrue(PreferencesUtils.getBoolean("b"));
        assertEquals(1L << 40, PreferencesUtils.getLong("l"));
        // Once removed, each key must read back as its getter's default.
        for (String key : new String[]{"s", "i", "b", "l"}) {
            PreferencesUtils.removeKey(key);
        }
        assertEquals("", PreferencesUtils.getString("s"));
        assertEquals(0, PreferencesUtils.getInt("i"));
        assertFalse(PreferencesUtils.getBoolean("b"));
        assertEquals(0L, PreferencesUtils.getLong("l"));
        assertNull(PreferencesUtils.getStringSet("none"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void chartHeadDrawsAnOrangeDotAndTheLevelInWhiteBesideIt() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        // The view is drawn straight onto a 100 by 60 bitmap canvas, with no layout pass or
        // window.
        new ChartHeadView(RuntimeEnvironment.getApplication(), "A+", 1).draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent dot = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(Color.rgb(235, 97, 10), dot.paint.getColor());
        // The dot has radius 10 and is centred at y 20; the text starts at x 30, beside it.
        assertEquals(20f, dot.centerY, 0);
        assertEquals(10f, dot.radius, 0);
        ShadowCanvas.TextHistoryEvent level = shadowOf(canvas).getDrawnTextEvent(0);
        assertEquals("A+", level.text);
        assertEquals(Color.WHITE, level.paint.getColor());
        assertEquals(30f, level.x, 0);
    }

    @Test
    public void messageBoxShowsItsTextAndGoesOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBox box = new MessageBox();
        box.setText("已完成");
        // MessageBox is a platform fragment, not a support one, so it goes through
        // getFragmentManager; executing the pending transaction creates its view at once.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, box).commit();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("已完成", ((TextView) box.getView().findViewById(R.id.l_content)).getText().toString());
        box.getView().findViewById(R.id.btn_ok).performClick();
        // The OK click removes the box through a transaction, which is executed here before
        // isAdded is read.
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(box.isAdded());
    }

    @Test
    public void albumDirsLieUnderPicturesOrDcim() {
        // The newer factory builds under the public Pictures directory and the base one under a
        // lowercase dcim directory; only the path ending is checked.
        assertTrue(new FroyoAlbumDirFactory().getAlbumStorageDir("receipt").getPath().endsWith("/Pictures/receipt"));
        assertTrue(new BaseAlbumDirFactory().getAlbumStorageDir("receipt").getPath().endsWith("/dcim/receipt"));
    }
}
