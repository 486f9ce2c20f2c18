/*
 * Converts latitude or longitude written as degrees.minutes (42.30 meaning 42°30′) into decimal
 * degrees, and maps hemisphere letters and compass angles to Chinese direction names. The boxed
 * and string overloads both reduce to the primitive conversion.
 */
package com.java.comn.util.map;

public final class LatLngUtil {
	
	public static void main(String[] args) {
		// 42.505589 gives 42 + 50.5589 / 60, about 42.842648.
		double result = transformStandard(42.505589);
		System.out.println(result);
	}

	public static Double transformStandard (Double num) {
		if (num == null) { return null; }
		return transformStandard(num.doubleValue());
	}

	// 度.分 形式转换为十进制度
	public static double transformStandard (double num) {
		// The cast truncates toward zero, so for a negative input both the whole and fractional
		// parts keep the same sign.
		int degrees = (int) num;
		return ((num - degrees) * 100) / 60.0 + degrees;
	}

	public static Double transformStandard (String jwdStr) {
		// Only unsigned digits with an optional fraction match; signs, blanks or a leading dot
		// yield null.
		if (jwdStr != null && jwdStr.matches("\\d+(\\.\\d+){0,1}")) {
			return transformStandard(Double.parseDouble(jwdStr));
		}
		return null;
	}

	/**
	 * 根据标志返回方位中文名称
	 */
	public static String directionName (String statusFlag) {
		if (statusFlag == null) { return ""; }
		if ("E".equalsIgnoreCase(statusFlag)) {
			return "东经";
		} else if ("W".equalsIgnoreCase(statusFlag)) {
			return "西经";
		} else if ("S".equalsIgnoreCase(statusFlag)) {
			return "南纬";
		} else if ("N".equalsIgnoreCase(statusFlag)) {
			return "北纬";
		}
		return "";

	}

	/**
	 * 根据角度获取方位名称
	 * 
	 * @param angle
	 *            角度
	 */
	public static String directionName (int angle) {
		// Java's % keeps the dividend's sign, so negative angles stay negative and return 未知,
		// while 360 becomes 0 (north).
		angle = angle % 360;
		if ((angle >= 0 && angle <= 22) || (angle >= 338 && angle <= 360)) {
			return "北";
		} else if (angle >= 23 && angle <= 67) {
			return "东北";
		} else if (angle >= 68 && angle <= 112) {
			return "东";
		} else if (angle >= 113 && angle <= 157) {
			return "东南";
		} else if (angle >= 158 && angle <= 202) {
			return "南";
		} else if (angle >= 203 && angle <= 247) {
			return "西南";
		} else if (angle >= 248 && angle <= 292) {
			return "西";
		} else if (angle >= 293 && angle <= 337) {
			return "西北";
		}
		return "未知";
	}

}
