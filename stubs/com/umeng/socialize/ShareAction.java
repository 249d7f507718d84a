/* Stand-in for Umeng share (com.umeng.socialize.ShareAction), not served by any registry:
 * share() and open() hand the text and link (title, description, URL; the title also as subject) to
 * Android's own share sheet, an ACTION_SEND chooser started from the activity, and report onStart, then
 * onResult once the sheet is handed over (or onError if it cannot start). The user picks the app in the
 * sheet, so the platform and display list choose nothing; open() reports a null platform. The thumbnail
 * is not sent. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        send(platform);
    }

    public void open() {
        send(null);
    }

    /**
     * onCancel is never called here, even if the user dismisses the sheet, and onResult means only
     * that the sheet started; Umeng reports the outcome of the share itself.
     */
    private void send(SHARE_MEDIA media) {
        StringBuilder body = new StringBuilder();
        append(body, text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (web != null) {
            append(body, web.getTitle());
            append(body, web.getDescription());
            append(body, web.toUrl());
            if (web.getTitle() != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (callback != null) {
            callback.onStart(media);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, web != null ? web.getTitle() : null));
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(media, e);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(media);
        }
    }

    private static void append(StringBuilder body, String part) {
        if (part != null && !part.isEmpty()) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(part);
        }
    }
}
