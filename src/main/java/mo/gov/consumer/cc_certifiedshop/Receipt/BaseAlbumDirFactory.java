/*
 * Puts an album under the dcim folder at the root of external storage; albumName "x" gives
 * <external storage>/dcim/x.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// Standard storage location for digital camera files
	private static final String CAMERA_DIR = "/dcim/";

	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory()
				+ CAMERA_DIR + albumName);
	}

}
