package com.java.comn.util;

import java.lang.management.ManagementFactory;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * MBean工具类
 * 
 */
public class MBeanUtil {

    /**
     * 注册MBean到MBeanServer
     * 
     * @param obj
     *            MBeanObject
     * @return 返回注册是否成功
     */
    public static boolean register (Object obj) {
        // With no domain, type or name given, the ObjectName comes from obj's own class, e.g.
        // a.b.Foo becomes "a.b:type=Foo".
        return register (obj, null, null, null);
    }

    /**
     * 注册MBean到MBeanServer
     * 
     * @param obj
     *            MBeanObject
     * @param domain
     *            域名称，为空时取obj实际类的包名
     * @param typeName
     *            type名称，为空时取obj实际类的简单名称
     * @return 返回注册是否成功
     */
    public static boolean register (Object obj, String domain, String typeName) {
        // A null or empty domain or typeName falls back to the class-derived value; no name key is
        // added.
        return register (obj, domain, typeName, null);
    }

    /**
     * 注册MBean到MBeanServer
     * 
     * @param obj
     *            MBeanObject
     * @param domain
     *            域名，为空时取obj实际类的包名
     * @param typeName
     *            type名称，为空时取obj实际类的简单名称
     * @param name
     *            name除type外另外添加的属性值
     * @return 返回注册是否成功
     */
    public static boolean register (Object obj, String domain, String typeName, String name) {
        if (obj == null) {
            return false;
        }
        Class<?> clazz = obj.getClass();
        // An anonymous class has an empty simple name, which would leave "type=" empty. Its
        // superclass is named instead, or the enclosing class when it extends Object directly.
        if (clazz.isAnonymousClass()) {
            Class<?> tempClazz = clazz.getSuperclass ();
            if (tempClazz != null && !Object.class.equals(tempClazz)) {
                clazz = tempClazz;
            } else {
                clazz = clazz.getEnclosingClass();
            }
        }
        if (SmallTool.isEmpty (domain)) {
            domain = clazz.getPackage ().getName ();
        }
        if (SmallTool.isEmpty (typeName)) {
            typeName = clazz.getSimpleName ();
        }
        // Example: domain "a.b", typeName "Foo", name "x" gives "a.b:type=Foo,name=x". Values are
        // not quoted, so a ':', ',' or '=' in them makes the name malformed and registration
        // returns false.
        return register (obj, String.format("%s:type=%s%s",domain, typeName, 
                (SmallTool.isEmpty(name) ? "" : ",name=" + name)));
    }

    /**
     * 注册MBean到MBeanServer
     * 
     * @param obj
     *            Mbean实现对象，不能为空
     * @param name
     *            域名字符串（eg: com.sun.cnc:type=CncManager）,不能为空
     * @return 返回注册是否成功
     */
    public static boolean register (Object obj, String name) {
        if (obj == null || SmallTool.isEmpty(name)) {
            return false;
        }
        try {
            // A malformed name throws here; it is printed and reported as false.
            return register (obj, new ObjectName (name));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 注册MBean到MBeanServer
     * 
     * @param obj
     *            Mbean实现对象，不能为空
     * @param objName
     *            ObjectName对象，不能为空
     * @return 返回注册是否成功
     */
    public static boolean register (Object obj, ObjectName objName) {
        if (obj == null || objName == null) {
            return false;
        }
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer ();
            // This fails if the name is already registered or obj is not a compliant MBean; either
            // case returns false instead of throwing.
            mBeanServer.registerMBean (obj, objName);
            System.out.println(String.format("MBeanServer Register MBean：%s ObjectName：%s", obj.getClass().getName(), 
                    objName));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取MBean代理类
     * 
     * @param domain
     *            域名，例：java.lang
     * @param typeName
     *            类型名称，例：Memory
     * @param interfaceClass
     *            返回的代理类接口
     * @return 返回MBean代理类
     */
    public static <M> M getMBeanProxy (Class<M> interfaceClass, String domain, String typeName) {
        // With no name, the ObjectName has only the type key, e.g. "java.lang:type=Memory".
        return getMBeanProxy (interfaceClass, domain, typeName, null);
    }

    /**
     * 获取MBean代理类
     * 
     * @param domain
     *            域名，例：java.lang
     * @param typeName
     *            类型名称，例：Memory
     * @param name
     *            typeName除外另外还可以添加name=的值
     * @param interfaceClass
     *            返回的代理类接口
     * @return 返回MBean代理类
     */
    public static <M> M getMBeanProxy (Class<M> interfaceClass, String domain, String typeName, String name) {
        try {
            // domain and typeName are not checked; String.format writes a null as the text "null",
            // e.g. "null:type=Memory".
            return getMBeanProxy (interfaceClass, new ObjectName (String.format("%s:type=%s%s", domain, typeName, 
                    (SmallTool.isEmpty(name) ? "" : ",name=" + name))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取MBean代理类
     * 
     * @param interfaceClass
     *            返回的代理类接口
     * @param objName
     *            ObjectName(域名)，例：java.lang:type=Memory，这是默认的MBean
     * @return 返回MBean代理类
     */
    public static <M> M getMBeanProxy (Class<M> interfaceClass, ObjectName objName) {
        if (interfaceClass == null || objName == null) {
            return null;
        }
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer ();
            if (mBeanServer == null) {
                return null;
            }
            // The proxy is built without checking that an MBean with this name is registered; a
            // missing MBean shows up only when a proxy method is called.
            return JMX.newMBeanProxy (mBeanServer, objName, interfaceClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 通知工具,发送通知，以广播形式发布
     * 
     * @param src
     *            通知消息发布者
     * @param type
     *            通知类型,不能为空
     * @param userData
     *            通知数据
     * @return 返回发送通知是否成功
     */
    public static boolean sendNotification(NotificationBroadcasterSupport src, String type, Object userData) {
        // The sequence number defaults to 0 and the message to null.
        return sendNotification(src, type, userData, 0L, null);
    }

    /**
     * 通知工具,发送通知，以广播形式发布
     * 
     * @param src
     *            通知消息发布者
     * @param type
     *            通知类型,不能为空
     * @param userData
     *            通知数据
     * @param sequenceNumber
     *            用于标识一串连续通知的序列标号
     * @return 返回发送通知是否成功
     */
    public static boolean sendNotification(NotificationBroadcasterSupport src, String type, Object userData,
            long sequenceNumber) {
        return sendNotification(src, type, userData, sequenceNumber, null);
    }

    /**
     * 通知工具,发送通知，以广播形式发布
     * 
     * @param src
     *            通知消息发布者
     * @param type
     *            通知类型,不能为空
     * @param userData
     *            通知数据
     * @param message
     *            通知消息
     * @return 返回发送通知是否成功
     */
    public static boolean sendNotification(NotificationBroadcasterSupport src, String type, Object userData,
            String message) {
        return sendNotification(src, type, userData, 0L, message);
    }

    /**
     * 通知工具,发送通知，以广播形式发布，时间戳取当前时间
     * 
     * @param src
     *            通知消息发布者
     * @param type
     *            通知类型,不能为空
     * @param userData
     *            通知数据
     * @param sequenceNumber
     *            用于标识一串连续通知的序列标号
     * @param message
     *            通知消息
     * @return 返回发送通知是否成功
     */
    public static boolean sendNotification(NotificationBroadcasterSupport src, String type, Object userData,
            long sequenceNumber, String message) {
        // The timestamp is the send time in milliseconds since the epoch.
        return sendNotification (src, type, userData, sequenceNumber, message, System.currentTimeMillis ());
    }

    /**
     * 通知工具,发送通知，以广播形式发布
     * 
     * @param src
     *            通知消息发布者
     * @param type
     *            通知类型,不能为空
     * @param userData
     *            通知数据
     * @param sequenceNumber
     *            用于标识一串连续通知的序列标号
     * @param message
     *            通知消息
     * @param timeStamp
     *            通知事件的(Date.getTime())
     * @return 返回发送通知是否成功
     */
    public static boolean sendNotification(NotificationBroadcasterSupport src, String type, Object userData,
            long sequenceNumber, String message, long timeStamp) {
        if (src == null) {
            return false;
        }
        try {
            // src is both the sender and the notification source.
            Notification notification = new Notification (type, src, sequenceNumber, timeStamp, message);
            // userData is set separately because this constructor has no parameter for it.
            notification.setUserData (userData);
            src.sendNotification (notification);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
