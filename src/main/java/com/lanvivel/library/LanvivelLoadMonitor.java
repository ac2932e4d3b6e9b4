/*
 * Waits for the device to settle by timing a tick thread against its expected period, and can show
 * a progress dialog meanwhile. prepare must run first: it stores the period and the required count
 * and creates the Handler that receives the ticks. start launches a thread that posts increasing
 * tick numbers once per period. The Handler measures the gap between ticks, and once enough
 * consecutive gaps fall within 100 ms of the period, it calls stop and dismisses the dialog.
 * Negative messages mark the end of the thread.
 */
package com.lanvivel.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class LanvivelLoadMonitor {

	// 멤버 변수
	private Thread mThread = null;
	private boolean mStopFlag = false;
	private int mTick = 0;
	private Handler mHandler = null;

	private long mLoadCheckMilliSec = 0;
	private long mLoadCheckCount = 0;

	private ProgressDialog mProgressDialog = null;

	// 시작
	public boolean start(
		Context context,
		String title,
		String message
	) {

		boolean result = false;
		// start is refused while a thread is running or before prepare has created the Handler.
		if (mThread != null) {
			Log.e("LanvivelLoadMonitor", "start(): already started");
		}
		else if (mHandler == null) {
			Log.e("LanvivelLoadMonitor", "start(): not prepared");
		}
		else {
			Log.e("LanvivelLoadMonitor", "start() ...");
			// The dialog is shown only if context, title and message are all non-null.
			if (context != null && title != null && message != null) {
				mProgressDialog = ProgressDialog.show(context, title, message, true);
			}
			mThread = new Thread() {
				@Override
				public void run() {

					// 타이머
					try {
						while (mStopFlag == false) {
							// Ticks are posted to the Handler's thread, so the timing in
							// handleMessage runs there, not on this worker thread.
							mHandler.sendEmptyMessage(mTick);
							mTick++;
							sleep(mLoadCheckMilliSec);
						}
					}
					catch (InterruptedException e) {
						// 인터럽트 시 루프 종료
					}

					// 종료 처리
					if (mStopFlag == true || mThread != this) {
						// -2 follows stop() or replacement by a newer thread. -1 is sent when the
						// thread was interrupted while still current and not stopped.
						mHandler.sendEmptyMessage(-2);
					}
					else {
						mHandler.sendEmptyMessage(-1);
					}

					// 쓰레드 종료: a thread started after stop() keeps its reference
					if (mThread == this) mThread = null;
				}
			};

			// 쓰레드 시작
			mStopFlag = false;
			mThread.start();
			result = true;
		}

		// 결과
		return result;
	}

	// 정지
	public boolean stop() {

		boolean result = true;

		if (mThread == null) {
			Log.e("LanvivelLoadMonitor", "stop(): already stopped");
			result = false;
		}
		else {
			Log.e("LanvivelLoadMonitor", "stop() ...");
			mStopFlag = true;
			mThread.interrupt();
			// Clearing the reference lets start run again at once, even before the old thread has
			// exited.
			mThread = null;
		}

		return result;
	}

	/**
	 * Must be called on a thread that has a Looper, because the Handler is created here;
	 * handleMessage then runs on that thread.
	 */
	public boolean prepare(
			long loadCheckMilliSec,
			long loadCheckCount
	) {

		mLoadCheckMilliSec = loadCheckMilliSec;
		mLoadCheckCount = loadCheckCount;

		// 핸들러
		mHandler = new Handler() {

			long oldTime = 0;
			int count = 0;

			// 메시지 수신: 주기가 연속으로 예상 범위 안이면 부하가 낮은 것으로 판단
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Log.e("LanvivelLoadMonitor", "handleMessage(): start=" + msg.what);
					oldTime = System.currentTimeMillis();
				}
				else if (msg.what > 0) {
					long newTime = System.currentTimeMillis();
					long diffTime = newTime - oldTime;
					oldTime = newTime;
					// With a 500 ms period, only a gap between 401 and 599 ms counts. A gap
					// outside that range resets the run, and reaching loadCheckCount in a row (for
					// example 5) ends monitoring.
					if (diffTime > mLoadCheckMilliSec-100 && diffTime < mLoadCheckMilliSec+100) {
						count++;
					}
					else {
						count = 0;
					}
					if (count >= mLoadCheckCount) {
						Log.e("LanvivelLoadMonitor", "handleMessage(): Load is low !!!");
						// stop runs here on the Handler's thread. The worker sees mStopFlag and
						// the interrupt, then posts its end message.
						stop();
						count = 0;
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				}
				else {
					Log.e("LanvivelLoadMonitor", "handleMessage(): end=" + msg.what);
				}
			}
		};

		// 결과
		return true;
	}

}
