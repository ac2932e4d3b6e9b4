/*
 * Blinks the camera flash by switching torch mode on ticks from a LanvivelTimer2. start opens the
 * camera, starts preview and runs the timer at half the blink period. Each tick then calls
 * blinkFlash with a growing counter. pause and resume affect only the timer, while stop also
 * releases the camera so that start can open it again.
 */
package com.lanvivel.library;

import android.hardware.Camera;
import android.os.Message;

public class LanvivelFlash {

	// 상수
	private final String TAG = "LanvivelFlash";

	// 멤버 변수
	private Camera mCamera = null;
	private int mTick = 0;
	private int mBlinkPerSecond = 1;
	private int mPeriodTotal = 1;
	private int mPeriodOn = 1;
	/**
	 * For blinkPerSecond 2 this is 1000/4 = 250 ms per tick, one tick on and one tick off. A
	 * blinkPerSecond of 0 makes the constructor's division throw.
	 */
	private int mTimerMilliSec = 1000 / (mBlinkPerSecond*2);

	// 타이머
	private LanvivelTimer2 mTimer = new LanvivelTimer2() {
		@Override
		public void processingMessage(Message msg) {
			// Non-negative values are ticks; the other messages are timer events, and nothing is
			// done for them.
			if (msg.what >= 0) {
				blinkFlash(mTick);
				mTick++;
			}
			else {
				if (msg.what == EVENT_TIMER_EXPIRED) {
					// 종료 처리...
				}
				else if (msg.what == EVENT_TIMER_STOPPED) {
					// 정지 처리...
				}
			}
		}
	};

	// 생성자
	public LanvivelFlash(
		int blinkPerSecond,
		int periodTotal,
		int periodOn
	) {
		mBlinkPerSecond = blinkPerSecond;
		mPeriodTotal = periodTotal;
		mPeriodOn = periodOn;
		mTimerMilliSec = 1000 / (mBlinkPerSecond*2);
	}

	// 카메라 플래쉬 블링크
	private void blinkFlash(
		int tickCount
	) {

		// 카메라 체크
		if (mCamera == null) {
			return;
		}

		// 플래쉬 ON/OFF
		int modMod = tickCount % mPeriodTotal;
		// With periodTotal 10 and periodOn 4, ticks 0 to 3 of each cycle switch the flash on, off,
		// on, off, and ticks 4 to 9 leave it as it is, which is off. An odd periodOn leaves it on
		// for the rest of the cycle.
		if (modMod < mPeriodOn) {
			Camera.Parameters cameraParameter = mCamera.getParameters();
			int mod = tickCount % 2;
			if (mod == 0) {
				cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			else {
				cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			mCamera.setParameters(cameraParameter);
		}
	}

	// 시작
	public boolean start() {

		// 결과
		boolean result = false;

		// 카메라 얻기 시도
		if (mCamera == null) {
			// A second start while the camera is held returns false and leaves the running timer
			// alone.
			try {
				// Camera.open throws when the camera is unavailable. mCamera then stays null and
				// start returns false.
				mCamera = Camera.open();
			}
			catch (Exception e) {
				mCamera = null;
			}

			// 카메라 정상 획득 했다면
			if (mCamera != null) {

				// 카메라 초기화
				mCamera.startPreview();

				// 타이머 시작
				result = mTimer.start(mTimerMilliSec, 0, true);
			}
		}

		// 결과
		return result;
	}

	// 재게
	public void resume() {
		mTimer.resume();
	}

	// 일시 정지 (카메라는 해제하지 않음)
	public void pause() {
		mTimer.pause();
	}

	// 정지
	public void stop() {
		// The timer stops before the camera is released and nulled. Any later tick finds mCamera
		// null and does nothing.
		mTimer.stop();

		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

}
