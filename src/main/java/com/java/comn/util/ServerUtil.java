package com.java.comn.util;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerUtil
{

    /**
     * 等待hostname:port地址连通
     * 
     * @param hostname
     *            主机IP或地址
     * @param port
     *            端口
     * @return
     */
    public static boolean waitPortConnectable(String hostname, int port)
    {
        // A total timeout of 0 means keep retrying with no limit.
        return waitPortConnectable(hostname, port, 0);
    }

    /**
     * 等待hostname:port地址连通
     * 
     * @param hostname
     *            主机IP或地址
     * @param port
     *            端口
     * @param totalTimeoutMs
     *            总超时毫秒
     * @return
     */
    public static boolean waitPortConnectable(String hostname, int port, int totalTimeoutMs)
    {
        // Each single attempt is limited to 2000 ms.
        return waitPortConnectable(hostname, port, 2000, totalTimeoutMs);
    }

    /**
     * 等待hostname:port地址连通
     * 
     * @param hostname
     *            主机IP或地址
     * @param port
     *            端口
     * @param connectTimeoutMs
     *            单次连接超时毫秒
     * @param totalTimeoutMs
     *            总超时毫秒
     * @return
     */
    public static boolean waitPortConnectable(String hostname, int port, int connectTimeoutMs, int totalTimeoutMs)
    {
        // A blank host or a non-positive port returns false at once, without waiting.
        if (SmallTool.isEmpty(hostname) || port <= 0) return false;
        long startTimeMs = System.currentTimeMillis();
        while (!isPortConnectable(hostname, port, connectTimeoutMs))
        {
            // The limit is checked only after a failed attempt, and a 1 s sleep follows. The real
            // wait can therefore exceed totalTimeoutMs by about one sleep plus one connect
            // attempt.
            if (totalTimeoutMs > 0 && System.currentTimeMillis() - startTimeMs > totalTimeoutMs) return false;
            ThreadUtil.sleep(1000);
        }
        return true;
    }

    /**
     * 判断hostname:port地址是否可以连通
     * 
     * @param hostname
     *            主机IP或地址
     * @param port
     *            端口
     * @return
     */
    public static boolean isPortConnectable(String hostname, int port)
    {
        return isPortConnectable(hostname, port, 5000);
    }

    /**
     * 判断hostname:port地址是否可以连通
     * 
     * @param hostname
     *            主机IP或地址
     * @param port
     *            端口
     * @param connectTimeoutMs
     *            毫秒
     * @return
     */
    public static boolean isPortConnectable(String hostname, int port, int connectTimeoutMs)
    {
        if (SmallTool.isEmpty(hostname) || port <= 0) return false;
        Socket socket = new Socket();
        try
        {
            // A negative timeout is clamped to 0, which Socket treats as no timeout.
            socket.connect(new InetSocketAddress(hostname, port), Math.max(0, connectTimeoutMs));
            return socket.isConnected();
        }
        catch (Exception e)
        {
            // Any failure, such as an unresolved host, a refused connection or a timeout, is
            // reported as false.
            return false;
        }
        finally
        {
            // The socket is closed even on success, so each check opens and drops a real
            // connection.
            StreamUtil.close(socket);
        }
    }

}
