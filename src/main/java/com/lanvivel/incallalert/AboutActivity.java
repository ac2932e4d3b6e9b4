package com.lanvivel.incallalert;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * App info: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
            // the running package is always found
        }
        TextView textView = new TextView( this );
        textView.setGravity( Gravity.CENTER );
        textView.setTextSize( 18 );
        textView.setText( getString( R.string.app_name ) + "\nVersion " + versionName + " (" + L.App.getVersionCode( this ) + ")" );
        setContentView( textView );
    }
}
