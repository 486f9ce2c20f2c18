/*
 * Looks up the JVM's buffer-pool beans through ManagementFactoryHelper and picks the one named
 * "mapped" or "direct". Any exception is printed and turns into null.
 */
package com.java.comn.util;

import java.lang.management.BufferPoolMXBean;
import java.util.List;

import sun.management.ManagementFactoryHelper;

/**
 * 内存工具类
 * 
 */
public final class MemoryUtil {


    /**
     * 获得BufferPoolMappedMXBean，找不到时返回第一个
     */
    public static BufferPoolMXBean getBufferPoolMappedMXBean() {
        try {
            List<BufferPoolMXBean> bufferPoolMXBeans = ManagementFactoryHelper.getBufferPoolMXBeans();
            if (bufferPoolMXBeans == null || bufferPoolMXBeans.size() == 0) {
                return null;
            }
            for (BufferPoolMXBean bufferPoolMXBean : bufferPoolMXBeans) {
                // Names are compared ignoring case.
                if ("mapped".equalsIgnoreCase(bufferPoolMXBean.getName())) {
                    return bufferPoolMXBean;
                }
            }
            // No pool matched the name, so the first pool is returned, which may be a different
            // kind than requested.
            return bufferPoolMXBeans.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得BufferPoolDirectMXBean，找不到时返回第一个
     */
    public static BufferPoolMXBean getBufferPoolDirectMXBean() {
        try {
            List<BufferPoolMXBean> bufferPoolMXBeans = ManagementFactoryHelper.getBufferPoolMXBeans();
            if (bufferPoolMXBeans == null || bufferPoolMXBeans.size() == 0) {
                return null;
            }
            for (BufferPoolMXBean bufferPoolMXBean : bufferPoolMXBeans) {
                // Same lookup for the name "direct". If there is no match, the first pool is
                // returned below.
                if ("direct".equalsIgnoreCase(bufferPoolMXBean.getName())) {
                    return bufferPoolMXBean;
                }
            }
            return bufferPoolMXBeans.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
