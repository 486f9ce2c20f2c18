/*
 * Reads and writes images as PNG through ImageIO, clips them to rounded or circular shapes, scales
 * them and turns them into bytes. clipImage and clipCircle both build on clipFillet, which masks
 * an image to a rounded rectangle. clipImage then places that result on a padded, filled and
 * optionally bordered canvas. Most methods print a caught exception and return null, false or the
 * unchanged source image instead of throwing.
 */
package com.java.comn.util;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * 图片处理
 */
public final class ImageUtil {

	/**
	 * 将BufferedImage写入本地文件 格式:png
	 * 
	 * @param image
	 * @param path
	 * @return
	 */
	public static File outBufferedImageToFile(BufferedImage image, String path) {
		if (SmallTool.isEmpty(image) || SmallTool.isEmpty(path)) {
			return null;
		}
		try {
			// FileUtil.createFile supplies the target file; a null there, or ImageIO finding no
			// PNG writer, makes the method return null.
			File file = FileUtil.createFile(path);
			if (file == null) {
				return null;
			}
			if (!ImageIO.write(image, "png", file)) {
				return null;
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将BufferedImage写入输出流 格式:png
	 * 
	 * @param image
	 * @param output
	 * @return
	 */
	public static boolean outBufferedImageToOutputStream(BufferedImage image, OutputStream output) {
		if (SmallTool.isEmpty(image) || output == null) {
			return false;
		}
		try {
			return ImageIO.write(image, "png", output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将本地图片文件转成BufferedImage图片对象
	 * 
	 * @param path
	 * @return
	 */
	public static BufferedImage fileToBufferedImage(String path) {
		return fileToBufferedImage(FileUtil.getFile(path));
	}

	/**
	 * 将本地图片文件转成BufferedImage图片对象
	 * 
	 * @param file
	 * @return
	 */
	public static BufferedImage fileToBufferedImage(File file) {
		// Missing paths and directories return null before ImageIO is tried; ImageIO.read itself
		// returns null for a file no reader understands.
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		try {
			return ImageIO.read(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 剪切矩形圆角图片 默认边框颜色为:白色
	 * 
	 * @param sourceImage
	 * @param radius      圆角半径
	 * @param border      边框大小:0为无边框,不为0则按指定大小展示
	 * @param padding     内边距
	 * @return
	 */
	public static BufferedImage clipImage(BufferedImage sourceImage, int radius, float border, int padding) {
		return clipImage(sourceImage, radius, border, padding, null, null);
	}

	/**
	 * 剪切矩形圆角图片
	 * 
	 * @param sourceImage
	 * @param radius      圆角半径
	 * @param border      边框大小:0为无边框,不为0则按指定大小展示
	 * @param padding     内边距
	 * @param outerBorder 外边框颜色:默认白色
	 * @param innerBorder 内边框颜色:无边框配置该参数不起作用
	 * @return
	 */
	public static BufferedImage clipImage(BufferedImage sourceImage, int radius, float border, int padding, Color outerBorder, Color innerBorder) {
		if (sourceImage == null) {
			return sourceImage;
		}
		try {
			int width = sourceImage.getWidth();
			int height = sourceImage.getHeight();
			// Padding is added on every side, so a 100x80 image with padding 10 gets a 120x100
			// canvas.
			int canvasWidth = width + padding * 2;
			int canvasHeight = height + padding * 2;

			// Type 2 is BufferedImage.TYPE_INT_ARGB, whose alpha channel lets the rounded corners
			// stay transparent.
			BufferedImage image = new BufferedImage(canvasWidth, canvasHeight, 2);
			Graphics2D gs = image.createGraphics();
			gs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gs.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			gs.setColor(outerBorder != null ? outerBorder : Color.WHITE);
			// The radius goes to Java2D as the arc width and height, which are the full size of
			// each corner arc, so 20 gives corners of about 10 pixels radius.
			gs.fill(new RoundRectangle2D.Float(0, 0, canvasWidth, canvasHeight, radius, radius));
			// SrcAtop draws the clipped image only where the filled background already has alpha,
			// so nothing spills outside the rounded canvas.
			gs.setComposite(AlphaComposite.SrcAtop);
			gs.drawImage(ImageUtil.clipFillet(sourceImage, radius), padding, padding, null);
			if (border > 0) {
				gs.setColor(innerBorder != null ? innerBorder : Color.GRAY);
				gs.setStroke(new BasicStroke(border));
				// The border traces the original image area inside the padding, because canvas
				// size minus twice the padding equals the source size.
				gs.drawRoundRect(padding, padding, canvasWidth - 2 * padding, canvasHeight - 2 * padding, radius, radius);
			}
			gs.dispose();
			return image;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceImage;
	}

	/**
	 * 切圆角图片
	 * 
	 * @param sourceImage 
	 * @param radius       圆角半径
	 * @return 切完圆角的bufferedImage
	 */
	public static BufferedImage clipFillet(BufferedImage sourceImage, int radius) {
		if (sourceImage == null) {
			return sourceImage;
		}
		try {
			int width = sourceImage.getWidth();
			int height = sourceImage.getHeight();
			BufferedImage image = new BufferedImage(width, height, 2);
			Graphics2D gs = image.createGraphics();
			// 设置渲染
			gs.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gs.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// 圆角蒙版
			gs.fillRoundRect(0, 0, width, height, radius, radius);
			// SrcIn keeps the source pixels only where the mask was drawn and takes the mask's
			// alpha, so the corners outside it end up transparent.
			gs.setComposite(AlphaComposite.SrcIn);
			gs.drawImage(sourceImage, 0, 0, null);
			gs.dispose();
			return image;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceImage;
	}

	/**
	 * 切圆形图片
	 * 
	 * @param sourceImage
	 * @return 切完成的bufferedImage
	 */
	public static BufferedImage clipCircle(BufferedImage sourceImage) {
		if (sourceImage == null) {
			return null;
		}
		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();
		// Using the longer side as the arc size turns a square image into a full circle, e.g. a
		// 100x100 image with arc 100.
		int max = width > height ? width : height;
		return clipFillet(sourceImage, max);
	}

	/**
	 * 压缩图片
	 * 
	 * @param sourceImage 图片对象
	 * @param width       最大宽
	 * @param height      最大高
	 * @return
	 */
	public static BufferedImage compress(BufferedImage sourceImage, int width, int height) {
		return compress(sourceImage, width, height, true);
	}

	/**
	 * 压缩图片
	 * 
	 * @param sourceImage 图片对象
	 * @param width       最大宽
	 * @param height      最大高
	 * @param isScale     是否等比缩放 true:等比缩放
	 * @return
	 */
	public static BufferedImage compress(BufferedImage sourceImage, int width, int height, boolean isScale) {
		if (sourceImage == null || (width <= 0 && height <= 0)) {
			return sourceImage;
		}
		try {
			int w = sourceImage.getWidth();
			int h = sourceImage.getHeight();
			// In scaling mode a positive width wins and the height argument is replaced; e.g. a
			// 400x300 source with width 200 gives ratio 0.5 and height 150. Height sets the ratio
			// only when width is not positive.
			if (isScale) {// 判断是否等比缩放
				if (width > 0) {
					float bili = (float) width / w;
					height = (int) (h * bili);// 算出相对高度
				} else if (height > 0) {
					float bili = (float) height / h;
					width = (int) (w * bili);// 算出相对宽度
				}
			}
			// Only without scaling is an image that already fits returned as is. Scaling mode
			// always draws a new image, which may enlarge the source. Otherwise the image is
			// stretched to exactly width by height.
			if (w <= width && h <= height && !isScale) {
				return sourceImage;
			}
			// SCALE_SMOOTH 的缩略算法 生成缩略图片的平滑度的 优先级比速度高 生成的图片质量比较好 但速度慢
			BufferedImage compressImage = new BufferedImage(width, height, 2);
			compressImage.getGraphics().drawImage(sourceImage.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
			return compressImage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceImage;
	}

	/**
	 * bufferedImage 转 byte[] 效率比较高 具体转换成什么对象去判断后自行转换
	 * 
	 * @param image
	 * @return
	 */
	public static byte[] bufferedImageToByte(BufferedImage image) {
		if (image == null) {
			return null;
		}
		try {
			DataBuffer dataBuffer = image.getData().getDataBuffer();
			// Byte-backed images return their raw pixel bytes rather than an encoded file, while
			// other image types come back PNG-encoded, so the caller has to know which form it
			// received.
			if (dataBuffer instanceof DataBufferByte) {
				return ((DataBufferByte) dataBuffer).getData();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}
}
