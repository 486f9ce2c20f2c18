/*
 * Computes sunrise, sunset and day length for a date and a longitude and latitude with a
 * low-precision solar model. GetSunTime turns the date into days since 2000 Jan 0. SunRiset then
 * finds the sun's right ascension and declination through Sun_RA_dec and Sunpos, and from them the
 * UT hour of local noon and the hour angle at which the sun's upper edge crosses -35 arc minutes.
 * GetSunTime converts rise and set to local clock time and stores them in four instance fields.
 * The getters read those fields, so they show "00:00" until GetSunTime has run.
 */
package com.java.comn.util;

import java.sql.Date;
import java.util.Calendar;

/**
 * 实现根据经纬度获取日出日落时间的方法
 */
public final class SunPeriodTime {
  private int sunStartTimeHour;
  private int sunStartTimeMinute;
  private int sunEndTimeHour;
  private int sunEndTimeMinute;

  public String getSunupTime() {
    return String.format("%02d", this.sunStartTimeHour) + ":"
        + String.format("%02d", this.sunStartTimeMinute);
  }

  public String getSunsetTime() {
    return String.format("%02d", this.sunEndTimeHour) + ":"
        + String.format("%02d", this.sunEndTimeMinute);
  }

  public double GetDayLength(Date date, double longitude, double latitude) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Calendar months start at 0, hence the +1; -35/60 degrees is the usual altitude allowing for
    // refraction, and upper_limb 1 measures to the sun's top edge.
    return DayLen(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DATE), longitude, latitude, -35 / 60.0d, 1);
  }

  public SunPeriodTime GetSunTime(int time_zone, double longitude, double latitude) {
    Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DATE);
    return GetSunTime(year, month, day, time_zone, longitude, latitude);
  }

  public SunPeriodTime GetSunTime(int year, int month, int day, int time_zone, double longitude,
      double latitude) {
    double[] start = new double[1];
    double[] end = new double[1];
    // Results come back through one-element arrays as decimal hours in UT, which may fall below 0
    // or above 24.
    SunRiset(year, month, day, longitude, latitude, -35 / 60.0d, 1, start, end);

    int hour = (int) Math.floor(start[0]);
    double temp = start[0] - hour;
    hour += time_zone;

    // Example: start 5.75 with time_zone 8 gives hour 5 + 8 = 13 and minute 0.75 × 60 = 45, so
    // 13:45; for start -0.5, floor gives -1 with fraction 0.5, so hour 7 and minute 30.
    temp *= 60;

    int minute = (int) Math.floor(temp);

    // Wraps the hour into 0 to 23 after the zone shift, e.g. 26 becomes 2 and -3 becomes 21;
    // minutes are truncated, not rounded.
    while (hour >= 24) {
      hour -= 24;
    }
    while (hour < 0) {
      hour += 24;
    }

    sunStartTimeHour = hour;
    sunStartTimeMinute = minute;

    hour = (int) Math.floor(end[0]);
    temp = end[0] - hour;
    hour += time_zone;

    temp *= 60;
    minute = (int) Math.floor(temp);

    while (hour >= 24) {
      hour -= 24;
    }
    while (hour < 0) {
      hour += 24;
    }
    sunEndTimeHour = hour;
    sunEndTimeMinute = minute;

    return this;
  }

  private static double DayLen(int year, int month, int day, double lon, double lat, double altit,
      int upper_limb) {
    // The -lon/360 term moves the day count to local noon at that longitude.
    double d = Days_since_2000_Jan_0(year, month, day) + 0.5 - lon / 360.0;
    double obl_ecl = 23.4393 - 3.563E-7 * d;

    double slon = 0.0;
    double sr = 0.0;
    double[] p_slon = new double[1];
    double[] p_sr = new double[1];
    p_slon[0] = slon;
    p_sr[0] = sr;
    Sunpos(d, p_slon, p_sr);
    slon = p_slon[0];
    sr = p_sr[0];
    double sin_sdecl = Sind(obl_ecl) * Sind(slon);
    double cos_sdecl = Math.sqrt(1.0 - sin_sdecl * sin_sdecl);
    // Apparent solar radius in degrees; it shrinks as the distance sr grows.
    double sradius = 0.2666 / sr;

    if (upper_limb != 0)
      altit -= sradius;
    double cost = (Sind(altit) - Sind(lat) * sin_sdecl) / (Cosd(lat) * cos_sdecl);
    double t;
    // cost of 1 or more means the sun never reaches the altitude (0 hours of day), -1 or less
    // means it never drops below it (24 hours); otherwise the result is twice the hour angle
    // divided by 15 degrees per hour.
    if (cost >= 1)
      t = 0.0;
    else if (cost <= -1)
      t = 24.0;
    else
      t = (2.0 / 15.0) * Acosd(cost);
    return t;
  }

  private static void Sunpos(double d, double[] lon, double[] r) {
    double M = Revolution(356.0470 + 0.9856002585 * d);

    double w = 282.9404 + 4.70935E-5 * d;

    double e = 0.016709 - 1.151E-9 * d;

    // First-order solution of Kepler's equation; Radge turns the radian-sized correction into
    // degrees.
    double E = M + e * (Radge) * Sind(M) * (1.0 + e * Cosd(M));
    double x = Cosd(E) - e;
    double y = Math.sqrt(1.0 - e * e) * Sind(E);

    r[0] = Math.sqrt(x * x + y * y);
    double v = Atan2d(y, x);
    lon[0] = v + w;
    // One subtraction suffices while v + w stays below 720.
    if (lon[0] >= 360.0)
      lon[0] -= 360.0;
  }

  private static void Sun_RA_dec(double d, double[] RA, double[] dec, double[] r) {
    double lon = 0.0;
    double[] p_lon = new double[1];
    p_lon[0] = lon;
    Sunpos(d, p_lon, r);
    lon = p_lon[0];

    double x = r[0] * Cosd(lon);
    double y = r[0] * Sind(lon);

    double obl_ecl = 23.4393 - 3.563E-7 * d;
    // Rotating about the x-axis by the obliquity turns ecliptic coordinates into equatorial ones,
    // from which RA and declination are read in degrees.
    double z = y * Sind(obl_ecl);
    y *= Cosd(obl_ecl);

    RA[0] = Atan2d(y, x);
    dec[0] = Atan2d(z, Math.sqrt(x * x + y * y));
  }

  private static int SunRiset(int year, int month, int day, double lon, double lat, double altit,
      int upper_limb, double[] trise, double[] tset) {
    int rc = 0;

    double d = Days_since_2000_Jan_0(year, month, day) + 0.5 - lon / 360.0;

    double sidtime = Revolution(GMST0(d) + 180.0 + lon);

    double sRA = 0.0;
    double sdec = 0.0;
    double sr = 0.0;
    double[] p_sRA = new double[1];
    double[] p_sdec = new double[1];
    double[] p_sr = new double[1];
    p_sRA[0] = sRA;
    p_sdec[0] = sdec;
    p_sr[0] = sr;
    Sun_RA_dec(d, p_sRA, p_sdec, p_sr);
    sRA = p_sRA[0];
    sdec = p_sdec[0];
    sr = p_sr[0];

    // Rev180 puts the sun's hour angle in [-180, 180), so tsouth is the UT hour at which the sun
    // is due south.
    double tsouth = 12 - Rev180(sidtime - sRA) / 15.0;

    double sradius = 0.2666 / sr;
    if (upper_limb != 0)
      altit -= sradius;
    double cost = (Sind(altit) - Sind(lat) * Sind(sdec)) / (Cosd(lat) * Cosd(sdec));
    double t;
    // rc -1 means the sun stays below the altitude all day and rise equals set at tsouth; rc 1
    // means it stays above, with rise and set 12 hours either side.
    if (cost >= 1) {
      rc = -1;
      t = 0;
    } else if (cost <= -1) {
      rc = 1;
      t = 12;
    } else {
      t = Acosd(cost) / 15.0;
    }

    trise[0] = tsouth - t;
    tset[0] = tsouth + t;
    return rc;
  }

  private static long Days_since_2000_Jan_0(int y, int m, int d) {
    // Integer division yields a count in which 2000 Jan 1 is day 1: 734000 - 3500 + 30 + 1 -
    // 730530 = 1.
    return (367L * (long) y - (7L * ((long) y + (((long) m + 9L) / 12L))) / 4L + (275L * (long) m)
        / 9L + (long) d - 730530L);
  }

  public static double Revolution(double x) {
    // Reduces an angle to [0, 360): -30 gives -30 + 360 = 330.
    return (x - 360.0 * Math.floor(x * Inv360));
  }

  public static double Rev180(double x) {
    // Reduces to [-180, 180): 270 gives 270 - 360 × floor(1.25) = -90.
    return (x - 360.0 * Math.floor((x * Inv360) + 0.5));
  }

  public static double GMST0(double d) {
    // Greenwich sidereal time at 0h UT in degrees, built from the same mean-anomaly and perihelion
    // terms as Sunpos plus 180.
    double sidtim0 = Revolution((180.0 + 356.0470 + 282.9404) + (0.9856002585 + 4.70935E-5) * d);
    return sidtim0;

  }

  public static double Sind(double x) {
    // These trigonometric helpers take and return angles in degrees.
    return Math.sin(x * Degrad);
  }

  public static double Cosd(double x) {
    return Math.cos(x * Degrad);
  }

  public static double Tand(double x) {
    return Math.tan(x * Degrad);
  }

  public static double Atand(double x) {
    return (Radge * Math.atan(x));
  }

  public static double Asind(double x) {
    return (Radge * Math.asin(x));
  }

  public static double Acosd(double x) {
    return (Radge * Math.acos(x));
  }

  public static double Atan2d(double y, double x) {
    return (Radge * Math.atan2(y, x));
  }

  /**
   * Degrees per radian; Degrad is its inverse.
   */
  private static final double Radge = 180.0 / Math.PI;

  private static final double Degrad = Math.PI / 180.0;

  private static final double Inv360 = 1.0 / 360.0;
}
