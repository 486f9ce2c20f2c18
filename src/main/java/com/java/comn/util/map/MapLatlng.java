/*
 * Represents one geographic point as public latitude and longitude fields plus a coordinate-system
 * tag (WGS84, GCJ02 or BD09), with protostuff tags for serialization. Static build and parse
 * factories turn nullable numbers or text into instances and return null instead of throwing on
 * missing input. Conversion methods choose a path from the current coordType, and the coordinate
 * math, distance, area and region tests are all delegated to MapFixUtil. Further methods export
 * the point into maps, encode and decode it as an Open Location Code, and look up an address
 * through GeocodeClient. Several methods return this itself rather than a copy, so changing such a
 * result changes the original point.
 */
package com.java.comn.util.map;

import com.hybd.geocode.protocol.GeocodeClient;
import com.google.openlocationcode.OpenLocationCode;
import com.java.comn.util.SmallTool;

import io.protostuff.Tag;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 * 地理坐标类
 */
public final class MapLatlng implements Serializable
{
	/**
	 * Kept constant so serialized instances stay readable while this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	// 纬度
	@Tag(1)
	public double	         lat;

	// 经度
	@Tag(2)
	public double	         lng;

	// 坐标类型
	@Tag(3)
	public MapCoordType	   coordType	= MapCoordType.WGS84;

	// /////////////////////////////////////////////////////////////////////////////////////
	// ----------------------------------------------------------------------初始化---

	/*************************************************************************************
	 * 构建经纬度点
	 */
	public static MapLatlng build(Double lat, Double lng)
	{
		// Unboxing a null Double into the double constructor would throw NullPointerException, so
		// missing input yields null instead; the result keeps the WGS84 default from the field
		// initializer.
		if(lat == null || lng == null)
		{
			return null;
		}
		return new MapLatlng(lat, lng);
	}

	/*************************************************************************************
	 * 构建经纬度点
	 */
	public static MapLatlng build(Double lat, Double lng, String coordType)
	{
		// If MapCoordType.parse yields null for the name, the three-argument overload below
		// rejects it and returns null.
		return build(lat, lng, MapCoordType.parse(coordType));
	}

	/*************************************************************************************
	 * 构建经纬度点
	 */
	public static MapLatlng build(Double lat, Double lng, MapCoordType coordType)
	{
		// Any null among the three arguments gives null, so this factory never produces a point
		// without a type, unlike the public constructor.
		if(lat == null || lng == null || coordType == null)
		{
			return null;
		}
		return new MapLatlng(lat, lng, coordType);
	}

	/*************************************************************************************
	 * 空构造方法
	 */
	public MapLatlng()
	{
	}

	/*************************************************************************************
	 * 构造方法
	 */
	public MapLatlng(double lat, double lng)
	{
		// Leaves coordType at its WGS84 field default.
		super();
		this.lat = lat;
		this.lng = lng;
	}

	/*************************************************************************************
	 * 构造方法
	 */
	public MapLatlng(double lat, double lng, MapCoordType coordType)
	{
		super();
		this.lat = lat;
		this.lng = lng;
		// A null coordType is accepted here; such a point fails isValid, and its toWGS84, toGCJ02
		// and toBD09 return null.
		this.coordType = coordType;
	}

	/*************************************************************************************
	 * 解析自身内容： 解析WGS84(31.233208,16.182346)的字符串 解析GCJ02(31.233208,16.182346)的字符串
	 * 解析BD09(31.233208,16.182346)的字符串
	 */
	public static MapLatlng parseFromItself(String toStringStr)
	{
		// Reads the format that toString writes, such as "GCJ02(31.233208,16.182346)".
		if(SmallTool.isEmpty(toStringStr))
		{
			return null;
		}

		// Groups 1, 2 and 4 are the type name, latitude and longitude; groups 3 and 5 only hold
		// the optional fraction and are skipped. The number groups have no sign, so only
		// non-negative values are read.
		try
		{
			// 拿出数据
			String[] dataArr = SmallTool.findMatcherContent(toStringStr.trim(),
					"([a-zA-Z0-9]+)\\((\\d+(\\.\\d+)?),(\\d+(\\.\\d+)?)\\)",
					new int[] { 1, 2, 4 });

			// Example: "BD09(31.5,16.2)" gives dataArr {"BD09","31.5","16.2"}, so lat 31.5 and lng
			// 16.2, tagged with whatever the name parses to.
			Double lat = SmallTool.toDouble(dataArr[1], null);
			Double lng = SmallTool.toDouble(dataArr[2], null);
			return build(lat, lng, dataArr[0]);
		}
		catch(Exception e)
		{
			// Any exception during extraction or conversion is printed and swallowed, so callers
			// only ever see null.
			e.printStackTrace();
			return null;
		}
	}

	/*************************************************************************************
	 * 解析经纬度字符串 解析31.233208,16.182346的字符串 不指定坐标类型，坐标类型默认为WGS84
	 */
	public static MapLatlng parseFromLatlng(String latlng)
	{
		// The cast selects the MapCoordType overload; a bare null would match both the String and
		// enum versions.
		return parseFromLatlng(latlng, (MapCoordType) null);
	}

	/*************************************************************************************
	 * 解析经纬度字符串 解析31.233208,16.182346的字符串 坐标类型为空时默认为WGS84
	 */
	public static MapLatlng parseFromLatlng(String latlng, String coordType)
	{
		// If the name does not parse, the point is tagged WGS84 rather than rejected, unlike build
		// with a String type.
		return parseFromLatlng(latlng, MapCoordType.parse(coordType));
	}

	/*************************************************************************************
	 * 解析经纬度字符串 解析31.233208,16.182346的字符串 坐标类型为空时默认为WGS84
	 */
	public static MapLatlng parseFromLatlng(String latlng, MapCoordType coordType)
	{
		if(SmallTool.isEmpty(latlng))
		{
			return null;
		}
		// 拿出数据
		String[] latlngArr = SmallTool.findMatcherContent(latlng, "(-?\\d+(\\.\\d+)?),(-?\\d+(\\.\\d+)?)",
				new int[] { 1, 3 });
		// 转成对象
		Double lat = SmallTool.toDouble(latlngArr[0], null);
		// Groups 1 and 3 are latitude and longitude, each allowing a leading minus;
		// "-33.86,151.21" gives lat -33.86 and lng 151.21.
		Double lng = SmallTool.toDouble(latlngArr[1], null);
		if(lat == null || lng == null)
		{
			return null;
		}
		// An explicit type wins; otherwise the two-argument build keeps the WGS84 default.
		if(coordType != null)
		{
			return build(lat, lng, coordType);
		}
		return build(lat, lng);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------基本信息---

	/*************************************************************************************
	 * 获取实例的拷贝对象
	 */
	public MapLatlng copy()
	{
		// Builds a separate instance with the same fields; gives null when coordType is null,
		// because build rejects a null type.
		return build(lat, lng, coordType);
	}

	/*************************************************************************************
	 * 获取纬度（小数点后7位）
	 */
	public double getLat()
	{
		// Seven decimal places is the default precision used by the map exports below.
		return getLat(7);
	}

	/*************************************************************************************
	 * 获取纬度（小数点后x位）
	 */
	public double getLat(int scale)
	{
		// The scale is clamped to 1..15, so a scale of 0 becomes 1 and 20 becomes 15.
		if(scale < 1)
		{
			scale = 1;
		}
		else if(scale > 15)
		{
			scale = 15;
		}
		// new BigDecimal(double) takes the exact binary value before rounding half-up; lat
		// 31.23320849 at scale 7 becomes 31.2332085.
		return new BigDecimal(lat).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/*************************************************************************************
	 * 获取经度（小数点后7位）
	 */
	public double getLng()
	{
		return getLng(7);
	}

	/*************************************************************************************
	 * 获取经度（小数点后x位）
	 */
	public double getLng(int scale)
	{
		if(scale < 1)
		{
			scale = 1;
		}
		else if(scale > 15)
		{
			scale = 15;
		}
		// Same clamping and rounding as getLat(int), applied to the longitude.
		return new BigDecimal(lng).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/*************************************************************************************
	 * 修复坐标到wgs84
	 */
	public MapLatlng toWGS84()
	{
		// Without a source system there is no conversion path, so the result is null.
		if(coordType == null)
		{
			return null;
		}
		switch(coordType)
		{
			case WGS84:
				// Returns this rather than a copy, so changing the result changes this point.
				return this;
			case GCJ02:
				return MapFixUtil.gcjToWgs(lat, lng);
			case BD09:
				// There is no direct BD09-to-WGS84 step, so the point goes through GCJ02 first.
				MapLatlng tempLatlng = MapFixUtil.bdToGcj(lat, lng);
				return MapFixUtil.gcjToWgs(tempLatlng.lat, tempLatlng.lng);
		}
		// Reached only if MapCoordType holds constants beyond the three handled cases.
		return null;
	}

	/*************************************************************************************
	 * 修复坐标到gcj02
	 */
	public MapLatlng toGCJ02()
	{
		if(coordType == null)
		{
			return null;
		}
		switch(coordType)
		{
			case WGS84:
				return MapFixUtil.wgsToGcj(lat, lng);
			case GCJ02:
				// Returns this itself; the other cases return the point MapFixUtil builds.
				return this;
			case BD09:
				return MapFixUtil.bdToGcj(lat, lng);
		}
		return null;
	}

	/*************************************************************************************
	 * 修复坐标到bd09
	 */
	public MapLatlng toBD09()
	{
		if(coordType == null)
		{
			return null;
		}
		switch(coordType)
		{
			case WGS84:
				// WGS84 reaches BD09 by way of GCJ02, the reverse of the chain in toWGS84.
				MapLatlng tempLatlng = MapFixUtil.wgsToGcj(lat, lng);
				return MapFixUtil.gcjToBd(tempLatlng.lat, tempLatlng.lng);
			case GCJ02:
				return MapFixUtil.gcjToBd(lat, lng);
			case BD09:
				return this;
		}
		return null;
	}

	/*************************************************************************************
	 * 判断是否在中国
	 */
	public boolean isInChina()
	{
		return !isOutChina();
	}

	/*************************************************************************************
	 * 判断是否在国外
	 */
	public boolean isOutChina()
	{
		// Uses the raw fields whatever coordType is; no conversion happens first.
		return MapFixUtil.isOutChina(lat, lng);
	}

	/*************************************************************************************
	 * 判断一个点是不是在一个圆内
	 */
	public boolean isInCircle(MapLatlng center, double radius)
	{
		// No coordinate-system conversion happens here or in the region tests below; this point
		// and the given points reach MapFixUtil in whatever systems they carry.
		return MapFixUtil.isInCircle(this, center, radius);
	}

	/*************************************************************************************
	 * 判断一个点是不是在一个多边形内
	 */
	public boolean isInPolygon(List<MapLatlng> points)
	{
		return MapFixUtil.isInPolygon(this, points);
	}

	/*************************************************************************************
	 * 判断一个点是不是在一个矩形内
	 */
	public boolean isInRect(MapLatlng leftUp, MapLatlng rightDown)
	{
		return MapFixUtil.isInRect(this, leftUp, rightDown);
	}

	/*************************************************************************************
	 * 判断该点是否处于p1、p2两点构成的直线上（允许偏移offset）
	 */
	public boolean isInRoad(MapLatlng p1, MapLatlng p2, double offset)
	{
		return MapFixUtil.isInRoad(this, p1, p2, offset);
	}

	/*************************************************************************************
	 * 判断该点是否处于points构成的线路上（允许偏移offset）
	 */
	public boolean isInRoute(List<MapLatlng> points, double offset)
	{
		return MapFixUtil.isInRoute(this, points, offset);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------工具方法---

	/*************************************************************************************
	 * 判断是否是有效的经纬度
	 */
	public boolean isValid()
	{
		// Only the exact pair (0,0) is rejected as zero; (0,120) passes. Out-of-range values and a
		// null type also fail.
		if(this.lat == 0 && this.lng == 0)
		{
			return false;
		}
		else if(!(this.lng >= -180 && this.lng <= 180 && this.lat >= -90 && this.lat <= 90)
				|| this.coordType == null)
		{
			return false;
		}
		return true;
	}

	/*************************************************************************************
	 * 校验经度
	 */
	public static boolean isLngValid(double lng)
	{
		// Stricter than isValid: any zero longitude fails here, while isValid accepts a zero
		// longitude when the latitude is not zero.
		if(lng == 0 || !(lng >= -180 && lng <= 180))
		{
			return false;
		}
		return true;
	}

	/*************************************************************************************
	 * 校验纬度
	 */
	public static boolean isLatValid(double lat)
	{
		// Likewise rejects a zero latitude, so isLatValid(0) is false even for points that isValid
		// accepts.
		if(lat == 0 || !(lat >= -90 && lat <= 90))
		{
			return false;
		}
		return true;
	}

	/*************************************************************************************
	 * 在指定坐标系下距离peerLatlng的距离（单位：米数）
	 */
	public double distance(MapCoordType coordType, MapLatlng peerLatlng)
	{
		// Both points are first converted into the requested system, or left as they are when
		// coordType is null. peerLatlng must not be null, because its own method is called. A
		// point without a type converts to null before it reaches getDistance.
		return MapFixUtil.getDistance(this.convertCoordType(coordType), peerLatlng.convertCoordType(coordType));
	}

	/*************************************************************************************
	 * 距离peerLatlng的距离（单位：米数）
	 */
	public double distance(MapLatlng peerLatlng)
	{
		// Measures the points in their stored systems without converting either one.
		return MapFixUtil.getDistance(this, peerLatlng);
	}

	/*************************************************************************************
	 * 距离peerLatlng的距离，地球半径可配（单位：米数）
	 */
	public double distance(double earthRadius, MapLatlng peerLatlng)
	{
		return MapFixUtil.getDistance(earthRadius, this, peerLatlng);
	}

	/*************************************************************************************
	 * 距离两个目标点中较近者的距离（其中一个为空时，取另一个的距离）
	 */
	public double getNearestDistance(MapLatlng peerLatlng1, MapLatlng peerLatlng2)
	{
		double distance;
		// If exactly one peer is null, the distance to the other is measured directly. If both are
		// given, or both are null, the call goes to MapFixUtil.getNearestDistance, so how two
		// nulls are handled is decided there.
		if(peerLatlng1 != null && peerLatlng2 == null)
		{
			distance = MapFixUtil.getDistance(this, peerLatlng1);
		}
		else if(peerLatlng1 == null && peerLatlng2 != null)
		{
			distance = MapFixUtil.getDistance(this, peerLatlng2);
		}
		else
		{
			distance = MapFixUtil.getNearestDistance(this, peerLatlng1, peerLatlng2);
		}
		return distance;
	}

	/*************************************************************************************
	 * 距离points(获取点集中的最小距离)
	 * 
	 * @param isClosure
	 *          是否是首尾相连的封闭曲线，是：则首尾点相连起来计算距离；否：则不连接首尾点
	 *          如：[(1,1),(2,2),(2,1)]，首尾点相连：则3角形有3条边，不连接首尾点则3角形只有2条边
	 */
	public double getNearestDistance(List<MapLatlng> points, boolean isClosure)
	{
		return MapFixUtil.getNearestDistance(this, points, isClosure);
	}

	/*************************************************************************************
	 * 转成目标坐标系目标点
	 */
	public MapLatlng convertCoordType(MapLatlng targetLatlng)
	{
		// A null target means no conversion, and this itself is returned.
		if(targetLatlng == null)
		{
			return this;
		}
		return convertCoordType(targetLatlng.coordType);
	}

	/*************************************************************************************
	 * 转成目标点
	 */
	public MapLatlng convertCoordType(MapCoordType coordType)
	{
		// A null target returns this. A point whose own coordType is null still gets null from the
		// to-methods when a target is given.
		if(coordType == null)
		{
			return this;
		}
		switch(coordType)
		{
			case WGS84:
				return this.toWGS84();
			case GCJ02:
				return this.toGCJ02();
			case BD09:
				return this.toBD09();
		}
		return this;
	}

	/*************************************************************************************
	 * 获取左上角坐标
	 */
	public MapLatlng getLeftUpLatlng(double distance)
	{
		// A non-positive distance returns this unchanged. Otherwise latitude grows northward and
		// longitude shrinks westward by the degree offsets MapFixUtil computes for that many
		// meters.
		if(distance <= 0)
		{
			return this;
		}
		double tinyLat = MapFixUtil.getLatByMeter(distance);
		double tinyLng = MapFixUtil.getLngByMeter(distance);
		return build(lat + tinyLat, lng - tinyLng, coordType);
	}

	/*************************************************************************************
	 * 获取左下角坐标
	 */
	public MapLatlng getLeftDownLatlng(double distance)
	{
		// The lower-left corner subtracts both offsets, the mirror of the upper-right corner.
		if(distance <= 0)
		{
			return this;
		}
		double tinyLat = MapFixUtil.getLatByMeter(distance);
		double tinyLng = MapFixUtil.getLngByMeter(distance);
		return build(lat - tinyLat, lng - tinyLng, coordType);
	}

	/*************************************************************************************
	 * 获取右上角坐标
	 */
	public MapLatlng getRightUpLatlng(double distance)
	{
		// Adds both offsets; together with the lower-left corner this spans a square of 2×distance
		// on each side around the point.
		if(distance <= 0)
		{
			return this;
		}
		double tinyLat = MapFixUtil.getLatByMeter(distance);
		double tinyLng = MapFixUtil.getLngByMeter(distance);
		return build(lat + tinyLat, lng + tinyLng, coordType);
	}

	/*************************************************************************************
	 * 获取右下角坐标
	 */
	public MapLatlng getRightDownLatlng(double distance)
	{
		if(distance <= 0)
		{
			return this;
		}
		// The lower-right corner moves south in latitude and east in longitude, keeping coordType.
		double tinyLat = MapFixUtil.getLatByMeter(distance);
		double tinyLng = MapFixUtil.getLngByMeter(distance);
		return build(lat - tinyLat, lng + tinyLng, coordType);
	}

	/*************************************************************************************
	 * 指定矩阵范围，获取正左方坐标
	 */
	public MapLatlng getLeftLatlng(double distance)
	{
		// Moves only the longitude; the latitude is untouched.
		if(distance <= 0)
		{
			return this;
		}
		double tinyLng = MapFixUtil.getLngByMeter(distance);
		return build(lat, lng - tinyLng, coordType);
	}

	/*************************************************************************************
	 * 指定矩阵范围，获取正右方坐标
	 */
	public MapLatlng getRightLatlng(double distance)
	{
		if(distance <= 0)
		{
			return this;
		}
		double tinyLng = MapFixUtil.getLngByMeter(distance);
		return build(lat, lng + tinyLng, coordType);
	}

	/*************************************************************************************
	 * 指定矩阵范围，获取正上方坐标
	 */
	public MapLatlng getUpLatlng(double distance)
	{
		if(distance <= 0)
		{
			return this;
		}
		// Moves only the latitude northward by the computed degree offset.
		double tinyLat = MapFixUtil.getLatByMeter(distance);
		return build(lat + tinyLat, lng, coordType);
	}

	/*************************************************************************************
	 * 指定矩阵范围，获取正下方坐标
	 */
	public MapLatlng getDownLatlng(double distance)
	{
		if(distance <= 0)
		{
			return this;
		}
		// Moves only the latitude southward; a non-positive distance above returns this.
		double tinyLat = MapFixUtil.getLatByMeter(distance);
		return build(lat - tinyLat, lng, coordType);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------与Map转化---

	/*************************************************************************************
	 * 转成Map 例：{"lat":1.2 , "lng":2.2, "coordType":"wgs84"}
	 */
	public Map<String, Object> toLatlngMap()
	{
		// Invalid points give an empty map, not null. The type is written in lower case, for
		// example "gcj02". isValid already covers the null-type check.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if(this.isValid() && coordType != null)
		{
			resultMap.put("lat", lat);
			resultMap.put("lng", lng);
			resultMap.put("coordType", coordType.name().toLowerCase());
		}
		return resultMap;
	}

	/*************************************************************************************
	 * 转成所有坐标系的Map 例： {"wgs84" : {"lat":1.2 , "lng":2.2}, "bd09" : {"lat":1.2 , "lng":2.2},
	 * "gcj02" : {"lat":1.2 , "lng":2.2}}
	 */
	public Map<String, Object> toAllLatlngMap()
	{
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if(isValid())
		{
			// Each system is stored under its lower-case key, with lat and lng rounded to seven
			// places by putLatlngToMap.
			putLatlngToMap(this, MapCoordType.WGS84, resultMap);
			putLatlngToMap(this, MapCoordType.BD09, resultMap);
			putLatlngToMap(this, MapCoordType.GCJ02, resultMap);
		}
		return resultMap;
	}

	/*************************************************************************************
	 * 根据坐标点返回地址，弱查（只查1次，出错返回null）
	 */
	public String getLocation()
	{
		// One attempt only; getLocationOfStrong uses three.
		return getLocation(1);
	}

	/*************************************************************************************
	 * 根据坐标点返回地址，强查（查3次，出错返回null）
	 */
	public String getLocationOfStrong()
	{
		return getLocation(3);
	}

	/*************************************************************************************
	 * 根据坐标点返回地址，redoCount为查询次数（出错返回null）
	 */
	public String getLocation(int redoCount)
	{
		// Null is returned both when there is no type and when the lookup throws, so callers
		// cannot tell "no address" apart from an error.
		if(coordType == null)
		{
			return null;
		}
		try
		{
			return GeocodeClient.getTryCacheOrRemoteAddress(this, redoCount);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/*************************************************************************************
	 * 把特定坐标系的坐标，添加到Map中
	 */
	public static boolean putLatlngToMap(MapLatlng latlng, MapCoordType mapCoordType,
			Map<String, Object> data)
	{
		// Invalid input leaves data untouched and reports false.
		if(latlng == null || mapCoordType == null || data == null || !latlng.isValid())
		{
			return false;
		}
		Map<String, Object> latlngMap = new HashMap<String, Object>();
		switch(mapCoordType)
		{
			case WGS84:
				latlng = latlng.toWGS84();
				// getLat and getLng round the converted values to seven decimal places.
				latlngMap.put("lat", latlng.getLat());
				latlngMap.put("lng", latlng.getLng());
				data.put("wgs84", latlngMap);
				break;
			case GCJ02:
				latlng = latlng.toGCJ02();
				latlngMap.put("lat", latlng.getLat());
				latlngMap.put("lng", latlng.getLng());
				data.put("gcj02", latlngMap);
				break;
			case BD09:
				latlng = latlng.toBD09();
				latlngMap.put("lat", latlng.getLat());
				latlngMap.put("lng", latlng.getLng());
				data.put("bd09", latlngMap);
				break;
			// Reachable only if MapCoordType has constants beyond the three handled cases.
			default:
				return false;
		}
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// -----------------------------------------------------------------------GCode编解码---

	/**************************************************************************
	 * 使用Open Location Code对经纬度进行编码（15位），无效坐标或出错时返回null
	 */
	public String encodeToCode()
	{
		return encodeToCode(this);
	}

	/**************************************************************************
	 * 使用Open Location Code对经纬度进行编码（15位），无效坐标或出错时返回null
	 */
	public static String encodeToCode(MapLatlng latlng)
	{
		// The raw lat and lng are encoded whatever the coordType, so the code does not record
		// which system was used.
		if(latlng == null || !latlng.isValid())
		{
			return null;
		}
		try
		{
			// 15 is the requested code length; any exception from the encoder becomes null.
			return OpenLocationCode.encode(latlng.lat, latlng.lng, 15);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**************************************************************************
	 * 使用Open Location Code对经纬度进行解码
	 */
	public static MapLatlng decodeByCode(String code)
	{
		OpenLocationCode.CodeArea codeArea = decodeByCodeAsCodeArea(code);
		if(codeArea == null)
		{
			return null;
		}
		// Takes the centre of the decoded area. The result is tagged WGS84 by default, whatever
		// system was used when encoding. A centre at exactly (0,0) is rejected by isValid.
		MapLatlng latlng = build(codeArea.getCenterLatitude(), codeArea.getCenterLongitude());
		if(latlng == null || !latlng.isValid())
		{
			return null;
		}
		return latlng;
	}

	/**************************************************************************
	 * 使用Open Location Code对经纬度进行解码
	 */
	public static OpenLocationCode.CodeArea decodeByCodeAsCodeArea(String code)
	{
		// Empty input and any exception from decode both give null.
		if(SmallTool.isEmpty(code))
		{
			return null;
		}
		try
		{
			return OpenLocationCode.decode(code);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------计算面积---

	/*************************************************************************************
	 * 根据地理坐标，计算周长（单位：米）
	 */
	public static double computePerimeter(List<MapLatlng> latlngs)
	{
		// Perimeter of the point list, delegated in full to MapFixUtil.
		return MapFixUtil.computePerimeter(latlngs);
	}

	/*************************************************************************************
	 * 根据圆心坐标点、和尺寸坐标点，计算周长（单位：米）
	 */
	public static double computePerimeterByCircle(MapLatlng centreLatlng, MapLatlng radiusLatlng)
	{
		// Invalid or null points give 0. The radius point is first converted into the centre's
		// system, so a BD09 radius point is measured against a GCJ02 centre as GCJ02.
		if(centreLatlng == null || !centreLatlng.isValid() || radiusLatlng == null || !radiusLatlng.isValid())
		{
			return 0;
		}
		radiusLatlng = radiusLatlng.convertCoordType(centreLatlng);
		return computePerimeterByCircle(centreLatlng.distance(radiusLatlng));
	}

	/*************************************************************************************
	 * 根据圆形半径，计算周长（单位：米）
	 */
	public static double computePerimeterByCircle(double radius)
	{
		// Non-positive radii give 0; radius 100 gives 2π·100 ≈ 628.32.
		if(radius <= 0)
		{
			return 0;
		}
		return 2 * Math.PI * radius;
	}

	/*************************************************************************************
	 * 根据地理坐标，计算面积
	 */
	public static double computeAcreage(List<MapLatlng> latlngs)
	{
		// Area of the point list, delegated in full to MapFixUtil.
		return MapFixUtil.computeAcreage(latlngs);
	}

	/*************************************************************************************
	 * 根据地理坐标，计算面积，地球半径可配
	 */
	public static double computeAcreage(double earthRadius, List<MapLatlng> latlngs)
	{
		return MapFixUtil.computeAcreage(earthRadius, latlngs);
	}

	/*************************************************************************************
	 * 根据圆心坐标点、和尺寸坐标点，计算面积（单位：平方米）
	 */
	public static double computeAcreageByCircle(MapLatlng centreLatlng, MapLatlng radiusLatlng)
	{
		if(centreLatlng == null || !centreLatlng.isValid() || radiusLatlng == null || !radiusLatlng.isValid())
		{
			return 0;
		}
		// Same conversion as for the perimeter, so both points are measured in the centre's
		// system.
		radiusLatlng = radiusLatlng.convertCoordType(centreLatlng);
		return computeAcreageByCircle(centreLatlng.distance(radiusLatlng));
	}

	/*************************************************************************************
	 * 根据圆形半径，计算面积（单位：平方米）
	 */
	public static double computeAcreageByCircle(double radius)
	{
		if(radius <= 0)
		{
			return 0;
		}
		// Radius 100 gives π·100² ≈ 31415.93 square meters.
		return Math.PI * radius * radius;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------------获取公共区域---

	/*************************************************************************************
	 * 根据地理坐标，计算出所在的最小公共区域（OpenLocationCode算法）
	 * 
	 * @return 各点编码的公共前缀，参数为空或含空点时返回null
	 */
	public static String getCodeCommonPrefix(MapLatlng... latlngs)
	{
		// The varargs are wrapped as a fixed-size list and handed to the list overload.
		if(latlngs == null || latlngs.length == 0)
		{
			return null;
		}
		return getCodeCommonPrefix(Arrays.asList(latlngs));
	}

	/*************************************************************************************
	 * 根据地理坐标，计算出所在的最小公共区域（OpenLocationCode算法）
	 * 
	 * @return 各点编码的公共前缀，参数为空或含空点时返回null
	 */
	public static String getCodeCommonPrefix(List<MapLatlng> latlngs)
	{
		if(latlngs == null || latlngs.size() == 0)
		{
			return null;
		}
		List<String> latlngCodes = new ArrayList<>(latlngs.size());
		for(MapLatlng latlng : latlngs)
		{
			// One null element makes the whole result null. Points that fail isValid encode to
			// null, and that null is still added and passed to getCommonPrefix.
			if(latlng == null)
			{
				return null;
			}
			latlngCodes.add(latlng.encodeToCode());
		}
		return SmallTool.getCommonPrefix(latlngCodes);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// ---------------------------------------------------------------------Object方法---

	/*************************************************************************************
	 * 转成字符串
	 */
	@Override
	public String toString()
	{
		// Writes the layout that parseFromItself reads, such as "WGS84(31.2,16.1)", using Double's
		// default text for each number.
		return coordType + "(" + lat + "," + lng + ")";
	}
}
