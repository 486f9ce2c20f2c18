/*
 * Classifies the running system from JVM system properties. getOSType lowercases the os.name value
 * and tests it against a fixed series of prefixes and substrings. Static initialisation stores
 * that result in osType and then derives one boolean flag per OSType from it, so the
 * classification runs once per class load. The other methods return the lowercased name, version
 * and architecture, the raw user and line-separator properties, and a 32/64 test on
 * sun.arch.data.model.
 */
package com.java.comn.util;

/**
 * 操作系统工具类
 *
 */
public final class OSUtil {

    /**
     * 操作系统类型
     */
    public enum OSType {
        /**
         * Windows操作系统
         */
        OS_TYPE_WINDOWS,
        /**
         * Linux操作系统
         */
        OS_TYPE_LINUX,
        /**
         * Mac操作系统
         */
        OS_TYPE_MAC,
        /**
         * Any操作系统
         */
        OS_TYPE_ANY,
        /**
         * OS/2操作系统
         */
        OS_TYPE_OS2,
        /**
         * Solaris操作系统
         */
        OS_TYPE_SOLARIS,
        /**
         * SUN操作系统
         */
        OS_TYPE_SUNOS,
        /**
         * MPE/IX操作系统
         */
        OS_TYPE_MPEIX,
        /**
         * HP-UX操作系统
         */
        OS_TYPE_HPUX,
        /**
         * AIX操作系统
         */
        OS_TYPE_AIX,
        /**
         * OS/390操作系统
         */
        OS_TYPE_OS390,
        /**
         * FREEBSD操作系统
         */
        OS_TYPE_FREEBSD,
        /**
         * IRIX操作系统
         */
        OS_TYPE_IRIX,
        /**
         * Digital Unix操作系统
         */
        OS_TYPE_DIGITALUNIX,
        /**
         * NetWare操作系统
         */
        OS_TYPE_NETWARE411,
        /**
         * OSF1操作系统
         */
        OS_TYPE_OSF1,
        /**
         * OpenVMS操作系统
         */
        OS_TYPE_OPENVMS,
        /**
         * 其他操作系统
         */
        OS_TYPE_OTHER
    }

    /**
     * 获取操作系统全名，并转为小写
     *
     * @return
     */
    public static String getLowerOSName() {
        // The value is lowercased so that getOSType's tests, which are all written in lowercase,
        // match whatever case the JVM reports.
        return SmallTool.toString(System.getProperty("os.name"), "").toLowerCase();
    }

    /**
     * 获取操作系统版本，并转为小写
     *
     * @return
     */
    public static String getLowerOSVersion() {
        // Same treatment as the name, applied to the os.version property.
        return SmallTool.toString(System.getProperty("os.version"), "").toLowerCase();
    }

    /**
     * 获取操作系统硬件标识信息，并转为小写
     *
     * @return
     */
    public static String getLowerOSArch() {
        // Same treatment, applied to the os.arch property.
        return SmallTool.toString(System.getProperty("os.arch"), "").toLowerCase();
    }

    /**
     * 获取操作系统换行符
     *
     * @return
     */
    public static String getLineSeparator() {
        // Returned as the JVM reports it: not lowercased and not passed through
        // SmallTool.toString, unlike the getters above.
        return System.getProperty("line.separator");
    }

    /**
     * 获取当前操作系统用户的主目录
     *
     * @return
     */
    public static String getUserHome() {
        // Raw user.home property.
        return System.getProperty("user.home");
    }

    /**
     * 获取当前操作系统用户的名称
     *
     * @return
     */
    public static String getUserName() {
        return System.getProperty("user.name");
    }

    /**
     * 是否是64位操作系统
     *
     * @return
     */
    public static boolean is64BitOS() {
        // sun.arch.data.model describes the running JVM's data model. When its value is neither
        // "64" nor "32", both this method and is32BitOS return false.
        return SmallTool.isEqual("64", SmallTool.toString(System.getProperty("sun.arch.data.model"), ""));
    }

    /**
     * 是否是32位操作系统
     *
     * @return
     */
    public static boolean is32BitOS() {
        return SmallTool.isEqual("32", SmallTool.toString(System.getProperty("sun.arch.data.model"), ""));
    }

    /**
     * 获取当前所使用的操作系统类型
     *
     * @return
     */
    private static OSType getOSType() {

        // osType is assigned from this method during static initialisation, and the flags declared
        // after it read osType. Java runs static initialisers in textual order, so a flag moved
        // above osType would compare against null and always be false.
        String osName = getLowerOSName();

        // Windows and Linux must match at the start of the name; the later tests accept their word
        // anywhere in it.
        if (osName.startsWith("windows")) {
            return OSType.OS_TYPE_WINDOWS;
        } else if (osName.startsWith("linux")) {
            return OSType.OS_TYPE_LINUX;
        } else if (osName.contains("mac")) {
            // The first test that matches wins, so any name containing "mac" is classed as Mac
            // before any later test is reached.
            return OSType.OS_TYPE_MAC;
        } else if (osName.contains("any")) {
            // Substring test, so any name containing "any" lands here unless an earlier test
            // already matched.
            return OSType.OS_TYPE_ANY;
        } else if (osName.contains("os/2")) {
            return OSType.OS_TYPE_OS2;
        } else if (osName.contains("solaris")) {
            // Solaris is checked before SunOS, so a name containing both words is classed as
            // Solaris.
            return OSType.OS_TYPE_SOLARIS;
        } else if (osName.contains("sunos")) {
            return OSType.OS_TYPE_SUNOS;
        } else if (osName.contains("mpe/ix")) {
            return OSType.OS_TYPE_MPEIX;
        } else if (osName.contains("hp-ux")) {
            return OSType.OS_TYPE_HPUX;
        } else if (osName.contains("aix")) {
            return OSType.OS_TYPE_AIX;
        } else if (osName.contains("os/390")) {
            return OSType.OS_TYPE_OS390;
        } else if (osName.contains("freebsd")) {
            return OSType.OS_TYPE_FREEBSD;
        } else if (osName.contains("irix")) {
            return OSType.OS_TYPE_IRIX;
        } else if (osName.contains("digital") && osName.contains("unix")) {
            // Both words are required, in either order.
            return OSType.OS_TYPE_DIGITALUNIX;
        } else if (osName.contains("netware") && osName.contains("4.11")) {
            // Only a NetWare name that also contains "4.11" matches; other NetWare names fall
            // through to OTHER.
            return OSType.OS_TYPE_NETWARE411;
        } else if (osName.contains("osf1")) {
            return OSType.OS_TYPE_OSF1;
        } else if (osName.contains("openvms")) {
            return OSType.OS_TYPE_OPENVMS;
        } else {
            // Any name that matched nothing, including an empty one, is classed as OTHER.
            return OSType.OS_TYPE_OTHER;
        }

    }

    /**
     * 当前操作系统的类型
     */
    public static final OSType osType = getOSType();

    /**
     * 操作系统是否是windows
     */
    public static final boolean WINDOWS = osType == OSType.OS_TYPE_WINDOWS;

    /**
     * 操作系统是否是linux
     */
    public static final boolean LINUX = osType == OSType.OS_TYPE_LINUX;

    /**
     * 操作系统是否是MAC
     */
    public static final boolean MAC = osType == OSType.OS_TYPE_MAC;

    /**
     * 操作系统是否是any
     */
    public static final boolean ANY = osType == OSType.OS_TYPE_ANY;

    /**
     * 操作系统是否是OS/2
     */
    public static final boolean OS2 = osType == OSType.OS_TYPE_OS2;

    /**
     * 操作系统是否是Solaris
     */
    public static final boolean SOLARIS = osType == OSType.OS_TYPE_SOLARIS;

    /**
     * 操作系统是否是SUN
     */
    public static final boolean SUNOS = osType == OSType.OS_TYPE_SUNOS;

    /**
     * 操作系统是否是MPE/IX
     */
    public static final boolean MPEIX = osType == OSType.OS_TYPE_MPEIX;

    /**
     * 操作系统是否是HP-UX
     */
    public static final boolean HPUX = osType == OSType.OS_TYPE_HPUX;

    /**
     * 操作系统是否是AIX
     */
    public static final boolean AIX = osType == OSType.OS_TYPE_AIX;

    /**
     * 操作系统是否是OS/390
     */
    public static final boolean OS390 = osType == OSType.OS_TYPE_OS390;

    /**
     * 操作系统是否是FREEBSD
     */
    public static final boolean FREEBSD = osType == OSType.OS_TYPE_FREEBSD;

    /**
     * 操作系统是否是IRIX
     */
    public static final boolean IRIX = osType == OSType.OS_TYPE_IRIX;

    /**
     * 操作系统是否是Digital Unix
     */
    public static final boolean DIGITALUNIX = osType == OSType.OS_TYPE_DIGITALUNIX;

    /**
     * 操作系统是否是NetWare
     */
    public static final boolean NETWARE411 = osType == OSType.OS_TYPE_NETWARE411;

    /**
     * 操作系统是否是OSF1
     */
    public static final boolean OSF1 = osType == OSType.OS_TYPE_OSF1;

    /**
     * 操作系统是否是OpenVMS
     */
    public static final boolean OPENVMS = osType == OSType.OS_TYPE_OPENVMS;

    /**
     * 操作系统是否是其他
     */
    public static final boolean OTHER = osType == OSType.OS_TYPE_OTHER;
}
