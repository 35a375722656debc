package com.lanlavia.lib.utils;

import android.content.Context;
import android.text.format.Time;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Static helpers; the timer fields are shared, so cancel() stops only the most recently started
 * timer.
 */
public class TimeUtils {


	private static TimerTask mTask;

	private static Timer mTimer;

	/**
	 * 定时任务
	 * 
	 * @param period
	 *            每隔xx毫秒
	 * @param listener
	 */
	public static void timer(final long period, final TimerRunListener listener) {

		mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {

				UI.runInMainThread(new Runnable() {

					@Override
					public void run() {

						listener.run();
					}
				});
			}
		};
		// No initial delay, so the listener runs at once and then every period ms; period must be
		// above zero or Timer throws.
		mTimer.schedule(mTask, 0, period);
	}

	/**
	 * 
	 * 计时器 停止计时
	 */
	public static void cancel() {

		if (mTask != null) {

			mTask.cancel();
			// A cancelled Timer cannot be scheduled again, so both are cleared and timer() builds
			// new ones.
			mTimer.cancel();
			mTask = null;
			mTimer = null;
		}
	}

	/**
	 * 获取网络时间 为毫秒值，失败时返回0
	 */
	public static long httpTime() {

		long date = 0;
		try {
			URL url = new URL("http://www.baidu.com");// 取得资源对象
			URLConnection uc = url.openConnection();// 生成连接对象
			// This is a blocking network call and must not run on the Android main thread.
			uc.connect();// 发出连接
			// This is 0 when the response has no Date header, so 0 means failure either way.
			date = uc.getDate();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 格式化时间 mm:ss
	 * 
	 * @param mss
	 * @return
	 */
	public static String formatDuring(long mss) {

		DecimalFormat df = new DecimalFormat("00");
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		// Hours are dropped, so 3,725,000 ms (1h 2m 5s) gives "02 : 05".
		return df.format(minutes) + " : " + df.format(seconds);
	}

	/**
	 * 格式化时间 hh时mm分ss秒
	 * 
	 * @param mss
	 * @return
	 */
	public static String formatText(long mss) {

		DecimalFormat df = new DecimalFormat("00");
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		// Days are dropped, so 90,000,000 ms (25h) gives "01时00分00秒".
		return df.format(hours) + "时" + df.format(minutes) + "分" + df.format(seconds) + "秒";
	}

    /**
     * 判断是否为当天
     *
     * @param date 比较的时分秒
     * @return true为当天，否则为非当天
     */
    public static boolean contrastDateWithNow(Date date) {
        // 创建日期实例
        Calendar oldDate = Calendar.getInstance();
        Calendar newDate = Calendar.getInstance();
        oldDate.setTime(date);
        // 判断两个日期年和天是否相等
        return oldDate.get(Calendar.YEAR) == newDate.get(Calendar.YEAR)
                && oldDate.get(Calendar.DAY_OF_YEAR) == newDate
                .get(Calendar.DAY_OF_YEAR);
    }
	
	/**
	 * 格式化时间
	 * 
	 * @param context
	 * @param when
	 * @return
	 */
	public static String formatTimeString(Context context, long when) {

		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();
		String formatStr = null;

		if (then.year != now.year || then.yearDay != now.yearDay) {

			// Only days of this year count back as a weekday; older ones show the full date.
			if (then.year == now.year && now.yearDay - then.yearDay <= 8) {
				// Weekday, e.g. "Monday"
				formatStr = "EEEE";
			} else {
				// Full date, e.g. "2015-09-15"
				formatStr = "yyyy-MM-dd";
			}
		} else {
			// Time of day, e.g. "22:15"
			formatStr = "HH:mm";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);

		// The same day gives HH:mm, and the previous day of the same year gives "昨天".
		return then.year == now.year && then.yearDay == now.yearDay ? sdf.format(when) : (then.year == now.year && now.yearDay - then.yearDay == 1 ? "昨天" : sdf.format(when));
	}

	/**
	 * 将时间戳转化为时间
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(long time) {

		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		// A duration, not an instant: no zone offset is added.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Input is in seconds, so 125 gives "02:05".
		return format.format(time*1000);
	}

	/**
	 * 将时间戳转化为时间  HH:mm
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTimeHHMM(long time) {

		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// Input is in milliseconds, unlike formatTime.
		return format.format(time);
	}
	
	public interface TimerRunListener {

		void run();
	}
}
