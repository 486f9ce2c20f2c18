package com.net.comn.util;

/**
 * 媒体控制器父类：SpringControllerUtil生成的Controller继承此类
 */
public class MediaUtil {

}
