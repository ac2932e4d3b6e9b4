/*
 * Shows a list promoting related apps, each row with an icon, a locale-dependent description and
 * an optional "new" label, and opens the store page for a tapped row. checkAndStart decides
 * whether to launch the screen: it compares a stored version with THIS_SELF_ADS_VER and, when
 * asked, lets only the earliest-installed app from a fixed package list show it. onCreate drops
 * the running app's own entry from mArray before the adapter is attached, and the adapter and item
 * click handler both read that same field. onResume applies Korean or default texts and enables
 * the list, and onPause disables it again.
 */
package com.lanvivel.incallalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class SelfAdsActivity extends Activity
{
	final static String TAG = "SelfAdsActivity";
	final static String mPrefSelfAdsVer = "self_ads_ver";
	/**
	 * The "Don't show again" button stores this value, and while the stored value equals it,
	 * checkAndStart never launches the screen, so raising it makes the ads appear again even for
	 * users who dismissed them.
	 */
	final static int THIS_SELF_ADS_VER = 4;	// <=== UPDATE THIS VERSION!!!!
	
	private Context mThis = this;
	private ListView mListView = null;
	private NewArrayAdapter mAdapter = null;
	
	/**
	 * Each two-entry text array is indexed by langIndex from onResume: 0 for a Korean locale, 1
	 * otherwise.
	 */
	private String mStringTitle[] = { "Sampleware 자체 광고", "Sampleware Self Ads" };
	private String mStringHeader[] = { 
			"Sampleware 의 다른 앱을 소개합니다.", "Introduce Sampleware's other apps"
	};
	private String mStringButtonLater[] = { "나중에", "Later" };
	private String mStringButtonDoNotShowAgain[] = { "다시 표시 안함", "Don't show again" };
	private TextView mTextViewHeader = null;
	private Button mButtonLater = null;
	private Button mButtonDoNotShowAgain = null;

	/**
	 * Rows in display order; rebuildArray later replaces this array with a copy lacking the
	 * running app's entry, so adapter positions always refer to the current array.
	 */
	private MyArray[] mArray = {
		/**
		 * ICON IMAGE, PACKAGE NAME, KOREA TEXT, DEFAULT TEXT, NEW FLAG
		 */
		new MyArray(R.drawable.ic_launcher_vipsmsalert, "com.lanvivel.vipsmsalert",
				"[VIP문자알림]\n\n미리 등록된 전화번호로부터 문자메세지가 수신된 경우, 사용자에게 알려주는 어플입니다.",
				"[VIP SMS Alert]\n\nThis application informs the user when a text message is received from a pre-registered phone number.",
				true),
		new MyArray(R.drawable.ic_launcher_incallalert, "com.lanvivel.incallalert",
				"[전화문자알림]\n\n부재중 전화 또는 읽지 않은 문자 메세지가 있는 경우, 알람 또는 진동으로 알려드립니다.",
				"[Smart Missed Call Alert]\n\nIf you have missed calls or unread text messages, it will inform you using alarm or vibration.",
				false),
		new MyArray(R.drawable.ic_launcher_smscollectcall, "com.lanvivel.smscollectcall",
				"[문자콜렉트콜]\n\n연인, 자녀 또는 부모님이 문자메시지를 보내면, 스마트폰이 울립니다.",
				"[SMS Collect Call]\n\nIf your lover, child or parent send a SMS message to you, your smart phone will ring.",
				false),
		new MyArray(R.drawable.ic_launcher_memory2, "com.lanvivel.memory2",
				"[간편 기억2]\n\n일상 생활 중에 기억하고 싶은 것들을 간단하게 사진으로 찍어 저장하고, 기억하세요.",
				"[Snapshot Memo2]\n\nTake a picture of things what you want to remember in the daily life, save it. This app will be helpful to your memory.",
				false),
		new MyArray(R.drawable.ic_launcher_vipcallalert, "com.lanvivel.vipcallalert",
				"[VIP전화알림]\n\n중요한 사람 또는 소중한 사람으로부터 걸려오는 전화는 꼭 받고 싶은 분들에게 유용한 어플입니다.",
				"[VIP Call Alert]\n\nIt is very useful for those who want to receive calls from important persons.",
				false)
	};
	
	/**
	 * Launches the screen only when the stored version differs from THIS_SELF_ADS_VER; a missing
	 * value reads as 0, which differs. With checkFlag false the install-time check is skipped and
	 * the screen is started directly.
	 */
	public static void checkAndStart(Context context, boolean checkFlag)
	{
		// private(self) declared package names
		final String packageList[] = {
				"com.lanvivel.vipsmsalert", "com.lanvivel.incallalert",
				"com.lanvivel.smscollectcall", "com.lanvivel.memory2",
				"com.lanvivel.vipcallalert"
		};

		int currentVersion = L.Pref.getInt(context, mPrefSelfAdsVer, 0);
		if (currentVersion != THIS_SELF_ADS_VER)
		{
			if (checkFlag)
			{
				// only the earliest installed package of the list shows the ads,
				// so if there are several packages, the selfAds app will be started once
				
				long selectedInstallTime = 0;
				String selectedPackageName = ""; 
				PackageManager pkgManager = context.getPackageManager();				
				// Picks the installed package with the smallest firstInstallTime, and a package
				// that is not installed throws NameNotFoundException and is skipped. Example:
				// times 5000 for the first entry and 3000 for the second select the second. On a
				// tie the earlier list entry stays, because replacing it needs a strictly smaller
				// time.
				for (int i = 0; i < packageList.length; i++)
				{
					try {
						PackageInfo pkgInfo = pkgManager.getPackageInfo(packageList[i], 0);
						long installTime = pkgInfo.firstInstallTime;
						Log.d(TAG, "checkAndStart(): packageName=" + packageList[i] + ", installedTime=" + installTime);

						// A zero time means nothing is selected yet, so the first installed
						// package found is taken unconditionally.
						if (selectedInstallTime == 0)
						{
							selectedInstallTime = installTime;
							selectedPackageName = packageList[i];
						}
						else if (selectedInstallTime > installTime)
						{
							selectedInstallTime = installTime;
							selectedPackageName = packageList[i];
						}						
					}
					catch (PackageManager.NameNotFoundException e)
					{
						Log.d(TAG, "checkAndStart(): packageName=" + packageList[i] + " Not Found");
					}					
				}

				String myPakcageName = context.getPackageName();
	    		// If none of the listed packages was found, selectedPackageName stays empty and
	    		// cannot match, so the method returns without launching.
	    		if (!selectedPackageName.equals(myPakcageName))
				{
					Log.e(TAG, "checkAndStart(): Not the first install package (current=" + selectedPackageName + ")");
					return;
				}
			}
			
			Intent mIntent = new Intent(context, SelfAdsActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
			// SINGLE_TOP avoids a second copy when this screen is already on top.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);		
		}
	}
	
	/**
	 * Removes the entry whose packageName equals the running app's package, so an app never
	 * advertises itself. Example: five entries with the running app second become four, keeping
	 * the others in their original order. Arrays with fewer than two entries are left unchanged.
	 * The copy is sized one smaller, matching the single entry each package has in the list.
	 */
	private void rebuildArray()
	{
		if (mArray.length < 2)
			return;
		
		String myPackageName = getPackageName();		
		boolean exculdeFlag = false;
		for (int i = 0; i < mArray.length; i++)
		{
			if (mArray[i].packageName.equals(myPackageName))
			{
				exculdeFlag = true;
				break;
			}
		}
		
		if (exculdeFlag)
		{
			int x = 0;
			MyArray tempArray[] = new MyArray[mArray.length - 1];
			for (int i = 0; i < mArray.length; i++)
			{
				if (!mArray[i].packageName.equals(myPackageName))
				{
					tempArray[x++] = mArray[i];
				}
			}
			mArray = tempArray;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_ads);
        getActionBar().setDisplayShowHomeEnabled(false);
        
        // !!!!! IMPOSTANT !!!!!
        // this MUST be here and before setAdapter() call.
        // this means, you must reduce the array list by excluding your own package.
        rebuildArray();

        // get TrxtView of the Header
        mTextViewHeader = (TextView) findViewById(R.id.selfAdsTextViewHeader);
        
        // setup Button for "Later"
        mButtonLater = (Button) findViewById(R.id.selfAdsButtonLater);
        mButtonLater.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Leaves the stored version untouched, so the next checkAndStart call can show the
				// screen again.
				finish();				
			}
		});

        mButtonDoNotShowAgain = (Button) findViewById(R.id.selfAdsButtonDoNotShowAgain);
        mButtonDoNotShowAgain.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
		        // Recording the current version makes checkAndStart stop launching this screen
		        // until THIS_SELF_ADS_VER changes.
		        L.Pref.putInt(mThis, mPrefSelfAdsVer, THIS_SELF_ADS_VER);
		        finish();				
			}
		});

        // setup ListView and set the list item click listener
        mListView = (ListView) findViewById(R.id.selfAdsListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Log.d(TAG, "ListView.onItemClick(): pos=" + position);
				// position indexes the rebuilt mArray, the same array the adapter draws from, so
				// the store page opened matches the tapped row.
				L.Util.openAppStore(mThis, mArray[position].packageName, true);
			}
		});

        // setup and set my own adapter
        mAdapter = new NewArrayAdapter(this);        
        // The list stays disabled until onResume, and onPause disables it again, so taps are only
        // handled while the activity is in the foreground.
        mListView.setEnabled(false);
        mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();		
		Log.d(TAG, "onResume() ...");
		
		// The texts are reapplied on every resume, so a locale change made while the activity was
		// paused shows when it returns.
		int langIndex = L.Util.localeEqualsKorea(mThis) ? 0 : 1;
		setTitle(mStringTitle[langIndex]);
		mTextViewHeader.setText(mStringHeader[langIndex]);
		mButtonLater.setText(mStringButtonLater[langIndex]);
		mButtonDoNotShowAgain.setText(mStringButtonDoNotShowAgain[langIndex]);

		// Makes getView run again, so the row descriptions and the link text also follow the
		// current locale.
		mAdapter.notifyDataSetChanged();
		mListView.setEnabled(true);
	}
	
	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause() ...");
		
		mListView.setEnabled(false);
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// Detaching the adapter lets the list drop its references to the adapter and its row views
		// when the activity is destroyed.
		mListView.setAdapter(null);
		super.onDestroy();
	}
	
	/**
	 * One promoted app: the drawable id for its icon, the package name used for the store link and
	 * for self-exclusion, the Korean and default descriptions, and whether the "new" label shows.
	 */
	class MyArray {
		int imageId;
		String packageName;
		String textKor;
		String textDef;
		boolean isNew;

		public MyArray(int id, String pkg, String kor, String def, boolean isNew) {
			this.imageId = id;
			this.packageName = pkg;
			this.textKor = kor;
			this.textDef = def;
			this.isNew = isNew;
		}
	};
	
	/**
	 *	내 전용 Adapter 구현하기
	 */
	class NewArrayAdapter extends ArrayAdapter
	{
		Activity context;

		NewArrayAdapter(Activity context) {
			super(context, R.layout.activity_self_ads_list_row);
			this.context = context;
		}
		
		/**
		 * Counts from mArray rather than from the ArrayAdapter's own item list, which gets no
		 * items here, so the row count follows rebuildArray.
		 */
		@Override
		public int getCount() {
			// override to return the number of items in the list
			return mArray.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// override to return a View object for a requested position
			LayoutInflater inflater = context.getLayoutInflater();
			View row;
			// A recycled row is reused as it is, and every view in it is reset below, so no text,
			// icon or label visibility is left over from its previous position.
			if (convertView != null)
				row = convertView;
			else
				row = inflater.inflate(R.layout.activity_self_ads_list_row, null);
			
			// set ImageView resource
			ImageView imageView = (ImageView) row.findViewById(R.id.selfAdsImageView);
			imageView.setImageResource(mArray[position].imageId);
			
			TextView textView = (TextView) row.findViewById(R.id.selfAdsTextView);
			TextView textViewLink = (TextView) row.findViewById(R.id.selfAdsTextViewLink);
			textViewLink.setTextColor(Color.BLUE);
			if (L.Util.localeEqualsKorea(mThis))
			{
				textView.setText(mArray[position].textKor);
				textViewLink.setText("앱스토어 보러가기");
			}
			else
			{
				textView.setText(mArray[position].textDef);
				textViewLink.setText("Go to AppStore");
			}

			// show the "new" label only for new items
			textView = (TextView) row.findViewById(R.id.selfAdsTextViewNew);
			if (mArray[position].isNew)
			{
				textView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the label's space, so rows with and without it
				// share the same layout.
				textView.setVisibility(View.INVISIBLE);
			}
			return row;
		}
	};
};

// the end of this source
