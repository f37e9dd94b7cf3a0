/*
 * Contract for choosing the directory where an album with a given name is kept.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
