/*
 * Downloads one file on a background thread and saves it in the game folder, named after the last
 * path segment of its URL. Back on the main thread, it gives native code the file's path through
 * PayTool.nativeRecordUpdataOver. A failed download is only logged, so the game receives no report
 * for it.
 */
package org.cocos2dx.cpp;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.GameTool;

import java.io.FileOutputStream;
import java.io.IOException;

// fetches a voice message into the game folder and tells the game where it is
public class UpdateArmFile extends AsyncTask<Void, Void, String> {

    public String TAG = this.getClass().getSimpleName();
    private final String url;

    public UpdateArmFile(String url) {
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        // For example, ".../voice/abc.amr" is saved as getSDCard() + "abc.amr"; this works because
        // getSDCard's path ends in a separator.
        String fileName = GameTool.getSDCard() + Uri.parse(url).getLastPathSegment();
        try {
            HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(url)).getEntity();
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                entity.writeTo(fos);
            } finally {
                // The stream is closed in finally, so it is released even when writeTo throws
                // partway through.
                fos.close();
            }
            return fileName;
        } catch (IOException e) {
            Log.e(TAG, " download " + url + " failed: " + e.getMessage());
            // A null return tells onPostExecute that the download failed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        // onPostExecute runs on the main thread, so the native report is made from there.
        if (fileName != null)
            PayTool.nativeRecordUpdataOver(fileName);
    }
}
