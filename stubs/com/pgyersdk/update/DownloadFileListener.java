/* Stand-in for the Pgyer update-check SDK 3.0.x (com.pgyersdk.update.DownloadFileListener), not served by any registry:
 * the APK download callbacks. */
package com.pgyersdk.update;

import android.net.Uri;

public interface DownloadFileListener {
    void downloadFailed();

    void downloadSuccessful(Uri uri);

    void onProgressUpdate(Integer... progress);
}
