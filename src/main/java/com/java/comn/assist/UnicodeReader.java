/*
 * Decodes a byte stream as text, taking the charset from a leading byte order mark when there is
 * one and otherwise from the charset passed in. The first read call peeks at up to four bytes,
 * pushes back those that are not part of the mark, and builds the InputStreamReader that serves
 * every later read.
 */
package com.java.comn.assist;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 识别BOM的字符流：有BOM时按BOM的编码读取并跳过BOM，没有时按默认编码读取
 */
public class UnicodeReader extends Reader {

	/**
	 * Four bytes is the longest mark tested (UTF-32), and it is also the pushback capacity, so
	 * every peeked byte can be returned to the stream.
	 */
	private static final int BOM_SIZE = 4;

	private final PushbackInputStream pushbackStream;
	private final Charset defaultCharset;
	private InputStreamReader reader;

	public UnicodeReader(InputStream in, Charset defaultCharset) {
		this.pushbackStream = new PushbackInputStream(in, BOM_SIZE);
		this.defaultCharset = defaultCharset;
	}

	/**
	 * 读取BOM，确定编码
	 */
	private void init() throws IOException {
		if (reader != null) {
			return;
		}
		byte[] bom = new byte[BOM_SIZE];
		int n = pushbackStream.read(bom, 0, bom.length);
		Charset charset = defaultCharset;
		int bomLength = 0;
		// The UTF-32LE mark begins with the UTF-16LE mark FF FE, so the longer marks are tested
		// first; reversing the order would read a UTF-32LE stream as UTF-16LE.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			charset = Charset.forName("UTF-32BE");
			bomLength = 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0 && bom[3] == 0) {
			charset = Charset.forName("UTF-32LE");
			bomLength = 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			charset = StandardCharsets.UTF_8;
			bomLength = 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			charset = StandardCharsets.UTF_16BE;
			bomLength = 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			charset = StandardCharsets.UTF_16LE;
			bomLength = 2;
		}
		// On an empty stream n is -1 and nothing is pushed back; without a mark, all peeked bytes
		// go back so they are decoded as text.
		if (n > bomLength) {
			pushbackStream.unread(bom, bomLength, n - bomLength);
		}
		reader = new InputStreamReader(pushbackStream, charset);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		init();
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		// Closing the reader also closes the pushback stream beneath it, so the stream is closed
		// directly only when nothing was ever read.
		if (reader != null) {
			reader.close();
		} else {
			pushbackStream.close();
		}
	}
}
