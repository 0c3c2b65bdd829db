/*
 * Stores Serializable objects as private app files with Java serialization and reads them back.
 * saveObject and loadObject report failure through their return values (false or null) instead of
 * throwing. loadObject first checks the file with exists2. isExpired judges a saved file stale by
 * its last-modified age, using one of two windows that are fixed when the class loads.
 */
package calnelia.com.yidian.cache;

import android.content.Context;

import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialFileCache {
    /**
     * When AppContext.staticFlagC is set at class load, both windows are 100 ms; otherwise this
     * one is 5 minutes (300000 ms) and the long one is 1 hour (3600000 ms).
     */
    private static long shortExpiryMillis = AppContext.staticFlagC ? 100
            : 5 * 60 * 1000;
    private static long longExpiryMillis = AppContext.staticFlagC ? 100
            : 60 * 60 * 1000;

    public static boolean saveObject(Context ctx, Serializable ser, String file) {
        boolean success = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = ctx.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, the stream is still null and close throws
                // NullPointerException, which the empty catch swallows.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return success;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static Serializable loadObject(Context ctx, String file) {
        // A null ctx or a missing file returns null before any stream is opened.
        if (!exists2(ctx, file))
            return null;
        Serializable ser = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = ctx.openFileInput(file);
            ois = new ObjectInputStream(fis);
            ser = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // data written by an incompatible class version is dropped
            if (e instanceof InvalidClassException) {
                File data = ctx.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return ser;
    }

    public static boolean exists2(Context ctx, String file) {
        return ctx != null && ctx.getFileStreamPath(file).exists();
    }

    public static boolean isExpired(Context ctx, String file) {
        boolean expired = false;
        File data = ctx.getFileStreamPath(file);
        // A missing file is reported as not expired.
        if (data.exists()) {
            long existTime = System.currentTimeMillis() - data.lastModified();
            // Network type code 1 picks the short window. For example, a file written 10 minutes
            // ago has existTime 600000: that exceeds 300000, so it is expired on code 1, but not
            // 3600000, so it is fresh on any other code.
            expired = DeviceUtils.getNetworkTypeCode() == 1 ? existTime > shortExpiryMillis
                    : existTime > longExpiryMillis;
        }
        return expired;
    }
}
