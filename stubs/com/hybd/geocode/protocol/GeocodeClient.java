package com.hybd.geocode.protocol;

import com.java.comn.util.map.MapLatlng;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the client of the remote geocoding (reverse address lookup) server, which no
 * registry serves. Only the member MapLatlng calls exists. Instead of asking a server it answers
 * from a small table of Chinese cities it ships: the point is brought to WGS84 and the nearest city
 * within MAX_DISTANCE metres is named, or null when none is that close. Answers are kept in a cache
 * keyed by the WGS84 point rounded to 5 decimals (about 1 m), as the real client tries its cache
 * before the server.
 */
public final class GeocodeClient
{
	/** 最远匹配距离（米） */
	private static final double MAX_DISTANCE = 100000;

	/** 城市表: 名称, WGS84 纬度, 经度 */
	private static final Object[][] PLACES = {
			{ "北京市", 39.9042, 116.4074 }, { "天津市", 39.3434, 117.3616 }, { "上海市", 31.2304, 121.4737 },
			{ "重庆市", 29.5630, 106.5516 }, { "广东省广州市", 23.1291, 113.2644 }, { "广东省深圳市", 22.5431, 114.0579 },
			{ "浙江省杭州市", 30.2741, 120.1551 }, { "江苏省南京市", 32.0603, 118.7969 }, { "湖北省武汉市", 30.5928, 114.3055 },
			{ "四川省成都市", 30.5728, 104.0668 }, { "陕西省西安市", 34.3416, 108.9398 }, { "湖南省长沙市", 28.2282, 112.9388 },
			{ "福建省福州市", 26.0745, 119.2965 }, { "山东省济南市", 36.6512, 117.1201 }, { "河南省郑州市", 34.7466, 113.6254 },
			{ "辽宁省沈阳市", 41.8057, 123.4315 }, { "黑龙江省哈尔滨市", 45.8038, 126.5350 }, { "云南省昆明市", 25.0389, 102.7183 },
			{ "新疆维吾尔自治区乌鲁木齐市", 43.8256, 87.6168 }, { "西藏自治区拉萨市", 29.6520, 91.1721 } };

	private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	private GeocodeClient()
	{
	}

	/**
	 * 先查缓存，再查地址表；redoCount 是远程查询的重试次数，本地表查询不会失败，故不用
	 */
	public static String getTryCacheOrRemoteAddress(MapLatlng latlng, int redoCount) throws Exception
	{
		MapLatlng wgs = latlng == null ? null : latlng.toWGS84();
		if(wgs == null || !wgs.isValid())
		{
			throw new IllegalArgumentException("invalid point: " + latlng);
		}
		String key = String.format("%.5f,%.5f", wgs.lat, wgs.lng);
		String address = cache.get(key);
		if(address != null)
		{
			return address;
		}
		address = lookup(wgs);
		if(address != null)
		{
			cache.put(key, address);
		}
		return address;
	}

	private static String lookup(MapLatlng wgs)
	{
		String nearestName = null;
		double nearestDistance = MAX_DISTANCE;
		for(Object[] place : PLACES)
		{
			double distance = wgs.distance(new MapLatlng((Double) place[1], (Double) place[2]));
			if(distance <= nearestDistance)
			{
				nearestDistance = distance;
				nearestName = (String) place[0];
			}
		}
		return nearestName;
	}
}
