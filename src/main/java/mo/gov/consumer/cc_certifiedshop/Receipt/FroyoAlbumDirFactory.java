/*
 * Places an album as a subfolder, named by albumName, of the shared public Pictures directory on
 * external storage.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
