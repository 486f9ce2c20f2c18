/*
 * Serializes objects and lists to bytes or hex strings with protostuff runtime schemas, and reads
 * them back. Encoders take the schema from the runtime class that GenericClazz resolves (for
 * lists, from the first element); decoders take the target class from the caller. The hex methods
 * wrap the byte methods with ByteConverter. encode pairs with decode and encodeList with
 * decodeList, because lists are written in a different stream form. Caught exceptions are printed
 * and turned into null.
 */
package com.java.comn.util;

import com.java.comn.assist.GenericClazz;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Protostuff工具类（序列化【反序列化】Class【List<Class>】对象成byte[]【由String表示】）
 *
 */
public final class ProtostuffUtil {

    /**
     * 默认缓冲区大小
     */
    public static final int defaultBufSize = 512;

    /**
     * 序列化对象
     *
     * @param obj
     * @return
     */
    public static final <T> byte[] encode(T obj) {
        return encode(obj, defaultBufSize);
    }

    /**
     * 序列化对象成16进制字符串
     *
     * @param obj
     * @return
     */
    public static final <T> String encodeToHex(T obj) {
        return encodeToHex(obj, defaultBufSize);
    }

    /**
     * 序列化对象成16进制字符串
     *
     * @param obj     对象
     * @param bufSize 缓冲区大小
     * @return
     */
    public static final <T> String encodeToHex(T obj, int bufSize) {

        byte[] byteArr = encode(obj, bufSize);

        if (byteArr == null) {
            return null;
        }

        // Only a non-null encoding is converted to hex; otherwise null is returned.
        return ByteConverter.byteToHexString(byteArr);
    }

    /**
     * 序列化对象
     *
     * @param obj     对象
     * @param bufSize 缓冲区大小
     * @return
     */
    public static final <T> byte[] encode(T obj, int bufSize) {

        if (obj == null) {
            return null;
        }

        // Each call allocates its own LinkedBuffer of bufSize, so no buffer is shared between
        // calls; the finally block clears it after use.
        LinkedBuffer buffer = LinkedBuffer.allocate(bufSize);

        try {
            // The schema follows the object's runtime class as GenericClazz resolves it, not the
            // static T. RuntimeSchema caches one schema per class.
            Class<T> clazz = GenericClazz.getClazz(obj);
            Schema<T> schema = RuntimeSchema.getSchema(clazz);
            return ProtostuffIOUtil.toByteArray(obj, schema, buffer);
        } catch (Exception e) {

            e.printStackTrace();
            return null;

        } finally {
            buffer.clear();
        }

    }

    /**
     * 反序列化
     *
     * @param targetClass 类型class
     * @param hex         16进制原始值
     * @return
     */
    public static final <T> T decodeByHex(Class<T> targetClass, String hex) {

        // A null class or empty hex string returns null before any conversion.
        if (targetClass == null || SmallTool.isEmpty(hex)) {
            return null;
        }

        byte[] byteArr = ByteConverter.hexStringToByte(hex);

        if (byteArr == null) {
            return null;
        }

        return decode(targetClass, byteArr);
    }

    /**
     * 反序列化
     *
     * @param targetClass 类型class
     * @param byteArr     原始值
     * @return
     */
    public static final <T> T decode(Class<T> targetClass, byte[] byteArr) {

        if (targetClass == null || byteArr == null) {
            return null;
        }

        try {
            Schema<T> schema = RuntimeSchema.getSchema(targetClass);
            // newMessage creates an empty instance that mergeFrom then fills; fields absent from
            // the bytes keep the values set when the instance was created.
            T instance = schema.newMessage();
            ProtostuffIOUtil.mergeFrom(byteArr, instance, schema);
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 序列化列表成16进制字符串
     *
     * @param list
     * @return
     */
    public static final <T> String encodeListToHex(List<T> list) {
        return encodeListToHex(list, defaultBufSize);
    }

    /**
     * 序列化列表成16进制字符串
     *
     * @param list    列表对象
     * @param bufSize 缓冲区大小
     * @return
     */
    public static final <T> String encodeListToHex(List<T> list, int bufSize) {

        byte[] byteArr = encodeList(list, bufSize);

        if (byteArr == null) {
            return null;
        }

        return ByteConverter.byteToHexString(byteArr);
    }

    /**
     * 序列化列表
     *
     * @param list 列表对象
     * @return
     */
    public static <T> byte[] encodeList(List<T> list) {
        return encodeList(list, defaultBufSize);
    }

    /**
     * 序列化列表
     *
     * @param list    列表对象
     * @param bufSize 缓冲区大小
     * @return
     */
    public static final <T> byte[] encodeList(List<T> list, int bufSize) {

        if (list == null) {
            return null;
        }

        if (list.size() == 0) {
            // An empty list has no element to derive a schema from, so it encodes to zero bytes;
            // decodeList turns those back into an empty list.
            return new byte[0];
        }

        LinkedBuffer buffer = LinkedBuffer.allocate(bufSize);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
            // Every element is written with the schema of the first element's class.
            Class<T> clazz = GenericClazz.getClazz(list.get(0));
            Schema<T> schema = RuntimeSchema.getSchema(clazz);
            ProtostuffIOUtil.writeListTo(bos, list, schema, buffer);
            return bos.toByteArray();
        } catch (Exception e) {

            e.printStackTrace();
            return null;

        } finally {
            buffer.clear();
        }

    }

    /**
     * 反序列化列表
     *
     * @param targetClass 类型class
     * @param hex         原始值
     * @return
     */
    public static final <T> List<T> decodeListByHex(Class<T> targetClass, String hex) {

        // Unlike decodeByHex, targetClass is not checked here; decodeList returns null for it.
        if (SmallTool.isEmpty(hex)) {
            return null;
        }

        byte[] byteArr = ByteConverter.hexStringToByte(hex);

        if (byteArr == null) {
            return null;
        }

        return decodeList(targetClass, byteArr);
    }

    /**
     * 反序列化列表
     *
     * @param targetClass 类型class
     * @param byteArr     原始值
     * @return
     */
    public static final <T> List<T> decodeList(Class<T> targetClass, byte[] byteArr) {

        if (byteArr == null || targetClass == null) {
            return null;
        }

        if (byteArr.length == 0) {
            // Mirrors the zero-byte encoding of an empty list.
            return new ArrayList<>();
        }

        try {
            Schema<T> schema = RuntimeSchema.getSchema(targetClass);
            try (ByteArrayInputStream bis = new ByteArrayInputStream(byteArr);) {
                // Reads the stream form that writeListTo produces, so only encodeList output
                // decodes correctly here.
                return ProtostuffIOUtil.parseListFrom(bis, schema);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
