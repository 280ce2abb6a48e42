/*
 * Stand-in for the Pgyer update SDK's UpdateManagerListener: the update answer, its parser and
 * the download step (opens the URL in a browser).
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    // Parses {"releaseNote": "...", "downloadURL": "..."}; null when the text is not such JSON.
    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            AppBean bean = new AppBean();
            bean.setReleaseNote(json.optString("releaseNote", null));
            bean.setDownloadURL(json.optString("downloadURL", null));
            return bean;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static void startDownloadTask(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
