/* Stand-in for the Pgyer update-check SDK 3.0.x (com.pgyersdk.update.PgyUpdateManager), not served by any registry:
 * Pgyer's server cannot be asked here, so register() answers "no update" (onNoUpdateAvailable on the main
 * looper), downLoadApk has nothing to download and reports downloadFailed (on the main looper), and
 * installApk, which only follows a successful download, logs that there is nothing to install. */
package com.pgyersdk.update;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The URL is ignored, so onProgressUpdate and downloadSuccessful never fire here; Pgyer's SDK
 * downloads the APK from it.
 */
public final class PgyUpdateManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static DownloadFileListener downloadFileListener;

    private PgyUpdateManager() {
    }

    public static void downLoadApk(String downloadURL) {
        final DownloadFileListener listener = downloadFileListener;
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.downloadFailed();
                }
            });
        }
    }

    public static void installApk(Uri uri) {
        Log.w("PgyUpdateManager", "no APK was downloaded here, nothing to install: " + uri);
    }

    public static class Builder {
        private UpdateManagerListener updateManagerListener;
        private DownloadFileListener fileListener;

        /**
         * setForced, setUserCanRetry and setDeleteHistroyApk ignore their flags here, unlike
         * Pgyer's SDK, which applies them to its update flow.
         */
        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.updateManagerListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            this.fileListener = listener;
            return this;
        }

        public void register() {
            downloadFileListener = fileListener;
            final UpdateManagerListener listener = updateManagerListener;
            if (listener != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNoUpdateAvailable();
                    }
                });
            }
        }
    }
}
