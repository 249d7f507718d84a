/* Stand-in for the Pgyer update-check SDK 3.0.x (com.pgyersdk.update.javabean.AppBean), not served by any registry:
 * a published app version as Pgyer's server describes it. */
package com.pgyersdk.update.javabean;

public class AppBean {
    /**
     * Nothing sets these fields here, so every getter returns null, not server data.
     */
    private String versionName;
    private String versionCode;
    private String downloadURL;
    private String releaseNote;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
