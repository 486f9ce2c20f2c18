/*
 * Turns a host address into hardware-address text: getLocalMacAddress resolves the local host and
 * passes it to getMacAddress, which finds the interface bound to that address and joins its bytes
 * as two-digit hex groups.
 */
package com.java.comn.util;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Mac工具类
 * 
 */
public final class MacUtil {

    public static String getLocalMacAddress() {
        try {
            return getMacAddress(InetAddress.getLocalHost());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMacAddress(InetAddress ia) {
        if (ia == null) {
            return null;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ia);
            // No interface has this address bound, so there is no hardware address to read.
            if(networkInterface == null){
                return null;
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            // 下面代码是把mac地址拼装成String
            StringBuffer sf = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                // mac[i] & 0xFF 是为了把byte转化为正整数
                sf.append("-").append(String.format("%02X", mac[i] & 0xFF));
            }
            // 去掉开头的"-"，并把所有小写字母改为大写成为正规的mac地址返回
            if (sf.length() > 0) {
                // Drops the leading "-", so six bytes give 17 characters, such as
                // 0A-1B-2C-3D-4E-5F. An empty array skips this and returns "".
                sf.deleteCharAt(0);
            }
            return sf.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
