/*
 * Formats numbers as fixed-decimal strings through six shared DecimalFormat instances, and formats
 * or parses dates. Each numeric family has one overload for each of Short, Integer, Long, Float,
 * Double and BigDecimal, and every fixed-decimal overload formats null as zero. The patterns
 * differ in decimal places and in whether thousands are grouped with commas.
 */
package com.java.comn.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class DigitStyle {
	
	/**
	 * DecimalFormat rounds half-even by default, so 0.125 gives "0.12" here; with the "0.00"
	 * pattern, 3.14159 gives "3.14", and df3's grouped pattern turns 1234567.891 into
	 * "1,234,567.89".
	 */
	private static final DecimalFormat df2 = newFormat("0.00");
	private static final DecimalFormat df3 = newFormat(",##0.00");
	private static final DecimalFormat df4 = newFormat(",##0.000");
	private static final DecimalFormat df5 = newFormat(",##0.0000");
	private static final DecimalFormat df6 = newFormat("0.000");
	private static final DecimalFormat df7 = newFormat("0.0000");
	
	/**
	 * DecimalFormat keeps internal state while it formats, so these shared instances synchronize
	 * the double and long format overloads that boxed Short, Integer, Long, Float and Double
	 * values reach through format(Object).
	 */
	private static DecimalFormat newFormat(String pattern){
		return new DecimalFormat(pattern){
			private static final long serialVersionUID = 1L;
			@Override
			public synchronized StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos){
				return super.format(number, toAppendTo, pos);
			}
			@Override
			public synchronized StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos){
				return super.format(number, toAppendTo, pos);
			}
		};
	}
	
	/**
	 * DateTimeFormatter is immutable, so one shared instance serves every call, unlike the
	 * pattern-specific SimpleDateFormat built in formatDate.
	 */
	private static final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * A null value becomes 0 and prints "0.00"; 7 prints "7.00".
	 */
	public static final String to2Tail(Short d){
		if(d==null) d=0;
		return df2.format(d);
	}
	
	public static final String to2Tail(Integer d){
		if(d==null) d=0;
		return df2.format(d);
	}
	
	public static final String to2Tail(Long d){
		if(d==null) d=0L;
		return df2.format(d);
	}
	
	public static final String to2Tail(Float d){
		if(d==null) d=0F;
		return df2.format(d);
	}
	
	public static final String to2Tail(Double d){
		if(d==null) d=0D;
		return df2.format(d);
	}
	
	public static final String to2Tail(BigDecimal d){
		// A null BigDecimal is replaced by zero, giving "0.00".
		if(d==null) d=new BigDecimal(0);
		return df2.format(d);
	}
	
	
	/**
	 * Three decimals without grouping: 2.5 gives "2.500", 1234.5678 gives "1234.568".
	 */
	public static final String to3Tail(Short d){
		if(d==null) d=0;
		return df6.format(d);
	}
	
	public static final String to3Tail(Integer d){
		if(d==null) d=0;
		return df6.format(d);
	}
	
	public static final String to3Tail(Long d){
		if(d==null) d=0L;
		return df6.format(d);
	}
	
	public static final String to3Tail(Float d){
		if(d==null) d=0F;
		return df6.format(d);
	}
	
	public static final String to3Tail(Double d){
		if(d==null) d=0D;
		return df6.format(d);
	}
	
	public static final String to3Tail(BigDecimal d){
		if(d==null) d=new BigDecimal(0);
		return df6.format(d);
	}
	
	
	/**
	 * Four decimals without grouping: 1.5 gives "1.5000".
	 */
	public static final String to4Tail(Short d){
		if(d==null) d=0;
		return df7.format(d);
	}
	
	public static final String to4Tail(Integer d){
		if(d==null) d=0;
		return df7.format(d);
	}
	
	public static final String to4Tail(Long d){
		if(d==null) d=0L;
		return df7.format(d);
	}
	
	public static final String to4Tail(Float d){
		if(d==null) d=0F;
		return df7.format(d);
	}
	
	public static final String to4Tail(Double d){
		if(d==null) d=0D;
		return df7.format(d);
	}
	
	public static final String to4Tail(BigDecimal d){
		if(d==null) d=new BigDecimal(0);
		return df7.format(d);
	}
	
	
	/**
	 * Grouped with two decimals: 1234.5 gives "1,234.50", -1234.5 gives "-1,234.50", and null
	 * gives "0.00".
	 */
	public static final String toFinance(Short d){
		if(d==null) d=0;
		return df3.format(d);
	}
	
	public static final String toFinance(Integer d){
		if(d==null) d=0;
		return df3.format(d);
	}
	
	public static final String toFinance(Long d){
		if(d==null) d=0L;
		return df3.format(d);
	}
	
	public static final String toFinance(Float d){
		if(d==null) d=0F;
		return df3.format(d);
	}
	
	public static final String toFinance(Double d){
		if(d==null) d=0D;
		return df3.format(d);
	}
	
	public static final String toFinance(BigDecimal d){
		if(d==null) d=new BigDecimal(0);
		return df3.format(d);
	}

	
	
	
	/**
	 * Grouped with three decimals: 1234.5678 gives "1,234.568".
	 */
	public static final String toF3Tail(Short d){
		if(d==null) d=0;
		return df4.format(d);
	}
	
	
	public static final String toF3Tail(Integer d){
		if(d==null) d=0;
		return df4.format(d);
	}
	
	public static final String toF3Tail(Long d){
		if(d==null) d=0L;
		return df4.format(d);
	}
	
	public static final String toF3Tail(Float d){
		if(d==null) d=0F;
		return df4.format(d);
	}
	
	public static final String toF3Tail(Double d){
		if(d==null) d=0D;
		return df4.format(d);
	}
	
	
	public static final String toF3Tail(BigDecimal d){
		if(d==null) d=new BigDecimal(0);
		return df4.format(d);
	}
	
	/**
	 * Grouped with four decimals: 1234.5 gives "1,234.5000".
	 */
	public static final String toF4Tail(Short d){
		if(d==null) d=0;
		return df5.format(d);
	}
	public static final String toF4Tail(Integer d){
		if(d==null) d=0;
		return df5.format(d);
	}
	
	public static final String toF4Tail(Long d){
		if(d==null) d=0L;
		return df5.format(d);
	}
	
	public static final String toF4Tail(Float d){
		if(d==null) d=0F;
		return df5.format(d);
	}
	
	public static final String toF4Tail(Double d){
		if(d==null) d=0D;
		return df5.format(d);
	}
	
	public static final String toF4Tail(BigDecimal d){
		if(d==null) d=new BigDecimal(0);
		return df5.format(d);
	}
	
	
	
	/**
	 * Unlike the fixed-decimal methods, null yields an empty string instead of a zero.
	 */
	public static final String tofull(Float d){
		if(d==null) return "";
		return ObjUtil.toString(d);
	}
	
	public static final String tofull(Double d){
		if(d==null) return "";
		return ObjUtil.toString(d);
	}
	
	
	/**
	 * The pattern comes first here but is passed last to SmallTool.toDate, with null as the middle
	 * argument.
	 */
	public static final Date parseDate(String pattern,String value){
		return SmallTool.toDate(value,null,pattern);
	}
	
	public static final Date parseDate(String value){
		return SmallTool.toDate(value,null);
	}
	
	
	/**
	 * A new SimpleDateFormat is built on each call because the pattern varies; an empty pattern or
	 * a null date returns "".
	 */
	public static final String formatDate(String pattern,Date value){
		if(SmallTool.isEmpty(pattern)||value==null) return "";
		return new SimpleDateFormat(pattern).format(value);
	}
	
	public static final String formatDate(Date value){
		if(value==null) return "";
		// The instant is shown in the JVM's default time zone on a 24-hour clock, so the same Date
		// prints differently on machines in different zones.
		return dateTimeFormat.format(LocalDateTime.ofInstant(value.toInstant(), ZoneId.systemDefault()));
	}
	
}
