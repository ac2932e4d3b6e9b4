/*
 * Opens and immediately finishes with no transition animation, logging its creation and
 * destruction; SmartManagerService launches it when it finds the screen off.
 */
package com.lanvivel.incallalert;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SmartManagerActivity extends Activity
{
	private final String TAG = "SmartManagerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		
		Log.e(TAG, "onCreate() ...");
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		Log.e(TAG, "onDestroy() ...");
		super.onDestroy();		
	}	
};

// the end of this source
