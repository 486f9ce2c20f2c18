/*
 * Caches classpath images by loading class and path so repeated lookups share one SWT Image, and
 * releases them all together. getImage builds the key, reuses a cached image only while it is
 * undisposed and belongs to the caller's Display, and otherwise decodes the resource again and
 * replaces the entry. dispose releases every cached image and empties the map.
 */
package com.norledor.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * SWT资源管理: 缓存加载的图片，由dispose()统一释放
 */
public final class SWTResourceManager {
	/**
	 * 图片缓存, KEY为 类名|路径
	 */
	private static final Map<String, Image> _imageMap = new HashMap<String, Image>();

	/**
	 * 获取系统颜色(归Display所有，无需释放)，须在UI线程调用
	 * 
	 * @param swtColorId SWT.COLOR_* 系统颜色ID
	 */
	public static Color getColor(int swtColorId) {
		return Display.getCurrent().getSystemColor(swtColorId);
	}

	/**
	 * 获取类路径下的图片(缓存)，须在UI线程调用
	 * 
	 * @param clazz 加载资源的类
	 * @param path 资源路径
	 * @param errImg 图片不存在或无法读取时返回的图片
	 */
	public static synchronized Image getImage(Class<?> clazz, String path, Image errImg) {
		Display display = Display.getCurrent();
		String key = clazz.getName() + '|' + path;
		Image image = _imageMap.get(key);
		// 缓存的图片属于已释放或其他的Display时重新加载
		if (image != null && !image.isDisposed() && image.getDevice() == display) {
			return image;
		}
		try (InputStream in = clazz.getResourceAsStream(path)) {
			// Display.getCurrent() is null off the UI thread, so nothing is loaded or cached
			// there.
			if (in == null || display == null) {
				return errImg;
			}
			image = new Image(display, in);
		} catch (Exception e) {
			return errImg;
		}
		_imageMap.put(key, image);
		return image;
	}

	/**
	 * 释放缓存的图片，Display已释放时也可调用
	 */
	public static synchronized void dispose() {
		for (Image image : _imageMap.values()) {
			image.dispose();
		}
		_imageMap.clear();
	}
}
