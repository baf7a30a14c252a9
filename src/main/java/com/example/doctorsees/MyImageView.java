/*
 * Draws a background image scaled to twice the screen width and the full screen height, and slides
 * it horizontally back and forth. startMovition schedules a timer task that posts a message to
 * mHandler every 50 ms. The handler runs on the thread that created the view, shifts the x offset
 * by speed and invalidates, so onDraw repaints the bitmap at the new offset. stopMovition cancels
 * both the task and the timer, and startMovition recreates the timer when it is null.
 */
package com.example.doctorsees;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MyImageView extends ImageView {


	private Bitmap back;
	private Bitmap mBitmap;
	private Timer mTimer;
	/** 定时器的标识 */
	private static final int TIMER_ID = 0x10;
	/** bitmap的左上角横坐标 */
	private float startX = 0;
	private int screenWidth;
	private int screenHeight;
	private float speed = -1; // 向右移动的速度（可正可负，正表示向右边移动，负表示向左边移动）
	/** 定时器的刷新间隔 */
	private int mTimerInterval = 50;
	/** 定时器指派类 */
	private MyTimerTask mTimerTask;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		back = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.bg_m);

		mBitmap = Bitmap.createScaledBitmap(back, screenWidth * 2, screenHeight,
				true);
		mTimer = new Timer();
	}

	public void startMovition() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimerTask = new MyTimerTask();
		// A cancelled Timer cannot schedule again, which is why stopMovition sets mTimer to null
		// so that this method builds a new one.
		mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
	}

	public void stopMovition() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Ends the timer's thread too; a later start makes a new timer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.drawBitmap(mBitmap, startX, 0, null);
	}

	/**
	 * 图片移动的业务逻辑在handler中进行处理
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_ID:

				// Keeps startX between -screenWidth and 0. Example with speed -1: from 0 it steps
				// to -1, -2, and so on down to -screenWidth; then speed flips to +1 and startX
				// rises back to 0, where the direction flips again.
				if (speed > 0 && startX < 0) { // 向右移动
					startX += speed;
				} else if (speed < 0 && startX > -screenWidth) { // 向左移动
					startX += speed;
				} else { // 到两边了，要掉过头来
					speed = -speed; // 改变方向
					startX += speed; // 开始掉头
				}
				break;

			default:
				break;
			}
			MyImageView.this.invalidate();
		};
	};

	/**
	 * 定时器指派类，定时发送Handler信息
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(TIMER_ID);
			// Runs on the timer thread; the message only queues work so that the offset change and
			// invalidate happen on the handler's thread.
			msg.sendToTarget();
		}
	}

}
