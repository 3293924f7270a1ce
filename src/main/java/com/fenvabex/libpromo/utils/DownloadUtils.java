package com.fenvabex.libpromo.utils;

import android.content.Context;

import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;

import java.io.File;

/**
 * Files the studio's promotion downloads (in the app's external "download" folder).
 */
public class DownloadUtils {

    public static final String DOWNLOAD_DIR = "download";

    /** Deletes what earlier runs left in the download folder (run at each start). */
    public static void cleanUpDownloadDic() {
        Context context = ModuleProvider.get().application;
        // Nothing is deleted when there is no application yet, or when getExternalFilesDir returns
        // null because shared storage is not available.
        File dir = context == null ? null : context.getExternalFilesDir(DOWNLOAD_DIR);
        if (dir != null) {
            MainModule.deleteDirectory(dir);
        }
    }
}
