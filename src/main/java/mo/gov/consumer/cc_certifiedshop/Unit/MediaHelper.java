/*
 * Helpers for media and images: a completion listener that releases a finished MediaPlayer, a
 * screenshot routine that saves the current window as a PNG, and routines that write, list and
 * read image files. capture, getFileList and saveToInternalStorage all use the app-private
 * directory named "ticket" obtained through getDir, so files written by capture or
 * saveToInternalStorage show up in getFileList's result. The writing and reading routines print
 * errors instead of throwing them.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;

public class MediaHelper {
    /**
     * Frees a player once it has played, such as a scan's beep.
     */
    public static final MediaPlayer.OnCompletionListener RELEASE_WHEN_DONE = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Releasing frees the player's native resources, so the player must not be used again
            // after this callback.
            player.release();
        }
    };

    public static void openMediaFile(File file) {
    }

    public static void capture(Activity act) {

        Date date = new Date(0l);
        // The file name is the current time in whole seconds, e.g. 1700000000123 ms gives
        // "1700000000.png"; two captures within one second get the same name and the later one
        // overwrites the earlier.
        String strDate = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        CharSequence sysTime = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);

        // The outer catch of Throwable also covers failures before the file is opened, such as a
        // null drawing cache, so capture never passes an error to its caller.
        try {
            View v = act.getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            // createBitmap copies the cache into a separate bitmap, so turning the cache off on
            // the next line leaves bmp intact.
            Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            ContextWrapper cw = new ContextWrapper(act.getApplicationContext());
            File directory = cw.getDir("ticket", Context.MODE_PRIVATE);
            File mypath = new File(directory, strDate + ".png");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // Besides the private file, the same bitmap also goes into the shared MediaStore
                // images collection with title and description "ticket".
                MediaStore.Images.Media.insertImage(act.getContentResolver(), bmp, "ticket", "ticket");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String[] getFileList(Activity act, String fatherDir) {
        ContextWrapper cw = new ContextWrapper(act.getApplicationContext());

        // getDir creates the directory when it is absent; the names returned are bare file names,
        // not paths, in no guaranteed order.
        File MyFolder = cw.getDir("ticket", Context.MODE_PRIVATE);

        // 利用File.list回傳字串陣列
        return MyFolder.list();
    }

    /**
     * fileName is a file name inside "ticket". It returns the directory path, not the file path,
     * even when the write failed.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, String fileName, Activity act) {
        // This wraps the activity rather than the application context as capture does; getDir
        // resolves to the same app-private directory either way.
        ContextWrapper cw = new ContextWrapper(act);
        File directory = cw.getDir("ticket", Context.MODE_PRIVATE);
        File mypath = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            // An existing file with the same name is overwritten, and PNG is lossless, so the
            // quality value 100 has no effect.
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    private Bitmap loadImageFromStorage(String path) {
        // path is a directory, and the file read is always "profile.jpg" inside it; a missing file
        // gives null through the catch, and decodeStream also returns null for data it cannot
        // decode.
        File f = new File(path, "profile.jpg");
        try (FileInputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
