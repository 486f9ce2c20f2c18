/*
 * Builds QR-code and CODE_128 barcode images with ZXing, adds a logo or a caption to them, changes
 * their background, and decodes every code found in an image. Encoding goes through getBitMatrix,
 * and its BitMatrix is turned pixel by pixel into an ARGB image in which set modules are opaque
 * black and the rest are transparent white. The logo and caption helpers each take such an image
 * and return a modified or new one, so calls can be chained, as main does with a QR image and a
 * centre caption before it writes and re-reads a file. Decoding reads the image, binarizes it and
 * runs a multiple-code reader with the default hints. Most failures are caught, printed and turned
 * into a null result, or into the unchanged input image in the decorating helpers.
 */
package com.net.comn.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.java.comn.util.FileUtil;
import com.java.comn.util.ImageUtil;
import com.java.comn.util.SmallTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import sun.font.FontDesignMetrics;

/**
 * BLACK_COLOR is opaque black. BG_COLOR has a zero alpha byte, so every unset module becomes fully
 * transparent white rather than opaque white; whiteBackground can later fill those pixels in.
 */
public final class ZXingCodeUtil {
    /**
     * 黑色
     */
    private static final int BLACK_COLOR = 0xFF000000;
    /**
     * 白色
     */
    private static final int BG_COLOR = 0xFFFFFF;

    /**
     * 二维码、条形码，分别生成不同的bufferedImage，然后想怎么折腾，怎么折腾
     */
    public static void main(String[] args) {
        String content = "http://qrcode-host.example:8081/equipment/qrcode/get_qrcode_equipment_info_page?uuid=aa5e8599-c771-4a04-a35d-9b8e1c73930d";
        // Asks for a 1000-pixel square QR code with the default hints: error correction H, UTF-8
        // and no margin.
        BufferedImage image = getQrcodeBufferedImage(content, 1000);

        // At width 1000 the caption font is 100 points and the text box is 700 pixels wide. A
        // caption narrower than 700 pixels stays on one line and is drawn in white on a black
        // block in the middle.
        image = addQrcodeCenterName(image, "有毒气体");

        System.out.println("二维码宽高：" + image.getWidth() + "  " + image.getHeight());
        // Writes the image to a fixed local path through ImageUtil, and the next step reads that
        // same file back to check the round trip.
        ImageUtil.outBufferedImageToFile(image, "D://qrcode.png");

        // The list holds each non-empty text that was decoded, or is null if no code was
        // recognised in the written file.
        List<String> newContent = readImageContent(FileUtil.getFile("D://qrcode.png"));
        System.out.println("完成读取内容:" + newContent);
    }

    public static Map<EncodeHintType, Object> getDefaultEncodeHintTypeMap() {
        // A fresh map is built on each call, so a caller may add or change hints without touching
        // the defaults other callers get.
        Map<EncodeHintType, Object> encodeHintTypeMap = new HashMap<EncodeHintType, Object>();
        // 容错级别，有四个级别：
        // L、M、Q、H。L最低，H最高
        encodeHintTypeMap.put(EncodeHintType.ERROR_CORRECTION,
                ErrorCorrectionLevel.H);
        // 设置编码类型
        encodeHintTypeMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // MARGIN 0 asks the writer for no quiet-zone border around the symbol, so the modules
        // reach close to the image edge.
        encodeHintTypeMap.put(EncodeHintType.MARGIN, 0);
        return encodeHintTypeMap;
    }

    public static Map<DecodeHintType, Object> getDefaultDecodeHintTypeMap() {
        Map<DecodeHintType, Object> decodeHintTypeMap = new HashMap<DecodeHintType, Object>();
        decodeHintTypeMap.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER makes the reader spend more time looking for a code, trading speed for a
        // better chance of finding one in a poor image.
        decodeHintTypeMap.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return decodeHintTypeMap;
    }

    /**
     * <pre>
     * 获取二维码BufferedImage
     * </pre>
     * 
     * @param content
     * @param width
     * 
     * @return BufferedImage
     */
    public static BufferedImage getQrcodeBufferedImage(String content, int width) {
        // The same value is used as both width and height. The default hints are passed, so the
        // result is null only for empty content or an encoding error.
        return getQrcodeBufferedImage(content, width, getDefaultEncodeHintTypeMap());
    }

    /**
     * <pre>
     * 获取二维码BufferedImage
     * </pre>
     * 
     * @param content 二维码中要显示的内容
     * @param width 宽高
     * @param encodeHintTypeMap 编码控制信息
     * 
     * @return BufferedImage
     */
    public static BufferedImage getQrcodeBufferedImage(String content, int width,
                                                       Map<EncodeHintType, ?> encodeHintTypeMap) {
        try {
            // The requested width is used for both sides. getBitMatrix substitutes the default
            // hints when the map is null and returns null for empty content, and that null is
            // passed straight on here.
            BitMatrix bm = getBitMatrix(content, width, width, BarcodeFormat.QR_CODE,
                encodeHintTypeMap);
            if (bm == null) {
                return null;
            }
            int w = bm.getWidth();
            int h = bm.getHeight();
            // ARGB is needed so that the zero-alpha BG_COLOR keeps the unset modules transparent
            // instead of being forced opaque.
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            //遍历 设置颜色
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    // Maps each module to one pixel, with set bits black and clear bits
                    // transparent white. This is the same mapping matrixToBufferedImage uses.
                    image.setRGB(x, y, bm.get(x, y) ? BLACK_COLOR : BG_COLOR);
                }
            }
            return image;
        }catch (Exception e) {
            // Any runtime error while rasterising is printed and reported as null, the same signal
            // as empty content.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <pre>
     * 编码出矩阵
     * </pre>
     * 
     * @param content 二维码中要显示的内容
     * @param width 宽高
     * @param height 宽高
     * @param barcodeFormat 信息格式
     * @param encodeHintTypeMap 编码控制信息
     * 
     * @return BitMatrix
     */
    public static BitMatrix getBitMatrix(String content, int width, int height,
                                         BarcodeFormat barcodeFormat,
                                         Map<EncodeHintType, ?> encodeHintTypeMap) {
        // Empty content or a missing format yields null without trying to encode, and each image
        // builder in this class checks for that null.
        if (SmallTool.isEmpty(content) || barcodeFormat == null) {
            return null;
        }
        if (encodeHintTypeMap == null) {
            // A null map is replaced by the QR defaults, so those same hints are also handed to
            // the writer for non-QR formats.
            encodeHintTypeMap = getDefaultEncodeHintTypeMap();
        }
        try {
            // MultiFormatWriter picks the encoder from the format. The width and height are the
            // wanted output size in pixels, and the writer may enlarge them if the code needs more
            // room.
            return new MultiFormatWriter().encode(content, barcodeFormat, width, height,
                encodeHintTypeMap);
        }catch (Exception e) {
            // Encoding failures are printed and turned into null. Examples are content too long
            // for the format or characters the format cannot carry.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <pre>
     * 获取条形码BufferedImage
     * </pre>
     * 
     * @param content
     * @param height
     * 
     * @return BufferedImage
     */
    public static BufferedImage getBarcodeBufferedImage(String content, int height) {
        // Uses the same default hint map as the QR code path.
        return getBarcodeBufferedImage(content, height, getDefaultEncodeHintTypeMap());
    }

    /**
     * <pre>
     * 获取条形码BufferedImage
     * </pre>
     * 
     * @param content 条形码中要展示的内容
     * @param height 条形码里的条形码的高度
     * @param encodeHintTypeMap 编码控制信息
     * 
     * @return BufferedImage
     */
    public static BufferedImage getBarcodeBufferedImage(String content, int height,
                                                        Map<EncodeHintType, ?> encodeHintTypeMap) {
        // Empty content or a negative height returns null. The matrix is then requested with width
        // 0, so the writer uses the content's own minimum width, and the height becomes the bar
        // height in pixels.
        if (SmallTool.isEmpty(content) || height < 0) {
            return null;
        }
        //生成条形码矩阵
        BitMatrix bitMatrix = getBitMatrix(content, 0, height, BarcodeFormat.CODE_128,
            encodeHintTypeMap);
        if (bitMatrix == null) {
            return null;
        }
        // Converted with the shared matrix-to-pixel mapping, so bars are opaque black and the gaps
        // between them are transparent.
        return matrixToBufferedImage(bitMatrix);
    }

    /**
     * <pre>
     * 根据矩阵，得到图片
     * </pre>
     * 
     * @param bitMatrix
     * 
     * @return BufferedImage
     */
    public static BufferedImage matrixToBufferedImage(BitMatrix bitMatrix) {
        // Null in gives null out, so this can be chained after getBitMatrix without a separate
        // check.
        if (bitMatrix == null) {
            return null;
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Walks every module column by column; one module becomes one pixel, so the image
                // has exactly the matrix's size.
                image.setRGB(x, y, bitMatrix.get(x, y) ? BLACK_COLOR : BG_COLOR);
            }
        }
        return image;
    }

    /**
     * <pre>
     * 给二维码加上logo
     * </pre>
     * 
     * @param image 二维码图片
     * @param logoImage logo的bufferedImage图片
     * 
     * @return BufferedImage
     */
    public static BufferedImage addLogoOverlay(BufferedImage image, BufferedImage logoImage) {
        // If either image is missing, the QR image is returned as it was.
        if (image == null || logoImage == null) {
            return image;
        }
        try {
            // The logo box is 32 percent of each side. A 1000 by 1000 code gives a 320 by 320 box,
            // placed at (340, 340) so that it sits in the centre.
            float width = image.getWidth() * 3.2f / 10;
            float height = image.getHeight() * 3.2f / 10;
            // Draws straight onto the passed-in image, so the caller's image is changed and the
            // same object is returned, not a copy.
            Graphics2D g = image.createGraphics();

            // ImageUtil first scales the logo to the box size. The border step after it is given
            // one twelfth and one twenty-second of the box width, which are 26 and 14 pixels for a
            // 320 box.
            BufferedImage compressLogo = ImageUtil.compress(logoImage, (int)width, (int)height,
                false);
            //往外截取，给个圆角的白边框
            compressLogo = ImageUtil.clipImage(compressLogo, (int)(width / 12), 0, (int)(width / 22));

            //图片的坐标位置,先求出绘制图片的宽高，然后就可以确定坐标位置
            float x = (image.getWidth() - width) / 2;
            float y = (image.getHeight() - height) / 2;
            // The logo is drawn with the box size again, so whatever size the border step returns
            // is scaled back into the 320-pixel square.
            g.drawImage(compressLogo, (int)x, (int)y, (int)width, (int)height, null);
            g.dispose();

            compressLogo.flush();
            image.flush();
            return image;
        }catch (Exception e) {
            // On error the same image object is returned; drawing happens in place, so it may
            // already carry changes.
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 给二维码加上顶部名称
     * </pre>
     * 
     * @param image
     * @param name
     * 
     * @return BufferedImage
     */
    public static BufferedImage addQrcodeTopName(BufferedImage image, String name) {
        // An empty caption or a null image returns the input unchanged. Otherwise a new, taller
        // image is returned and the input is only read.
        if (image == null || SmallTool.isEmpty(name)) {
            return image;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // The font size is one tenth of the image width and the gap between caption and code
            // is one fortieth. A 400-pixel code gets a 40-point font and a 10-pixel gap.
            Font font = new Font("宋体", Font.BOLD, width / 10);
            // Metrics come straight from the font before any Graphics exists, so the widths used
            // for wrapping match the font set later on outg.
            FontMetrics fm = FontDesignMetrics.getMetrics(font);
            //字符串宽度
            int strWidth = fm.stringWidth(name);
            //字符串高度固定。 如果固定了字体样式。字符串高度就固定了。和字符串内容无关
            int strHeight = fm.getHeight();

            int fontApart = width / 40;
            /**==================================================准备画字体=========================================*/
            BufferedImage outImage;
            Graphics2D outg;
            //字符串超出一行
            if (strWidth > width) {
                //按宽度最多分成两行
                String[] nameArr = new String[2];
                // Wraps the name by summing the width of each character. When the running sum
                // passes the image width, the text so far becomes a line and the current character
                // starts the next one. At most two lines are kept: once a second wrap fills the
                // second line, the loop stops and the rest of the name is dropped.
                char[] nameCharArr = name.toCharArray();
                //分割后的第几行
                int nameArrIndex = 0;
                int lineLength = 0;
                int charStartIndex = 0;
                int charEndIndex = 0;
                for (int i = 0; i < nameCharArr.length; i++) {
                    lineLength += fm.charWidth(nameCharArr[i]);
                    //满了一行了，换行了
                    if (lineLength > width) {
                        //分割。设置值
                        charEndIndex = i;
                        // This check runs before writing, so nameArr is never indexed past its two
                        // slots.
                        if (nameArrIndex >= nameArr.length) {
                            break;
                        }
                        nameArr[nameArrIndex] = name.substring(charStartIndex, charEndIndex);
                        //设置值结束
                        //换行后，第一个字符开始偏移量
                        lineLength = fm.charWidth(nameCharArr[i]);
                        //截取（分割）的一段文字的开始位置
                        charStartIndex = charEndIndex;
                        nameArrIndex++;
                        if (nameArrIndex >= nameArr.length) {
                            break;
                        }
                    }
                    //统计到最后了
                    if (i == nameCharArr.length - 1 && nameArrIndex <= nameCharArr.length - 1) {
                        //设置值
                        charEndIndex = i + 1;
                        // The last character flushes the pending text as the final line. For
                        // example, if adding the character at index 5 of eight passes the width,
                        // line one is characters 0 to 4 and this step stores 5 to 7, giving two
                        // lines.
                        nameArr[nameArrIndex] = name.substring(charStartIndex, charEndIndex);
                        //设置值结束
                        //换行后，第一个字符开始偏移量
                        lineLength = fm.charWidth(nameCharArr[i]);
                        nameArrIndex++;
                    }
                }
                //字符串行数
                int strRowCount = nameArrIndex;

                /**=============================输出字符串两行 beginning=====================================*/

                //两行文字开始了
                outImage = new BufferedImage(width, height + strHeight * strRowCount + fontApart,
                    BufferedImage.TYPE_4BYTE_ABGR);
                // The canvas grows by one text height per line plus the gap, and the code is drawn
                // below that band. Two lines with a text height of 47 and a gap of 10 shift the
                // code down by 104 pixels.
                outg = outImage.createGraphics();
                //抗锯齿
                outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                //抗锯齿2
                outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                //==============begin画背景图===================================================================
                outg.drawImage(image, 0, strHeight * strRowCount + fontApart, image.getWidth(),
                    image.getHeight(), null);
                //==============end画图===================================================================
                outg.setColor(Color.BLACK);
                // Setting the background colour paints nothing here, so the band above the code
                // keeps the transparent pixels of the new ABGR image.
                outg.setBackground(Color.WHITE);
                outg.setFont(font);
                // Baselines are measured from the top of the band: one line sits at one text
                // height, and two lines sit at one and two text heights. Each line is centred on
                // the image's horizontal midpoint using its own measured width.
                if (nameArrIndex == 1) {
                    outg.drawString(nameArr[0], width / 2 - fm.stringWidth(nameArr[0]) / 2,
                        strHeight * strRowCount);
                }else {
                    outg.drawString(nameArr[0], width / 2 - fm.stringWidth(nameArr[0]) / 2,
                        strHeight);
                    outg.drawString(nameArr[1], width / 2 - fm.stringWidth(nameArr[1]) / 2,
                        strHeight * strRowCount);
                }
                //把字体打画在img上

                outg.dispose();
                //释放图片资源
                outImage.flush();
                //返回新的image
                return outImage;
            }
            /**=============================输出字符串两行 end=====================================*/

            /**=============================输出正常字符串 beginning=====================================*/
            outImage = new BufferedImage(width, height + strHeight + fontApart,
                BufferedImage.TYPE_4BYTE_ABGR);
            // In the single-line case the band holds exactly one text height plus the gap, and the
            // code is drawn beneath it.
            outg = outImage.createGraphics();
            //==============begin画背景图===================================================================
            //抗锯齿
            outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            //抗锯齿2
            outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            outg.drawImage(image, 0, strHeight + fontApart, image.getWidth(), image.getHeight(),
                null);
            //==============end画图===================================================================
            //画完图，设置字体属性
            outg.setColor(Color.BLACK);
            // The baseline is at one text height, so descenders fall into the gap above the code.
            // The x start centres the measured width: a 400-pixel image with 300 pixels of text
            // starts at 50.
            outg.setFont(font);
            //把字体打画在img上
            outg.drawString(name, width / 2 - strWidth / 2, strHeight);
            outg.dispose();
            //释放图片资源
            outImage.flush();
            //返回新的image
            return outImage;
        }catch (Exception e) {
            // Errors return the original image, which this method never draws on.
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 给二维码加上底部名称
     * </pre>
     * 
     * @param image
     * @param name
     * 
     * @return BufferedImage
     */
    public static BufferedImage addQrcodeBottomName(BufferedImage image, String name) {
        // Same contract as the top caption: a new, taller image with the code copied unchanged at
        // its top-left corner.
        if (image == null || SmallTool.isEmpty(name)) {
            return image;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Same sizing rule as the top caption: one tenth of the width for the font and one
            // fortieth for the gap.
            Font font = new Font("宋体", Font.BOLD, width / 10);
            FontMetrics fm = FontDesignMetrics.getMetrics(font);
            //字符串宽度
            int strWidth = fm.stringWidth(name);
            //字符串高度固定。 如果固定了字体样式。字符串高度就固定了。和字符串内容无关
            int strHeight = fm.getHeight();

            int fontApart = width / 40;
            /**==================================================准备画字体=========================================*/
            BufferedImage outImage;
            Graphics2D outg;
            //字符串超出一行
            if (strWidth > width) {
                //按宽度最多分成两行
                String[] nameArr = new String[2];
                // Same two-line wrapping as the top caption, and anything past the second wrapped
                // line is dropped here too.
                char[] nameCharArr = name.toCharArray();
                //分割后的第几行
                int nameArrIndex = 0;
                int lineLength = 0;
                int charStartIndex = 0;
                int charEndIndex = 0;
                for (int i = 0; i < nameCharArr.length; i++) {
                    lineLength += fm.charWidth(nameCharArr[i]);
                    //满了一行了，换行了
                    if (lineLength > width) {
                        //分割。设置值
                        charEndIndex = i;
                        if (nameArrIndex >= nameArr.length) {
                            break;
                        }
                        nameArr[nameArrIndex] = name.substring(charStartIndex, charEndIndex);
                        //设置值结束
                        //换行后，第一个字符开始偏移量
                        lineLength = fm.charWidth(nameCharArr[i]);
                        //截取（分割）的一段文字的开始位置
                        charStartIndex = charEndIndex;
                        nameArrIndex++;
                        if (nameArrIndex >= nameArr.length) {
                            break;
                        }
                    }
                    //统计到最后了
                    if (i == nameCharArr.length - 1 && nameArrIndex <= nameCharArr.length - 1) {
                        //设置值
                        charEndIndex = i + 1;
                        nameArr[nameArrIndex] = name.substring(charStartIndex, charEndIndex);
                        //设置值结束
                        //换行后，第一个字符开始偏移量
                        lineLength = fm.charWidth(nameCharArr[i]);
                        nameArrIndex++;
                    }
                }
                //字符串行数
                int strRowCount = nameArrIndex;
                /**=============================输出字符串两行 beginning=====================================*/

                //两行文字开始了
                outImage = new BufferedImage(width, height + strHeight * strRowCount + fontApart,
                    BufferedImage.TYPE_4BYTE_ABGR);
                // The code keeps its place at the top and the band is added underneath it. The
                // canvas height is the code height plus one text height per line plus the gap.
                outg = outImage.createGraphics();
                //抗锯齿
                outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                //抗锯齿2
                outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                //==============begin画背景图===================================================================
                outg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
                //==============end画图===================================================================
                outg.setColor(Color.BLACK);
                outg.setBackground(Color.WHITE);
                outg.setFont(font);
                if (nameArrIndex == 1) {
                    // The first baseline is half a text height plus the gap below the code's
                    // bottom edge. A 400-pixel code with a text height of 47 and a gap of 10 puts
                    // it at 433.
                    outg.drawString(nameArr[0], width / 2 - fm.stringWidth(nameArr[0]) / 2, height
                                                                                            + strHeight
                                                                                            / 2
                                                                                            + fontApart);
                }else {
                    outg.drawString(nameArr[0], width / 2 - fm.stringWidth(nameArr[0]) / 2, height
                                                                                            + strHeight
                                                                                            / 2
                                                                                            + fontApart);
                    // The second line is one full text height lower than the first, at 480 in the
                    // same example.
                    outg.drawString(nameArr[1], width / 2 - fm.stringWidth(nameArr[1]) / 2, height
                                                                                            + strHeight
                                                                                            + strHeight
                                                                                            / 2
                                                                                            + fontApart);
                }
                //把字体打画在img上

                outg.dispose();
                //释放图片资源
                outImage.flush();
                //返回新的image
                return outImage;
            }
            /**=============================输出字符串两行 end=====================================*/

            /**=============================输出正常字符串 beginning=====================================*/
            outImage = new BufferedImage(width, height + strHeight + fontApart,
                BufferedImage.TYPE_4BYTE_ABGR);
            outg = outImage.createGraphics();
            //抗锯齿
            outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            //抗锯齿2
            outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            outg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
            //画完图，设置字体属性
            outg.setColor(Color.BLACK);
            // A single line uses the same baseline as the first wrapped line, half a text height
            // plus the gap below the code. The canvas still adds a full text height.
            outg.setFont(font);
            //把字体打画在img上
            outg.drawString(name, width / 2 - strWidth / 2, height + strHeight / 2 + fontApart);
            outg.dispose();
            //释放图片资源
            outImage.flush();
            return outImage;
        }catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 给二维码加上中间名称
     * </pre>
     * 
     * @param image
     * @param name
     * 
     * @return BufferedImage
     */
    public static BufferedImage addQrcodeCenterName(BufferedImage image, String name) {
        // Unlike the other captions, this keeps the original size and draws over the middle of the
        // code, returning a new image.
        if (image == null || SmallTool.isEmpty(name)) {
            return image;
        }
        try {
            //計算文本框的寬高
            int width = image.getWidth() * 7 / 10;
            // Wrapping uses a box 70 percent as wide as the image, while the font still follows
            // the full width. A 1000-pixel code gives a 700-pixel box, a 100-point font and a
            // 17-pixel offset (700 / 40).
            int height = image.getHeight();
            //字體大小
            Font font = new Font("宋体", Font.BOLD, image.getWidth() / 10);
            FontMetrics fm = FontDesignMetrics.getMetrics(font);
            //字符串宽度
            int strWidth = fm.stringWidth(name);
            //字符串高度固定。 如果固定了字体样式。字符串高度就固定了。和字符串内容无关
            int strHeight = fm.getHeight();

            int fontApart = width / 40;
            /**==================================================准备画字体=========================================*/
            BufferedImage outImage;
            Graphics2D outg;
            //字符串超出一行
            if (strWidth > width) {
                //按宽度最多分成两行
                String[] nameArr = new String[2];
                // Same two-line wrapping as the other captions, but measured against the narrower
                // box width.
                char[] nameCharArr = name.toCharArray();
                //分割后的第几行
                int nameArrIndex = 0;
                int lineLength = 0;
                int charStartIndex = 0;
                int charEndIndex = 0;
                for (int i = 0; i < nameCharArr.length; i++) {
                    lineLength += fm.charWidth(nameCharArr[i]);
                    //满了一行了，换行了
                    if (lineLength > width) {
                        //分割。设置值
                        charEndIndex = i;
                        if (nameArrIndex >= nameArr.length) {
                            break;
                        }
                        nameArr[nameArrIndex] = name.substring(charStartIndex, charEndIndex);
                        //设置值结束
                        //换行后，第一个字符开始偏移量
                        lineLength = fm.charWidth(nameCharArr[i]);
                        //截取（分割）的一段文字的开始位置
                        charStartIndex = charEndIndex;
                        nameArrIndex++;
                        if (nameArrIndex >= nameArr.length) {
                            break;
                        }
                    }
                    //统计到最后了
                    if (i == nameCharArr.length - 1 && nameArrIndex <= nameCharArr.length - 1) {
                        //设置值
                        charEndIndex = i + 1;
                        nameArr[nameArrIndex] = name.substring(charStartIndex, charEndIndex);
                        //设置值结束
                        //换行后，第一个字符开始偏移量
                        lineLength = fm.charWidth(nameCharArr[i]);
                        nameArrIndex++;
                    }
                }
                /**=============================输出字符串两行 beginning=====================================*/

                //两行文字开始了
                outImage = new BufferedImage(image.getWidth(), image.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
                // The new image has the same size as the input, because the caption is painted
                // inside the code rather than in an added band.
                outg = outImage.createGraphics();
                //抗锯齿
                outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                //抗锯齿2
                outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                //==============begin画背景图===================================================================
                outg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
                //==============end画图===================================================================
                //用黑色背景清空文字区域，再画白色文字
                outg.setBackground(new Color(0, 0, 0, 255));
                // clearRect fills with the background colour, so each caption area becomes an
                // opaque black block before the white text is drawn over it.
                outg.setColor(Color.WHITE);
                outg.setFont(font);
                if (nameArrIndex == 1) {
                    // The block's x is the box's left inset plus the centred offset inside the
                    // box, which equals the image centre minus half the text width. With width
                    // 1000, a 700 box and 300 pixels of text, that is 350 - 150 + 150 = 350.
                    int str1Width = fm.stringWidth(nameArr[0]);
                    outg.clearRect(
                        width / 2 - str1Width / 2 + (image.getWidth() - width) / 2,
                        height / 2 - strHeight + fontApart + strHeight / 2,
                        str1Width,
                        strHeight);
                    // The block's top is half a text height above the vertical centre, moved down
                    // by the offset. The baseline is half a text height below the centre, so a
                    // text height of 120 on a 1000-pixel code puts it at 560.
                    outg.drawString(
                        nameArr[0],
                        width / 2 - str1Width / 2 + (image.getWidth() - width) / 2,
                        height / 2 + strHeight / 2);
                }else {
                    //以两者中最宽的为主
                    int str1Width = fm.stringWidth(nameArr[0]);
                    int str2Width = fm.stringWidth(nameArr[1]);
                    // Two lines share one block as wide as the longer line and two text heights
                    // tall, centred vertically on the image, so both lines sit on one black area.
                    int maxStrWidth = str1Width > str2Width ? str1Width : str2Width;
                    //清空整块区域
                    outg.clearRect(width / 2 - maxStrWidth / 2 + (image.getWidth() - width) / 2,
                        height / 2 - strHeight, maxStrWidth, strHeight * 2);
                    // The first baseline is a fifth of a text height above the centre and the
                    // second is one text height lower, each line centred on its own width. With a
                    // text height of 120 on a 1000-pixel code they fall at 476 and 596.
                    outg.drawString(nameArr[0], width / 2 - str1Width / 2 + (image.getWidth()
                                                                             - width) / 2, height
                                                                                           / 2
                                                                                           - strHeight
                                                                                           / 5);
                    outg.drawString(nameArr[1], width / 2 - str2Width / 2 + (image.getWidth()
                                                                             - width) / 2, height
                                                                                           / 2
                                                                                           + strHeight
                                                                                           - strHeight
                                                                                           / 5);
                }
                //把字体打画在img上

                outg.dispose();
                //释放图片资源
                outImage.flush();
                //返回新的img
                return outImage;
            }
            /**=============================输出字符串两行 end=====================================*/

            /**=============================输出正常字符串 beginning=====================================*/
            outImage = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
            // In the single-line case a copy of the code is made first, then one black block is
            // cleared and the name is drawn over it.
            outg = outImage.createGraphics();
            //抗锯齿
            outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            //抗锯齿2
            outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            outg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
            //画完图，设置字体属性

            //用黑色背景清空文字区域，再画白色文字
            outg.setBackground(new Color(0, 0, 0, 255));
            // Uses the same block and baseline rule as a single wrapped line, but with the full
            // name's width.
            outg.clearRect(
                width / 2 - strWidth / 2 + (image.getWidth() - width) / 2,
                height / 2 - strHeight + fontApart + strHeight / 2,
                strWidth,
                strHeight);
            outg.setColor(Color.WHITE);
            outg.setFont(font);
            //把字体打画在img上
            outg.drawString(name, width / 2 - strWidth / 2 + (image.getWidth() - width) / 2, height
                                                                                             / 2
                                                                                             + strHeight
                                                                                             / 2);

            outg.dispose();
            //释放图片资源
            outImage.flush();
            //返回新的image
            return outImage;

        }catch (Exception e) {
            // Errors return the input image, which is never drawn on here.
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 给条形码加上底部名称
     * </pre>
     * 
     * @param image
     * @param name
     * @param fontSize 字号大小
     * 
     * @return BufferedImage
     */
    public static BufferedImage addBarcodeBottomName(BufferedImage image, String name, int fontSize) {
        // Same pattern as the QR bottom caption, but with a caller-given font size and no
        // wrapping. A name wider than the barcode starts at a negative x and runs past both edges
        // of the canvas.
        if (image == null || SmallTool.isEmpty(name)) {
            return image;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            Font font = new Font("宋体", Font.BOLD, fontSize);
            FontMetrics fm = FontDesignMetrics.getMetrics(font);
            //字符串宽度
            int strWidth = fm.stringWidth(name);
            //字符串高度固定。 如果固定了字体样式。字符串高度就固定了。和字符串内容无关
            int strHeight = fm.getHeight();

            // The gap is one eighteenth of the barcode height rather than a fraction of its width,
            // so a 90-pixel-tall barcode gets a 5-pixel gap.
            int fontApart = height / 18;
            /**==================================================准备画字体=========================================*/

            //条形码一般字符串不超过一行的，所以不做操作，直接做正常字符串即可

            BufferedImage outImage = new BufferedImage(width, height + strHeight + fontApart,
                BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D outg = outImage.createGraphics();
            //抗锯齿
            outg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            //抗锯齿2
            outg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            //背景图
            outg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
            //画完图，设置字体属性

            //如果是需要白色，可以先清空，再设置背景色。现在默认就是透明
            outg.setColor(Color.BLACK);
            // The baseline is half a text height plus the gap below the bars. The band under the
            // bars stays transparent because nothing clears it before the text is drawn.
            outg.setFont(font);
            //把字体打画在img上
            outg.drawString(name, width / 2 - strWidth / 2, height + strHeight / 2 + fontApart);

            outg.dispose();
            //释放图片资源
            outImage.flush();
            //返回新的image
            return outImage;

        }catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 把透明背景填充为白色
     * </pre>
     * 
     * @param image
     * 
     * @return BufferedImage
     */
    public static BufferedImage whiteBackground(BufferedImage image) {
        // Returns a new image with a filled background, and the input image is left as it is.
        if (image == null) {
            return image;
        }
        try {
            BufferedImage outImage = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D outg = outImage.createGraphics();
            // Setting the background and then clearing the whole canvas paints it solid white. Any
            // transparent pixel of the source, such as the BG_COLOR modules, then shows as white
            // after the draw.
            outg.setBackground(Color.WHITE);
            //先清空以前的背景
            outg.clearRect(0, 0, outImage.getWidth(), outImage.getHeight());
            //画图
            outg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);

            outg.dispose();
            return outImage;
        }catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 把白色透明化，这样可以防止生成的二维码有白色无效用的地方
     * </pre>
     * 
     * @param image
     * 
     * @return BufferedImage
     */
    public static BufferedImage transparentWhiteBackground(BufferedImage image) {
        // Works on a copy drawn into a new ABGR image, and the input is only read.
        if (image == null) {
            return image;
        }
        try {
            BufferedImage bufferedImage = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2D = (Graphics2D)bufferedImage.getGraphics();
            g2D.drawImage(image, 0, 0, null);
            // The alpha stored is this value plus one, that is 1 out of 255, so matching pixels
            // end up almost, but not entirely, transparent.
            int alpha = 0;
            // 把图片的颜色信息按透明色的标准更改
            for (int y = bufferedImage.getMinY(); y < bufferedImage.getHeight(); y++) {
                for (int x = bufferedImage.getMinX(); x < bufferedImage.getWidth(); x++) {
                    int rgb = bufferedImage.getRGB(x, y);

                    // The channels are read from the ARGB int and the alpha byte is not tested, so
                    // a pixel that is already transparent but white-coloured is rewritten as well.
                    int R = (rgb & 0xff0000) >> 16;
                    int G = (rgb & 0xff00) >> 8;
                    int B = rgb & 0xff;
                    // Near-white means every channel is at least 226: a value of 226 gives 255 -
                    // 226 = 29 and passes, while 225 gives 30 and fails.
                    if ((255 - R < 30) && (255 - G < 30) && (255 - B < 30)) {
                        // Keeps the colour bits and replaces only the alpha byte.
                        rgb = ((alpha + 1) << 24) | (rgb & 0x00ffffff);
                    }
                    // Every pixel is written back, changed or not.
                    bufferedImage.setRGB(x, y, rgb);
                }
            }
            g2D.drawImage(bufferedImage, 0, 0, null);
            return bufferedImage;
        }catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }

    /**
     * <pre>
     * 读取图片里面的内容
     * </pre>
     * 
     * @param file 图片
     * 
     * @return List<String>
     */
    public static List<String> readImageContent(File file) {
        // A null or missing file gives null, the same result as an image with no readable code.
        if (file == null) {
            return null;
        }
        try {
            if (!file.exists()) {
                return null;
            }
            // Try-with-resources closes the stream once the stream variant returns, on both
            // success and error.
            try (InputStream in = new FileInputStream(file)) {
                return readImageContent(in);
            }
        }catch (Exception e) {
            // Errors while opening the file are printed and reported as null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <pre>
     * 读取图片里面的内容
     * </pre>
     * 
     * @param in 图片输入流
     * 
     * @return List<String>
     */
    public static List<String> readImageContent(InputStream in) {
        // The caller owns the stream. ImageIO reads it but does not close it, so closing is left
        // to whoever opened it.
        if (in == null) {
            return null;
        }
        try {
            // ImageIO returns null when no registered reader understands the data, and that null
            // is passed on.
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                return null;
            }
            image = ImageUtil.clipImage(image, 0, 0, 2);
            BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(image);
            // HybridBinarizer turns luminance into black and white using local thresholds, which
            // copes with uneven lighting better than one global cut.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            List<String> contentList = new ArrayList<String>();

            // GenericMultipleBarcodeReader wraps a single reader and searches the image
            // repeatedly, so several codes in one picture can each be returned.
            GenericMultipleBarcodeReader multiReader = new GenericMultipleBarcodeReader(
                new MultiFormatReader());
            try {
                // When no code is found the reader throws instead of returning an empty array.
                // That exception is caught below and the method ends with null.
                Result[] results = multiReader.decodeMultiple(bitmap,
                    getDefaultDecodeHintTypeMap());
                // An empty list comes only from a null array. Otherwise the list follows the order
                // of the results and skips any result with empty text.
                if (results == null) {
                    return contentList;
                }
                String content = null;
                for (Result result : results) {
                    content = result.getText();
                    if (SmallTool.isEmpty(content)) {
                        continue;
                    }
                    contentList.add(content);
                }
                return contentList;
            }catch (Exception re) {
                // 未识别到条码时返回null
            }
        }catch (Exception e) {
            // Errors while reading or preparing the image are printed and give null.
            e.printStackTrace();
            return null;
        }
        // Reached only after a decode exception was swallowed, so a missing code and a failed
        // decode both give null.
        return null;
    }
}
