/*
 * Builds File objects inside the app's private data directory, including the fixed save-file
 * location.
 */
package com.galnemex.hokm.card.util;

import android.content.Context;

import java.io.File;

public class SaveFiles
{

    public static File getDataDir(Context c)
    {
        String dataDirPath = getDataDirPath(c);
        return new File(dataDirPath);
    }

    public static File getSaveFile(Context c) {
        String dataDirPath = getDataDirPath(c);
        // Always the same file, hokm_2.sav, directly under the data directory.
        return new File(dataDirPath+"/hokm_2.sav");
    }

    private static String getDataDirPath(Context c) {
        return c.getApplicationInfo().dataDir;
    }
}
