/*
 * Downloads one image from the URL passed as the first parameter into the app's pictures
 * directory, and reports the download percentage through a hook that subclasses override.
 * onPreExecute must set the target directory before doInBackground runs, which AsyncTask
 * guarantees; any failure is reported to analytics and the task returns null.
 */
package com.minonor.waza.ad.manager;

import android.os.AsyncTask;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageAsyncTask extends AsyncTask<String, Integer, Long> {

    String destinationDir;

    @Override
    protected void onPreExecute() {
        // Set on the UI thread here and read later by doInBackground; mkdir creates only the last
        // missing directory level.
        destinationDir = AppGlobalUtil.getWazaPicturesDir().toString();

        super.onPreExecute();
        File file = new File(destinationDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            String imageUrl = params[0];
            URL url = new URL(params[0]);
            // This connection serves only to learn the content length; the bytes are read from a
            // second stream opened with url.openStream().
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            String filename = AppGlobalUtil.getFileName(imageUrl, "waza");
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(destinationDir + "/" + filename);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            GoogleAnalyticsController.getInstance().trackException(e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Empty by default; onProgressUpdate calls it on the UI thread.
     */
    protected void updateProgress(Integer... values) {
    }

}
