/*
 * Stores Serializable objects as AES-encrypted Java serialization bytes, either in files or in
 * memory. Writing serializes with objToByte, encrypts with the class's fixed key and replaces the
 * file's contents under FileUtil.lockFile. Reading loads the whole file, decrypts it with the same
 * key and rebuilds the object through byteToObj. A file whose contents cannot be decrypted is
 * deleted on read. Caught exceptions surface as null or false.
 */
package com.java.comn.util;

import com.java.comn.security.AESUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * 对象文件工具类（对象的序列化不能理解成当做文件存储，只是能被jvm二次快速读取的byte[]，如果存为文件被修改的话将极度容易造成对象反序列化失败）
 *
 */
public final class ObjFileUtil {

    /**
     * 秘钥
     */
    private static final String SECRET_KEY = "CHANGE_ME_SECRET_KEY";

    /**
     * 读取对象
     *
     * @param <T>
     * @param path  指定对象文件路径
     * @param clazz 对象类型
     * @return
     */
    public static <T> T readObject(String path, Class<T> clazz) {

        // An empty path or a null class returns null before any file access.
        if (SmallTool.isEmpty(path) || clazz == null) {
            return null;
        }

        RandomAccessFile raf = null;

        boolean isDelete = false;

        try {

            File file = FileUtil.getFile(path);

            if (file == null || !file.isFile()) {
                return null;
            }

            // From here on, any exception, including one from opening the file in "rw" mode, sets
            // isDelete and removes the file in finally.
            raf = new RandomAccessFile(file, "rw");

            raf.seek(0);
            // The whole file is read into a single array sized from its length.
            byte[] buf = new byte[(int) raf.length()];
            raf.read(buf);

            byte[] byteArr = AESUtil.decode(SECRET_KEY, buf);
            // A file that does not decrypt is corrupt or wrongly keyed, and is deleted below.
            isDelete = byteArr == null;
            // byteToObj catches its own failures and returns null. A file that decrypts but fails
            // to deserialize is therefore returned as null and kept; only a null decrypt result or
            // an exception deletes it.
            return ObjFileUtil.byteToObj(byteArr, clazz);

        } catch (Exception e) {
            e.printStackTrace();
            isDelete = true;
        } finally {
            try {
                if (raf != null) {
                    // The file is closed before the deletion below is attempted.
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isDelete) {
                FileUtil.deleteFile(path);
            }
        }

        return null;

    }

    /**
     * 读取对象
     *
     * @param <T>
     * @param content 对象数据byte[]
     * @param clazz   对象类型
     * @return
     */
    public static <T> T readObject(byte[] content, Class<T> clazz) {

        try {

            if (content == null) {
                return null;
            }

            byte[] byteArr = AESUtil.decode(SECRET_KEY, content);

            // Any exception from decryption or conversion yields null; no file is involved, so
            // nothing is deleted.
            return ObjFileUtil.byteToObj(byteArr, clazz);

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 写对象到文件
     *
     * @param path 指定对象文件路径
     * @param obj  对象
     * @return
     */
    public static boolean writeObject(String path, Serializable obj) {

        if (SmallTool.isEmpty(path) || obj == null) {
            return false;
        }

        boolean isDelete = false;

        try {

            byte[] byteArr = ObjFileUtil.objToByte(obj);

            if (byteArr == null) {
                // A null serialization result returns false and, in finally, deletes whatever file
                // is already at path. A null encryption result also returns false but leaves the
                // file untouched.
                isDelete = true;
                return false;
            }

            byte[] tempByteArr = AESUtil.encode(SECRET_KEY, byteArr);

            if (tempByteArr == null) {
                return false;
            }

            // tempByteArr is read inside the anonymous callback, so it must stay effectively
            // final.
            Boolean writeResult = FileUtil.lockFile(path, true, new FileUtil.LockFileCallback<Boolean>() {

                // Captured when the callback object is created, just before lockFile receives it.
                private long startRequestLockTime = System.currentTimeMillis();

                @Override
                public boolean requestLock() {

                    // Answers true for the first 3000 ms after the callback was built and false
                    // afterwards; how often it is asked is up to FileUtil.
                    if ((System.currentTimeMillis() - startRequestLockTime) < 3000) {
                        return true;
                    }

                    return false;
                }

                @Override
                public Boolean fileLocked(RandomAccessFile raf) throws Exception {
                    raf.seek(0);
                    // Truncating first means a shorter payload leaves no bytes of the previous
                    // content after it.
                    raf.setLength(0);
                    raf.write(tempByteArr);
                    return true;
                }
            });

            // A null result from lockFile counts as a failure.
            return writeResult != null && writeResult;

        } catch (Throwable e) {
            // Throwable is caught, so errors thrown inside the lock or the callback also end in
            // false.
            e.printStackTrace();
            return false;
        } finally {
            if (isDelete) {
                FileUtil.deleteFile(path);
            }
        }
    }

    /**
     * Object转byte[]
     *
     * @param obj
     * @return
     */
    public static byte[] objToByte(Serializable obj) {

        if (obj == null) {
            return null;
        }

        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;

        try {

            bo = new ByteArrayOutputStream();

            oo = new ObjectOutputStream(bo);

            oo.writeObject(obj);

            return bo.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            try {
                if (bo != null) {
                    bo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (oo != null) {
                    oo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * byte[]转Object
     *
     * @param byteArr 字节Object
     * @param clazz   对象类型
     * @return
     */
    public static <T> T byteToObj(byte[] byteArr, Class<T> clazz) {

        // Null or empty input returns null without opening any streams.
        if (byteArr == null || byteArr.length == 0) {
            return null;
        }

        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;

        try {

            bi = new ByteArrayInputStream(byteArr);
            oi = new ObjectInputStream(bi);

            // The read object goes through ObjUtil.valueConvert with clazz and a null third
            // argument rather than a plain cast.
            return ObjUtil.valueConvert(oi.readObject(), clazz, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (bi != null) {
                    bi.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (oi != null) {
                    oi.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached after a caught exception.
        return null;

    }
}
