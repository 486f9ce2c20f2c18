/*
 * Copies byte streams and closes resources, reporting failure as a false or null result rather
 * than an exception. toOutputStream buffers a whole InputStream in memory through forward, and
 * both rely on close for cleanup.
 */
package com.java.comn.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil
{

    public static ByteArrayOutputStream toOutputStream(InputStream source)
    {
        if (source == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // On success the source is closed here; on failure only the buffer is closed, so the
        // caller still holds source and must close it.
        if (forward(source, out))
        {
            close(source);
            return out;
        }
        else
        {
            close(out);
            return null;
        }
    }

    /**
     * 关闭流
     * 
     * @param closeable
     * @return
     */
    public static boolean close(Closeable closeable)
    {
        // Any exception from close is swallowed, so false means either a null argument or a failed
        // close.
        if (closeable == null) return false;
        try
        {
            closeable.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 将输入流写到对应的输出流，结束后刷新输出流，输入输出流都不关闭，需调用方自行关闭
     * 
     * @param source
     * @param target
     */
    public static boolean forward(InputStream source, OutputStream target)
    {
        if (source == null || target == null) return false;
        try
        {
            // available() is only an estimate, so the buffer is at least 8192 bytes and reading
            // goes on until read returns -1; a read of 0 writes nothing and loops again.
            byte[] buf = new byte[Math.max(source.available(), 8192)];
            int amountRead = -1;
            do
            {
                amountRead = source.read(buf);
                if (amountRead > 0) target.write(buf, 0, amountRead);
            }
            while (amountRead != -1);
            target.flush();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将输入流写到对应的输出流
     * 
     * @param source
     * @param target
     */
    public static boolean forward(ByteArrayOutputStream source, OutputStream target)
    {
        if (source == null || target == null) return false;
        try
        {
            // writeTo copies the buffered bytes into target without flushing or closing it.
            source.writeTo(target);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
