/*
 * Converts IP addresses between text, byte arrays and, for IPv4, a long, and checks whether a host
 * and port accept a connection. The IPv4 parsers validate through hasIpv4 first. The IPv6 methods
 * write each group as four hex digits and never compress a run of zeros. Failures come back as an
 * empty string, a zero-filled array or null rather than an exception, depending on the method.
 */
package com.java.comn.util;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * IP地址工具
 */
public final class IPUtil {

	private static final String KUGIRI = ":";
	/**
	 * Accepts four to eight colon-separated groups of zero to four hex digits each, so the empty
	 * groups around a double colon also match.
	 */
	private static final String REGEX = "^([0-9a-fA-F]{0,4})(:([0-9a-fA-F]{0,4})){3,7}$";// IPV6
	/**
	 * Checks only the dotted four-number shape; hasIpv4 tests the 0 to 255 range.
	 */
	private static final String IPV4_REGEX = "^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$";

	public static final String byteToIpv6(byte[] buff, int index, int mLength) {
		byte[] newBytes = new byte[mLength];
		System.arraycopy(buff, index, newBytes, 0, mLength);
		return byteToIpv6(newBytes, mLength);
	}

	public static final String byteToIpv6(byte[] buff, int length) {
		if (buff == null) {
			return "";
		}
		if (length > buff.length) {
			length = buff.length;
		}
		StringBuffer sf = new StringBuffer();
		// Each pass writes two bytes as one four-digit group, so an odd last byte is not rendered;
		// e.g. fe 80 00 01 with length 4 gives fe80:0001.
		for (int loop = 1; loop < length; loop += 2) {
			sf.append(
					String.format("%02x", Integer.valueOf(Integer.parseInt(Integer.toHexString(buff[loop - 1] & 0xff), 16))));
			sf.append(String.format("%02x", Integer.valueOf(Integer.parseInt(Integer.toHexString(buff[loop] & 0xff), 16))));
			sf.append(KUGIRI);
		}
		// The loop leaves a colon after the last group, and it is cut off here; with fewer than
		// two bytes the result is an empty string.
		String str = sf.toString();
		if (str.endsWith(KUGIRI)) {
			return str.substring(0, str.length() - 1);
		}
		return str;
	}

	public static final byte[] ipv6ToByte(String ipv6, int length) {
		// Text that fails the pattern still yields an all-zero array of the requested length.
		if (ipv6 == null || !ipv6.matches(REGEX)) {
			return new byte[length];
		}
		if (length < 0) {
			length = 0;
		}
		String[] tempIpv6Arr = ipv6.split(KUGIRI);
		// A double colon stands for the zero groups needed to make eight groups in total.
		int gap = ipv6.indexOf(KUGIRI + KUGIRI);
		if (gap >= 0) {
			// Groups before and after the double colon fill the two ends of an eight-slot array,
			// and the slots between stay null and are later written as zero; e.g. fe80::1 puts
			// fe80 in slot 0 and 1 in slot 7.
			String[] head = gap == 0 ? new String[0] : ipv6.substring(0, gap).split(KUGIRI, -1);
			String tailStr = ipv6.substring(gap + 2);
			String[] tail = tailStr.isEmpty() ? new String[0] : tailStr.split(KUGIRI, -1);
			tempIpv6Arr = new String[8];
			System.arraycopy(head, 0, tempIpv6Arr, 0, head.length);
			System.arraycopy(tail, 0, tempIpv6Arr, 8 - tail.length, tail.length);
		}
		// Each group takes two bytes, so an odd length is rounded down. Groups beyond length/2 are
		// cut and missing ones become zero; e.g. length 16 for fe80::1 gives fe 80, twelve zero
		// bytes, then 00 01.
		if (length % 2 != 0) {
			length = length - 1;
		}
		String[] ipv6Arr = new String[length / 2];
		int copyLength = tempIpv6Arr.length;
		if (ipv6Arr.length < copyLength) {
			copyLength = ipv6Arr.length;
		}
		System.arraycopy(tempIpv6Arr, 0, ipv6Arr, 0, copyLength);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
		String str = null;
		for (int loop = 0; loop < ipv6Arr.length; loop++) {
			str = ipv6Arr[loop];
			if (str == null || "".equals(str)) {
				str = "0000";
			}
			// Reparsing and padding to four digits lets a short group such as 1 split into the
			// bytes 00 and 01.
			str = String.format("%04x", Integer.valueOf(Integer.parseInt(str, 16)));
			baos.write(Integer.parseInt(str.substring(0, 2), 16));
			baos.write(Integer.parseInt(str.substring(2, 4), 16));
		}
		return baos.toByteArray();
	}

	public static final String byteToIpv4(byte[] buff, int index, int mLength) {
		byte[] newBytes = new byte[mLength];
		System.arraycopy(buff, index, newBytes, 0, mLength);
		return byteToIpv4(newBytes);
	}

	public static final String byteToIpv4(byte[] buff) {
		// Only exactly four bytes are formatted; masking with 0xff turns the signed byte -56 into
		// 200.
		if (buff == null || buff.length != 4) {
			return "";
		}
		String ip = "";
		for (int i = 0; i < buff.length; i++) {
			ip += (buff[i] & 0xff) + ".";
		}
		return ip.substring(0, ip.length() - 1);
	}

	public static final byte[] ipv4ToByte(String ipv4) {
		if (!hasIpv4(ipv4)) {
			return null;
		}
		byte[] binIP = new byte[4];
		String[] strs = ipv4.split("\\.");
		for (int i = 0; i < strs.length; i++) {
			binIP[i] = (byte) Integer.parseInt(strs[i]);
		}
		return binIP;
	}

	public static final boolean hasIpv6(String ipv6) {
		if (ipv6 == null || !ipv6.matches(REGEX)) {
			return false;
		}
		return true;
	}

	public static final boolean hasIpv4(String ipv4) {
		if (ipv4 == null || !ipv4.matches(IPV4_REGEX)) {
			return false;
		}
		String[] ip4StrArr = ipv4.split("\\.");
		int temp = 0;
		for (String str : ip4StrArr) {
			temp = Integer.valueOf(str);
			if (temp < 0 || temp > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * ipv4 to long
	 * 
	 * @param ipv4
	 * @return
	 */
	public static final Long ipv4ToLong(String ipv4) {
		if (hasIpv4(ipv4)) {
			Long ipv4Long = 0L;
			String[] ipv4Arr = ipv4.split("\\.");
			for (int i = 0; i < 4; i++) {
				ipv4Long = ipv4Long << 8 | Integer.parseInt(ipv4Arr[i]);
			}
			return ipv4Long;
		}
		return null;
	}

	/**
	 * long to ipv4
	 * 
	 * @param ipv4Long
	 * @return
	 */
	public static final String longToIpv4(Long ipv4Long) {
		if (ipv4Long == null) {
			return null;
		}
		String ipArr[] = new String[4];
		for (int i = 3; i >= 0; i--) {
			ipArr[i] = String.valueOf(ipv4Long & 0xFF);
			ipv4Long = ipv4Long >> 8;
		}
		return SmallTool.join(ipArr, ".");
	}

	/**
	 * 获取本机IPV4地址
	 * 
	 * @return
	 */
	public static final String getLocalIpv4() {
		try {
			InetAddress inet = InetAddress.getLocalHost();
			return inet.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * hostname是否已启动连接
	 * 
	 * @param hostname
	 * @param port
	 * @return
	 */
	public static boolean isHostConnectable(String hostname, int port) {
		return isHostConnectable(hostname, port, 2000);
	}

	/**
	 * hostname是否已启动连接
	 * 
	 * @param hostname
	 * @param port
	 * @param timeout //ms毫秒
	 * @return
	 */
	public static boolean isHostConnectable(String hostname, int port, int timeout) {
		if (SmallTool.isEmpty(hostname) || port <= 0) {
			return false;
		}
		try {
			if (timeout < 0) {
				timeout = 0;
			}
			// The timeout is split: 60 percent for the reachability check and 40 percent each for
			// the connect and read limits, so the default 2000 ms gives 1200 and 800. Both steps
			// must pass for true.
			if (InetAddress.getByName(hostname).isReachable((int) (timeout * 0.6))) {
				Socket socket = new Socket();
				try {
					SocketAddress address = new InetSocketAddress(hostname, port);
					socket.setSoTimeout((int) (timeout * 0.4));
					socket.connect(address, (int) (timeout * 0.4));
				} catch (Exception e) {
					return false;
				} finally {
					// The socket is closed whether or not connect succeeded, before either result
					// is returned.
					FileUtil.closeStream(socket);
				}
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
}
