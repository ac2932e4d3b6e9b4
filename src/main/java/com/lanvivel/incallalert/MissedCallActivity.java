/*
 * Shows a full-screen missed call and message alert over the lock screen and runs it with
 * two-stage dismissal. control() starts it with counts and a duration as intent extras. onCreate
 * binds to MissedCallService, registers a reply Messenger and starts mTimer, whose messages are
 * relayed to the service. The first stop action (slide, OK, back, volume down, ad open, screen
 * off) goes through prepareFinish, which tells the service to stop, pauses the timer and switches
 * to the log-button layout. Every exit path ends in startFinishOnlyOnce, which the mFinishFlag
 * guard limits to one run of teardown and finish().
 */
package com.lanvivel.incallalert;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivel.library.LanvivelTimer2;
import com.lanvivel.library.LanvivelUserLeaveHint;
import com.lanvivel.widget.LanvivelSlideButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MissedCallActivity extends Activity{
	final String TAG = Application.l.util.getTag(this);
	private Context mThis = this;
	/**
	 * Set true in onCreate and false in startFinishOnlyOnce; it is public static so it can be read
	 * without an instance.
	 */
	public static boolean mRunFlag = false;

	// layout attr
	private TextView mTextViewMessage = null;
	private Button mButtonCallLog = null;	
	private Button mButtonOk = null;
	private Button mButtonXmsLog = null;

	// timer attr
    private boolean mIsBound = false;
    private Messenger mService = null;
	/**
	 * 0 while the alert is running and 1 after prepareFinish; nothing else changes it, so it never
	 * goes above 1.
	 */
	private int mStopClickCount = 0;	
	private AdView mAdView = null;
	/**
	 * Set by onAdOpened and cleared in onResume; the onPause watchdog reads it to decide whether
	 * to keep the screen.
	 */
	private boolean mAdClicked = false;
    
    private LinearLayout mLinearLayoutToast = null; 
    private Handler mInQueue = new Handler();
	/**
	 * Non-null while a delayed open of the call log or message box is pending; a second tap or
	 * finishing runs it at once.
	 */
	private Runnable mRunnable = null;
	
	private LanvivelTimer2 mTimer = new LanvivelTimer2() {
		@Override
		public void processingMessage(Message msg) {
			// Non-negative values are ticks; every negative value ends the screen, and
			// EVENT_TIMER_EXPIRED notifies the service first.
			if(msg.what >= 0) {
				// Only non-negative codes reach here; codes 0, 5, 10 and so on each send one tick
				// to the service.
				if(msg.what % 5 == 0) {	// notify the service every 5 ticks
					sendMsgToMainService(Application.MSG_ALERT_TICK);
				}
				
			} else if (msg.what == EVENT_TIMER_EXPIRED) {
				// Sent before startFinishOnlyOnce, because that call unbinds from the service.
				sendMsgToMainService(Application.MSG_ALERT_TIME_EXPIRED);

				startFinishOnlyOnce();
			} else if (msg.what == EVENT_TIMER_STOPPED) {
				startFinishOnlyOnce();
			} else {
				startFinishOnlyOnce();
			}
		}
	};
	
	private LanvivelUserLeaveHint mUserLeaveHint = new LanvivelUserLeaveHint();
    /**
     * Guards startFinishOnlyOnce, and also makes onTouchEvent ignore the slide button once
     * teardown has begun.
     */
    private boolean mFinishFlag = false;
    private boolean mMissedCallFlag = false;
    private boolean mMissedXmsFlag = false;
    /**
     * Set by either log button and cleared in onResume, so the onPause watchdog knows the user
     * left on purpose.
     */
    private boolean mClickViewLog = false; 

	// slide view attribute
	private LanvivelSlideButton mSlideButton = null;
    /**
     * Carries the 2-second close check posted in onPause; onResume clears it, so returning within
     * 2 seconds keeps the screen.
     */
    private Handler mWatchDogOnPause = new Handler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate() ...");
		mRunFlag = true;
        // These four flags let the screen turn the display on and appear above the keyguard
        // without an unlock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
		setContentView(R.layout.activity_missed_call);	
		mLinearLayoutToast = (LinearLayout) findViewById(R.id.missedCallLinearLayoutToast);
		mLinearLayoutToast.setVisibility(View.INVISIBLE);
		// Called while mStopClickCount is still 0, so the alert-stage tip is chosen.
		updateHelp();
	    
        Application.setImageView(this, R.id.missedCallImageViewPicture);

		mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    	.build();
	    mAdView.loadAd(adRequest);
	    
	    mAdView.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdLoaded() {
	    		Log.e(TAG, "onAdLoaded() ...");
	    		
	    	}
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		Log.e(TAG, "onAdFailedToLoad() errorCode=" + errorCode);
	    	}
	    	@Override
	    	public void onAdOpened() {
	    		Log.e(TAG, "onAdOpened() ...");
	    		// Opening an ad counts as a stop request, and the flag keeps the onPause watchdog
	    		// from closing the screen.
	    		mAdClicked = true;
	    		prepareFinish();
	    	}
	    	@Override
	    	public void onAdClosed() {
	    		Log.e(TAG, "onAdClosed() ...");
	    		
	    	}
	    	@Override
	    	public void onAdLeftApplication() {
	    		Log.e(TAG, "onAdLeftApplication() ...");
	    	}
	    });
	    
		
	    FrameLayout frameLayoutPicture = (FrameLayout) findViewById(R.id.missedCallFrameLayoutPicture);
	    L.Util.adjustFrameLayoutToDefaultDisplay(this, frameLayoutPicture, 6, 4);
		// onTouchEvent forwards touches to this slide button and treats any nonzero result as a
		// stop request.
		mSlideButton = 
				new LanvivelSlideButton(
						mThis, 
						(Button) findViewById(R.id.missedCallButtonSlideOk),
						-100,
						100);
		
		mTextViewMessage = (TextView) findViewById(R.id.missedCallTextViewMessage);
		
		mButtonXmsLog = (Button) findViewById(R.id.missedCallButtonXmsLog);
		mButtonXmsLog.setVisibility(View.INVISIBLE);
		mButtonXmsLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks a deliberate exit, so the onPause watchdog shows the log buttons instead
				// of finishing.
				mClickViewLog = true;
				// When locked, the first tap shows the toast and delays the open by 3000 ms; a
				// second tap in that window cancels the delay and opens at once.
				// removeCallbacksAndMessages(null) clears every post on mInQueue.
				if(L.Sys.isScreenLocked(mThis)) {
					if(mRunnable == null) {
						mRunnable = new Runnable() {
							@Override
							public void run() {
								L.Util.openXmsBox(mThis);
								// Cleared so the next tap starts a new delay instead of taking the
								// immediate branch.
								mRunnable = null;
							}
						};
						mLinearLayoutToast.setVisibility(View.VISIBLE);
						mInQueue.postDelayed(mRunnable, 3000);
					} else {
						mInQueue.removeCallbacksAndMessages(null);
						mRunnable = null;
						L.Util.openXmsBox(mThis);
					}
				} else {
					L.Util.openXmsBox(mThis);
				}
			}
		});	
		
		mButtonCallLog = (Button) findViewById(R.id.missedCallButtonCallLog);
		mButtonCallLog.setVisibility(View.INVISIBLE);
		mButtonCallLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickViewLog = true;
				// Resolved at tap time and captured by the runnable, so a delayed open uses the
				// same package.
				final String defaultPackageName = L.Dialer.getDefaultDialerPackageName(mThis, getString(R.string.pref_sktflag));
				if(L.Sys.isScreenLocked(mThis)) {
					if(mRunnable == null) {
						mRunnable = new Runnable() {
							@Override
							public void run() {
								L.Util.openCallLog(mThis, defaultPackageName);
								mRunnable = null;
							}
						};
						mLinearLayoutToast.setVisibility(View.VISIBLE);
						mInQueue.postDelayed(mRunnable, 3000);
					} else {
						mInQueue.removeCallbacksAndMessages(null);
						mRunnable = null;
						L.Util.openCallLog(mThis, defaultPackageName);
					}
				} else {
					L.Util.openCallLog(mThis, defaultPackageName);
				}
			}
		});	
		
		mButtonOk = (Button) findViewById(R.id.missedCallButtonOk);
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// The first press only stops the alert; once stopped, the same button closes the
				// screen.
				if (mStopClickCount == 0) {
					prepareFinish();
				} else {
					startFinishOnlyOnce();
				}
			}
		});	
		
		Intent intent = getIntent();
		
		// Missing extras read as 0, which hides the matching icon and log button.
		int missedCallCount = intent.getIntExtra(Str.missedCallCount, 0);
		int missedSmsCount = intent.getIntExtra(Str.missedSmsCount, 0);
		int missedMmsCount = intent.getIntExtra(Str.missedMmsCount, 0);
		int alertDuration = intent.getIntExtra(Str.alertDuration, 0);
		int alertCount = intent.getIntExtra(Str.alertCount, 0);
		int remainCount = intent.getIntExtra(Str.remainCount, 0);
		
		if(missedCallCount > 0) 
			mMissedCallFlag = true;
		if(missedSmsCount + missedMmsCount > 0) {
			mMissedXmsFlag = true;
		}
		
		String arr[] = Application.displayMissedCallInfo(mThis, missedCallCount, missedSmsCount, missedMmsCount); 
		// Counter example: with alertCount 3 and remainCount 3 the title ends "1/3", and with
		// remainCount 1 it ends "3/3". Locale.ENGLISH fixes the digit format.
		setTitle(String.format(Locale.ENGLISH, "%s %d/%d", arr[0], alertCount - remainCount + 1, alertCount));
		mTextViewMessage.setText(arr[1]);
		ImageView imageView = (ImageView) findViewById(R.id.missedCallImageViewCall);
		if( missedCallCount == 0) {
			imageView.setVisibility(View.GONE);
		}
		
		imageView = (ImageView) findViewById(R.id.missedCallImageViewXms);
		if( missedSmsCount + missedMmsCount == 0) {
			imageView.setVisibility(View.GONE);
		}
		
        // bind to the missed call service
        Intent intentService = new Intent(mThis, MissedCallService.class);
        // Flags are 0, so this binding does not create the service.
        mIsBound = bindService(
        		intentService,
        		mServiceConnection,
        		0);

        // The timer runs only with a binding; otherwise the screen closes at once.
        if(mIsBound) {
        	mTimer.start(
        			1000,
        			alertDuration,
        			true
        	);
        } else {
        	Log.e(TAG, "onCreate():bindService=" + mIsBound);
        	startFinishOnlyOnce();
        }
	}
	
	/**
	 * Static entry point that packs the alert parameters as extras. FLAG_ACTIVITY_NEW_TASK allows
	 * the start from a context that is not an Activity.
	 */
	static void control(Context context, 
			int alertDuration,
			int missedCallCount, 
			int missedSmsCount, 
			int missedMmsCount, 
			int alertCount, 
			int remainCount
	) {
		Intent i = new Intent();
		i.putExtra(Str.alertDuration, alertDuration);
		i.putExtra(Str.missedCallCount, missedCallCount);
		i.putExtra(Str.missedSmsCount, missedSmsCount);
		i.putExtra(Str.missedMmsCount, missedMmsCount);
		i.putExtra(Str.alertCount, alertCount);
		i.putExtra(Str.remainCount, remainCount);
		i.setClass(context, MissedCallActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	  /**
	   * 60000 ms of no interaction closes the screen; restartUserInteractionAction arms this only
	   * after the stop stage.
	   */
	  final int USER_INTERATION_TIMEOUT = 1 * 60 * 1000; // 1 minute
	  Handler userInterationHandler = new Handler();
	  Runnable userInterationRunnable = new Runnable() {
	    @Override 
	    public void run() {
	      Log.e(TAG, "userInterationRunnable() ......................................");
	        startFinishOnlyOnce(); //call the function to treat lack of user interaction

	    }
	  };
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (!mFinishFlag) {
			int result = mSlideButton.onTouchEvent(event);
	    	if(result != 0) {
	    		// Any nonzero slide result means the gesture completed; prepareFinish ignores
	    		// repeats.
	    		prepareFinish();
	    	}
    	}
        // The event is always passed on, whether or not the slide fired.
        return super.onTouchEvent(event);
    }
    
    
	/**
	 * Has effect only on the first call; later calls do nothing because mStopClickCount is already
	 * 1.
	 */
	private void prepareFinish() {
		if (mStopClickCount == 0) {
			++mStopClickCount;
			
			sendMsgToMainService(Application.MSG_ALERT_STOP);
			// Paused rather than stopped, so expiry cannot close the stopped-stage screen; the
			// inactivity timeout takes over.
			mTimer.pause();
			
			mButtonOk.setText(R.string.dw_btn_close);
			if(mMissedCallFlag) {
				mButtonCallLog.setVisibility(View.VISIBLE);
			}
			if(mMissedXmsFlag) {
				mButtonXmsLog.setVisibility(View.VISIBLE);
			}
			
			FrameLayout frameLayoutParent1 =	(FrameLayout) findViewById(R.id.missedCallFrameLayoutParent1);
			LinearLayout linearLayoutParent2 = (LinearLayout) findViewById(R.id.missedCallLinearLayoutParent2);
			linearLayoutParent2.setVisibility(View.VISIBLE);
			frameLayoutParent1.setVisibility(View.INVISIBLE);
			
	        // Must follow the increment, because the restart arms the timeout only when
	        // mStopClickCount > 0.
	        restartUserInteractionAction();
			// Runs after the increment, so the stopped-stage branch of updateHelp is taken.
			updateHelp();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "keyCode=" + keyCode + " event=" + event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Not consumed here, so the key still reaches super.onKeyDown.
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				prepareFinish();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Both back presses are consumed: the first stops the alert and the second closes
				// through the teardown path.
				if(mStopClickCount == 0) {
					prepareFinish();
					return true;
				}					
				startFinishOnlyOnce();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onUserLeaveHint() {
		Log.d(TAG, "onUserLeaveHint()");
		mUserLeaveHint.push();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() ...............................................");
        
		// Cancels any pending close check from the last onPause.
		mWatchDogOnPause.removeCallbacksAndMessages(null);
		// Reset on every return, so the next pause is judged only by clicks made after this
		// resume.
		mClickViewLog = false;
		mAdClicked = false;
		if(mAdView != null) {
			mAdView.resume();
		}

	    restartUserInteractionAction(); 
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause() .................................................");
		mLinearLayoutToast.setVisibility(View.INVISIBLE);

		if(mAdView != null) {
			mAdView.pause();
		}

		// An activity that is already finishing is torn down at once.
		if(isFinishing()) {
			startFinishOnlyOnce();
		} else if( !L.Sys.isScreenOn(mThis)) {
			if(mStopClickCount == 0) {
				prepareFinish();
			} else {
				startFinishOnlyOnce();
			}
		} else {
			// With the screen still on, leaving is given 2 seconds. If an ad or log was opened the
			// screen stays and shows both log buttons; otherwise it closes.
			mWatchDogOnPause.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mAdClicked || mClickViewLog) {
						showUnlockScreenMsg();
					} else {
						startFinishOnlyOnce();
					}
				}
			}, 2000);
		}
        // The inactivity timeout is cancelled while in the background; onResume arms it again.
        stopUserInteractionAction();
        
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");

		// Ensures teardown even when the activity is destroyed without passing through another
		// exit path.
		startFinishOnlyOnce();		

		super.onDestroy();
	}

	/**
	 * 
	 * do not finish twice.
	 */
	private void startFinishOnlyOnce() {
		// All exit paths meet here; finish() later leads to onPause and onDestroy, which call this
		// again and return at once.
		if (!mFinishFlag) {
			mFinishFlag = true;
			Log.e(TAG, "startFinishOnlyOnce() ...");

			// A pending delayed log open is reposted with 0 delay, so the user's tap still takes
			// effect while the screen closes.
			if(mRunnable != null) {
				mInQueue.removeCallbacksAndMessages(null);
				mInQueue.postDelayed(mRunnable, 0);
				mRunnable = null;
			}
			
			mRunFlag = false;
			mTimer.stop();
			if(mAdView != null) {
				// Nulled after destroy; every later use checks mAdView for null.
				mAdView.removeAllViews();
				mAdView.destroy();
				mAdView = null;
			}
	        // mIsBound keeps unbindService to a single call.
	        if (mIsBound) {
	        	Log.e(TAG, "startFinishOnlyOnce(): unbind service");
	            unbindService(mServiceConnection);
	            mIsBound = false;
	        }
			finish();
		}
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(TAG, "Connected to " + className);
            // Registers mMessenger with the service as replyTo via MSG_REGISTER; a failed send is
            // ignored.
            mService = new Messenger(service);
            
            // give an activity messenger to service
            Message msg = Message.obtain(null, Application.MSG_REGISTER);
            msg.replyTo = mMessenger;
            try {
            	mService.send(msg);
            } catch (RemoteException e) {
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "Disconnected from " + className);
            // Losing the service closes the alert screen.
            mService = null;
            startFinishOnlyOnce();
        }
	};

	private void sendMsgToMainService(int what) {
			// Messages sent while mService is null, before connect or after disconnect, are
			// dropped without notice.
			if (mService != null) {
				Message msg = Message.obtain(null, what);
				try {
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
	}

    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Incoming service messages get only default handling.
            super.handleMessage(msg);
        }
    });	

    private void showUnlockScreenMsg() {
		// Shows both buttons whatever the missed counts, because the user is returning from a log
		// or ad.
		mButtonCallLog.setVisibility(View.VISIBLE);
		mButtonXmsLog.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserInteraction() {
      Log.e(TAG, "onUserInteration() ................................................");
      // Any key or touch restarts the 1-minute inactivity countdown.
      restartUserInteractionAction();
    }

    private void restartUserInteractionAction() {
    	Log.e(TAG, "restartUserInteractionAction() ....................................");
    	if(mStopClickCount > 0) {
    		userInterationHandler.removeCallbacks(userInterationRunnable);
    		userInterationHandler.postDelayed(userInterationRunnable, USER_INTERATION_TIMEOUT);
    	}
    }
    
    private void stopUserInteractionAction() {
    	Log.e(TAG, "stopUserInteractionAction() ....................................");
    	if(mStopClickCount > 0) {
    		userInterationHandler.removeCallbacks(userInterationRunnable);
    	}    	
    }
    
    /**
     * Alert stage: a silent ringer gives the silent tip, and facedown action 0 gives the
     * missed-call tip; otherwise the help view is hidden. Stopped stage: only action 0 sets the
     * text.
     */
    private void updateHelp() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();

		int action = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_facedown), Application.DEF_PHONESTATE_FACEDOWN);
		String msg = "";
		final TextView textViewHelp = (TextView) findViewById(R.id.missedCallTextViewHelp);
		if(mStopClickCount == 0) {
			if (mode == AudioManager.RINGER_MODE_SILENT) {
				msg = getString(R.string.help_ringer_mode_silent);
			} else if (action == 0){
				msg = getString(R.string.help_missed_call_screen);
			} else {
				textViewHelp.setVisibility(View.GONE);
			}
		} else {
			if (action == 0) {
				msg = getString(R.string.help_missed_call_screen);
			}
		}
		// An empty msg leaves the view's current text as it is.
		if(!msg.equals("")) {
			textViewHelp.setText("Tip: " + msg);
		}
    }	
	
}
