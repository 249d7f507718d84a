/* Stand-in for the AMap 3D map SDK (com.amap.api.maps.offlinemap, 3dmap 6.9.4), whose offline city maps come from
 * AMap's servers: the code only makes the manager and calls nothing on it, and nothing is downloaded, so the
 * listener is neither kept nor called. */
package com.amap.api.maps.offlinemap;

import android.content.Context;

public final class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
    }
}
