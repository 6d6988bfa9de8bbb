/*
 * On each broadcast, deletes files in the directory from AppGlobalUtil.getWazaPicturesDir whose
 * last-modified time lies before a ten-day cutoff.
 */
package com.minonor.waza.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ImageManagerReceiver extends BroadcastReceiver {
    private CacheManager cacheManager;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        cacheManager = new CacheManager(context);
        this.context = context;

        File picturesDir = AppGlobalUtil.getWazaPicturesDir();
        String[] children = picturesDir.list();

        Calendar cal = Calendar.getInstance();
        // Files last modified more than 10 days ago are deleted
        Long threshold = cal.getTimeInMillis() - (1000*60*60*24*10);

        // File.list returns null when the directory is missing or unreadable, in which case
        // nothing is deleted.
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                String filename = children[i];

                File file = new File(picturesDir, filename);
                // Skips names whose file vanished after the listing; a failed delete is ignored.
                if (file.exists()){
                    Date modified = new Date(file.lastModified());
                    if (modified.getTime() < threshold){
                        file.delete();
                    }
                }
            }
        }
    }
}
