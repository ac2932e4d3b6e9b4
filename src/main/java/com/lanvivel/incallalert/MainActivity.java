/*
 * A settings screen for incoming-call and message alerts, where each row shows one stored option
 * with an edit icon and a help icon. onCreate fills in missing defaults, migrates older keys and
 * reacts to an app version change, then wires every row through one of the set*EventListener
 * helpers. Each helper reads the current value, shows it, and attaches an edit dialog that writes
 * the new value back and a help dialog built from a title and summary string. selectedTableRow
 * highlights the row being edited. mTimer messages keep the status line current through mHandler.
 * The picture and ringtone pickers finish in onActivityResult, and mSavedRingtoneType carries the
 * ringtone choice across that round trip.
 */
package com.lanvivel.incallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivel.library.LanvivelRingtoneManager;
import com.lanvivel.library.LanvivelSensorOrientation;
import com.lanvivel.library.LanvivelTimer;

import java.io.File;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Used as the log tag and passed to MissedCallService.control as the caller name.
	 */
	final String TAG = L.Util.getTag(this);

	/**
	 * mThis and mActivity alias this, so the anonymous listeners below can pass the activity as a
	 * Context or an Activity without writing MainActivity.this.
	 */
	private Context mThis = this;
	private Activity mActivity = this;

	private SharedPreferences mPrefs = null;
	private LinearLayout mLayoutDebug = null;

	// for User Picture
	private File mOutputFile = null;
	/**
	 * Resource id of the highlighted table row, where 0 means no row is highlighted.
	 * selectedTableRow and unselectedTableRow both rely on the greater-than-zero test.
	 */
	private int mSelectedTableRowId = 0;

	/**
	 * Last status string put on screen. updateMainStatus compares against it so that a repeating
	 * timer tick does not rebuild the same HTML text.
	 */
	private String mLastMainStatus = "";
	/**
	 * Stays -1 until one of the two ringtone-type buttons is pressed. onActivityResult stores this
	 * value together with the picked URI.
	 */
	private int mSavedRingtoneType = -1;

	/**
	 * These four title arrays stay null until onCreate loads them from resources, which it does
	 * before any row listener indexes into them.
	 */
	String[] mAlertTypeItemTitle = null;
	String[] mAlertIntervalItemTitle = null;
	String[] mAlertCountItemTitle = null;
	String[] mSmartAlertItemTitle = null;
	String[] mBooleanItemTitle = null;
	{
		// Index 0 is OFF and index 1 is ON, matching the checkedItem mapping (true to 1) in
		// setBooleanEventListener.
		mBooleanItemTitle = new String[] { "OFF", "ON" };
	}

	private LanvivelRingtoneManager mRingtoneManager = null;

	/**
	 * Repeating timer started in onCreate, paused in onPause and resumed in onResume. Its messages
	 * go to mHandler.
	 */
	private LanvivelTimer mTimer = new LanvivelTimer();

	/**
	 * Handler() with no Looper binds to the thread that builds the activity, the main thread, so
	 * handleMessage may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The timer's expiry and stop events are ignored. Every other message refreshes the status line,
			// driven by mTimer from onCreate.
			if( msg.what == mTimer.EVENT_TIMER_EXPIRED || msg.what == mTimer.EVENT_TIMER_STOPPED ) {
				//pass
			}
			else {
				updateMainStatus();
			}
		}
	};

	/**
	 * The status text is read on every call. A null value hides the line and resets the cache. A
	 * new value shows the line and renders the text as HTML. An unchanged value does nothing. For
	 * example, the same string on two ticks in a row means only the first tick calls setText.
	 */
	private void updateMainStatus() {
		TextView txtStatus = (TextView) findViewById(R.id.mainTextViewStatus);
		String statusStr = L.Pref.getString( mThis, getString(R.string.pref_mainstatus), null );
		if( statusStr == null ) {
			txtStatus.setVisibility( View.GONE );
			mLastMainStatus = null;
		}
		else if( statusStr.equals(mLastMainStatus) == false ) {
			mLastMainStatus = statusStr;	
			txtStatus.setVisibility( View.VISIBLE );
			txtStatus.setText( Html.fromHtml(mLastMainStatus) );
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent() ...");
		
		// Optional extra sent to an already running instance. A missing extra or an unknown event
		// is ignored.
		String event = intent.getStringExtra(Str.event);
		if( event != null ) {
			if( event.equals(Str.stop) ) {
				// The stop event shuts down both services with the same arguments onCreate uses at
				// its end.
				MissedCallService.control( mThis, Str.stop, 0L, 0L, 0L, 0L, 0L, TAG );
				ScreenEventService.control( mThis, Str.stop, "", false );
			}
			else if( event.equals(Str.updateServiceFlag) ) {
				// Refreshes the ON/OFF label and highlights the service row so the user sees which
				// setting changed.
				updateServiceFlag();
				selectedTableRow( R.id.mainTableRowServiceFlag );
			}
		}
	}
	
	
	/**
	 * Static, so it is shared by all instances of this activity. It is true between onResume and
	 * onPause.
	 */
	static boolean mResumeFlag = false;

	/**
	 * Each sensor callback passes the availability to L.Pref.putBoolean under sensorAvailableFlag,
	 * then re-runs the row layout. The listener is started only in the upgrade branch of onCreate
	 * and is stopped in onPause.
	 */
	private LanvivelSensorOrientation mOrientation = new LanvivelSensorOrientation( SensorManager.SENSOR_DELAY_UI ) {
		@Override
		public void onChanged( boolean avail, float azimuth, float pitch, float roll ) {
			L.Pref.putBoolean( mThis, Str.sensorAvailableFlag, avail );
			changeLayoutBySensorStatus();
		}
	};

	/**
	 * The face-down and face-up rows are shown or hidden together. Both stay hidden while the
	 * stored flag is false, which is also the default when nothing was stored.
	 */
	private void changeLayoutBySensorStatus() {
		boolean sensorAvailableFlag = L.Pref.getBoolean( mThis, Str.sensorAvailableFlag, false );
    	TableRow v = null;

    	v = (TableRow) findViewById(R.id.mainTableRowPhoneStateFaceDown);
    	if( sensorAvailableFlag == true ) {
    		v.setVisibility(View.VISIBLE);
		}
		else {
			v.setVisibility(View.GONE);
		}
		
		v = (TableRow) findViewById(R.id.mainTableRowPhoneStateFaceUp);
    	if( sensorAvailableFlag == true ) {
    		v.setVisibility(View.VISIBLE);
		}
		else {
			v.setVisibility(View.GONE);
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() ...");
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_main);

		mRingtoneManager = new LanvivelRingtoneManager( mThis );

		// Loaded before the row helpers run, because setEnumEventListener and
		// setEnumMultiEventListener index these arrays right away.
		mAlertTypeItemTitle = getResources().getStringArray(R.array.alerttype);
		mAlertIntervalItemTitle = getResources().getStringArray(R.array.alertinterval);
		mAlertCountItemTitle = getResources().getStringArray(R.array.alertcount);
		mSmartAlertItemTitle = getResources().getStringArray(R.array.smartalert);

		// -1 marks a last-time value that was never written. Only then is it set to 0, so values
		// that already exist survive a restart.
		if( Application.l.filedb.getLong(mThis, Str.smslasttime, -1L) == -1 ) {
			Application.updateSmsLastTimeFromFileDB( mThis, 0 );
		}
		if( Application.l.filedb.getLong(mThis, Str.mmslasttime, -1L) == -1 ) {
			Application.updateMmsLastTimeFromFileDB( mThis, 0 );
		}
		if( Application.l.filedb.getLong(mThis, Str.callloglasttime, -1L) == -1 ) {
			Application.updateCallLogLastTimeFromFileDB( mThis, 0 );
		}

		File baseDir = L.File.getExtDir(mThis);
		// Fixed target file for the cropped user picture. The picture edit icon does nothing while
		// it is null.
		mOutputFile = L.File.createFile( baseDir, "ExampleUserPicture.jpg" );

		final Button btn = (Button) findViewById(R.id.mainButtonViewTrace);
		// The trace viewer button appears only on a test device or in debug mode. Otherwise it is
		// removed from the layout.
		if( Application.isTestDevice(mThis) == true || Application.isDebugMode(mThis)== true ) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(mThis)
					.setTitle("View Trace")
					.setMessage( L.Trace.get(mThis) )
					.setNeutralButton("Close", null)
					.show();
				}
			});
		}
		else {
			btn.setVisibility(View.GONE);
		}

		// An empty alert interval string is taken as the sign that defaults were never applied.
		// setDefaultValues with readAgain false then fills in the values from R.xml.prefs.
		boolean FIRST_LAUNCH = false;
		mPrefs = PreferenceManager.getDefaultSharedPreferences( this );
		String value = L.Pref.getString( mThis, getString(R.string.pref_alertinterval), "" );
		if( value.equals("") == true ) {
			FIRST_LAUNCH = true;
			PreferenceManager.setDefaultValues( this, R.xml.prefs, false );

			// The sleep time is seeded by hand, with DEF_SLEEPTIME, only on that first launch.
			L.Pref.putString( mThis, getString(R.string.pref_sleeptime), Application.DEF_SLEEPTIME );
		}

		value = L.Pref.getString( mThis, getString(R.string.pref_ringtone), "" );
		if( value.equals("") == true ) {
			// With no ringtone stored yet, the URI that L.Sys.getRingtoneUri returns for
			// TYPE_RINGTONE is stored as a string.
			Uri alarmSound = L.Sys.getRingtoneUri( mThis, RingtoneManager.TYPE_RINGTONE );
			value = alarmSound.toString();
			L.Pref.putString( mThis, getString(R.string.pref_ringtone), value );
		}

		//When the ringtone type is not set, the default value is 'Ringtone'.
		int ringtoneType = L.Pref.getInt( mThis, getString(R.string.pref_ringtonetype), -1 );
		// -1 means no type was stored, so TYPE_RINGTONE is written in.
		if( ringtoneType == -1 ) {
			L.Pref.putInt( mThis, getString(R.string.pref_ringtonetype), RingtoneManager.TYPE_RINGTONE );
		}
		

		//Migrate the old alert type and pause flags to the per-phone-state actions
		int action = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_default), -1);
		// Runs only while the per-state default action is unset. Alert type "1" maps to 1, "2" to
		// 2, and anything else, including the default "3", maps to 3. A pause flag that is set
		// stores 0 for that state; otherwise the state copies the default action. Example: alert
		// type "2", face-down pause true and face-up pause false give default 2, face-down 0 and
		// face-up 2.
		if( action == -1 ) {
			String str = L.Pref.getString( mThis, getString(R.string.pref_alerttype), "3" );
			if( str.equals("1") ) {
				action = 1;
			}
			else if( str.equals("2") ) {
				action = 2;
			}
			else {
				action = 3;
			}
			L.Pref.putInt( mThis, getString(R.string.pref_phonestate_default), action );

			boolean frontDownPauseFlag = L.Pref.getBoolean( mThis, getString(R.string.pref_frontdownpauseflag), true );
			if( frontDownPauseFlag == true ) {
				L.Pref.putInt( mThis, getString(R.string.pref_phonestate_facedown), 0 );
			}
			else {
				L.Pref.putInt( mThis, getString(R.string.pref_phonestate_facedown), action );
			}
			frontDownPauseFlag = L.Pref.getBoolean( mThis, getString(R.string.pref_frontuppauseflag), false );
			if( frontDownPauseFlag == true ) {
				L.Pref.putInt( mThis, getString(R.string.pref_phonestate_faceup), 0 );
			}
			else {
				if( FIRST_LAUNCH == true ) {
					L.Pref.putInt( mThis, getString(R.string.pref_phonestate_faceup), action );
				}
				else {
					L.Pref.putInt( mThis, getString(R.string.pref_phonestate_faceup), action );
				}
			}
		}
		
		L.Dialer.initialize( mThis, getString(R.string.pref_sktflag) );
		// The SKT row is hidden when SKTTDialerFalg returns false. Its listener is still wired
		// further down.
		if( L.Dialer.SKTTDialerFalg(mThis) == false ) {
			TableRow tr = (TableRow) findViewById(R.id.mainTableRowSKTFlag);
			tr.setVisibility( View.GONE );
		}

		// Lays out the face rows from the stored sensor flag, before any sensor callback has
		// arrived.
		changeLayoutBySensorStatus();


		//Application Upgraded
		int oldVersionCode = Application.l.filedb.getInt( mThis, Str.appVersionCode, -1 );
		int newVersionCode = L.App.getVersionCode( mThis );
		Log.e(TAG, "onCreate(): oldVersionCode=" + oldVersionCode + ", newVersionCode=" + newVersionCode );

		if( oldVersionCode != newVersionCode ) {
			// The new code is written first, so these one-time changes run once for each version
			// change.
			Application.l.filedb.putInt( mThis, Str.appVersionCode, newVersionCode );

			if( oldVersionCode < 72 ) {
				L.Pref.putBoolean( mThis, getString(R.string.pref_callflag), true );
			}

			if( oldVersionCode < 83 ) {
				mOrientation.start( mThis, 1000 );
			}

			// Both flags are forced on for every version change, whatever their thresholds.
			L.Pref.putBoolean( mThis, getString(R.string.pref_powerkeyflag), true );
			L.Pref.putBoolean( mThis, getString(R.string.pref_unlockscreenflag), true );
		}

		// These two rows are always hidden. Their listeners are still attached later, so the
		// stored flags stay editable only in code.
		TableRow tr = (TableRow) findViewById(R.id.mainTableRowPowerKeyFlag);
		tr.setVisibility( View.GONE );
		tr = (TableRow) findViewById(R.id.mainTableRowUnlockScreenFlag);
		tr.setVisibility( View.GONE );

		FrameLayout fl = (FrameLayout) findViewById(R.id.mainFrameLayoutPicture);
		// The picture frame is fitted at a 6 to 4 ratio, the same aspect doCropImage asks the
		// cropper for.
		Application.l.util.adjustFrameLayoutToDefaultDisplay( this, fl, 6.0f, 4.0f );
		Application.setImageView(this, R.id.mainImageViewPicture);

				
		//User Picture
		//--- mainImageViewUserPictureSettingEdit
		ImageView iv = (ImageView) findViewById(R.id.mainImageViewUserPictureSettingEdit);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no output file there is nowhere to crop into, so the click is ignored.
				if( mOutputFile == null ) {
					//pass
				}
				else {
					selectedTableRow( R.id.mainTableRowUserPictureSetting );
					showDialogPictureMenu( mOutputFile );
				}
			}
		});

		//--- mainImageViewUserPictureSettingHelp
		iv = (ImageView) findViewById(R.id.mainImageViewUserPictureSettingHelp);
		// Help dialogs share the highlight-then-show pattern that every row helper uses.
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( R.id.mainTableRowUserPictureSetting );
				showDialogHelp( R.string.pref_userpicturesetting_title, R.string.pref_userpicturesetting_summary );
			}
		});
		

		//Debug(test): Call, SMS, MMS
		mLayoutDebug = (LinearLayout) findViewById(R.id.mainLayoutDebug);

		//User Functions
		setBooleanEventListener( R.string.pref_serviceflag, R.string.pref_serviceflag_title, R.string.pref_serviceflag_summary,
				R.id.mainTextViewServiceFlagValue, R.id.mainImageViewServiceFlagEdit, R.id.mainImageViewServiceFlagHelp, R.id.mainTableRowServiceFlag );

		// Wired even when onCreate hid the row, so a later showDialogSKTT can still point at it.
		setBooleanEventListener( R.string.pref_sktflag, R.string.pref_sktflag_title, R.string.pref_sktflag_summary,
				R.id.mainTextViewSKTFlagValue, R.id.mainImageViewSKTFlagEdit, R.id.mainImageViewSKTFlagHelp, R.id.mainTableRowSKTFlag );

		// The three phone-state rows share the alert type titles. Each icon array lists ringtone,
		// vibration and flash in that order, the same order as the bits rebuilt in
		// setEnumMultiEventListener.
		setEnumMultiEventListener( R.string.pref_phonestate_default, Application.DEF_PHONESTATE_DEFAULT, R.string.pref_phonestate_default_title, R.string.pref_phonestate_default_summary,
							new int[] {R.id.mainImageViewPhoneStateDefaultRingtone, R.id.mainImageViewPhoneStateDefaultVibration, R.id.mainImageViewPhoneStateDefaultFlash},
							R.id.mainImageViewPhoneStateDefaultEdit, R.id.mainImageViewPhoneStateDefaultHelp, mAlertTypeItemTitle,
							R.id.mainTableRowPhoneStateDefault );
		setEnumMultiEventListener( R.string.pref_phonestate_facedown, Application.DEF_PHONESTATE_FACEDOWN, R.string.pref_phonestate_facedown_title, R.string.pref_phonestate_facedown_summary,
							new int[] {R.id.mainImageViewPhoneStateFaceDownRingtone, R.id.mainImageViewPhoneStateFaceDownVibration, R.id.mainImageViewPhoneStateFaceDownFlash},
							R.id.mainImageViewPhoneStateFaceDownEdit, R.id.mainImageViewPhoneStateFaceDownHelp, mAlertTypeItemTitle,
							R.id.mainTableRowPhoneStateFaceDown );
		setEnumMultiEventListener( R.string.pref_phonestate_faceup, Application.DEF_PHONESTATE_FACEUP, R.string.pref_phonestate_faceup_title, R.string.pref_phonestate_faceup_summary,
							new int[] {R.id.mainImageViewPhoneStateFaceUpRingtone, R.id.mainImageViewPhoneStateFaceUpVibration, R.id.mainImageViewPhoneStateFaceUpFlash},
							R.id.mainImageViewPhoneStateFaceUpEdit, R.id.mainImageViewPhoneStateFaceUpHelp, mAlertTypeItemTitle,
							R.id.mainTableRowPhoneStateFaceUp );
		// Enum rows show a title from the item array but store the matching entry of the *_value
		// array. Both arrays must keep the same order.
		setEnumEventListener( R.string.pref_alertinterval, R.string.pref_alertinterval_title, R.string.pref_alertinterval_summary,
						R.id.mainTextViewAlertIntervalValue, R.id.mainImageViewAlertIntervalEdit, R.id.mainImageViewAlertIntervalHelp,
						mAlertIntervalItemTitle, R.array.alertinterval_value, R.id.mainTableRowAlertInterval );

		setEnumEventListener( R.string.pref_alertcount, R.string.pref_alertcount_title, R.string.pref_alertcount_summary,
						R.id.mainTextViewAlertCountValue, R.id.mainImageViewAlertCountEdit, R.id.mainImageViewAlertCountHelp,
						mAlertCountItemTitle, R.array.alertcount_value, R.id.mainTableRowAlertCount );

		setEnumEventListener( R.string.pref_smartalert, R.string.pref_smartalert_title, R.string.pref_smartalert_summary,
						R.id.mainTextViewSmartAlertValue, R.id.mainImageViewSmartAlertEdit, R.id.mainImageViewSmartAlertHelp,
						mSmartAlertItemTitle, R.array.smartalert_value, R.id.mainTableRowSmartAlert );
		
		// DEF_MAX_VOLUME is the fallback volume value when the key is unset. baseZero false
		// selects the 10..100 mapping.
		setVolumeEventListener( R.string.pref_alertvolumelimit, R.string.pref_alertvolumelimit_title, R.string.pref_alertvolumelimit_summary,
						R.id.mainTextViewAlertVolumeLimitValue, R.id.mainImageViewAlertVolumeLimitEdit, R.id.mainImageViewAlertVolumeLimitHelp,
						R.array.alertvolumelimit, R.array.alertvolumelimit_value, R.id.mainTableRowAlertVolumeLimit, Application.DEF_MAX_VOLUME, false );

		// The ringtone row reads the URI under pref_ringtone. The ringtone type key that goes with
		// it is written in onActivityResult.
		setRingtoneEventListener( R.string.pref_ringtone, R.string.pref_ringtone_title, R.string.pref_ringtone_summary,
						R.id.mainTextViewRingtoneSelectedTitle, R.id.mainImageViewRingtoneEdit, R.id.mainImageViewRingtoneHelp,
						R.id.mainTableRowRingtone );

		// Sleep mode is two rows: an ON/OFF flag and the time range it uses.
		setBooleanEventListener( R.string.pref_sleepflag, R.string.pref_sleepflag_title, R.string.pref_sleepflag_summary,
						R.id.mainTextViewSleepFlagValue, R.id.mainImageViewSleepFlagEdit, R.id.mainImageViewSleepFlagHelp, R.id.mainTableRowSleepFlag );
		setSleepTimeEventListener( R.string.pref_sleeptime, R.string.pref_sleeptime_title, R.string.pref_sleeptime_summary,
						R.id.mainTextViewSleepTimeTitle, R.id.mainImageViewSleepTimeEdit, R.id.mainImageViewSleepTimeHelp, R.id.mainTableRowSleepTime );

		// Turning the call or message flags on resets their last-time markers, as handled in
		// setBooleanEventListener.
		setBooleanEventListener( R.string.pref_callflag, R.string.pref_callflag_title, R.string.pref_callflag_summary,
						R.id.mainTextViewCallFlagValue, R.id.mainImageViewCallFlagEdit, R.id.mainImageViewCallFlagHelp, R.id.mainTableRowCallFlag );

		setBooleanEventListener( R.string.pref_xmsflag, R.string.pref_xmsflag_title, R.string.pref_xmsflag_summary,
						R.id.mainTextViewXmsFlagValue, R.id.mainImageViewXmsFlagEdit, R.id.mainImageViewXmsFlagHelp, R.id.mainTableRowXmsFlag );

		setBooleanEventListener( R.string.pref_unlockscreenflag, R.string.pref_unlockscreenflag_title, R.string.pref_unlockscreenflag_summary,
						R.id.mainTextViewUnlockScreenFlagValue, R.id.mainImageViewUnlockScreenFlagEdit, R.id.mainImageViewUnlockScreenFlagHelp, R.id.mainTableRowUnlockScreenFlag );

		setBooleanEventListener( R.string.pref_powerkeyflag, R.string.pref_powerkeyflag_title, R.string.pref_powerkeyflag_summary,
						R.id.mainTextViewPowerKeyFlagValue, R.id.mainImageViewPowerKeyFlagEdit, R.id.mainImageViewPowerKeyFlagHelp, R.id.mainTableRowPowerKeyFlag );

		setBooleanEventListener( R.string.pref_remotecontrolflag, R.string.pref_remotecontrolflag_title, R.string.pref_remotecontrolflag_summary,
						R.id.mainTextViewRemoteControlFlagValue, R.id.mainImageViewRemoteControlFlagEdit, R.id.mainImageViewRemoteControlFlagHelp, R.id.mainTableRowRemoteControlFlag );
		// The remote control message and the extra number are free-text rows. Whatever is typed is
		// stored as is.
		setEditTextEventListener( R.string.pref_remotecontrolmessage, R.string.pref_remotecontrolmessage_title, R.string.pref_remotecontrolmessage_summary,
						R.id.mainTextViewRemoteControlMessageTitle, R.id.mainImageViewRemoteControlMessageEdit, R.id.mainImageViewRemoteControlMessageHelp, R.id.mainTableRowRemoteControlMessage );

		setEditTextEventListener( R.string.pref_extranumber, R.string.pref_extranumber_title, R.string.pref_extranumber_summary,
						R.id.mainTextViewExtraNumberTitle, R.id.mainImageViewExtraNumberEdit, R.id.mainImageViewExtraNumberHelp, R.id.mainTableRowExtraNumber );

		// Shows any stored status at once instead of waiting for the first timer message.
		updateMainStatus();
		// Timer events are sent to mHandler, which refreshes the status on every event except
		// expiry and stop.
		mTimer.start( mHandler, 1000, 0, true );//UpdateMainStatus

		// The four test buttons start ScreenEventService as if a call, SMS, MMS or sms_x event had
		// come in.
		Button btnTestCall = (Button) findViewById(R.id.mainButtonTestCall);
		btnTestCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenEventService.control( mThis, Str.start, Str.incoming, true );
			}
		});
		Button btnTestSms = (Button) findViewById(R.id.mainButtonTestSms);
		btnTestSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenEventService.control( mThis, Str.start, Str.sms, true );
			}
		});
		Button btnTestMms = (Button) findViewById(R.id.mainButtonTestMms);
		btnTestMms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenEventService.control( mThis, Str.start, Str.mms, true );
			}
		});
		Button btnTestSmsX = (Button) findViewById(R.id.mainButtonTestSmsX);
		btnTestSmsX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScreenEventService.control( mThis, Str.start, Str.sms_x, true );
			}
		});

		// Leftover alerts from both services are stopped whenever the screen is created.
		MissedCallService.control( mThis, Str.stop, 0L, 0L, 0L, 0L, 0L, TAG );
		ScreenEventService.control( mThis, Str.stop, "", false );
	}

	/**
	 * Reads the flag through mPrefs and shows it as ON/OFF. onResume and onNewIntent call it so
	 * the label tracks changes made while the screen was away.
	 */
	private void updateServiceFlag() {
		String value = Str.getOnOff( mPrefs.getBoolean(getString(R.string.pref_serviceflag), false) );
		TextView tv = (TextView) findViewById(R.id.mainTextViewServiceFlagValue);
		tv.setText(value);
	}

	/**
	 * Shows the stored boolean as ON/OFF and opens a two-choice dialog on edit. Each choice takes
	 * effect at once, and the OK button only closes the dialog.
	 */
	private void setBooleanEventListener(final int key_id, final int title_id, final int summary_id, final int textview_id, final int imageviewEdit_id, final int imageviewHelp_id, final int tablerow_id) {
		String value = Str.getOnOff( mPrefs.getBoolean(getString(key_id), false) );
		final TextView tv = (TextView) findViewById(textview_id);
		tv.setText(value);

		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				// Read again on each click, so the dialog opens on the current value rather than
				// the one shown at creation.
				int checkedItem = (mPrefs.getBoolean(getString(key_id), false)) ? 1 : 0;
				AlertDialog.Builder a_builder = new AlertDialog.Builder(mThis);
				a_builder.setTitle(title_id)
					.setIcon(R.drawable.ic_btn_edit_no_trim)
					.setSingleChoiceItems(mBooleanItemTitle, checkedItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Item 1 is ON, following the order of mBooleanItemTitle.
							boolean flag = (item == 1) ? true : false;

							L.Pref.putBoolean( mThis, getString(key_id), flag );
							tv.setText(Str.getOnOff(flag));

							// Only switching a flag on resets markers. The service flag resets the
							// call log, SMS and MMS markers, the call flag resets the call log,
							// and the XMS flag resets SMS and MMS. Switching any flag off touches
							// none.
							if( key_id == R.string.pref_serviceflag && flag == true ) {
								Application.updateCallLogLastTimeFromFileDB( mThis, 0 );
								Application.updateSmsLastTimeFromFileDB( mThis, 0 );
								Application.updateMmsLastTimeFromFileDB( mThis, 0 );
							}
							else if( key_id == R.string.pref_callflag && flag == true ) {
								Application.updateCallLogLastTimeFromFileDB( mThis, 0 );
							}
							else if( key_id == R.string.pref_xmsflag && flag == true ) {
								Application.updateSmsLastTimeFromFileDB( mThis, 0 );
								Application.updateMmsLastTimeFromFileDB( mThis, 0 );
							}
						}
					})
					.setNeutralButton(R.string.dw_btn_ok, null)
					.show();
			}
		});//imageview

		ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				showDialogHelp(title_id, summary_id);
			}
		});
	}


	/**
	 * The stored string's position in the value_id array picks which title to show, with "0" as
	 * the value used when nothing is stored. A selection stores the value string at the chosen
	 * index and shows the title at that same index.
	 */
	private void setEnumEventListener(final int key_id, final int title_id, final int summary_id, final int textview_id, final int imageviewEdit_id, final int imageviewHelp_id, final String[] item_title, final int value_id, final int tablerow_id) {
		int checkedItem = Application.l.string.getIndexOfStringArray( mThis, key_id, value_id, "0" );

		final TextView tv = (TextView) findViewById(textview_id);
		tv.setText(item_title[checkedItem]);

		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			selectedTableRow( tablerow_id );

			// Worked out again at click time, so the radio button matches any change made since
			// creation.
			int checkedItem = Application.l.string.getIndexOfStringArray( mThis, key_id, value_id, "0" );
			AlertDialog.Builder a_builder = new AlertDialog.Builder(mThis);
			a_builder.setTitle(title_id)
				.setIcon(R.drawable.ic_btn_edit_no_trim)
				.setSingleChoiceItems(item_title, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// commit writes synchronously, so the value is in place before the label
						// changes.
						SharedPreferences.Editor edit = mPrefs.edit();
						edit.putString( getString(key_id), Application.l.string.getValueFromStringArray(mThis, value_id, item) );
						edit.commit();

						tv.setText(item_title[item]);
					}
				})
				.setNeutralButton(R.string.dw_btn_ok, null)
				.show();
			}
		});//imageview

			ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				showDialogHelp(title_id, summary_id);
			}
		});
	}

	// Action bits: 1 = ringtone, 2 = vibration, 4 = flash
	private void setEnumMultiEventListener(final int key_id, final int default_value, final int title_id, final int summary_id, final int[] imageview_id_values, final int imageviewEdit_id, final int imageviewHelp_id, final String[] item_title, final int tablerow_id) {
		int action = L.Pref.getInt( mThis, getString(key_id), default_value );
		final boolean[] checkedValue = Application.actionArray( action );

		Application.setActionIcon( mActivity, imageview_id_values, checkedValue );
		
		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );
				
				AlertDialog.Builder a_builder = new AlertDialog.Builder(mThis);
				a_builder.setTitle(title_id)
					.setIcon(R.drawable.ic_btn_edit_no_trim)
					.setMultiChoiceItems(item_title, checkedValue, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item, boolean isChecked) {
							// The stored value is the starting point, not checkedValue. The
							// clicked item is flipped and all three bits are rebuilt. With the
							// bits noted above, stored 3 (ringtone and vibration) plus checking
							// flash (item 2) gives 1|2|4 = 7. Unchecking all three stores 0.
							int action2 = L.Pref.getInt( mThis, getString(key_id), default_value );
							boolean[] newCheckedValue = Application.actionArray( action2 );
							newCheckedValue[item] = isChecked;
							action2 = 0;
							if( newCheckedValue[ 0 ] == true ) {
								action2 |= Application.DEF_PHONESTATE_BIT_MELODY;
							}
							if( newCheckedValue[ 1 ] == true ) {
								action2 |= Application.DEF_PHONESTATE_BIT_VIBRATE;
							}
							if( newCheckedValue[ 2 ] == true ) {
								action2 |= Application.DEF_PHONESTATE_BIT_FLASH;
							}
							L.Pref.putInt( mThis, getString(key_id), action2);

							// Icons are redrawn from the value just written, so the row updates
							// while the dialog is still open.
							boolean[] exValue = Application.actionArray( action2 );
							Application.setActionIcon( mActivity, imageview_id_values, exValue );
						}
					})
					.setNeutralButton(R.string.dw_btn_ok, null)
					.show();
			}
		});
		
		ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );
				
				showDialogHelp(title_id, summary_id);
			}
		});
	}
	
	
	/**
	 * Titles come from value_array_id and the stored position is found through value_id, using
	 * default_value when unset. Moving the seekbar stores a volume, updates both labels and plays
	 * a live preview at that volume.
	 */
	private void setVolumeEventListener(final int key_id, final int title_id, final int summary_id, final int textview_id, final int imageviewEdit_id, final int imageviewHelp_id, final int value_array_id, final int value_id, final int tablerow_id,
			final String default_value, final boolean baseZero) {
		final String[] item_title = getResources().getStringArray(value_array_id);
		int checkedItem = Application.l.string.getIndexOfStringArray( mThis, key_id, value_id, default_value );
		
		final TextView tv = (TextView) findViewById(textview_id);
		tv.setText(item_title[checkedItem]);
		
		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );
				
				int checkedItem = Application.l.string.getIndexOfStringArray( mThis, key_id, value_id, default_value );
				LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_volume, null);
		
				final TextView txtTitle = (TextView) linearLayout.findViewById(R.id.dialogVolumeText);
				txtTitle.setText(item_title[checkedItem]);
				
				SeekBar seekbar = (SeekBar) linearLayout.findViewById(R.id.dialogVolumeSeekBar);
				// One seekbar step for each title, so progress is always a valid index into
				// item_title.
				seekbar.setMax(item_title.length -1);
				seekbar.setProgress(checkedItem);//0<=progress<=max
				
				seekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						txtTitle.setText(item_title[progress]);
						tv.setText(item_title[progress]);
				
						// With baseZero false, progress 0 stores 10, progress 4 stores 50 and the
						// last of ten steps stores 100. With baseZero true, each value drops by
						// 10, so progress 0 stores 0. The dialog only reopens at the same step if
						// value_id holds these same strings in order.
						int value = 10*(progress + 1);
						if( baseZero == true ) {
							value = 10*(progress + 0);
						}
						L.Pref.putString( mThis, getString(key_id), Integer.toString(value) );
				
						String temp_ringtone = L.Pref.getString( mThis, getString(R.string.pref_ringtone), null );
				
						int ringtoneType = L.Pref.getInt( mThis, getString(R.string.pref_ringtonetype), -1 );
						// A notification sound is restarted on every change, so each step is heard
						// from the start. Any other type starts once and then only has its volume
						// adjusted while it plays.
						if( ringtoneType == RingtoneManager.TYPE_NOTIFICATION ) {
							if( mRingtoneManager.isPlaying(mThis) == true ) {
								mRingtoneManager.stop(mThis, false);
							}
							mRingtoneManager.play(mThis, value, temp_ringtone);
						}
						else {
							if( mRingtoneManager.isPlaying(mThis) == false ) {
								mRingtoneManager.play(mThis, value, temp_ringtone);
							}
							else {
								mRingtoneManager.setVolume(mThis, value);
							}
						}
					}
				
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						//pass
					}
				
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						//pass
					}
				} );//setOnSeekBarChangeListener()
		
				AlertDialog.Builder a_builder = new AlertDialog.Builder(mThis);
				a_builder.setTitle(title_id);
				a_builder.setIcon(R.drawable.ic_btn_edit_no_trim);
				a_builder.setView(linearLayout);
				a_builder.setNeutralButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK and cancel, such as the Back key, both stop the preview. Without this
						// it would keep sounding after the dialog closes, until onPause.
						mRingtoneManager.stop(mThis, true);
					}
		
				});
				a_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override	
					public void onCancel(DialogInterface arg0) {
						mRingtoneManager.stop(mThis, true);
					}//Cancel i.e. with a Back Key
				});
				a_builder.show();
			}
		});

		ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );
				
				showDialogHelp(title_id, summary_id);
			}
		});
	}

	/**
	 * The sleep time is kept as a string, DEF_SLEEPTIME by default, and shown through
	 * displaySleepTime. Only the positive button saves. Cancel leaves the stored value untouched.
	 */
	private void setSleepTimeEventListener(final int key_id, final int title_id, final int summary_id, final int textview_id, final int imageviewEdit_id, final int imageviewHelp_id, final int tablerow_id) {
		String checkedItem = mPrefs.getString( getString(key_id), Application.DEF_SLEEPTIME );
		final TextView tv = (TextView) findViewById(textview_id);
		tv.setText(Application.displaySleepTime(checkedItem));

		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				String checkedItem = mPrefs.getString( getString(key_id), Application.DEF_SLEEPTIME );
				final LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_sleeptime, null);
				Application.putSleepTimeOnAlertDialog(linearLayout, checkedItem);

				AlertDialog.Builder a_builder = new AlertDialog.Builder(mThis);
				a_builder.setTitle(title_id)
					.setIcon(R.drawable.ic_btn_edit_no_trim)
					.setView(linearLayout)
					.setNegativeButton(R.string.dw_btn_cancel, null)
					.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String sleepTimeStr = Application.getSleepTimeFromAlertDialog(linearLayout);
							SharedPreferences.Editor edit = mPrefs.edit();
							// Saves under pref_sleeptime while the label re-reads key_id. The two
							// agree because onCreate passes pref_sleeptime as key_id.
							edit.putString( getString(R.string.pref_sleeptime), sleepTimeStr );
							edit.commit();

							sleepTimeStr = mPrefs.getString( getString(key_id), Application.DEF_SLEEPTIME );
							tv.setText(Application.displaySleepTime(sleepTimeStr));
						}
					});
				a_builder.show();
			}
		});
		
		ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				showDialogHelp(title_id, summary_id);
			}
		});
	}


	/**
	 * Wraps the value in single quotes for display, so "1234" shows as '1234' and an empty value
	 * shows as ''.
	 */
	private String displayEditTextValue(String value) {
		return String.format( Locale.ENGLISH, "'%s'", value );
	}


	/**
	 * Shows the stored text in quotes and opens a text-input dialog filled with the current value.
	 * OK stores the typed text and cancel discards it.
	 */
	private void setEditTextEventListener(final int key_id, final int title_id, final int summary_id, final int textview_id, final int imageviewEdit_id, final int imageviewHelp_id, final int tablerow_id) {
		String value = mPrefs.getString( getString(key_id), "" );
		final TextView tv = (TextView) findViewById(textview_id);
		tv.setText( displayEditTextValue(value) );

		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				String checkedItem = L.Pref.getString( mThis, getString(key_id), "" );
				LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_input_text, null);
				final EditText userInput = (EditText) linearLayout.findViewById(R.id.dialogInputTextEditTextUserInput);
				userInput.setText(checkedItem);

				AlertDialog.Builder alert = new AlertDialog.Builder(mThis);
				alert.setTitle(title_id)
					.setIcon(R.drawable.ic_btn_edit_no_trim)
					.setView(linearLayout)
					.setNegativeButton(R.string.dw_btn_cancel, null)
					.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								// Stored exactly as typed, with no trimming or checking.
								String value = userInput.getText().toString();
								L.Pref.putString( mThis, getString(key_id), value );
								tv.setText( displayEditTextValue(value) );
							}
					});
				alert.show();
			}
		});

		ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				showDialogHelp(title_id, summary_id);
			}
		});
	}//EditText

	/**
	 * Checks the stored URI by asking RingtoneManager for a Ringtone. When that returns null, the
	 * default URI for the stored type is saved in its place, so the label always names a sound
	 * that resolves.
	 */
	private void setRingtoneEventListener(final int key_id, final int title_id, final int summary_id, final int textview_id, final int imageviewEdit_id, final int imageviewHelp_id, final int tablerow_id) {
		String ringtoneUri = L.Pref.getString( mThis, getString(key_id), "" );
		Ringtone ringtone = RingtoneManager.getRingtone( mThis, Uri.parse(ringtoneUri) );
		if( ringtone == null ) {
			int ringtoneType = L.Pref.getInt( mThis, getString(R.string.pref_ringtonetype), RingtoneManager.TYPE_RINGTONE );
			Uri alarmSound = RingtoneManager.getDefaultUri(ringtoneType);
			ringtoneUri = alarmSound.toString();
			L.Pref.putString( mThis, getString(key_id), ringtoneUri );
		}

		final TextView tv = (TextView) findViewById(textview_id);
		tv.setText( Application.displayRingtoneName(mThis, ringtoneUri) );

		final ImageView iv = (ImageView) findViewById(imageviewEdit_id);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				//Ringtone
				new AlertDialog.Builder(mThis)
					.setTitle(R.string.pref_ringtonetype_title)
					.setMessage(R.string.pref_ringtonetype_summary)
					.setPositiveButton(R.string.pref_ringtonetype_ringtone, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The current URI is passed to the picker so that it opens on the
							// current choice.
							String defaultUri = mPrefs.getString(getString(key_id), "");
							// The chosen type is kept in a field until the picker returns; the
							// ringtone case in onActivityResult saves it with the picked URI.
							mSavedRingtoneType = RingtoneManager.TYPE_RINGTONE;//1
							L.Util.startActivityForResultPickRingtone( mActivity, Application.REQ_CODE_PICK_RINGTONE, getString(R.string.pref_ringtone_title), mSavedRingtoneType, true, defaultUri );
						}
					})
					.setNegativeButton(R.string.pref_ringtonetype_notification, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Same as the ringtone branch, except for the type and the flag passed
							// to the picker.
							String defaultUri = mPrefs.getString(getString(key_id), "");
							mSavedRingtoneType = RingtoneManager.TYPE_NOTIFICATION;//2
							L.Util.startActivityForResultPickRingtone( mActivity, Application.REQ_CODE_PICK_RINGTONE, getString(R.string.pref_ringtone_title), mSavedRingtoneType, false, defaultUri );
						}
					})
					.show();
			}
		});
		
		ImageView btnHelp = (ImageView) findViewById(imageviewHelp_id);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedTableRow( tablerow_id );

				showDialogHelp(title_id, summary_id);
			}
		});
	}//Ringtone Picker
	

	/**
	 * Each resume refreshes the service label, restarts the status timer, and reapplies
	 * debug-layout visibility, because debug mode may have changed elsewhere.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		mResumeFlag = true;
		updateServiceFlag();

		mTimer.resume();

		// Shows the SKT notice when L.Dialer.firstFlag returns true.
		if( L.Dialer.firstFlag() == true ) {
			showDialogSKTT(R.string.pref_sktflag_title, R.string.pref_sktflag_summary);
		}

		if( Application.isDebugMode(mThis) == true ) {
			mLayoutDebug.setVisibility( View.VISIBLE );
		}
		else {
			mLayoutDebug.setVisibility( View.GONE );
		}
	}

	/**
	 * Stops any preview sound, the orientation listener and the status timer, so nothing runs
	 * while the screen is hidden.
	 */
	@Override
	public void onPause() {
		mResumeFlag = false;
		Log.d(TAG, "onPause()");

		if( mRingtoneManager.isPlaying(mThis) == true ) {
			mRingtoneManager.stop(mThis, true);
		}

		mOrientation.stop( mThis );

		mTimer.pause();

		// SelfAdsActivity.checkAndStart is only reached when the activity is finishing, not on a
		// plain pause.
		if( isFinishing() == true ) {
			SelfAdsActivity.checkAndStart( mThis, false );
		}

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Debug mode picks a separate menu resource.
		if( Application.isDebugMode(mThis) == true ) {
			inflater.inflate(R.menu.activity_main_debug, menu);
		}
		else {
			inflater.inflate(R.menu.activity_main, menu);
		}
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the four handled items. Other ids return false so the normal menu
		// handling goes on.
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.action_appinfo:
				L.Util.startActivity(mThis, AboutActivity.class, null, null, null);
				result = true;
				break;

			case R.id.action_recommend_through_sms:
				// A false result from tellFriendBySMS shows the not-available toast.
				boolean result_sms = L.Util.tellFriendBySMS( mThis, "com.lanvivel.incallalert", "", null );
				if( !result_sms ) {
					L.Util.ImageToast( mThis, getString(R.string.toast_service_not_available), Toast.LENGTH_SHORT, Gravity.CENTER, R.mipmap.ic_launcher );
				}
				if( Application.isDebugMode(mThis) == true ) {
					L.Util.ImageToast( mThis, getString(R.string.toast_service_not_available), Toast.LENGTH_SHORT, Gravity.CENTER, R.mipmap.ic_launcher );
				}
				result = true;
				break;

			case R.id.action_go_to_appstore:
				L.Util.openAppStore( mThis, "com.lanvivel.incallalert", true );
				result = true;
				break;

			case R.id.action_settings:
				L.Util.startActivity(mThis, SettingsActivity.class, null, null, null);
				result = true;
				break;

			default:
				break;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}


	/**
	 * Change starts an image pick whose result goes to onActivityResult. Delete clears the stored
	 * picture path and redraws the frame. Cancel, at index 2, falls to default and does nothing.
	 */
	private void showDialogPictureMenu(final File outputFile) {
		String[] items = new String[] { getString(R.string.dw_btn_change), getString(R.string.dw_btn_delete), getString(R.string.dw_btn_cancel) };
		new AlertDialog.Builder(mThis)
			.setTitle(getString(R.string.pref_userpicturesetting_title))
			.setIcon(R.drawable.ic_btn_edit_no_trim)
			.setItems( items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final Uri outputFileUri = Uri.fromFile(outputFile);
			
					switch( which ) {
						case 0://Change
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("vnd.android.cursor.dir/image");
							intent.setPackage( L.Util.getDefaultPackageName(mThis, intent) );
							startActivityForResult(intent, Application.REQ_CODE_PICK_IMAGE);
							break;

						case 1://Delete
							Application.l.filedb.putString( mThis, Str.userPictureFilePath, "" );
							Application.setImageView(mActivity, R.id.mainImageViewPicture);
							break;

						default:
							break;
					}
				}
			})
			.show();
	}//showDialogPictureMenu()

	/**
	 * Shared by every row's help icon. The OK button only closes the dialog.
	 */
	void showDialogHelp(int title_id, int message_id) {
		new AlertDialog.Builder(mThis)
			.setTitle( title_id )
			.setIcon(R.drawable.ic_btn_help_no_trim)
			.setMessage(message_id)
			.setNeutralButton(R.string.dw_btn_ok, null)
			.show();
	}

	/**
	 * Same as showDialogHelp, but OK also highlights the SKT row.
	 */
	void showDialogSKTT(int title_id, int message_id) {
		new AlertDialog.Builder(mThis).setTitle(title_id)
			.setIcon(R.drawable.ic_btn_help_no_trim)
			.setMessage(message_id)
			.setNeutralButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedTableRow( R.id.mainTableRowSKTFlag );
				}
			})
			.show();
	}

	/**
	 * Asks the cropper for a 6 to 4 crop scaled to 1200 by 800, written as JPEG to out. The result
	 * comes back under REQ_CODE_CROP_IMAGE.
	 */
	private void doCropImage(Uri in, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		intent.setData(in);

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 6);
		intent.putExtra("aspectY", 4);
		intent.putExtra("outputX", 1200);
		intent.putExtra("outputY", 800);

		intent.putExtra("output", out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.setPackage( L.Util.getDefaultPackageName(mThis, intent) );
		startActivityForResult(intent, Application.REQ_CODE_CROP_IMAGE);
	}

	/**
	 * Each request code finishes one flow. Any result other than RESULT_OK is ignored, leaving the
	 * stored settings as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode ) {
			// This is the first step of the picture flow. The picked image is cropped into
			// mOutputFile, and the crop returns under REQ_CODE_CROP_IMAGE.
			case Application.REQ_CODE_PICK_IMAGE:
				if( resultCode == RESULT_OK ) {
					Uri inUri = data.getData();
					Uri outUri = Uri.fromFile(mOutputFile);
					doCropImage(inUri,outUri);
				}
				break;
				
			// The crop wrote into mOutputFile, so its path is stored and the frame redrawn from
			// it.
			case Application.REQ_CODE_CROP_IMAGE:
				if( resultCode == RESULT_OK ) {
					Application.l.filedb.putString( mThis, Str.userPictureFilePath, mOutputFile.getPath() );
					Application.setImageView(mActivity, R.id.mainImageViewPicture);
				}
				break;
				
			// Stores the picked URI together with the type chosen in the ringtone dialog. A null
			// URI leaves both values unchanged.
			case Application.REQ_CODE_PICK_RINGTONE:
				if( resultCode == RESULT_OK ) {
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if( uri != null ) {
						String value = uri.toString();
						L.Pref.putString( mThis, getString(R.string.pref_ringtone), value );
						L.Pref.putInt( mThis, getString(R.string.pref_ringtonetype), mSavedRingtoneType );
						String title = Application.displayRingtoneName(mThis, value);
						TextView textview = (TextView) findViewById(R.id.mainTextViewRingtoneSelectedTitle);
						textview.setText(title);
					}
				}
				break;
			default:
				break;
		}
	}//onActivityResult()

	/**
	 * Gives a short vibration, clears the previous highlight and paints the new row with a rounded
	 * background. At most one row is highlighted at a time.
	 */
	void selectedTableRow( int tableRowId ) {
		Log.e( TAG, "selectedTableRow(): tableRowId=" + tableRowId );
		L.Util.vibrate( this, 50 );

		// Skipped when nothing is highlighted yet, so the first selection does no lookup for id 0.
		if( mSelectedTableRowId > 0 ) {
			unselectedTableRow();
		}

		mSelectedTableRowId = tableRowId;

		TableRow mainTableRow = (TableRow) findViewById(mSelectedTableRowId);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor( Color.parseColor("#30a9d3") );
		gd.setCornerRadius( 5 );
		mainTableRow.setBackgroundDrawable(gd);
	}

	/**
	 * Makes the background transparent again and resets the id to 0. A second call does nothing.
	 */
	void unselectedTableRow() {
		Log.e( TAG, "unselectedTableRow(): mSelectedTableRowId=" + mSelectedTableRowId );
		if( mSelectedTableRowId > 0 ) {
			TableRow mainTableRow = (TableRow) findViewById(mSelectedTableRowId);
			mainTableRow.setBackgroundColor( Color.TRANSPARENT );
			mSelectedTableRowId = 0;
		}
	}
}
