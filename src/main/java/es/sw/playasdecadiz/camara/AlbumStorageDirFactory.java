/*
 * Abstract base for strategies that return the folder where an album's files are stored, given the
 * album name.
 */
package es.sw.playasdecadiz.camara;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String nombreAlbum);
}
