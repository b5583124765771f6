package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lanteren.xs.android.core.application.lanterenXS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class UpdateUtils {

  private static final String TAG = "UpdateUtils";

  /**
   * Copies one database file from the metadata folder under the given root into the app's database
   * directory, overwriting any file there. A missing source is skipped; a failure is logged and
   * makes it return false.
   */
  private static boolean moveSDDBtoIntern(Context context, String newRootPathInternal, String dbName) {
    try {
      File intDBFile;

      intDBFile = context.getDatabasePath(dbName);
      // The database directory may not exist yet, and opening the output stream would fail without
      // it.
      intDBFile.getParentFile().mkdirs();
      File oldDBFile = new File(newRootPathInternal + "/metadata/" + dbName);
      if (oldDBFile.exists()) {
        FileInputStream inputStream = new FileInputStream(oldDBFile);
        FileOutputStream outputStream = new FileOutputStream(context.getDatabasePath(dbName));
        FileUtil.copy(inputStream, outputStream);
        inputStream.close();
        outputStream.close();
      }
    } catch (Exception e) {
      Timber.log(Log.ERROR, e);
      return false;
    }
    return true;
  }

  /**
   * Migrates data in two stages: the legacy folder on external storage is first renamed into the
   * app-specific external directory, then everything there is copied to the root path. Database
   * path records are rewritten after each stage that succeeds; a failed rename or folder copy stops
   * the migration and leaves the data in place.
   */
  public static void moveToInternalStorage() {
    // An unmounted card is only logged; the method continues and relies on the null and existence
    // check below.
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      Timber.log(Log.ERROR, new Exception("SDCard error: " + Environment.getExternalStorageState()));
    }

    lanterenXS context = lanterenXS.getInstance();
    String newRootPath = lanterenXS.getInstance().getRootPath();

    // THIS DIR IS INSTALL SPECIFIC!!!
    File newRootPathInternal = context.getExternalFilesDir(null);
    if (newRootPathInternal==null || !newRootPathInternal.exists()){
      Timber.log(Log.ERROR, new Exception("getExternalFilesDir error: " + newRootPathInternal+":"+
          Environment.getExternalStorageState()));
      return;
    }
    String newRootPathInternalStr = newRootPathInternal.getAbsolutePath();

    String oldRootPath = Environment.getExternalStorageDirectory() + "/lanterenXS";
    File oldFile = new File(oldRootPath);

    //at first move all db to internal storage
    if (oldFile.exists()) {
      // 1st rename on SD
      if (!oldFile.renameTo(newRootPathInternal)) {
        Timber.log(Log.ERROR, new Exception("rename error: " + oldRootPath));
        return;
      }
      // Each journal file is moved with its database so that SQLite sees a consistent pair.
      boolean dbsMoved = moveSDDBtoIntern(context, newRootPathInternalStr, "forms.db");
      dbsMoved &= moveSDDBtoIntern(context, newRootPathInternalStr, "forms.db-journal");
      dbsMoved &= moveSDDBtoIntern(context, newRootPathInternalStr, "instances.db");
      dbsMoved &= moveSDDBtoIntern(context, newRootPathInternalStr, "instances.db-journal");
      // The metadata folder is removed only after all four copies succeed, so its databases are not
      // moved along in the folder copy below.
      if (dbsMoved) {
        FileUtil.deleteRecursive(new File(newRootPathInternalStr + "/metadata/"));
      }

      DBUtils.updateDBPaths(oldRootPath, newRootPathInternalStr);
    }

    // The File is rebuilt from the path string so that existence is checked again after the
    // rename.
    newRootPathInternal = new File(newRootPathInternalStr);
    if (newRootPathInternal.exists()) {
      File dir = new File(newRootPath);
      try {
        FileUtil.copyFolder(newRootPathInternal, dir);
      } catch (IOException e) {
        Timber.log(Log.ERROR, e, "copyFolder error: " + e);
        return;
      }
      // Runs only when copyFolder completed without an error.
      FileUtil.deleteRecursive(newRootPathInternal);

      DBUtils.updateDBPaths(newRootPathInternalStr, newRootPath);
    }

  }

}
