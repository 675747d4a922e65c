/*
 * Keeps byte arrays as files in one folder, one file per key. The put overloads turn a string,
 * bitmap or serializable object into bytes and pass them to write; the getAs methods read the
 * bytes back and decode them. A key becomes a file name through its SHA-1 hash. Reads and writes
 * are synchronized on the instance, so one ACache object serializes its own file access.
 */
package com.minelix.dms500.mpc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A small disk cache of strings, bitmaps and serializable objects by key, in the app's cache
 * folder: covers read from the device, and lists of the streaming services.
 */
public class ACache {
    /**
     * Shared instance, created by the first call to get(Context) and reused after that.
     */
    public static ACache instance;
    public File dir;

    /**
     * The folder is created at once; mkdirs does nothing when it already exists.
     */
    public ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Synchronized, so two threads calling it at the same time cannot create two instances.
     */
    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }

    /**
     * value must not be null, because getBytes is called on it.
     */
    public void put(String key, String value) {
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null bitmap writes nothing and leaves any earlier entry for the key in place.
     */
    public void put(String key, Bitmap value) {
        if (value == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect and the stored bitmap
        // decodes back pixel for pixel.
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        write(key, out.toByteArray());
    }

    /**
     * If serialization fails, the error is logged and no file is written.
     */
    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.close();
            write(key, out.toByteArray());
        } catch (IOException e) {
            LogUtil.e("ACache put " + key + ": " + e.getMessage());
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = read(key);
        // BitmapFactory returns null for bytes it cannot decode, so a missing entry and a corrupt
        // entry both give null.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Any failure gives null, including a class that can no longer be found or bytes that were
     * written by put(String, String).
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when no file exists for the key.
     */
    public boolean remove(String key) {
        return file(key).delete();
    }

    public void clear() {
        // listFiles returns null when the folder is missing, so that case deletes nothing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Each of the 20 digest bytes becomes two hex digits, which gives a 40-character name. For
     * example, a byte of 10 is written as "0a". String.valueOf maps a null key to "null", so it
     * shares that key's file.
     */
    private File file(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void write(String key, byte[] data) {
        // Creates the folder again in case it was deleted after construction; without this,
        // FileOutputStream would fail.
        dir.mkdirs();
        // Truncates and overwrites any earlier entry for the same key.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            LogUtil.e("ACache write " + key + ": " + e.getMessage());
        }
    }

    /**
     * Returns null when there is no regular file for the key or when reading fails.
     */
    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at the end of the file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
