/*
 * Media scanner completion callback that only writes a debug log line; the scanned path and
 * resulting URI are ignored.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        Log.d("ImageMetadataManager", "MediaScanner done");
    }
}
