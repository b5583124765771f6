/*
 * Locates the first mounted removable volume among the app's external files folders and keeps its
 * root in static state. initDevices, or setHasExternalSdCard, which also records whether a volume
 * was found, must run first. Until then, hasSdCard reports false, getExternalStorageDevice returns
 * null and getExternalStorageDir falls back to primary storage.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * Finds a removable storage device (SD card) besides the primary external storage.
 */
public class Environment4 {

    private static Device externalStorageDevice;
    /**
     * Updated only by setHasExternalSdCard, so it can disagree with externalStorageDevice after a
     * direct initDevices call.
     */
    private static boolean hasSdCard;

    /** A storage device: its root folder, with the volume's UUID. */
    public static class Device extends File {
        private final String uuid;

        public Device(String path, String uuid) {
            super(path);
            this.uuid = uuid;
        }

        public String getUuid() {
            return uuid;
        }
    }

    /** Looks for a mounted removable storage device. */
    public static void initDevices(Context context) {
        // Cleared first, so a card removed since the last call is no longer reported.
        externalStorageDevice = null;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // getExternalFilesDirs may contain null for a volume that is not available, hence the null
        // check below.
        for (File appDir : context.getExternalFilesDirs(null)) {
            if (appDir == null || !Environment.isExternalStorageRemovable(appDir)
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDir))) {
                continue;
            }
            String path = appDir.getAbsolutePath();
            // The app folder lies under the volume root followed by /Android/data/<package>/files,
            // so the text before /Android/ is the root; for example,
            // /storage/sdcard1/Android/data/app/files gives /storage/sdcard1.
            int androidDir = path.indexOf(File.separator + "Android" + File.separator);
            StorageVolume volume = storageManager == null ? null : storageManager.getStorageVolume(appDir);
            // When no /Android/ segment is found, the whole app folder is used as the root.
            externalStorageDevice = new Device(androidDir > 0 ? path.substring(0, androidDir) : path,
                    volume == null ? null : volume.getUuid());
            // Stops at the first removable volume, so with several cards only one is used.
            return;
        }
    }

    public static void setHasExternalSdCard(Context context) {
        initDevices(context);
        hasSdCard = externalStorageDevice != null;
    }

    public static boolean hasSdCard() {
        return hasSdCard;
    }

    /** The removable device found by initDevices, or null. */
    public static Device getExternalStorageDevice() {
        return externalStorageDevice;
    }

    /** The app's folder on the removable device, else on the primary external storage. */
    public static String getExternalStorageDir(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (externalStorageDevice != null) {
            for (File dir : dirs) {
                // The prefix match on the volume root picks the app folder that lies on the
                // removable volume.
                if (dir != null && dir.getAbsolutePath().startsWith(externalStorageDevice.getAbsolutePath())) {
                    return dir.getAbsolutePath();
                }
            }
        }
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
