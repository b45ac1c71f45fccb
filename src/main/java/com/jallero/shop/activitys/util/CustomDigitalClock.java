package com.jallero.shop.activitys.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 团购倒计时：setEndTime后每秒刷新剩余时间（天时分秒），剩5分钟和到点时各通知一次监听器。
 */
public class CustomDigitalClock extends TextView {
	private static final long FIVE_MINUTES = 5 * 60 * 1000;
	private long endTime;
	private boolean fiveMinutesNotified;
	private ClockListener clockListener;
	private final Handler handler = new Handler();
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long remain = endTime - System.currentTimeMillis();
			if (remain <= 0) {
				setText("0天00时00分00秒");
				if (clockListener != null) {
					clockListener.timeEnd();
				}
				return;
			}
			if (remain <= FIVE_MINUTES && !fiveMinutesNotified && clockListener != null) {
				fiveMinutesNotified = true;
				clockListener.remainFiveMinutes();
			}
			long s = remain / 1000;
			setText(String.format("%d天%02d时%02d分%02d秒", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
			handler.postDelayed(this, 1000 - remain % 1000);
		}
	};

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		fiveMinutesNotified = false;
		handler.removeCallbacks(ticker);
		ticker.run();
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(ticker);
	}
}
