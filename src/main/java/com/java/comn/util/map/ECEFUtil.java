/*
 * Converts points between WGS84 geodetic coordinates (latitude and longitude in degrees, altitude
 * in meters) and earth-centered Cartesian X, Y, Z in meters. The two static methods are an inverse
 * pair that use the same semi-major and semi-minor axis values. Each returns a new mutable holder
 * object, and no state is shared between calls.
 */
package com.java.comn.util.map;

public final class ECEFUtil {

	public static class ECEFItem {
		public double x;
		public double y;
		public double z;

		public ECEFItem (double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		@Override
		public String toString () {
			return "ECEFItem [x=" + x + ", y=" + y + ", z=" + z + "]";
		}
	}

	public static class WGS84Item {

		/**
		 * 纬度(Latitude)
		 */
		public double lat;

		/**
		 * 经度(Longitude)
		 */
		public double lng;

		/**
		 * 高程(Altitude)
		 */
		public double altitude;

		public WGS84Item (double lat, double lng, double altitude) {
			this.lat = lat;
			this.lng = lng;
			this.altitude = altitude;
		}

		@Override
		public String toString () {
			return "WGS84Item [lat=" + lat + ", lng=" + lng + ", altitude=" + altitude + "]";
		}
	}

	/**
	 * WGS84 经纬度(度)及高程(米)转换为地心地固坐标(ECEF)。
	 * 
	 * 地心地固坐标系是一种笛卡尔坐标系，用X、Y、Z表示点的位置。
	 * 
	 * 把地球的质心作为坐标系的原点, 单位为米,
	 * 
	 * Z 轴指向BIH1984.0(Bureau International de l'Heure,国际时间局。BIH1984.0是这个组织为地球自转所定义的一个参考指向)定义的协议地球极（Conventional Terrestrial Pole, CTP）方向，
	 * 
	 * X 轴指向BIH1984.0的零度子午面和CTP赤道的交点，
	 * 
	 * Y 轴与Z轴X轴垂直构成右手坐标系。 此坐标系统用于大地测量。 例如，来自全球导航卫星系统的测量结果通常以地心地固坐标系的形式给出。
	 * 
	 * 有几种标准是用ECEF描述的，包括世界大地测量系统和国际地球参考框架。三维笛卡尔坐标是由三个互相正交的 平面彼此之交点定义，是地心地固坐标系，地球中心为定义原点。
	 */
	public static ECEFItem WGS84toECEF (double Latitud_WGS84, double Longitud_WGS84, double alt_WGS84) {
		double X = 0;
		double Y = 0;
		double Z = 0;
		double a_WGS84 = 6378137;
		double b_WGS84 = 6356752.31424518;
		// First eccentricity squared, (a² − b²) / a², about 0.00669.
		double E2 = (a_WGS84 * a_WGS84 - b_WGS84 * b_WGS84) / (a_WGS84 * a_WGS84);
		double COSLAT = Math.cos(Latitud_WGS84 * Math.PI / 180);
		double SINLAT = Math.sin(Latitud_WGS84 * Math.PI / 180);
		double COSLONG = Math.cos(Longitud_WGS84 * Math.PI / 180);
		double SINLONG = Math.sin(Longitud_WGS84 * Math.PI / 180);
		// Prime vertical radius: it equals a at the equator and grows to a / sqrt(1 − E2), which
		// is a² / b, at the poles.
		double N = a_WGS84 / Math.sqrt(1 - E2 * SINLAT * SINLAT);
		X = (N + alt_WGS84) * COSLAT * COSLONG;
		Y = (N + alt_WGS84) * COSLAT * SINLONG;
		// The factor b² / a² equals 1 − E2. At latitude 90 and altitude 0, N is a² / b, so Z comes
		// out as exactly b.
		Z = ((b_WGS84 * b_WGS84 * N / (a_WGS84 * a_WGS84)) + alt_WGS84) * SINLAT;
		return new ECEFItem(X, Y, Z);
	}

	/**
	 * 地心地固坐标(ECEF)转换为 WGS84 经纬度(度)及高程(米)，使用 Bowring 公式一次计算纬度。
	 */
	public static WGS84Item ECEFtoWGS84 (double x, double y, double z) {
		double a = 6378137.0000; // earth semimajor axis in meters
		double b = 6356752.31424518; // earth semiminor axis in meters
		// e and e2 are the first and second eccentricities themselves, not their squares; the
		// latitude step squares both.
		double e = Math.sqrt((a * a - b * b) / (a * a));
		double e2 = Math.sqrt((a * a - b * b) / (b * b));
		double p = Math.sqrt(x * x + y * y);
		// Auxiliary angle for a single Bowring step; the latitude is not refined by iteration.
		double theta = Math.atan2(a * z, b * p);
		// atan2 returns a value in (−π, π], so the longitude ends up in (−180, 180].
		double Longitude = Math.atan2(y, x);
		double Latitude = Math.atan2((z + (e2 * e2 * b * (Math.pow(Math.sin(theta), 3)))), (p - (e * e * a * Math.pow(Math.cos(theta), 3))));
		double N = a / Math.sqrt(1 - e * e * Math.pow(Math.sin(Latitude), 2));
		// Divides by cos(Latitude), which approaches zero close to the poles.
		double Altitude = p / Math.cos(Latitude) - N;
		// Converted to degrees only after N is computed, because N needs the latitude in radians.
		Longitude = (Longitude * 180) / Math.PI; // radians to degrees
		Latitude = (Latitude * 180) / Math.PI; // radians to degrees
		return new WGS84Item(Latitude, Longitude, Altitude);
	}

}
