package com.norledor.component;

import com.java.comn.util.DigitStyle;
import com.java.comn.util.SmallTool;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * 日期时间选择器
 */
public class DateTimeOnce extends Composite{
	/**
	 * getCalendar fills and returns this same instance each time, so a caller holding it sees
	 * later reads.
	 */
	private Calendar cal = Calendar.getInstance();
	private DateTime dateDT;
	private DateTime timeDT;

	/**
	 * @param parant 父节点
	 * @param style 样式
	 */
	public DateTimeOnce(Composite parant, int style) {
		this(parant, style, false, false);
	}
	/**
	 * @param parant 父节点
	 * @param style 样式
	 * @param timeIsShort 是否短格式
	 */
	public DateTimeOnce(Composite parant, int style, boolean timeIsShort) {
		this(parant, style, false, timeIsShort);
	}
	/**
	 * @param parant 父节点
	 * @param style 样式
	 * @param dateIsShort 日期 是否短格式
	 * @param timeIsShort 时间 是否短格式
	 */
	public DateTimeOnce(Composite parant, int style,  boolean dateIsShort, boolean timeIsShort) {
		// A border is always added to whatever style is passed.
		super(parant, style |= SWT.BORDER);
		FormLayout formLayout = new FormLayout();
		// Negative margins pull both boxes 2 pixels over the composite's own border.
		formLayout.marginTop = -2;
		formLayout.marginBottom = -2;
		formLayout.marginLeft = -2;
		formLayout.marginRight = -2;
		this.setLayout(formLayout);
		FormData dateFD = new FormData();
		dateFD.top = new FormAttachment(0, 0);
		// The date box is fixed at 86 pixels wide from the left edge.
		dateFD.right = new FormAttachment(0, 86);
		dateFD.bottom = new FormAttachment(100, 0);
		dateFD.left = new FormAttachment(0, 0);
		dateDT = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | (dateIsShort ? SWT.SHORT : 0));
		dateDT.setLayoutData(dateFD);
		FormData timeFD = new FormData();
		// The time box starts 1 pixel inside the date box's right edge so their borders overlap.
		// With no right attachment, it takes its preferred width.
		timeFD.left = new FormAttachment(dateDT, -1, SWT.RIGHT);
		timeFD.top = new FormAttachment(0, 0);
		timeFD.bottom = new FormAttachment(100, 0);
		timeDT = new DateTime(this, SWT.TIME | (timeIsShort ? SWT.SHORT : 0));
		timeDT.setLayoutData(timeFD);
	}
	/***
	 * 设置 控件 是否可修改
	 * @param enabled 是否可修改
	 * @return void
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		dateDT.setEnabled(enabled);
		timeDT.setEnabled(enabled);
	}
	/***
	 * 设置 控件 是否可修改
	 * @param enabled 是否可修改
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setEditable(boolean enabled){
		// Only the composite is disabled here; the two boxes keep their own enabled flags.
		super.setEnabled(enabled);
		return this;
	}
	/***
	 * 设置 日期框 是否可修改
	 * @param enabled 是否可修改
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setDateEnabled(boolean enabled){
		dateDT.setEnabled(enabled);
		return this;
	}
	/***
	 * 设置 时间框 是否可修改
	 * @param enabled 是否可修改
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setTimeEnabled(boolean enabled){
		timeDT.setEnabled(enabled);
		return this;
	}
	/***
	 * 获取Calendar
	 * @return Calendar
	 */
	public Calendar getCalendar() {
		// DateTime and Calendar both count months from 0, so the month passes straight through.
		// Milliseconds are zeroed, so two reads of the same display are equal.
		cal.set(Calendar.YEAR, dateDT.getYear());
		cal.set(Calendar.MONTH, dateDT.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, dateDT.getDay());
		cal.set(Calendar.HOUR_OF_DAY, timeDT.getHours());
		cal.set(Calendar.MINUTE, timeDT.getMinutes());
		cal.set(Calendar.SECOND, timeDT.getSeconds());
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	/***
	 * 设置 日期 控件("date",String)
	 * @param date 设置 日期  控件("date",String)
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setDate(String date) {
		// If the string yields no Calendar, the date box is left unchanged.
		setDate(SmallTool.toCal(date, null));
		return this;
	}
	/***
	 * 设置 日期 控件("date",Date)
	 * @param date 设置 日期 控件("date",Date)
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setDate(Date date) {
		if (date == null) {
			return this;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setDate(cal);
		return this;
	}
	/***
	 * 设置 日期
	 * @param cal 设置 日期
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setDate(Calendar cal) {
		if (cal == null) {
			return this;
		}
		// 一次设置年月日，避免逐个设置时因日期暂时无效而被忽略
		dateDT.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return this;
	}
	/**
	 * 设置 时间 控件
	 * @param time 时间字符串
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setTime(String time) {
		setTime(SmallTool.toCal(time, null));
		return this;
	}

	public DateTimeOnce setTime(Date time) {
		if (time == null) {
			return this;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		setTime(cal);
		return this;
	}

	public DateTimeOnce setTime(Calendar cal) {
		if (cal == null) {
			return this;
		}
		// Only the time box changes; the date box keeps its value.
		timeDT.setHours(cal.get(Calendar.HOUR_OF_DAY));
		timeDT.setMinutes(cal.get(Calendar.MINUTE));
		timeDT.setSeconds(cal.get(Calendar.SECOND));
		return this;
	}

	public Date getDateTime() {
		return getCalendar().getTime();
	}

	public String getDateTimeString() {
		return DigitStyle.formatDate("yyyy/MM/dd HH:mm:ss", getCalendar().getTime());
	}

	public String getDateString() {
		// Reads the full calendar, but only the date part is formatted.
		return DigitStyle.formatDate("yyyy/MM/dd", getCalendar().getTime());
	}

	public String getTimeString() {
		return DigitStyle.formatDate("HH:mm:ss", getCalendar().getTime());
	}

	public DateTimeOnce setDateTime(String dateTimeStr) {
		setDateTime(SmallTool.toCal(dateTimeStr, null));
		return this;
	}

	/**
	 * 设置 控件
	 * @param date date
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setDateTime(Date date) {
		if (date == null) {
			return this;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setDateTime(cal);
		return this;
	}
	/**
	 * 设置 控件
	 * @param cal cal
	 * @return DateTimeOnce
	 */
	public DateTimeOnce setDateTime(Calendar cal) {
		if (cal == null) {
			return this;
		}
		// 一次设置年月日，避免逐个设置时因日期暂时无效而被忽略
		dateDT.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timeDT.setHours(cal.get(Calendar.HOUR_OF_DAY));
		timeDT.setMinutes(cal.get(Calendar.MINUTE));
		timeDT.setSeconds(cal.get(Calendar.SECOND));
		return this;
	}
}
