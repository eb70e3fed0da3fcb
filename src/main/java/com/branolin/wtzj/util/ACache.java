/*
 * Stores String or Serializable values on disk under the app cache directory, one Java-serialized
 * file per key. put writes through write, and getAsObject and getAsString read back. Instances are
 * shared per directory through a static map, and reads and writes lock the instance, so calls on
 * one cache never interleave.
 */
package com.branolin.wtzj.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// File cache: one file per key holding the expiry time (0 = never) and the value.
public class ACache {
    /**
     * Keyed by absolute directory path, so repeated get calls for the same cache directory return
     * the same object.
     */
    private static final Map<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache get(Context context) {
        // This only names the directory. write creates it on first use.
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        write(key, value, 0);
    }

    public void put(String key, String value, int saveTime) {
        write(key, value, saveTime);
    }

    public void put(String key, Serializable value) {
        write(key, value, 0);
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value == null ? null : value.toString();
    }

    public synchronized Object getAsObject(String key) {
        // The key is used as the file name inside dir, as it stands.
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        long expiry;
        Object value;
        // Reads in the order write stored them: first the expiry long, then the value.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            expiry = in.readLong();
            value = in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
        // Expired entries are deleted on read. For example, saveTime 60 written at t ms stores
        // t+60000, and any read after that deletes the file and returns null.
        if (expiry > 0 && System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return value;
    }

    private synchronized void write(String key, Serializable value, int saveTime) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            // saveTime is in seconds. Multiplying by 1000L does the math in long, so large values
            // do not overflow int.
            out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
            out.writeObject(value);
        } catch (IOException e) {
            // A failed write is only logged, and put returns normally.
            L.e("ACache " + key + " " + e);
        }
    }
}
