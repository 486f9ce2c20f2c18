package com.java.comn.security;

/**
 * CRC 校验
 *
 */
public final class CRCUtil {

	private static short[] _crcTable = new short[256];
	private static int _gPloy = 0x1021;

	static {
		for (int i = 0; i < _crcTable.length; ++i) {
			_crcTable[i] = getCrcOfByte(i);
		}
	}

	/**
	 * 获取指定 byte crc 值
	 * @param aByte
	 * @return
	 */
	private static short getCrcOfByte(int aByte) {
		int reg = aByte << 8;
		for (int i = 7; i >= 0; --i) {
			if ((reg & 0x8000) != 0) {
				reg = (reg << 1) ^ _gPloy;
			} else {
				reg <<= 1;
			}
		}

		reg &= 0xFFFF;
		return (short) reg;
	}

	/**
	 * 获取 byte[] 数组指定位置和长度 crc16 校验码
	 * @param data
	 * @param index
	 * @param length
	 * @return
	 */
	public static short getCrc16(byte[] data, int index, int length) {
		int nWork = 0;
		for (int i = index; i < index + length; i++) {
			int nTmp = ((nWork & 0xFF) << 8) ^ _crcTable[(((nWork & 0xFF00) >> 8) ^ data[i]) & 0xFF];
			nWork = nTmp;
		}

		nWork &= 0xFFFF;
		return (short) nWork;
	}

	/**
	 * 验证 crc 校验值，并返回验证结果
	 * @param data
	 * @param index
	 * @param length
	 * @param verifyValue
	 * @return
	 */
	public static boolean verifyCrc16(byte[] data, int index, int length,short verifyValue) {
		short crc = getCrc16(data, index, length);
		if (crc == verifyValue) {
			return true;
		}else{
			return false;
		}
	}
}
