/*
 * Defines three map coordinate systems. Each has a Chinese description, a text code equal to its
 * constant name and a fixed index from 0 to 2. parse and bulid turn a code or an index back into a
 * constant and return null for anything unknown.
 */
package com.java.comn.util.map;

import com.java.comn.assist.EnumDefine;
import com.java.comn.util.SmallTool;

/**
 * 地图坐标类型
 */
public enum MapCoordType implements EnumDefine<MapCoordType> {

	/** 地球坐标 */
	WGS84("地球坐标"),

	/** 火星坐标 */
	GCJ02("火星坐标"),

	/** 百度坐标 */
	BD09("百度坐标"),
	;

	private String description;

	MapCoordType (String description) {
		this.description = description;
	}

	@Override
	public String getDescription () { return description; }

	/**
	 * 解析编码为枚举类
	 */
	public static MapCoordType parse (String code) {
		// Input that SmallTool.isEmpty rejects returns null before any trimming.
		if (SmallTool.isEmpty(code)) { return null; }
		code = code.trim();
		// The comparison is trimmed and case-insensitive, so " gcj02 " resolves to GCJ02.
		if (code.equalsIgnoreCase(MapCoordType.WGS84.getCode())) {
			return MapCoordType.WGS84;
		} else if (code.equalsIgnoreCase(MapCoordType.GCJ02.getCode())) {
			return MapCoordType.GCJ02;
		} else if (code.equalsIgnoreCase(MapCoordType.BD09.getCode())) {
			return MapCoordType.BD09;
		}

		return null;
	}

	/**
	 * 通过序号构建枚举
	 */
	public static MapCoordType bulid (int index) {
		// The index mapping must stay in step with getIndex.
		switch (index) {
			case 0:
				return MapCoordType.WGS84;
			case 1:
				return MapCoordType.GCJ02;
			case 2:
				return MapCoordType.BD09;
			default:
				return null;
		}
	}

	/**
	 * 获取坐标系类型的名称
	 */
	public String getName () {
		switch (this) {
			case WGS84:
				return "地球坐标";
			case GCJ02:
				return "火星坐标";
			case BD09:
				return "百度坐标";
			default:
				return "未知";
		}
	}

	/**
	 * 获取编码
	 */
	public String getCode () { return this.toString(); }

	public int getIndex () {
		switch (this) {
			case WGS84:
				return 0;
			case GCJ02:
				return 1;
			case BD09:
				return 2;
			default:
				return -1;
		}
	}

}
