/*
 * Renders a QR code and a barcode with ZXingCodeUtil, writes each image to a PNG in a temporary
 * directory and decodes it back. Each test thereby checks that the decorated image still scans to
 * the same content.
 */
package com.net.comn.util;

import static org.junit.jupiter.api.Assertions.*;

import com.java.comn.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZXingCodeUtilTest {

	@TempDir
	File dir;

	/**
	 * Returns every content decoded from the file, so a one-element list means exactly one code
	 * was found.
	 */
	List<String> writeAndRead(BufferedImage image, String name) {
		File file = new File(dir, name);
		ImageUtil.outBufferedImageToFile(image, file.getPath());
		return ZXingCodeUtil.readImageContent(file);
	}

	@Test
	void qrCodeWithCentreLabelDecodes() {
		String content = "https://example.test/equipment?uuid=aa5e8599-c771-4a04";
		// The label is drawn over the middle of the symbol, yet the image keeps its 400-pixel
		// width and must still decode to the full URL.
		BufferedImage image = ZXingCodeUtil.addQrcodeCenterName(ZXingCodeUtil.getQrcodeBufferedImage(content, 400), "有毒气体");
		assertEquals(400, image.getWidth());
		assertEquals(List.of(content), writeAndRead(image, "qr.png"));
	}

	@Test
	void barcodeDecodes() {
		BufferedImage image = ZXingCodeUtil.getBarcodeBufferedImage("CODE-128-42", 80);
		image = ZXingCodeUtil.addBarcodeBottomName(image, "CODE-128-42", 14);
		assertEquals(List.of("CODE-128-42"), writeAndRead(ZXingCodeUtil.whiteBackground(image), "bar.png"));
	}
}
