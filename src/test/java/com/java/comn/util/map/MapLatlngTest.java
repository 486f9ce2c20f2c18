/*
 * Checks MapLatlng's conversions between WGS84, GCJ02 and BD09, great-circle distances and metre
 * offsets, point-in-shape tests, perimeter and area, Open Location Code encoding, and the reverse
 * lookup of a city name. BEIJING is the shared base point that most checks convert, offset or
 * measure against.
 */
package com.java.comn.util.map;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.openlocationcode.OpenLocationCode;

class MapLatlngTest {

	static final MapLatlng BEIJING = MapLatlng.build(39.915, 116.404);

	@Test
	void conversionsFollowTheKnownOffsetsAndReturn() {
		MapLatlng gcj = BEIJING.toGCJ02();
		assertEquals(MapCoordType.GCJ02, gcj.coordType);
		assertEquals(39.91640428, gcj.lat, 1e-6);
		assertEquals(116.41024450, gcj.lng, 1e-6);
		MapLatlng back = gcj.toWGS84();
		// Converting back restores the input to within 1e-8 degrees, while the BD09 round trip
		// below is held only to 1e-5.
		assertEquals(BEIJING.lat, back.lat, 1e-8);
		assertEquals(BEIJING.lng, back.lng, 1e-8);
		MapLatlng bd = BEIJING.toBD09();
		assertEquals(MapCoordType.BD09, bd.coordType);
		assertTrue(bd.distance(gcj) > 500 && bd.distance(gcj) < 1500, "BD09 lies about 1 km off GCJ02");
		MapLatlng bdBack = bd.toWGS84();
		assertEquals(BEIJING.lat, bdBack.lat, 1e-5);
		assertEquals(BEIJING.lng, bdBack.lng, 1e-5);
		// outside China nothing moves
		MapLatlng paris = MapLatlng.build(48.8566, 2.3522);
		assertTrue(paris.isOutChina());
		assertEquals(paris.lat, paris.toGCJ02().lat, 0);
		assertTrue(BEIJING.isInChina());
		// The map holds the GCJ02 form under "gcj02", and its lng equals the one toGCJ02 gives.
		assertEquals(gcj.getLng(), ((java.util.Map<?, ?>) BEIJING.toAllLatlngMap().get("gcj02")).get("lng"));
	}

	@Test
	void distanceAndMeterOffsets() {
		MapLatlng shanghai = MapLatlng.build(31.2304, 121.4737);
		double d = MapLatlng.build(39.9042, 116.4074).distance(shanghai);
		assertEquals(1068_000, d, 3_000);
		// Given an explicit radius, the distance scales linearly: the same central angle times
		// that radius.
		assertEquals(d * 6371008.8 / MapFixUtil.EARTH_RADIUS, MapLatlng.build(39.9042, 116.4074).distance(6371008.8, shanghai), 1e-6);
		// Moving 250 m north or south runs along a meridian, so the distance is exact.
		assertEquals(250, BEIJING.getUpLatlng(250).distance(BEIJING), 0.01);
		assertEquals(250, BEIJING.getDownLatlng(250).distance(BEIJING), 0.01);
		// longitude offset is taken at the equator, so it is shorter at 40 degrees north
		assertEquals(250 * Math.cos(Math.toRadians(39.915)), BEIJING.getRightLatlng(250).distance(BEIJING), 0.1);
		// both ends move by their own GCJ02 offset, a few hundred metres apart
		assertEquals(d, shanghai.distance(MapCoordType.GCJ02, MapLatlng.build(39.9042, 116.4074)), 500);
	}

	@Test
	void containment() {
		// a, b, c and e go round a square of 0.01 degrees a side: a south-west, b south-east, c
		// north-east, e north-west.
		MapLatlng a = MapLatlng.build(30.0, 120.0), b = MapLatlng.build(30.0, 120.01), c = MapLatlng.build(30.01, 120.01), e = MapLatlng.build(30.01, 120.0);
		List<MapLatlng> square = Arrays.asList(a, b, c, e);
		MapLatlng mid = MapLatlng.build(30.005, 120.005);
		assertTrue(mid.isInPolygon(square));
		assertFalse(MapLatlng.build(30.02, 120.005).isInPolygon(square));
		assertTrue(MapLatlng.build(30.0, 120.005).isInPolygon(square), "edge counts as inside");
		// a concave L shape: the notch is outside
		List<MapLatlng> l = Arrays.asList(a, MapLatlng.build(30.0, 120.02), MapLatlng.build(30.01, 120.02), MapLatlng.build(30.01, 120.01), c.getUpLatlng(1111.95), e.getUpLatlng(1111.95));
		// The shape is a strip twice the square's width along the south, with an arm rising from
		// its west half; this point lies above the east half, in the notch.
		assertFalse(MapLatlng.build(30.015, 120.015).isInPolygon(l));
		assertTrue(MapLatlng.build(30.015, 120.005).isInPolygon(l));
		// isInRect takes two opposite corners, here north-west e and south-east b.
		assertTrue(mid.isInRect(e, b));
		assertFalse(MapLatlng.build(29.99, 120.005).isInRect(e, b));
		// mid is about 556 m north and 481 m east of a, about 735 m in all, so it lies between the
		// 700 and 800 m radii.
		assertTrue(mid.isInCircle(a, 800));
		assertFalse(mid.isInCircle(a, 700));
		// road a-b runs east along 30.0; mid is 556 m north of it
		assertTrue(mid.isInRoad(a, b, 560));
		assertFalse(mid.isInRoad(a, b, 550));
		assertEquals(556, mid.getNearestDistance(a, b), 1);
		// A null second end shrinks the segment to the single point a.
		assertEquals(mid.distance(a), mid.getNearestDistance(a, null), 1e-9);
		// The point is about 1112 m north of edge c-e, inside the 1200 m corridor.
		assertTrue(MapLatlng.build(30.02, 120.005).isInRoute(square, 1200));
		// open polyline a-b-c-e leaves out the west edge e-a, the closed one has it
		MapLatlng west = MapLatlng.build(30.005, 119.999);
		// 0.001 degrees of longitude at 30 degrees north is about 96 m, the distance to the
		// closing edge e-a, which true includes.
		assertEquals(96, west.getNearestDistance(square, true), 1);
		assertTrue(west.getNearestDistance(square, false) > 500);
		// isInRoute measures against the open polyline, where the west point is over 500 m off.
		assertFalse(west.isInRoute(square, 100));
	}

	@Test
	void perimeterAndArea() {
		List<MapLatlng> square = Arrays.asList(MapLatlng.build(0.001, 0.0), MapLatlng.build(0.001, 0.01), MapLatlng.build(0.011, 0.01), MapLatlng.build(0.011, 0.0));
		// One side is 0.01 degrees of arc near the equator, where degrees of latitude and
		// longitude are nearly the same length.
		double side = Math.toRadians(0.01) * MapFixUtil.EARTH_RADIUS;
		assertEquals(4 * side, MapLatlng.computePerimeter(square), 1);
		assertEquals(side * side, MapLatlng.computeAcreage(square), side * side * 1e-3);
		// Area grows with the square of the radius: doubling it gives four times the area.
		assertEquals(MapLatlng.computeAcreage(square) * 4, MapLatlng.computeAcreage(2 * MapFixUtil.EARTH_RADIUS, square), 1);
		// The circle is given by its centre and a point on it, here 100 m north.
		assertEquals(2 * Math.PI * 100, MapLatlng.computePerimeterByCircle(BEIJING, BEIJING.getUpLatlng(100)), 0.01);
		assertEquals(Math.PI * 100 * 100, MapLatlng.computeAcreageByCircle(BEIJING, BEIJING.getUpLatlng(100)), 1);
	}

	@Test
	void openLocationCode() {
		String code = BEIJING.encodeToCode();
		// A 15-character code is produced, matching the library's own encoder at that length.
		assertEquals(OpenLocationCode.encode(39.915, 116.404, 15), code);
		MapLatlng decoded = MapLatlng.decodeByCode(code);
		assertTrue(decoded.distance(BEIJING) < 0.01);
		assertNull(MapLatlng.decodeByCode("not a code"));
		String prefix = MapLatlng.getCodeCommonPrefix(BEIJING, BEIJING.getRightLatlng(50));
		// Points 50 m apart share a leading part of at least 8 characters but not the whole code.
		assertTrue(code.startsWith(prefix) && prefix.length() >= 8 && prefix.length() < 15, prefix);
	}

	@Test
	void reverseGeocodingThroughTheStandIn() {
		assertEquals("北京市", BEIJING.getLocation());
		// a BD09 point in Shanghai is brought to WGS84 before the lookup
		assertEquals("上海市", MapLatlng.build(31.2304, 121.4737).toBD09().getLocationOfStrong());
		assertNull(MapLatlng.build(10.0, 150.0).getLocation(), "nothing near the open sea");
		// A point without a coordinate type yields no location.
		assertNull(new MapLatlng(39.9, 116.4, null).getLocation());
	}
}
