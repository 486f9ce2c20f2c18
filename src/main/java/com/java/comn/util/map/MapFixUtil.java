/*
 * Converts coordinates between WGS84, GCJ02 and BD09 and measures and tests positions on a sphere.
 * wgsToGcj adds the gcjDelta offset inside a bounding box, gcjToWgs inverts it by iterating
 * wgsToGcj, and gcjToBd and bdToGcj apply their own polar nudge and shift. Distances use the
 * haversine formula, and the nearest-distance methods built on it back isInRoad and isInRoute;
 * null or too-small input gives -1 or 0, which callers test before use.
 */
package com.java.comn.util.map;

import java.util.List;

/*******************************************************************************
 * 地理坐标计算工具: WGS84/GCJ02/BD09 坐标转换, 距离, 区域判断, 周长与面积
 */
public final class MapFixUtil
{
	// 地球半径（单位：米）
	public static final double EARTH_RADIUS = 6378137.0;

	// GCJ02 偏移算法使用的克拉索夫斯基椭球长半轴与第一偏心率平方
	private static final double KRASOVSKY_A = 6378245.0;

	private static final double KRASOVSKY_EE = 0.00669342162296594323;

	// BD09 转换常量
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private MapFixUtil()
	{
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------坐标转换---

	/*************************************************************************************
	 * 判断是否在中国境外（GCJ02 偏移只在境内生效）
	 */
	public static boolean isOutChina(double lat, double lng)
	{
		// The test is a longitude and latitude bounding box, so points exactly on its edges count
		// as inside.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/*************************************************************************************
	 * WGS84 转 GCJ02，境外坐标不偏移
	 */
	public static MapLatlng wgsToGcj(double lat, double lng)
	{
		if(isOutChina(lat, lng))
		{
			// Outside the box the input is returned unchanged, only labelled as GCJ02.
			return new MapLatlng(lat, lng, MapCoordType.GCJ02);
		}
		double[] delta = gcjDelta(lat, lng);
		return new MapLatlng(lat + delta[0], lng + delta[1], MapCoordType.GCJ02);
	}

	/*************************************************************************************
	 * GCJ02 转 WGS84，迭代求逆，误差小于 1e-9 度
	 */
	public static MapLatlng gcjToWgs(double lat, double lng)
	{
		if(isOutChina(lat, lng))
		{
			return new MapLatlng(lat, lng, MapCoordType.WGS84);
		}
		// The first guess subtracts the offset evaluated at the GCJ02 point, since the offset at
		// the unknown WGS84 point cannot be computed yet.
		double[] delta = gcjDelta(lat, lng);
		double wgsLat = lat - delta[0];
		double wgsLng = lng - delta[1];
		// Each round forward-converts the guess and subtracts the remaining error; it stops once
		// both errors are below 1e-9 degrees or after 30 rounds, returning the last guess either
		// way.
		for(int i = 0; i < 30; i++)
		{
			MapLatlng gcj = wgsToGcj(wgsLat, wgsLng);
			double dLat = gcj.lat - lat;
			double dLng = gcj.lng - lng;
			wgsLat -= dLat;
			wgsLng -= dLng;
			if(Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9)
			{
				break;
			}
		}
		return new MapLatlng(wgsLat, wgsLng, MapCoordType.WGS84);
	}

	/*************************************************************************************
	 * GCJ02 转 BD09
	 */
	public static MapLatlng gcjToBd(double lat, double lng)
	{
		// The GCJ02 point is treated as polar coordinates: radius and angle are nudged by small
		// sine and cosine terms, then the result is shifted by 0.006 in latitude and 0.0065 in
		// longitude.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new MapLatlng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065, MapCoordType.BD09);
	}

	/*************************************************************************************
	 * BD09 转 GCJ02
	 */
	public static MapLatlng bdToGcj(double lat, double lng)
	{
		// The shift is undone first and the nudges are reversed, but they are evaluated at the
		// shifted point rather than the original one, so a round trip through gcjToBd comes back
		// close to, not exactly at, the start.
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new MapLatlng(z * Math.sin(theta), z * Math.cos(theta), MapCoordType.GCJ02);
	}

	/**
	 * WGS84 到 GCJ02 的纬度、经度偏移量（度）
	 */
	private static double[] gcjDelta(double lat, double lng)
	{
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		dLng += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		dLng += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLng += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		// magic is 1 − e²·sin²φ on the Krasovsky ellipsoid; the latitude offset is divided by the
		// meridian radius a(1 − e²)/magic^1.5 and the longitude offset by the prime-vertical
		// radius a/√magic times cos φ, each times π/180, which turns both offsets into degrees.
		double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------距离计算---

	/*************************************************************************************
	 * 两点间的球面距离（单位：米），任一点为空时返回-1
	 */
	public static double getDistance(MapLatlng latlng1, MapLatlng latlng2)
	{
		return getDistance(EARTH_RADIUS, latlng1, latlng2);
	}

	/*************************************************************************************
	 * 两点间的球面距离（haversine，单位：米），地球半径可配，任一点为空时返回-1
	 */
	public static double getDistance(double earthRadius, MapLatlng latlng1, MapLatlng latlng2)
	{
		if(latlng1 == null || latlng2 == null)
		{
			return -1;
		}
		double radLat1 = Math.toRadians(latlng1.lat);
		double radLat2 = Math.toRadians(latlng2.lat);
		double sinLat = Math.sin((radLat2 - radLat1) / 2);
		double sinLng = Math.sin(Math.toRadians(latlng2.lng - latlng1.lng) / 2);
		double h = sinLat * sinLat + Math.cos(radLat1) * Math.cos(radLat2) * sinLng * sinLng;
		// Clamping to 1 keeps rounding error from pushing asin out of its domain; for two equator
		// points one degree of longitude apart, h = sin²(0.5°) and the result is R·π/180 ≈
		// 111319.5 m.
		return 2 * earthRadius * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/*************************************************************************************
	 * 点到线段 p1-p2 的最近距离（单位：米），一端为空时取到另一端的距离，都为空时返回-1
	 */
	public static double getNearestDistance(MapLatlng latlng, MapLatlng p1, MapLatlng p2)
	{
		if(latlng == null || (p1 == null && p2 == null))
		{
			return -1;
		}
		if(p1 == null || p2 == null)
		{
			return getDistance(latlng, p1 != null ? p1 : p2);
		}
		// 以该点为中心做等距投影，在平面上求垂足比例 t，再用球面距离量到垂足
		double cosLat = Math.cos(Math.toRadians(latlng.lat));
		// Longitude differences are scaled by cos(latitude) so both axes use comparable units,
		// with the point itself at the origin.
		double ax = (p1.lng - latlng.lng) * cosLat, ay = p1.lat - latlng.lat;
		double bx = (p2.lng - latlng.lng) * cosLat, by = p2.lat - latlng.lat;
		double dx = bx - ax, dy = by - ay;
		double len = dx * dx + dy * dy;
		// t locates the perpendicular foot along p1→p2 as −(A·D)/|D|², and a zero-length segment
		// gives t = 0, the distance to p1; e.g. point (lat 1, lng 0.5) with p1 (0, 0) and p2 (0,
		// 1) gives t = 0.5, foot (0, 0.5), about 111 km.
		double t = len == 0 ? 0 : -(ax * dx + ay * dy) / len;
		if(t <= 0)
		{
			return getDistance(latlng, p1);
		}
		if(t >= 1)
		{
			return getDistance(latlng, p2);
		}
		MapLatlng foot = new MapLatlng(p1.lat + t * (p2.lat - p1.lat), p1.lng + t * (p2.lng - p1.lng));
		return getDistance(latlng, foot);
	}

	/*************************************************************************************
	 * 点到折线（各相邻点连成的线段）的最近距离（单位：米），isClosure 为 true 时首尾相连；点集为空时返回-1
	 */
	public static double getNearestDistance(MapLatlng latlng, List<MapLatlng> points, boolean isClosure)
	{
		if(latlng == null || points == null || points.isEmpty())
		{
			return -1;
		}
		if(points.size() == 1)
		{
			return getDistance(latlng, points.get(0));
		}
		double nearest = Double.MAX_VALUE;
		int size = points.size();
		// A closing segment is added only for three or more points, since with two the
		// last-to-first segment would repeat the only one; the modulo turns index size into 0 for
		// it.
		int segmentCount = (isClosure && size > 2) ? size : size - 1;
		for(int i = 0; i < segmentCount; i++)
		{
			double distance = getNearestDistance(latlng, points.get(i), points.get((i + 1) % size));
			if(distance >= 0 && distance < nearest)
			{
				nearest = distance;
			}
		}
		return nearest == Double.MAX_VALUE ? -1 : nearest;
	}

	/*************************************************************************************
	 * 米数对应的纬度差（度）
	 */
	public static double getLatByMeter(double meter)
	{
		// Metres over the radius gives radians, then degrees: 111319.5 m gives about 1 degree.
		return Math.toDegrees(meter / EARTH_RADIUS);
	}

	/*************************************************************************************
	 * 米数对应的经度差（度，按赤道计算）
	 */
	public static double getLngByMeter(double meter)
	{
		return Math.toDegrees(meter / EARTH_RADIUS);
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// -------------------------------------------------------------------区域判断---

	/*************************************************************************************
	 * 判断点是否在圆内（半径单位：米，含边界）
	 */
	public static boolean isInCircle(MapLatlng latlng, MapLatlng center, double radius)
	{
		if(latlng == null || center == null || radius < 0)
		{
			return false;
		}
		return getDistance(latlng, center) <= radius;
	}

	/*************************************************************************************
	 * 判断点是否在多边形内（射线法，边上的点算在内）
	 */
	public static boolean isInPolygon(MapLatlng latlng, List<MapLatlng> points)
	{
		if(latlng == null || points == null || points.size() < 3)
		{
			return false;
		}
		boolean isIn = false;
		int size = points.size();
		// j trails i by one and starts at the last point, so the edges visited include the closing
		// edge from the last point back to the first.
		for(int i = 0, j = size - 1; i < size; j = i++)
		{
			MapLatlng a = points.get(i);
			MapLatlng b = points.get(j);
			if(a == null || b == null)
			{
				return false;
			}
			// 点在边上
			double cross = (b.lng - a.lng) * (latlng.lat - a.lat) - (b.lat - a.lat) * (latlng.lng - a.lng);
			// A zero cross product means the point is collinear with the edge, and the box check
			// limits that to the segment itself; the comparison is exact, so only points exactly
			// on the line in floating point count.
			if(cross == 0 && latlng.lng >= Math.min(a.lng, b.lng) && latlng.lng <= Math.max(a.lng, b.lng)
					&& latlng.lat >= Math.min(a.lat, b.lat) && latlng.lat <= Math.max(a.lat, b.lat))
			{
				return true;
			}
			// An edge counts only when its ends lie on opposite sides of the point's latitude,
			// which also keeps b.lat − a.lat non-zero in the division; each such edge crossing
			// east of the point flips isIn.
			if((a.lat > latlng.lat) != (b.lat > latlng.lat)
					&& latlng.lng < (b.lng - a.lng) * (latlng.lat - a.lat) / (b.lat - a.lat) + a.lng)
			{
				isIn = !isIn;
			}
		}
		return isIn;
	}

	/*************************************************************************************
	 * 判断点是否在左上角、右下角构成的矩形内（含边界）
	 */
	public static boolean isInRect(MapLatlng latlng, MapLatlng leftUp, MapLatlng rightDown)
	{
		if(latlng == null || leftUp == null || rightDown == null)
		{
			return false;
		}
		return latlng.lat >= Math.min(leftUp.lat, rightDown.lat) && latlng.lat <= Math.max(leftUp.lat, rightDown.lat)
				&& latlng.lng >= Math.min(leftUp.lng, rightDown.lng) && latlng.lng <= Math.max(leftUp.lng, rightDown.lng);
	}

	/*************************************************************************************
	 * 判断点是否在 p1、p2 构成的路段上（允许偏移 offset 米）
	 */
	public static boolean isInRoad(MapLatlng latlng, MapLatlng p1, MapLatlng p2, double offset)
	{
		double distance = getNearestDistance(latlng, p1, p2);
		return distance >= 0 && distance <= offset;
	}

	/*************************************************************************************
	 * 判断点是否在 points 构成的线路上（允许偏移 offset 米）
	 */
	public static boolean isInRoute(MapLatlng latlng, List<MapLatlng> points, double offset)
	{
		double distance = getNearestDistance(latlng, points, false);
		return distance >= 0 && distance <= offset;
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------周长面积---

	/*************************************************************************************
	 * 多边形周长（首尾相连，单位：米）
	 */
	public static double computePerimeter(List<MapLatlng> latlngs)
	{
		if(latlngs == null || latlngs.size() < 2)
		{
			return 0;
		}
		double perimeter = 0;
		int size = latlngs.size();
		for(int i = 0; i < size; i++)
		{
			// The modulo adds the closing edge, and with two points the loop adds the same edge
			// twice, there and back; missing points give -1 and are skipped by the > 0 test.
			double distance = getDistance(latlngs.get(i), latlngs.get((i + 1) % size));
			if(distance > 0)
			{
				perimeter += distance;
			}
		}
		return perimeter;
	}

	/*************************************************************************************
	 * 多边形面积（单位：平方米）
	 */
	public static double computeAcreage(List<MapLatlng> latlngs)
	{
		return computeAcreage(EARTH_RADIUS, latlngs);
	}

	/*************************************************************************************
	 * 多边形的球面面积（单位：平方米），地球半径可配
	 */
	public static double computeAcreage(double earthRadius, List<MapLatlng> latlngs)
	{
		if(latlngs == null || latlngs.size() < 3)
		{
			return 0;
		}
		double area = 0;
		int size = latlngs.size();
		for(int i = 0; i < size; i++)
		{
			MapLatlng p1 = latlngs.get(i);
			MapLatlng p2 = latlngs.get((i + 1) % size);
			if(p1 == null || p2 == null)
			{
				return 0;
			}
			// Each edge adds Δλ·(2 + sin φ1 + sin φ2) in radians; half the sum times R² gives the
			// area on the sphere, and the absolute value makes the result independent of winding
			// direction.
			area += Math.toRadians(p2.lng - p1.lng) * (2 + Math.sin(Math.toRadians(p1.lat)) + Math.sin(Math.toRadians(p2.lat)));
		}
		return Math.abs(area * earthRadius * earthRadius / 2.0);
	}
}
