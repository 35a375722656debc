/*
 * Lazily created singleton wrapping one shared Calendar. Each getter resets the Calendar to the
 * current time before reading a field, while getTimeInMilli clears it and sets the given fields.
 * Every call therefore overwrites what the previous one left.
 */
package com.obvetor.cof.utils;

import java.io.Serializable;
import java.util.Calendar;

public class TimeUtils implements Serializable {

	private static final long serialVersionUID = 1L;

	private volatile static TimeUtils instance = null;

	private TimeUtils() {
	}

	private Calendar calendar = Calendar.getInstance();

	public static synchronized TimeUtils getInstance() {
		if (instance == null) {
			instance = new TimeUtils();
		}
		return instance;
	}

	/**
	 * Deserialization returns the shared instance rather than a fresh copy.
	 */
	protected Object readResolve() {
		return instance;
	}

	public void refresh() {
		calendar.setTimeInMillis(System.currentTimeMillis());// 设置Calendar的时间
	}

	public int getYear() {
		refresh();
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		refresh();
		// Calendar months count from 0, so March, stored as 2, is returned as 3.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		refresh();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		refresh();
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		refresh();
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		refresh();
		return calendar.get(Calendar.SECOND);
	}

	public int getMilliSecond() {
		refresh();
		calendar.getTime();// 重置calendar的timeinmill
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * 
	 * @param params
	 *            依次为 年, 月, 日, 时(24小时制度), 分, 秒；1到6个
	 * @return 对应的毫秒数，参数个数不符时返回 -1
	 */
	public long getTimeInMilli(int... params) {
		// Arguments go straight to Calendar.set, so months are 0-based. Fields not passed start
		// at their beginning: the first day, and midnight.
		calendar.clear();
		// For example, (y, 1, 15) gives midnight on the 15th of February of year y in the default
		// time zone, and one argument gives midnight on January 1.
		switch (params.length) {
		case 1:
			calendar.set(params[0], 0, 1);
			break;
		case 2:
			calendar.set(params[0], params[1], 1);
			break;
		case 3:
			calendar.set(params[0], params[1], params[2]);
			break;
		case 4:
			calendar.set(params[0], params[1], params[2], params[3], 0);
			break;
		case 5:
			calendar.set(params[0], params[1], params[2], params[3], params[4]);
			break;
		case 6:
			calendar.set(params[0], params[1], params[2], params[3], params[4],
					params[5]);
			break;
		default:
			return -1;
		}
		return calendar.getTimeInMillis();
	}

	public int[] getTimeToArray() {
		refresh();
		// Unlike getMonth(), the month stays 0-based; all seven values come from one refresh, so
		// they describe the same instant.
		return new int[] { calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND) };
	}

}
