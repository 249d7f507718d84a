/* Stand-in for the Pgyer update-check SDK 3.0.x (com.pgyersdk.update.UpdateManagerListener), not served by any registry:
 * the update-check callbacks. */
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {
    void onNoUpdateAvailable();

    void onUpdateAvailable(AppBean appBean);

    void checkUpdateFailed(Exception e);
}
