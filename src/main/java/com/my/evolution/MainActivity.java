/*
 * Hosts the Unity player and gives the Unity side one object to call for billing, social networks,
 * Google Play Games achievements, Google Drive files, local pushes, banners and rate or feedback
 * windows. Replies go back to Unity as string messages through unitySendMessage, which queues them
 * until setUnityCallbackClassName names the receiving object. Startup runs onCreate, which checks
 * the expansion files, then doCreate, which shows a splash, initialises the service SDKs and
 * builds a GoogleApiWrapper before the Unity activity itself is created. The wrapper owns the
 * Google client and its connection status, which gates achievement calls and the Drive requests
 * dispatched through the UnityRequestsStub.
 */
package com.my.evolution;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.DriveEvent;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.my.mcsocial.MCSAuthInfo;
import com.my.mcsocial.MCSFacebook;
import com.my.mcsocial.MCSLifecycle;
import com.my.mcsocial.MCSPost;
import com.my.mcsocial.MCSUser;
import com.my.mcsocial.MCSVKontakte;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import global.utility.AppUtility;
import global.utility.Base64;
import global.utility.ZipFileContentProvider;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGS;
import ru.mail.mrgservice.MRGSAdman;
import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSDevice;
import ru.mail.mrgservice.MRGSJson;
import ru.mail.mrgservice.MRGSList;
import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSLog;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSMetrics;
import ru.mail.mrgservice.MRGSPromoCodes;
import ru.mail.mrgservice.MRGSPurchaseItem;
import ru.mail.mrgservice.MRGSPushNotification;
import ru.mail.mrgservice.MRGSPushNotificationHandler;
import ru.mail.mrgservice.MRGSRate;
import ru.mail.mrgservice.MRGSSamsungBilling;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGSUsers;
import ru.mail.mrgservice.MRGService;

/**
 * Implements the service SDK delegate interfaces, so server data, billing, push, promo code and
 * banner events arrive on this activity and are mostly forwarded to Unity as messages.
 */
public class MainActivity extends UnityPlayerActivity implements MRGSServerData.MRGSServerDataDelegate,
MRGSBillingDelegate, MRGSPushNotificationHandler.MRGSPushNotificationDelegate, MRGSPromoCodes.MRGSPromoCodesDelegate, MRGSAdman.Delegate	
{
	private final static String   		TAG = "MainActivity";
	private static final boolean 		DEBUG = false;
	private static final String			EXTRA_ACCOUNT_NAME = "account_name";
	/**
	 * Static so isRunning can be read without an instance; doCreate sets it once onCreate has
	 * passed its expansion file checks.
	 */
	private static boolean				mRunning = false;

	/**
	 * Request code for startResolutionForResult and the Play services error dialog;
	 * GoogleApiWrapper.onActivityResult matches it to retry or give up the connection.
	 */
	private static final int			REQUEST_CONNECTION = 1001;
	/**
	 * Request code for the achievements screen; its result codes are checked in
	 * GoogleApiWrapper.onActivityResult.
	 */
	private static final int 			REQUEST_CONNECTED_OP = 2001;
	
	/**
	 * Built in createRequestsStub before Unity starts, and handed to Unity through getRequestsStub
	 * to carry the Drive read, write and query requests.
	 */
	private UnityRequestsStub			mRequestsStub;
	/**
	 * Messages for Unity that arrive before the callback object name is known;
	 * sendPendingCallbacks replays them in arrival order.
	 */
	private ArrayList<CallbackData>      mPendingCallbacks = new ArrayList<CallbackData>();
	private PowerManager.WakeLock       mLoadingWakeLock;
	private PowerManager.WakeLock       mSplashWakeLock;
	private Dialog                      mSplashDialog;
	private PowerManager.WakeLock       mVideoWakeLock;
	/**
	 * Guards the one-time focus call into the Unity player made on the first onResume.
	 */
	private boolean						mStartupHackDone = false;
	/**
	 * Name of the Unity object that receives UnitySendMessage calls; while null, every message is
	 * queued instead of sent.
	 */
	private String                      mUnityCallbackClassName;
	/**
	 * Kept so FindOutAccountName can read the saved account name and doCreate can pass the same
	 * bundle on to super.onCreate.
	 */
	private Bundle                      mSavedInstanceState = null;
	private VideoDialog         		mVideoDialog;
	/**
	 * Read from the launch intent; when false, onCreate requires the main expansion file to exist
	 * before the game can start.
	 */
	private boolean                     mUseSingleApk = false;
	/**
	 * Set only on the expansion file path in onCreate; when false, playVideo reports the video as
	 * finished without showing anything.
	 */
	private boolean                		mPatchExists = false;
	/**
	 * Maps a video file name to a TreeMap of begin time to subtitle map, as built by
	 * parseVideoSubtitles and read in showVideoScreen.
	 */
	private HashMap                		mVideoSubtitles;
	/**
	 * Cache of the current user profile per network name; CurrentUserProfileCallback fills it and
	 * logoutCurrentUser drops the entry.
	 */
	private HashMap<String, MCSUser>    mSocialUser = new HashMap<String, MCSUser>();
	/**
	 * Serialized server data payloads held until Unity calls setIsReadyServerData;
	 * sendAllServerData empties it.
	 */
	private ArrayList<String>			mServerDataList = new ArrayList<String>();
	private boolean						mIsReadyServerData = false;
	/**
	 * The three values getAdmanStatus can return: nothing loaded yet, loaded with a new item,
	 * loaded with no new item.
	 */
	private static final int			ADMAN_NOT_INITED = 0;
	private static final int			ADMAN_INITED_NEW_ITEM = 1;
	private static final int 			ADMAN_INITED_WITHOUT_NEW_ITEM = 2;
	private int							mAdmanStatus = ADMAN_NOT_INITED;
	/**
	 * Set when a banner show is started; the next gain of window focus reloads banners once and
	 * clears it.
	 */
	private boolean						mAdmanShown = false;
	/**
	 * Google account for the API client, resolved by FindOutAccountName; an empty string when the
	 * device has no Google account.
	 */
	private String						mAccountName = null;
	
	private GoogleApiWrapper			mGoogleApi;
	/**
	 * Records a showAchievements call made while disconnected; doPendingAchOperations opens the
	 * screen once the connection succeeds.
	 */
	private boolean						mPendingShowAchievements = false;
	private ArrayList<AchOperationData>	mPendingAchOps = new ArrayList<AchOperationData>();
	/**
	 * Time of the last buyProduct call in milliseconds; closePayment and purchaseFail report the
	 * time elapsed since it.
	 */
	private long						mBuyTiming = 0;
	/**
	 * Makes the Google connect and the app activation event run on the first onStart only, not on
	 * every return to the foreground.
	 */
	private boolean						mOnStartProcessed = false;
	/**
	 * Status codes sent to Unity as gplus=<code> and returned by getGplusAuthorizationStatus;
	 * GoogleApiWrapper moves between them.
	 */
	public static int SOCIAL_SIGNIN_STATUS_UNAVAILABLE = -1;
	public static int SOCIAL_SIGNIN_STATUS_NOT_CONNECTED = 0;
	public static int SOCIAL_SIGNIN_STATUS_CONNECTING = 1;
	public static int SOCIAL_SIGNIN_STATUS_CONNECTED = 2;
	public static int SOCIAL_SIGNIN_STATUS_SUSPENDED = 3;
	public static int SOCIAL_SIGNIN_STATUS_ERROR = 4;
	
	private final Charset Utf8Charset = Charset.forName("UTF-8");
	
	/**
	 * Locale string to the currency symbol and fraction separator that locale prints; filled by
	 * buildCurrencyFormatTraceMap.
	 */
	private HashMap<String, CurrencyFormatTrace>    mCurrencyFormatTraceMap;
	
	/**
	 * Splits a store price string such as "$1.99" into its numeric text and everything else, which
	 * is treated as the currency.
	 */
	private class PriceAndCurrency
	{
		public String               priceAndCurrencyStr;
		public String               price;
		public double               priceValue;
		public String               currency;
		public Locale               locale;
		
		public PriceAndCurrency()
		{
		}
		
		public PriceAndCurrency(String priceAndCurrencyStr,
								Locale locale)
		{
			this.priceAndCurrencyStr = priceAndCurrencyStr;
			this.locale = locale;
		}
		
		/**
		 * Once a digit is seen, '.' and ',' stay in the number and any other character ends it and
		 * goes to the currency; later digits join the same number. Tracing "1 299,00 kr": '1' is a
		 * digit, the space ends the number and becomes currency, "299,00" is appended to the
		 * digits, then " kr" is added, giving price "1299,00" and currency "  kr". Separators are
		 * kept as typed and whitespace is not trimmed.
		 */
		public void resolve()
		{
			String          digits = "";
			String          tempCurrency = "";
			boolean         parsingDigits = false;
			
			for (int i = 0; i < priceAndCurrencyStr.length(); ++i)
			{
				char    ch = priceAndCurrencyStr.charAt(i);
				
				if (Character.isDigit(ch))
				{
					digits += ch;
					parsingDigits = true;
				}
				else
				{
					// A separator only counts as part of the number when it follows a digit, so a
					// leading "." goes to the currency.
					if (parsingDigits)
					{
						if (ch == '.' || ch == ',')
						{
							digits += ch;
						}
						else
						{
							parsingDigits = false;
							tempCurrency += ch;
						}
					}
					else
					{
						parsingDigits = false;
						tempCurrency += ch;
					}
				}
			}
			// The currency is the concatenation of every non-number character, wherever it
			// appeared in the string.
			currency = tempCurrency;
			price = digits;
		}
	}
	
	public static boolean isRunning()
	{
		return mRunning;
	}
	
	public boolean useSingleApk()
	{
		return mUseSingleApk;
	}
	
	public String getMainObbPath()
	{
		return AppUtility.getMainObbPath(this);
	}
	
	public String getPatchObbPath()
	{
		return AppUtility.getPatchObbPath(this);
	}
	
	public String getPackageVersionName()
	{
		return AppUtility.getPackageVersionName(this);
	}
	
	public int getPackageVersionCode()
	{
		return AppUtility.getPackageVersionCode(this);
	}
	
	/**
	 * The id comes from the device helper of the service SDK and is logged before being returned
	 * to Unity.
	 */
	public String getUDID()
	{
		String      udid = MRGSDevice.instance().getOpenUDID();
		
		Log.i(TAG, "UDID: " + udid);
		
		return udid;
	}
	
	public String getCountry()
	{
		String      country = java.util.Locale.getDefault().getCountry();
		
		Log.i(TAG, "getCountry: " + country);
		
		return country;
	}
	
	public String getLanguage()
	{
		String      language = java.util.Locale.getDefault().getLanguage();
		
		Log.i(TAG, "getLanguage: " + language);
		
		return language;
	}
	
	/**
	 * Unix time in seconds from the service SDK clock; showLocalPush adds its offsets to this same
	 * clock.
	 */
	public int getServerTime()
	{
		int     time = MRGS.timeUnix();
		
		Log.i(TAG, "getServerTime: " + time);
		
		return time;
	}
	
	public String getAccountName()
	{
		return mAccountName;
	}
	
	/**
	 * True when called on the main looper thread, where dialogs and other views must be touched.
	 */
	private boolean isUIThread()
	{
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
	
	/**
	 * Tries three sources in order and stops at the first non-null: the saved instance state, the
	 * launch intent extra, then the first Google account on the device. The saved state key
	 * matches the one written in onSaveInstanceState, so the chosen account survives the activity
	 * being recreated.
	 */
	private void FindOutAccountName()
	{
		if (mSavedInstanceState != null)
		{
			mAccountName = mSavedInstanceState.getString("account_name");
		}
		if (mAccountName == null)
		{
			mAccountName = getIntent().getStringExtra("account_name");
		}
		if (mAccountName == null)
		{
			AccountManager      am = AccountManager.get(this);
			Account[]			accounts = am.getAccountsByType("com.google");
			
			// An empty string rather than null marks "no account", so later code always gets a
			// non-null name.
			if (accounts.length == 0)
			{
				Log.e(TAG, "Must have a Google account installed.");
				mAccountName = "";
			}
			else
			{
				mAccountName = accounts[0].name;
			}
		}
	}
	
	/**
	 * Forces sensor landscape, then reads the launch options and, unless the game runs from a
	 * single APK, checks the expansion files. If external storage is missing or the main expansion
	 * file is absent, the activity finishes before doCreate, so no SDK is initialised and the
	 * Unity player is never created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		mSavedInstanceState = savedInstanceState;
		
		Log.i(TAG, "onCreate, android.os.Build.MANUFACTURER: " + Build.MANUFACTURER);
		Log.i(TAG, "onCreate, android.os.Build.MODEL: " + Build.MODEL);
		
		// The launch intent must carry extras; getBoolean gives false when the key is absent,
		// which selects the expansion file path.
		mUseSingleApk = getIntent().getExtras().getBoolean("useSingleApk");
		// Tells the content provider which package it serves files for, before anything might ask
		// it for a file.
		ZipFileContentProvider.packageName = getPackageName();

		Log.i(TAG, "onCreate, mUseSingleApk: " + mUseSingleApk);
		if (!mUseSingleApk)
		{
			String mainPath = AppUtility.getMainObbPath(this);
			
			// A null path means external storage is not available, so the main expansion file
			// cannot be reached.
			if (mainPath == null)
			{
				Log.e(TAG, "onCreate: external storage is not available.");
				finish();
				return;
			}
			Log.i(TAG, "mainPath: " + mainPath);
			if (!new File(mainPath).exists())
			{
				Log.e(TAG, "onCreate: external obb is not downloaded yet.");
				finish();
				return;
			}
			// The patch expansion file is optional; only whether it exists is kept, and that gates
			// video playback.
			String      patchPath = AppUtility.getPatchObbPath(this);

			if (patchPath == null)
			{
				mPatchExists = false;
				Log.w(TAG, "onCreate: external storage is not available.");
			}
			else
			{
				mPatchExists = new File(patchPath).exists();
				Log.i(TAG, "patchPath: " + patchPath);
				Log.i(TAG, "patchExists: " + mPatchExists);
			}
		}
		doCreate();
	}
	
	public void connectGoogleApi()
	{
		
	}
	
	/**
	 * On a fresh start the splash always shows; after a configuration change it shows again only
	 * if the previous instance had it on screen. SDK initialisation, account lookup and the Google
	 * wrapper come next, and super.onCreate runs last, so the Unity player is created only after
	 * every service it may call is ready.
	 */
	private void doCreate()
	{
		mRunning = true;
		
		// Holds the object returned by the previous instance's onRetainNonConfigurationInstance,
		// or null on a fresh start.
		MyStateSaver    data = (MyStateSaver)getLastNonConfigurationInstance();
		
		if (data != null)
		{
			if (data.showSplashScreen)
			{
				showSplashScreen();
			}
		}
		else
		{
			showSplashScreen();
		}
		// The stub must exist before Unity starts, since Unity fetches it through getRequestsStub.
		createRequestsStub();
		Log.i(TAG, "doCreate: initializing...");
		initMRGS();
		MCSocial.init(this.getApplicationContext());
		MCSLifecycle.onCreate(this);
		MRGSMetrics.addMetric(362, 1, 0, 1);
		Log.i(TAG, "doCreate: MRGS initialization done.");
		
		FindOutAccountName();
		
		Log.i(TAG, "accountName: " + mAccountName);
		
		// Each connection status change is sent to Unity; reaching CONNECTED also drains queued
		// achievement work and any pending achievements screen.
		mGoogleApi = new GoogleApiWrapper(this, mAccountName,
				new ConnectionStatusCallback()
				{
					@Override
					public void onStatusChanged(int status)
					{
						// For example, a status of 2 (connected) is sent as "gplus=2".
						unitySendMessage("IOSCallSocialAuthorizationStatusChanged", String.format("%s=%d", "gplus", status));
						if (status == SOCIAL_SIGNIN_STATUS_CONNECTED)
						{
							doPendingAchOperations();
						}
					}
				},
				new DriveChangeCallback()
				{
					@Override
					public void onFileChanged(String fileName)
					{
						// The payload is the title of the changed Drive file as resolved by the
						// wrapper.
						unitySendMessage("IOSCallDataInIcloudUpdated", fileName);
					}
				});
		
		Log.i(TAG, "doCreate: just before unity launch.");
		// Called after all setup, so the Unity activity builds its player only once the bridge is
		// ready.
		super.onCreate(mSavedInstanceState);
	}
	
	/**
	 * Disconnecting removes the Drive change listener while the client is connected and reports
	 * NOT_CONNECTED to Unity; Samsung billing is stopped before the activity is torn down.
	 */
	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		
		mGoogleApi.disconnect();
		MRGSSamsungBilling.instance().stop();
		
		super.onDestroy();
	}
	
	@Override
	public void onStart()
	{
		Log.i(TAG, "onStart");
		super.onStart();
		
		// Connecting and logging app activation happen once per activity instance; later starts
		// only send the screen view and lifecycle calls.
		if (!mOnStartProcessed)
		{
			mGoogleApi.connect();
			facebookAppActivate();
			mOnStartProcessed = true;
		}
		MRGService.instance().sendGAScreen(MainActivity.class.getName());
		MRGService.instance().onStart(this);
		MCSLifecycle.onStart(this);
	}
	
	/**
	 * Lifecycle calls go out in the reverse order of onStart, with the superclass last.
	 */
	@Override
	public void onStop()
	{
		Log.i(TAG, "onStop");
		
		MCSLifecycle.onStop(this);
		MRGService.instance().onStop(this);
		
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause");
		super.onPause();
		
		// The video dialog is paused with the activity so it can continue from the same spot in
		// onResume.
		if (mVideoDialog != null)
		{
			mVideoDialog.pauseVideoPlayback();
		}
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();
		
		// On the first resume only, the Unity player is told its window has focus; the flag keeps
		// this from repeating.
		if (!mStartupHackDone)
		{
			mUnityPlayer.windowFocusChanged(true);
			mStartupHackDone = true;
		}
		if (mVideoDialog != null)
		{
			mVideoDialog.resumeVideoPlayback();
		}
	}
	
	/**
	 * Every result goes to the wrapper, which acts only on REQUEST_CONNECTION and
	 * REQUEST_CONNECTED_OP and ignores other codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		mGoogleApi.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);
		
		super.onWindowFocusChanged(hasFocus);
		// Focus coming back after admanStartShow triggers a single banner reload; clearing the
		// flag stops later focus gains from reloading again.
		if (hasFocus && mAdmanShown)
		{
			Log.d("ADMAN++", "On reload");
			MRGService.instance().admanReload();
			mAdmanShown = false;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Log.i(TAG, "onBackPressed");
		super.onBackPressed();
		// close activity on backpress
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyDown(" + keyCode + ", " + event + ")");
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "onKeyUp(" + keyCode + ", " + event + ")");
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.i(TAG, "onCreateOptionsMenu");
		// The menu resource is looked up by name at runtime, so a menu resource named main_menu
		// must exist in the package.
		int         resid = AppUtility.getResourceIdentifier(this, "main_menu", "menu");
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(resid, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.i(TAG, "onOptionsItemSelected " + item.getItemId());
		boolean     fRes = false;
		// Only the item whose resource id is named exit is handled here; it closes the activity
		// and every other item goes to the superclass.
		int         idResExit = AppUtility.getResourceIdentifier(this, "exit", "id");
		
		if (item.getItemId() == idResExit)
		{
			finish();
			fRes = true;
		}
		else
		{
			fRes = super.onOptionsItemSelected(item);
		}
		return fRes;
	}
	
	@Override
	public void onLowMemory()
	{
		Log.i(TAG, "onLowMemory");
		super.onLowMemory();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.e(TAG, "onSaveInstanceState");
		
		// Saved under the key FindOutAccountName reads first, so a recreated activity reuses the
		// same account.
		outState.putString("account_name", mAccountName);
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.e(TAG, "onRestoreInstanceState");
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.e(TAG, "onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Initialises the service SDK at application level with this activity as all four delegates,
	 * then registers it as banner delegate. For the Samsung store it prompts to install the IAP
	 * package when billing is unavailable and the package is missing, and installs a listener that
	 * reacts to a missing or outdated package.
	 */
	private void initMRGS()
	{
		
		MainApplication.instance().initMRGS(this,
										this,
										this,
										this);
		
		MRGService.instance().admanSetDelegateAndName(this, "More Games!");
		
		// All three must hold: billing unavailable, the billing name is samsung, and the IAP
		// package is not installed.
		if (!MRGSBilling.isBillingAvailable(this) &&
				MRGSBilling.getBillingName().equals("samsung") &&
				!MRGSSamsungBilling.isInstalledIapPackage(this))
		{
			InstallIAPPackage();
		}
		
		if (MRGSBilling.getBillingName().equals("samsung"))
		{
			//Set listener to check whether iap package exists or should it be updated
			MRGSSamsungBilling.instance().setIapListener(new SamsungIapListener());
		}
	}
	
	public void addMetric(int metricId, int value, int level, int objectId)
	{
		MRGSMetrics.addMetric(metricId, value, level, objectId);
	}
	
	public void sendUserData(String userData)
	{
	}
	
	/**
	 * Unity may call from its own thread, so the user registration is posted to the UI thread.
	 */
	public void registerOrLoginUserWithId(final String userId)
	{
		Log.i(TAG, "registerOrLoginUserWithId, userId: " + userId);
		
		runOnUiThread(new Runnable()
						{
							public void run()
							{
								doRegisterOrLoginUserWithId(userId);
							}
						});
	}
	
	/**
	 * An empty or null id does nothing. The id counts as registered only when exactly one user is
	 * stored and that user has this id; otherwise every stored user is removed and the id
	 * registered anew. For example, stored users A and B with id A gives size 2, so both are
	 * removed and A is registered again. Registration must return the same id, and authorization
	 * must then succeed, or the method stops after logging.
	 */
	private void doRegisterOrLoginUserWithId(String userId)
	{
		Log.i(TAG, "doRegisterOrLoginUserWithId, userId: " + userId);
		
		if (!TextUtils.isEmpty(userId))
		{
			MRGSList    users = MRGSUsers.instance().getAllUsers();
			boolean     registered;
			
			if (users != null)
			{
				for (int k = 0; k < users.size(); ++k)
				{
					// Each stored user map is expected to hold a userId entry; the loop only logs
					// the ids.
					MRGSMap user = (MRGSMap)users.get(k);
					Log.i(TAG, "doRegisterOrLoginUserWithId: user " + k + ": " +
							user.objectForKey("userId").toString());
				}
			}
			
			registered = users != null && users.size() == 1;
			if (registered)
			{
				registered = userId.equals(((MRGSMap)users.get(0)).objectForKey("userId").toString());
			}
			if (!registered)
			{
				Log.i(TAG, "doRegisterOrLoginUserWithId: not registered yet");
				MRGSUsers.instance().removeAllUser();
				// registerNewUser must return the id it was given; any other result is treated as
				// failure and authorization is skipped.
				if (!userId.equals(MRGSUsers.instance().registerNewUser(userId)))
				{
					Log.e(TAG, "doRegisterOrLoginUserWithId, registerNewUser failed");
					return;
				}
			}
			if (!MRGSUsers.instance().authorizationUserWithId(userId))
			{
				Log.e(TAG, "doRegisterOrLoginUserWithId, authorizationUserWithId failed");
				return;
			}
			
			String      currentUser = MRGSUsers.instance().getCurrentUserId();
			
			Log.i(TAG, "doRegisterOrLoginUserWithId, current user: " +
					(currentUser == null ? "(null)": currentUser));
		}
	}
	
	/**
	 * While no Unity object name is set, messages are queued in mPendingCallbacks instead of lost,
	 * keeping their order.
	 */
	private void unitySendMessage(String methodName, String data)
	{
		if (mUnityCallbackClassName == null)
		{
			mPendingCallbacks.add(new CallbackData(methodName, data));
		}
		else
		{
			doUnitySendMessage(methodName, data);
		}
	}
	
	private void doUnitySendMessage(String methodName, String data)
	{
		Log.i(TAG, "doUnitySendMessage: " + methodName + ", data: " + data);
		UnityPlayer.UnitySendMessage(mUnityCallbackClassName, methodName, data);
	}
	
	/**
	 * Replays queued messages in the order they were added, then empties the queue so none is sent
	 * twice.
	 */
	private void sendPendingCallbacks()
	{
		for (CallbackData cbData : mPendingCallbacks)
		{
			doUnitySendMessage(cbData.MethodName, cbData.Data);
		}
		mPendingCallbacks.clear();
	}

	/**
	 * The name is stored before flushing, so queued messages go to the new object; calling again
	 * later redirects future messages without replaying old ones.
	 */
	public void setUnityCallbackClassName(String unityCallbackClassName)
	{
		mUnityCallbackClassName = unityCallbackClassName;
		sendPendingCallbacks();
	}
	
	/**
	 * Idempotent: a second call while the lock is held does nothing, and releaseLoadingWakeLock
	 * drops it.
	 */
	public void acquireLoadingWakeLock()
	{
		if (mLoadingWakeLock == null)
		{
			Log.i(TAG, "acquireLoadingWakeLock");
			mLoadingWakeLock = AppUtility.newFullWakeLock(this, "MainActivity.loading.WakeLock");
			mLoadingWakeLock.acquire();
		}
	}

	public void releaseLoadingWakeLock()
	{
		if (mLoadingWakeLock != null)
		{
			Log.i(TAG, "releaseLoadingWakeLock");
			mLoadingWakeLock.release();
			mLoadingWakeLock = null;
		}
	}

	/**
	 * Null-safe for both the dialog and its wake lock, so it can be called more than once or when
	 * no splash is shown.
	 */
	private void removeSplashScreen()
	{
		Log.i(TAG, "removeSplashScreen");
		if (mSplashDialog != null)
		{
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
		if (mSplashWakeLock != null)
		{
			mSplashWakeLock.release();
			mSplashWakeLock = null;
		}
	}

	/**
	 * Takes a screen wake lock and shows a full dialog built from the SplashScreen style and
	 * splashscreen layout, looked up by name; it cannot be cancelled, so it stays until
	 * removeSplashScreen.
	 */
	private void showSplashScreen()
	{
		Log.i(TAG, "showSplashScreen");

		if (mSplashWakeLock == null)
		{
			mSplashWakeLock = AppUtility.newFullWakeLock(this, "MainActivity.showSplashScreen.WakeLock");
			mSplashWakeLock.acquire();
		}
		if (mSplashDialog == null)
		{
			int           idResStyle = AppUtility.getResourceIdentifier(this, "SplashScreen", "style");
			int           splashScreenLayoutResId = AppUtility.getResourceIdentifier(this, "splashscreen", "layout");
			
			Log.i(TAG, "styleResourceId: " + idResStyle);
			Log.i(TAG, "layoutResourceId: " + splashScreenLayoutResId);
			mSplashDialog = new Dialog(this, idResStyle);
			mSplashDialog.setContentView(splashScreenLayoutResId);
			mSplashDialog.setCancelable(false);
			mSplashDialog.show();
		}
	}

	//Call if you need to know moment of loading
	public void onPresentationInitialized()
	{
		Log.i(TAG, "onPresentationInitialized");
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The Handler is created inside the UI thread runnable, so it binds to the main
				// looper and the delayed removal also runs there.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						removeSplashScreen();
					}
				}, 500);
			}
		});
	}
	
	/**
	 * The splash dialog belongs to this instance, so it is dismissed here and the retained flag
	 * tells the next instance's doCreate to show it again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		MyStateSaver data = new MyStateSaver();
		
		if (mSplashDialog != null)
		{
			data.showSplashScreen = true;
			removeSplashScreen();
		}
		return data;
	}
	
	/**
	 * Without the patch expansion file Unity is told at once that the video finished, so it never
	 * waits for a video that cannot play.
	 */
	public void playVideo(String videoFileName)
	{
		if (!mPatchExists)
		{
			notifyVideoFinished();
		}
		else
		{
			AppUtility.gc();
			showVideoScreen(videoFileName, getScreenRotation());
		}
	}
	
	/**
	 * The current display rotation constant, passed to VideoDialog so it can match the screen
	 * orientation.
	 */
	private int getScreenRotation()
	{
		Display     display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getRotation();
	}
	
	private void removeVideoScreen()
	{
		Log.i(TAG, "removeVideoScreen");
		if (mVideoDialog != null)
		{
			mVideoDialog.dismiss();
			mVideoDialog = null;
		}
		if (mVideoWakeLock != null)
		{
			mVideoWakeLock.release();
			mVideoWakeLock = null;
		}
	}

	/**
	 * Sent with an empty payload, both when playback completes and when playVideo skips the video.
	 */
	private void notifyVideoFinished()
	{
		unitySendMessage("IOSCallPlayMovieFinished", "");
	}

	/**
	 * The screen is torn down before Unity is told, so the dialog and wake lock are gone when the
	 * game resumes.
	 */
	private class VideoCompletion implements MediaPlayer.OnCompletionListener
	{
		public void onCompletion(MediaPlayer mp)
		{
			removeVideoScreen();
			notifyVideoFinished();
		}
	}

	/**
	 * Runs on the UI thread; if a video dialog already exists the new request is ignored.
	 * Subtitles are picked by the exact video file name and may be null when none were set or the
	 * name is unknown.
	 */
	private void showVideoScreen(final String videoFileName, final int screenRotation)
	{
		Log.i(TAG, "showVideoScreen");
		final MainActivity activity = this;
		
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mVideoWakeLock == null)
				{
					mVideoWakeLock = AppUtility.newFullWakeLock(activity, "MainActivity.showVideoScreen.WakeLock");
					mVideoWakeLock.acquire();
				}
				if (mVideoDialog == null)
				{
					TreeMap     subtitles = null;
					if (mVideoSubtitles != null)
					{
						subtitles = (TreeMap)mVideoSubtitles.get(videoFileName);
					}
					mVideoDialog = new VideoDialog(activity,
													new VideoCompletion(),
													mUseSingleApk,
													videoFileName,
													subtitles,
													screenRotation);
					mVideoDialog.setCancelable(true);
					mVideoDialog.show();
				}
			}
		});
	}
	
	/**
	 * Replaces all subtitles at once; a later call discards the earlier map.
	 */
	public void setVideoSubtitles(String subtitlesStorage)
	{
		mVideoSubtitles = parseVideoSubtitles(subtitlesStorage);
	}
	
	/**
	 * The input is a flat list split on "|||" into groups of four fields: file name, begin time,
	 * end time, text. "intro.mp4|||10|||14|||Hello" gives intro.mp4 mapped to {8: {timeBegin 8,
	 * timeEnd 14, text Hello}}. A trailing group with fewer than four fields is ignored, a
	 * repeated begin time for the same file replaces the earlier subtitle, and a non-numeric time
	 * throws NumberFormatException to the caller.
	 */
	private HashMap parseVideoSubtitles(String subtitlesStorage)
	{
		HashMap         subtitles = new HashMap(2);
		String[]        items = subtitlesStorage.split("\\|\\|\\|");
		
		// The i + 3 bound guarantees all four fields of a group exist; it already implies i <
		// items.length.
		for (int i = 0; i < items.length && i + 3 < items.length; i += 4)
		{
			String      videoFileName = items[i];
			if (!subtitles.containsKey(videoFileName))
			{
				subtitles.put(videoFileName, new TreeMap());
			}
			// Begin times are stored 2 units earlier than given, so each subtitle appears slightly
			// before its listed time.
			int         timeBegin = Integer.parseInt(items[i + 1]) - 2;
			int         timeEnd = Integer.parseInt(items[i + 2]);
			String      text = items[i + 3];
			
			HashMap     subtitle = new HashMap();
			
			subtitle.put("timeBegin", timeBegin);
			subtitle.put("timeEnd", timeEnd);
			subtitle.put("text", text);
			TreeMap     timeMap = (TreeMap)subtitles.get(videoFileName);
			// The TreeMap keeps each file's subtitles ordered by begin time.
			timeMap.put(timeBegin, subtitle);
		}
		return subtitles;
	}
	
	/************************** Social ***************************************************/

	private MCSocial resolveSocialByName(String socialName)
	{
		MCSocial        social;
		
		if (socialName.equals("Facebook"))
		{
			social = MCSFacebook.instance();
		}
		else if (socialName.equals("Vkontakte"))
		{
			social = MCSVKontakte.instance();
		}
		else
		{
			Log.e(TAG, "resolveSocialByName, invalid network: " + socialName);
			social = null;
		}
		return social;
	}
	
	/**
	 * Authorization here means the network holds auth info, which is checked separately from
	 * isLoggedIn.
	 */
	private boolean isSocialAuthorized(MCSocial social)
	{
		boolean                 isAuthorized = false;
		
		if (social != null)
		{
			MCSAuthInfo         info = social.getAuthInfo();
			
			if (info != null)
			{
				isAuthorized = true;
			}
		}
		return isAuthorized;
	}
	
	/**
	 * Builds {"socialId": network, paramName: value}, with a null value sent as an empty string;
	 * for example Facebook with data true gives {"socialId":"Facebook","data":"true"}. A JSON
	 * failure is logged and the empty string is returned.
	 */
	private String formatSocialSuccessResponse(String socialName,
											String paramName,
											String paramValue)
	{
		String                  strResponse = "";
		
		try
		{
			JSONObject          response = new JSONObject();
			
			response.put("socialId", socialName);
			response.put(paramName, paramValue == null ? "" : paramValue);
			strResponse = response.toString();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "formatSocialSuccessResponse exception: " + ex.toString());
		}
		return strResponse;
	}
	
	/**
	 * For example {"socialId":"Facebook","action":"IOSCallNetworkUserId","error":"Invalid user"};
	 * on a JSON failure the empty string is returned.
	 */
	private String formatSocialErrorResponse(String socialName,
											String actionName,
											String errorStr)
	{
		String                  strResponse = "";
		
		try
		{
			JSONObject          response = new JSONObject();
			
			response.put("socialId", socialName);
			response.put("action", actionName);
			response.put("error", errorStr);
			strResponse = response.toString();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "formatSocialErrorResponse exception: " + ex.toString());
		}
		return strResponse;
	}
	
	/**
	 * Every social error goes to Unity under IOSCallNetworkError; the action that failed is named
	 * inside the payload.
	 */
	private void unitySendSocialNetworkError(String actionName,
											String socialName,
											String errorStr)
	{
		unitySendMessage("IOSCallNetworkError", formatSocialErrorResponse(socialName, actionName, errorStr));
	}
	
	/**
	 * Sends "true" or "false" under the given action, depending on whether the network has auth
	 * info.
	 */
	private void unitySendSocialAuthorizationStatus(String actionName,
													String socialName,
													MCSocial social)
	{
		String                  strData = isSocialAuthorized(social) ? "true" : "false";
		String                  strResponse = formatSocialSuccessResponse(socialName, "data", strData);
		
		unitySendMessage(actionName, strResponse);
	}
	
	/**
	 * Reports the login outcome under IOSCallNetworkAuthorization for the network name Unity used.
	 */
	private class LoginCallback implements MCSocial.LoginCallback
	{
		private String              mNetwork;
		
		public LoginCallback(String network)
		{
			mNetwork = network;
		}
		
		@Override
		public void onSuccess(MCSocial social)
		{
			unitySendSocialAuthorizationStatus("IOSCallNetworkAuthorization", mNetwork, social);
		}
		
		@Override
		public void onError(MCSocial social, MCSocialException exception)
		{
			unitySendSocialNetworkError("IOSCallNetworkAuthorization", mNetwork, exception.getDescription());
		}
	}
	
	/**
	 * Unknown networks answer with an error, logged-out networks start a login that answers
	 * through LoginCallback, and already logged-in networks answer at once with their
	 * authorization status.
	 */
	public void getSocialAuthorization(String socialName)
	{
		Log.i(TAG, "getSocialAuthorization: " + socialName);
		
		MCSocial        social = resolveSocialByName(socialName);
		
		if (social == null)
		{
			unitySendSocialNetworkError("IOSCallNetworkAuthorization", socialName, "Invalid network");
		}
		else if (!social.isLoggedIn())
		{
			social.login(new LoginCallback(socialName));
		}
		else
		{
			unitySendSocialAuthorizationStatus("IOSCallNetworkAuthorization", socialName, social);
		}
	}
	
	/**
	 * The cached profile is removed even when the network is unknown or was not logged in.
	 */
	public void logoutCurrentUser(String socialName)
	{
		Log.i(TAG, "logoutCurrentUser: " + socialName);
		
		MCSocial        social = resolveSocialByName(socialName);
		
		if (social != null && social.isLoggedIn())
		{
			social.logout();
		}
		mSocialUser.remove(socialName);
	}
	
	/**
	 * An unknown network gives a null social, which is reported as "false" rather than as an
	 * error.
	 */
	public void getSocialAuthorizationStatus(String socialName)
	{
		Log.i(TAG, "getSocialAuthorizationStatus: " + socialName);
		
		MCSocial        social = resolveSocialByName(socialName);
		
		unitySendSocialAuthorizationStatus("IOSCallNetworkAuthorizationStatus", socialName, social);
	}
	
	/**
	 * The action name picks the field: the access token or the token secret; any other action
	 * sends an empty data value.
	 */
	private void sendUnitySocialAccessParam(String actionName, String socialName)
	{
		MCSocial                social = resolveSocialByName(socialName);
		
		if (social == null)
		{
			unitySendSocialNetworkError(actionName, socialName, "Invalid network");
		}
		else
		{
			MCSAuthInfo         info = social.getAuthInfo();
			
			if (info == null)
			{
				unitySendSocialNetworkError(actionName, socialName, "Invalid auth info");
			}
			else
			{
				String          strData = "";
				
				if (actionName.equals("IOSCallNetworkAccessToken"))
				{
					strData = info.accessToken();
				}
				if (actionName.equals("IOSCallNetworkAccessSecret"))
				{
					strData = info.tokenSecret();
				}
				String          strResponse = formatSocialSuccessResponse(socialName, "data", strData);
				
				unitySendMessage(actionName, strResponse);
			}
		}
	}
	
	public void getSocialAccessToken(String socialName)
	{
		Log.i(TAG, "getSocialAccessToken: " + socialName);
		sendUnitySocialAccessParam("IOSCallNetworkAccessToken", socialName);
	}
	
	public void getSocialAccessSecret(String socialName)
	{
		Log.i(TAG, "getSocialAccessSecret: " + socialName);
		sendUnitySocialAccessParam("IOSCallNetworkAccessSecret", socialName);
	}
	
	/**
	 * Requests a square avatar one third of the screen width on each side; a 1920 px wide screen
	 * asks for 640 by 640.
	 */
	private String getUserPictureUrl(MCSUser user)
	{
		DisplayMetrics          metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int                     size = metrics.widthPixels / 3;
		return user.getAvatarUrl(size, size);
	}
	
	/**
	 * The action name picks the field sent: user id, nickname or avatar URL; a missing network or
	 * user is reported as an error instead.
	 */
	private void sendUnitySocialUserParam(String actionName, String socialName, MCSocial social, MCSUser user)
	{
		if (social == null)
		{
			unitySendSocialNetworkError(actionName, socialName, "Invalid network");
		}
		else if (user == null)
		{
			unitySendSocialNetworkError(actionName, socialName, "Invalid user");
		}
		else
		{
			String          strData = "";
			
			if (actionName.equals("IOSCallNetworkUserId"))
			{
				strData = user.userId();
			}
			if (actionName.equals("IOSCallNetworkUserName"))
			{
				strData = user.nick();
			}
			if (actionName.equals("IOSCallNetworkUserPicture"))
			{
				strData = getUserPictureUrl(user);
			}
			String      strResponse = formatSocialSuccessResponse(socialName, "data", strData);
			
			unitySendMessage(actionName, strResponse);
		}
	}
	
	/**
	 * Caches the loaded profile under the network name, so later id, name or picture requests for
	 * it can skip the network call.
	 */
	private class CurrentUserProfileCallback implements MCSocial.UserCallback
	{
		private String mAction;
		private String mNetwork;
		
		public CurrentUserProfileCallback(String action,
									String network)
		{
			mAction = action;
			mNetwork = network;
		}
		
		@Override
		public void onSuccess(MCSocial social, MCSUser user)
		{
			mSocialUser.put(mNetwork, user);
			sendUnitySocialUserParam(mAction, mNetwork, social, user);
		}
		
		@Override
		public void onError(MCSocial social, MCSocialException ex)
		{
			unitySendSocialNetworkError(mAction, mNetwork, ex.getDescription());
		}
	}
	
	/**
	 * Serves the cached profile when present and otherwise loads it through
	 * CurrentUserProfileCallback, which answers the same action. The cache is read with the
	 * network's socialId but written under the name Unity passed, so a hit needs those two strings
	 * to be equal.
	 */
	private void getCachedOrLoadSocialCurrentUser(String actionName, String socialName)
	{
		MCSocial        social = resolveSocialByName(socialName);
		
		if (social == null)
		{
			unitySendSocialNetworkError(actionName, socialName, "Invalid network");
		}
		else
		{
			MCSUser user = mSocialUser.get(social.socialId());
			if (user != null)
			{
				sendUnitySocialUserParam(actionName, socialName, social, user);
			}
			else
			{
				social.getCurrentUser(new CurrentUserProfileCallback(actionName, socialName));
			}
		}
	}
	
	public void getSocialUserId(String socialName)
	{
		Log.i(TAG, "getSocialUserId: " + socialName);
		
		getCachedOrLoadSocialCurrentUser("IOSCallNetworkUserId", socialName);
	}
	
	public void getSocialUserName(String socialName)
	{
		Log.i(TAG, "getSocialUserName: " + socialName);
		
		getCachedOrLoadSocialCurrentUser("IOSCallNetworkUserName", socialName);
	}
	
	public void getSocialUserPicture(String socialName)
	{
		Log.i(TAG, "getSocialUserPicture: " + socialName);
		
		getCachedOrLoadSocialCurrentUser("IOSCallNetworkUserPicture", socialName);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	private String formatUserFriendListResponse(String socialName, List<MCSUser> users)
	{
		String                  strResponse = "";
		
		try
		{
			JSONArray           dataArray = new JSONArray();
			
			for (MCSUser user : users)
			{
				String      name = user.fullName();
				if (TextUtils.isEmpty(name))
				{
					name = user.nick();
				}
				JSONObject  data = new JSONObject();
				
				data.put("id", user.userId());
				data.put("name", name);
				data.put("pic", getUserPictureUrl(user));
				dataArray.put(data);
			}
			
			JSONObject          response = new JSONObject();
			
			response.put("socialId", socialName);
			response.put("data", dataArray);
			strResponse = response.toString();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "formatUserFriendListResponse exception: " + ex.toString());
		}
		return strResponse;
	}

	private class FriendListCallback implements MCSocial.UserListCallback
	{
		private String mAction;
		private String mNetwork;
		
		public FriendListCallback(String action,
									String network)
		{
			mAction = action;
			mNetwork = network;
		}
		
		@Override
		public void onSuccess(MCSocial social, List<MCSUser> users)
		{
			unitySendMessage(mAction, formatUserFriendListResponse(mNetwork, users));
		}
		
		@Override
		public void onError(MCSocial social, MCSocialException ex)
		{
			unitySendSocialNetworkError(mAction, mNetwork, ex.getDescription());
		}
	}

	/**
	 * The first step of the friend list: the ids are loaded first, then their profiles through
	 * FriendListCallback under the same action.
	 */
	private class FriendIdsCallback implements MCSocial.UserIdsCallback
	{
		private String mAction;
		private String mNetwork;
		
		public FriendIdsCallback(String action,
								String network)
		{
			mAction = action;
			mNetwork = network;
		}
		
		@Override
		public void onSuccess(MCSocial social, List<String> userIds)
		{
			social.getUsers(userIds, new FriendListCallback(mAction, mNetwork));
		}
		
		@Override
		public void onError(MCSocial social, MCSocialException ex)
		{
			unitySendSocialNetworkError(mAction, mNetwork, ex.getDescription());
		}
	}

	/**
	 * Answers under IOSCallNetworkFriendsList, either with the friend list from the two-step load
	 * or with an error for an unknown network.
	 */
	public void getSocialFriendsList(String socialName)
	{
		Log.i(TAG, "getSocialFriendsList: " + socialName);
		
		String  action = "IOSCallNetworkFriendsList";
		
		MCSocial                social = resolveSocialByName(socialName);
		
		if (social == null)
		{
			unitySendSocialNetworkError(action, socialName, "Invalid network");
		}
		else
		{
			social.getFriendsIds(new FriendIdsCallback(action, socialName));
		}
	}
	
	public void socialInviteFriends(String socialName,
									String title,
									String caption,
									String redirectUrl)
	{
		Log.i(TAG, "socialInviteFriends: " + socialName);
		
		resolveSocialByName(socialName);
	}
	
	/**
	 * The description text becomes the post message, the post's own description is left empty and
	 * picturePath is sent as the image URL. An unknown network is only logged, and the outcome of
	 * the post is only logged, so Unity gets no reply either way.
	 */
	public void socialPostToWall(String socialName,
								String title,
								String caption,
								String description,
								String redirectUrl,
								String picturePath,
								boolean showDialog)
	{
		Log.i(TAG, "socialPostToWall: " + socialName);
		
		MCSocial                social = resolveSocialByName(socialName);
		if (social != null)
		{
			MCSPost             post = new MCSPost();
			
			post.message = description;
			post.name = title;
			post.caption = caption;
			post.description = "";
			post.link = redirectUrl;
			post.imageURL = picturePath;
			if (showDialog)
			{
				social.postOnWallDialog(post, new PostOnWallCallback());
			}
			else
			{
				social.postOnWall(post, new PostOnWallCallback());
			}
		}
	}

	private class PostOnWallCallback implements MCSocial.PostOnWallCallback
	{
		@Override
		public void onSuccess(MCSocial social, MCSPost post)
		{
			Log.i(TAG, "PostOnWallCallback.onSuccess: " + post.postId());
		}
		
		@Override
		public void onError(MCSocial social, MCSocialException ex)
		{
			Log.e(TAG, "PostOnWallCallback.onError: " + ex.getDescription());
		}
	}
	
	/**
	 * Calls back with true at once when Facebook is already logged in, otherwise after a login
	 * attempt, with its success as the result.
	 */
	private void ensureFacebookLoggedIn(final LoggedInCallback callback)
	{
		MCSocial        social = MCSFacebook.instance();
		
		if (social.isLoggedIn())
		{
			callback.onCompleted(true);
		}
		else
		{
			social.login(new MCSocial.LoginCallback()
			{
				@Override
				public void onSuccess(MCSocial social)
				{
					callback.onCompleted(true);
				}
				
				@Override
				public void onError(MCSocial social, MCSocialException exception)
				{
					callback.onCompleted(false);
				}
			});
		}
	}

	/**
	 * Each event method builds a new logger and logs one standard Facebook event name.
	 */
	public void facebookRegistrationComplete()
	{
		Log.i(TAG, "facebookRegistrationComplete");
		
		AppEventsLogger     logger = AppEventsLogger.newLogger(this);
		logger.logEvent("fb_mobile_complete_registration");
		Log.i(TAG, "facebookRegistrationComplete: succeeded");
	}
	
	public void facebookTutorialComplete()
	{
		Log.i(TAG, "facebookTutorialComplete");
		
		AppEventsLogger     logger = AppEventsLogger.newLogger(this);
		logger.logEvent("fb_mobile_tutorial_completion");
		Log.i(TAG, "facebookTutorialComplete: succeeded");
	}
	
	private void facebookAppActivate()
	{
		Log.i(TAG, "facebookAppActivate");
		
		AppEventsLogger     logger = AppEventsLogger.newLogger(this);
		logger.logEvent("fb_mobile_activate_app");
		Log.i(TAG, "facebookAppActivate: succeeded");
	}
	
	/**
	 * Logs the purchase with the numeric price and the currency of the given locale;
	 * Currency.getInstance needs a locale that has a currency.
	 */
	private void facebookPurchaseComplete(PriceAndCurrency priceAndCurrency)
	{
		Log.i(TAG, "facebookPurchaseComplete");
		
		AppEventsLogger             logger = AppEventsLogger.newLogger(this);
		logger.logPurchase(new BigDecimal(priceAndCurrency.priceValue), Currency.getInstance(priceAndCurrency.locale));
		Log.i(TAG, "facebookPurchaseComplete: succeeded");
	}
	
	/**
	 * The price comes from the item's store data: micros divided by one million, so 1990000 micros
	 * logs 1.99. The currency code must be a valid ISO 4217 code, or Currency.getInstance throws.
	 */
	private void facebookPurchaseComplete(MRGSPurchaseItem item)
	{
		Log.i(TAG, "facebookPurchaseComplete");
		
		String                      currencyCode = (String)item.dictionary.get("price_currency_code");
		Integer                     amountMicro = (Integer)item.dictionary.get("price_amount_micros");
		double                      value = amountMicro.intValue() / 1.0e6;
		
		Log.i(TAG, "facebookPurchaseComplete, currencyCode: " + currencyCode + ", priceValue: " + value);
		
		AppEventsLogger             logger = AppEventsLogger.newLogger(this);
		logger.logPurchase(new BigDecimal(value), Currency.getInstance(currencyCode));
		Log.i(TAG, "facebookPurchaseComplete: succeeded");
	}
	
	/************************** achievements ***************************************************/
	
	public void showAchievements()
	{
		Log.i(TAG, "showAchievements");

		if (!mGoogleApi.isConnected())
		{
			Log.i(TAG, "showAchievements: not connected");
			mPendingShowAchievements = true;
			mGoogleApi.connect();
		}
		else
		{
			doShowAchievements();
		}
	}
	
	/**
	 * Runs on the UI thread and uses REQUEST_CONNECTED_OP, so the screen's result reaches
	 * GoogleApiWrapper.onActivityResult.
	 */
	private void doShowAchievements()
	{
		Log.i(TAG, "doShowAchievements");

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.i(TAG, "doShowAchievements.run()");
				startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApi.getApiClient()), REQUEST_CONNECTED_OP);
			}
		});
	}
	
	private enum AchOperations
	{
		Unlock,
		Increment,
		Reset
	}
	
	private class AchOperationData
	{
		public AchOperations OpId;
		public String        AchId;
		
		public AchOperationData(AchOperations opId, String achId)
		{
			OpId = opId;
			AchId = achId;
		}
	}
	
	/**
	 * Increment adds a single step each call; Reset sets the step count back to 0.
	 */
	private void doInvokeAchOperation(AchOperations opId, String achId)
	{
		Log.i(TAG, "doInvokeAchOperation: " + opId + ", achId: " + achId);
		switch (opId)
		{
			case Unlock:
				Games.Achievements.unlock(mGoogleApi.getApiClient(), achId);
				break;

			case Increment:
				Games.Achievements.increment(mGoogleApi.getApiClient(), achId, 1);
				break;

			case Reset:
				Games.Achievements.setSteps(mGoogleApi.getApiClient(), achId, 0);
				break;
		}
	}
	
	/**
	 * Runs queued achievement operations in order, empties the queue, then opens the achievements
	 * screen if one was requested while disconnected.
	 */
	private void doPendingAchOperations()
	{
		for (AchOperationData opData : mPendingAchOps)
		{
			doInvokeAchOperation(opData.OpId, opData.AchId);
		}
		mPendingAchOps.clear();
		if (mPendingShowAchievements)
		{
			doShowAchievements();
			mPendingShowAchievements = false;
		}
	}
	
	/**
	 * When disconnected the operation is only logged and not kept for later.
	 */
	private void invokeAchOperation(AchOperations opId, String achId)
	{
		if (!mGoogleApi.isConnected())
		{
			Log.e(TAG, "invokeAchOperation: not connected");
		}
		else
		{
			doInvokeAchOperation(opId, achId);
		}
	}
	
	public void unlockAchievement(String achId)
	{
		Log.i(TAG, "unlockAchievement, id: " + achId);
		invokeAchOperation(AchOperations.Unlock, achId);
	}
	
	public void incrementAchievement(String achId)
	{
		Log.i(TAG, "incrementAchievement, id: " + achId);
		invokeAchOperation(AchOperations.Increment, achId);
	}
	
	public void resetAchievement(String achId)
	{
		Log.i(TAG, "resetAchievement, id: " + achId);
		invokeAchOperation(AchOperations.Reset, achId);
	}
	
	/************************** payments ***************************************************/

	public void getProductsInfo(String itemsInfo)
	{
		Log.i(TAG, "getProductsInfo: " + itemsInfo);
		MRGSBilling.instance().getProductsInfo(new ArrayList<String>(Arrays.asList(itemsInfo.split("\\|\\|\\|"))));
	}

	/**
	 * The purchase timer starts after buyItem returns, and closePayment or purchaseFail measure
	 * from it.
	 */
	public void buyProduct(String sku)
	{
		Log.i(TAG, "buyProduct: " + sku);
		MRGSBilling.instance().buyItem(sku);
		mBuyTiming = System.currentTimeMillis();
	}
	
	/**
	 * The argument is the purchase item JSON that purchaseComplete sent to Unity after "|||".
	 * Malformed JSON is logged and no timing is sent.
	 */
	public void closePayment(String productId)
	{
		Log.i(TAG, "closePayment: " + productId);
		try
		{
			final JSONObject      productJson = new JSONObject(productId);
			MRGSBilling.instance().closePayment(MRGSPurchaseItem.fromJSON(productJson));
			MRGService.instance().sendGATimings("pays",
					System.currentTimeMillis() - mBuyTiming, "success", null);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "closePayment exception: " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	public void restoreTransaction()
	{
		Log.i(TAG, "restoreTransaction");
		MRGSBilling.instance().restoreTransaction();
	}
	
	/**
	 * Builds one string for Unity: fields within a product separated by "|", products separated by
	 * "|||". For example "productIdentifier=gems|localizedCurrencyCode=$|price=0.99". Currency and
	 * price come from PriceAndCurrency.resolve, so the currency is whatever non-number text the
	 * store price had. An empty list sends an empty string.
	 */
	@Override
	public void loadProductsDidFinished(MRGSBilling bilings, ArrayList<MRGSPurchaseItem> productsList)
	{
		String          productsData = "";
		
		for (MRGSPurchaseItem item : productsList)
		{
			Log.i(TAG, "loadProductsDidFinished, item.sku: " + item.sku + ", item.price: " + item.price);
			PriceAndCurrency    priceAndCurrency = new PriceAndCurrency(item.price, null);
			
			priceAndCurrency.resolve();
			String              data = String.format("productIdentifier=%s|localizedCurrencyCode=%s|price=%s",
					item.sku,
					priceAndCurrency.currency,
					priceAndCurrency.price);
			
			// The separator goes only between entries, never before the first or after the last.
			if (!TextUtils.isEmpty(productsData))
			{
				productsData += "|||";
			}
			productsData += data;
		}
		unitySendMessage("IOSCallLoadingPaymentsResponce", productsData);
	}

	/**
	 * Logs the purchase event from the item's store data, then sends Unity "sku|||itemJSON"; Unity
	 * passes the JSON part back to closePayment.
	 */
	@Override
	public void purchaseComplete(MRGSBilling bilings, MRGSPurchaseItem item, String currency)
	{
		Log.i(TAG, "purchaseComplete, item.sku: " + item.sku + ", item.price: " + item.price);
		
		PriceAndCurrency        priceAndCurrency = new PriceAndCurrency(item.price, null);
		
		priceAndCurrency.resolve();
		facebookPurchaseComplete(item);
		String                  data = String.format("%s|||%s", item.sku, item.toJSON().toString());
		unitySendMessage("IOSCallPaymentSuccessful", data);
	}
	
	/**
	 * Unity gets the raw error text; a failure timing and an exception report are also sent.
	 */
	@Override
	public void purchaseFail(MRGSBilling bilings, MRGSPurchaseItem item, String errorMsg)
	{
		unitySendMessage("IOSCallPaymentFailed", errorMsg);
		MRGService.instance().sendGATimings("pays",
				System.currentTimeMillis() - mBuyTiming, "fail", null);
		MRGService.sendHandleException(errorMsg, "PurchaseFail");
	}
	
	/**
	 * The currency symbol and fraction separator a locale shows when formatting the amount 1.
	 */
	class CurrencyFormatTrace
	{
		public String               Currency;
		public String               FractionDelimiter;
	}
	
	private CurrencyFormatTrace getCurrencyFormatTrace(Locale locale)
	{
		return mCurrencyFormatTraceMap.get(locale.toString());
	}
	
	/**
	 * Formats 1 as currency in every available locale. If the text holds "1.00" or "1,00", the
	 * rest is the symbol and the separator is known; otherwise the digits 1 and 0 and both
	 * separators are stripped and the separator stays null. For example "$1.00" gives symbol "$"
	 * and separator ".". Whitespace is removed from each symbol.
	 */
	private void buildCurrencyFormatTraceMap()
	{
		mCurrencyFormatTraceMap = new HashMap<String, CurrencyFormatTrace>();
		for (Locale locale : Locale.getAvailableLocales())
		{
			CurrencyFormatTrace         trace = new CurrencyFormatTrace();
			String                      formattedOne = NumberFormat.getCurrencyInstance(locale).format(1);
			
			if (formattedOne.indexOf("1.00") >= 0)
			{
				trace.Currency = formattedOne.replace("1.00", "");
				trace.FractionDelimiter = ".";
			}
			else if (formattedOne.indexOf("1,00") >= 0)
			{
				trace.Currency = formattedOne.replace("1,00", "");
				trace.FractionDelimiter = ",";
			}
			else
			{
				trace.Currency = formattedOne
						.replace("1", "")
						.replace("0", "")
						.replace(".", "")
						.replace(",", "");
			}
			trace.Currency = trace.Currency.replaceAll("\\s+","");
			mCurrencyFormatTraceMap.put(locale.toString(), trace);
		}
	}
	
	/**
	 * Returns the first locale whose symbol starts or ends the string. After removing the symbol
	 * and whitespace, if that locale has a separator that the remainder lacks, the remainder must
	 * parse as an integer or the next locale is tried. For example "$5" with symbol "$" leaves
	 * "5", which parses, so that locale is returned. Returns null when no locale matches.
	 */
	@SuppressWarnings("unused")
	private Locale findLocale(String priceAndCurrencyStr)
	{
		for (Locale checkLocale : Locale.getAvailableLocales())
		{
			try
			{
				CurrencyFormatTrace         trace = getCurrencyFormatTrace(checkLocale);
				
				if (trace != null &&
						(priceAndCurrencyStr.startsWith(trace.Currency) ||
								priceAndCurrencyStr.endsWith(trace.Currency)))
				{
					priceAndCurrencyStr = priceAndCurrencyStr.replace(trace.Currency, "");
					priceAndCurrencyStr = priceAndCurrencyStr.replaceAll("\\s+","");
					if (trace.FractionDelimiter != null && priceAndCurrencyStr.indexOf(trace.FractionDelimiter) < 0)
					{
						try
						{
							Integer.parseInt(priceAndCurrencyStr);
						}
						catch (NumberFormatException ex)
						{
							continue;
						}
					}
					return checkLocale;
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, "findLocale exception: " + ex.toString());
			}
		}
		return null;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	
	public void initAdman(String placeName)
	{
		Log.i(TAG, "initAdman: " + placeName);
	}

	/**
	 * Runs on the UI thread; the flag it sets makes onWindowFocusChanged reload banners when focus
	 * comes back.
	 */
	public void admanStartShow()
	{
		Log.i(TAG, "admanStartShow");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MRGService.instance().admanStartShow();
				mAdmanShown = true;
			}
			
		});
	}

	/**
	 * Returns one of the three ADMAN constants; stays ADMAN_NOT_INITED until onLoadComplete first
	 * runs.
	 */
	public int getAdmanStatus()
	{
		Log.i(TAG, "getAdmanStatus: " + mAdmanStatus);
		
		return mAdmanStatus;
	}
	
	public void completeAdManLazyInit()
	{
		Log.i(TAG, "completeAdManLazyInit");
	}
	
	/**
	 * The notification flag picks the status, and Unity gets "true" or "false" to match.
	 */
	@Override
	public void onLoadComplete(boolean notification)
	{
		Log.d("ADMAN++", "onLoadComplete " + notification);
		if (notification)
		{
			mAdmanStatus = ADMAN_INITED_NEW_ITEM;
		}
		if (!notification)
		{
			mAdmanStatus = ADMAN_INITED_WITHOUT_NEW_ITEM;
		}
		unitySendMessage("IOSCallAdmanLoadBannersDidFinished", notification ? "true" : "false");
	}
	
	@Override
	public void onViewComplete()
	{
		Log.d("ADMAN++", "onViewComplete");
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// PromoCodes
	@Override
	public void createPromoCodeSuccessful(MRGSMap promo)
	{
		MRGSLog.vp("promo = " + promo);
	}
	
	@Override
	public void promoCodeFailed(String errorMessage)
	{
		MRGSLog.vp("error = " + errorMessage);
	}
	
	@Override
	public void getAllPromoCodesSuccessful(MRGSList codes)
	{
		MRGSLog.vp("promos = " + codes);
	}
	
	// ServerData
	
	public void sendAllServerData()
	{
		for (String data : mServerDataList)
		{
			unitySendMessage("IOSCallBonusesFromMRGS", data);
		}
		mServerDataList.clear();
	}
	
	/**
	 * After this call, each server data payload is sent to Unity as soon as it arrives.
	 */
	public void setIsReadyServerData()
	{
		Log.i(TAG, "setIsReadyServerData");
		mIsReadyServerData = true;
		if (mIsReadyServerData)
		{
			sendAllServerData();
		}
	}
	
	/**
	 * Payloads are always queued first, so those arriving before Unity is ready are kept and the
	 * order is preserved.
	 */
	@Override
	public void loadServerDataDidFinished(MRGSMap serverData)
	{
		MRGSLog.vp("serverData = " + serverData);
		mServerDataList.add(MRGSJson.stringWithMap(serverData));
		if (mIsReadyServerData)
		{
			sendAllServerData();
		}
	}
	
	@Override
	public void loadPromoBannersDidFinished(MRGSMap promoBanners)
	{
		MRGSLog.vp("promoBanners = " + promoBanners);
	}

	public void setBonusInformerData(String promoCode)
	{
		Log.i(TAG, "setBonusInformerData: " + promoCode);
		MRGSServerData.instance().bonusInformer(promoCode);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// LocalPush
	
	public void getNotificationList()
	{
		Log.i(TAG, "getNotificationList");
		MRGSList    dataList = MRGSLocalPushService.getAllLocalPushes();
		String      strIdList = "";
		
		for (Object dataItem : dataList)
		{
			MRGSPushNotification    data = (MRGSPushNotification)dataItem;
			strIdList += String.format("%s;", data.getId());
		}
		unitySendMessage("IOSCallNotificationList", strIdList);
	}

	/**
	 * The id must be a decimal integer, and the fire time is the service clock plus the offset in
	 * seconds; at clock 1000 with offset 3600 the push is due at 4600. An invalid id is logged and
	 * nothing is scheduled.
	 */
	public void showLocalPush(String message, String notificationId, int timeOfNotification)
	{
		Log.i(TAG, "showLocalPush, message: " + message + ", notificationId: " + notificationId + ", afterSeconds: " + timeOfNotification);
		
		try
		{
			MRGSPushNotification    data = MRGSPushNotification.create(message, Integer.parseInt(notificationId), MRGS.timeUnix() + timeOfNotification);
			MRGSLocalPushService.addLocalPush(this, data);
		}
		catch (NumberFormatException ex)
		{
			Log.e(TAG, "Invalid notificationId format");
		}
	}

	/**
	 * The id must be a decimal integer; otherwise the error is logged and nothing is cancelled.
	 */
	public void cancelLocalPush(String notificationId)
	{
		Log.i(TAG, "cancelLocalPush, notificationId: " + notificationId);
		
		try
		{
			MRGSLocalPushService.removeLocalPush(this, Integer.parseInt(notificationId));
		}
		catch (NumberFormatException ex)
		{
			Log.e(TAG, "Invalid notificationId format");
		}
	}
	
	/**
	 * Besides logging, tells the Unity player it has window focus.
	 */
	@Override
	public void clickOnNotification(int notifyId, String title, String msg, boolean isLocal)
	{
		Log.i(TAG, "clickOnNotification");
		Log.i(TAG, "title = " + title);
		Log.i(TAG, "msg = " + msg);
		Log.i(TAG, "notifyId = " + notifyId);
		Log.i(TAG, "isLocal = " + isLocal);
		mUnityPlayer.windowFocusChanged(true);
	}
	
	@Override
	public void receivedNotification(int notifyId, String title, String msg, boolean isLocal)
	{
		Log.i(TAG, "receivedNotification");
		Log.i(TAG, "title = " + title);
		Log.i(TAG, "msg = " + msg);
		Log.i(TAG, "notifyId = " + notifyId);
		Log.i(TAG, "isLocal = " + isLocal);
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// MRGSRate
	
	public class RateWindowParameters
	{
		public String               rateUrl;
		public String               localizationAlert;
		public String               localizationFeedback;
		public boolean              showFeedback;
		
		public RateWindowParameters(String rateUrl,
									String localizationAlert,
									String localizationFeedback,
									boolean showFeedback)
		{
			this.rateUrl = rateUrl;
			this.localizationAlert = localizationAlert;
			this.localizationFeedback = localizationFeedback;
			this.showFeedback = showFeedback;
		}
	}
	
	public void showRateItWindow(String rateUrl,
								String localizationAlertStr,
								String localizationFeedbackStr,
								boolean showFeedback)
	{
		Log.i(TAG, "showRateItWindow, rateUrl: " + rateUrl +
				", localizationAlert: " + localizationAlertStr +
				", localizationFeedback: " + localizationFeedbackStr +
				", isShowFeedback: " + showFeedback);
		
		final RateWindowParameters      parameters = new RateWindowParameters(rateUrl,
				localizationAlertStr,
				localizationFeedbackStr,
				showFeedback);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				doShowRateItWindow(parameters);
			}
		});
	}
	
	/**
	 * Alert texts are four "|||"-separated fields (title, rate, feedback and cancel buttons) and
	 * feedback texts are six; a string with fewer fields is ignored entirely. Each field is
	 * applied only when longer than one character, so a one-character placeholder keeps the
	 * default text.
	 */
	private void doShowRateItWindow(RateWindowParameters params)
	{
		MRGSRate    rate = MRGSRate.create();
		rate.setRateURL(params.rateUrl);
		
		if (!TextUtils.isEmpty(params.localizationAlert))
		{
			String[]    alertLocalization = params.localizationAlert.split("\\|\\|\\|");
			if (alertLocalization.length > 3)
			{
				String      alertTitle = alertLocalization[0];
				String      alertRateButton = alertLocalization[1];
				String      alertFeedbackButton = alertLocalization[2];
				String      alertCancelButton = alertLocalization[3];
				
				if (alertTitle.length() > 1)
				{
					rate.setAlertTitle(alertTitle);
				}
				if (alertRateButton.length() > 1)
				{
					rate.setAlertRateButton(alertRateButton);
				}
				if (alertFeedbackButton.length() > 1)
				{
					rate.setAlertFeedbackButton(alertFeedbackButton);
				}
				if (alertCancelButton.length() > 1)
				{
					rate.setAlertCancelButton(alertCancelButton);
				}
			}
		}
		if (!TextUtils.isEmpty(params.localizationFeedback))
		{
			String[]    feedBackLocalization = params.localizationFeedback.split("\\|\\|\\|");
			if (feedBackLocalization.length > 5)
			{
				String      sendFeedback = feedBackLocalization[0];
				String      feedBackTitle = feedBackLocalization[1];
				String      feedBackEmailTitle = feedBackLocalization[2];
				String      feedBackSubjectTitle = feedBackLocalization[3];
				String      feedBackBodyTitle = feedBackLocalization[4];
				String      feedBackSendButton = feedBackLocalization[5];
				
				if (sendFeedback.length() > 1)
				{
					// Applied after the alert fields, so a usable first feedback field replaces
					// the alert's feedback button text.
					rate.setAlertFeedbackButton(sendFeedback);
				}
				if (feedBackTitle.length() > 1)
				{
					rate.setFeedBackTitle(feedBackTitle);
				}
				if (feedBackEmailTitle.length() > 1)
				{
					rate.setFeedBackEmailTitle(feedBackEmailTitle);
				}
				if (feedBackSubjectTitle.length() > 1)
				{
					rate.setFeedBackSubjectTitle(feedBackSubjectTitle);
				}
				if (feedBackBodyTitle.length() > 1)
				{
					rate.setFeedBackBodyTitle(feedBackBodyTitle);
				}
				if (feedBackSendButton.length() > 1)
				{
					rate.setFeedBackSendButton(feedBackSendButton);
				}
			}
		}
		// The window opens with or without the feedback option as Unity asked.
		rate.open(params.showFeedback);
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// GoogleCloud
	
	public void registerCloud()
	{
		Log.i(TAG, "registerCloud");
	}
	
	private abstract class DriveChangeCallback
	{
		public abstract void onFileChanged(String fileName);
	}
	
	/**
	 * Callback bases for the asynchronous Drive steps in GoogleApiWrapper; each step reports
	 * through onSuccess or onError.
	 */
	private abstract class ResolveCallback
	{
		public abstract void onSuccess(String fileName);
		public abstract void onError(Exception ex);
	}
	
	private abstract class QueryCallback
	{
		public abstract void onSuccess(String[] fileNames);
		public abstract void onError(Exception ex);
	}
	
	private abstract class OpenFileCallback
	{
		public abstract void onSuccess(DriveFile file);
		public abstract void onError(Exception ex);
	}
	
	private abstract class ReadCallback
	{
		public abstract void onSuccess(byte[] bytes, int size);
		public abstract void onError(Exception ex);
	}
	
	private abstract class WriteCallback
	{
		public abstract void onSuccess();
		public abstract void onError(Exception ex);
	}
	
	/**
	 * Dispatches Unity requests by method name, with parameters as JSON. WriteGoogleDrive needs
	 * fileName, base64 bytes and size; ReadGoogleDrive needs fileName and bufSize and replies
	 * {"buf", "read"}; QueryGoogleDrive needs prefix and replies {"fileNames": [...]}. A missing
	 * key throws a JSON exception that is passed to result.onError, as is an unknown method name.
	 */
	private void createRequestsStub()
	{
		mRequestsStub = new UnityRequestsStub(new RequestDispatcher()
		{
			public void invoke(String method, JSONObject params, final ResponseCallback result)
			{
				if (method.equals("WriteGoogleDrive"))
				{
					try
					{
						final String fileName = params.getString("fileName");
						// Unity sends the data base64 encoded; only the first size bytes of the
						// decoded array are written.
						final byte[] bytes = Base64.decode(params.getString("bytes"));
						final int size = params.getInt("size");
						mGoogleApi.write(fileName, bytes, size, new WriteCallback()
						{
							public void onSuccess()
							{
								result.onSuccess(new JSONObject());
							}
							public void onError(Exception ex)
							{
								result.onError(ex);
							}
						});
					}
					catch (Exception ex)
					{
						result.onError(ex);
					}
				}
				else if (method.equals("ReadGoogleDrive"))
				{
					try
					{
						final String fileName = params.getString("fileName");
						final int bufSize = params.getInt("bufSize");
						mGoogleApi.read(fileName, bufSize, new ReadCallback()
						{
							public void onSuccess(byte[] bytes, int size)
							{
								try
								{
									JSONObject data = new JSONObject();
									// The whole buffer is encoded, including bytes past the read
									// count; read tells Unity how many are valid.
									data.put("buf", Base64.encode(bytes));
									data.put("read", size);
									result.onSuccess(data);
								}
								catch (Exception ex)
								{
									result.onError(ex);
								}
							}
							
							public void onError(Exception ex)
							{
								result.onError(ex);
							}
						});
					}
					catch (Exception ex)
					{
						result.onError(ex);
					}
				}
				else if (method.equals("QueryGoogleDrive"))
				{
					try
					{
						final String prefix = params.getString("prefix");
						mGoogleApi.query(prefix, new QueryCallback()
						{
							public void onSuccess(String[] fileNames)
							{
								try
								{
									JSONObject obj = new JSONObject();
									JSONArray arr = new JSONArray();
									for (int i = 0; i < fileNames.length; ++i)
									{
										arr.put(fileNames[i]);
									}
									obj.put("fileNames", arr);
									result.onSuccess(obj);
								}
								catch (Exception ex)
								{
									result.onError(ex);
								}
							}
							
							@Override
							public void onError(Exception ex)
							{
								result.onError(ex);
							}
						});
					}
					catch (Exception ex)
					{
						result.onError(ex);
					}
				}
				else
				{
					result.onError(new Exception("Invalid method name"));
				}
			}
		});
	}
	
	public UnityRequestsStub getRequestsStub()
	{
		return mRequestsStub;
	}
	
	private abstract class ConnectionStatusCallback
	{
		public abstract void onStatusChanged(int status);
	}
	
	/**
	 * Builds the Google client on the first connect and keeps its own connection status, reporting
	 * each change through the status callback. isConnected reads that status, while the Drive
	 * methods check the client's own connected state. All Drive work happens in the root folder,
	 * and a change listener there reports changed file titles.
	 */
	private class GoogleApiWrapper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	{
		private Activity                                mActivity;

		private GoogleApiClient	                        mGoogleApiClient;
		/**
		 * True while a resolution activity or error dialog is up; it blocks new connects and
		 * further failure handling until onActivityResult or the dialog's dismissal clears it.
		 */
		private boolean 				                mResolvingError = false;
		
		private String                                  mAccountName;
		private int					                    mConnectionStatus = SOCIAL_SIGNIN_STATUS_NOT_CONNECTED;
		private ConnectionStatusCallback                mConnectionStatusCallback;
		
		private DriveEvent.Listener<ChangeEvent>        mDriveChangeListener;
		
		public GoogleApiWrapper(Activity activity,
								String accountName,
								ConnectionStatusCallback connectionStatusCallback,
								final DriveChangeCallback driveChangeCallback)
		{
			mActivity = activity;
			mAccountName = accountName;
			mConnectionStatusCallback = connectionStatusCallback;
			// Turns each change event into a file title through resolve and reports only non-empty
			// titles; resolve failures are just logged.
			mDriveChangeListener = new DriveEvent.Listener<ChangeEvent>()
			{
				@Override
				public void onEvent(ChangeEvent changeEvent)
				{
					resolve(changeEvent.getDriveId(), new ResolveCallback()
					{
						public void onSuccess(String fileName)
						{
							if (!TextUtils.isEmpty(fileName))
							{
								driveChangeCallback.onFileChanged(fileName);
							}
						}
						
						@Override
						public void onError(Exception ex)
						{
							Log.i(TAG, "ResolveCallback error: " + ex);
						}
					});
				}
			};
		}
		
		/**
		 * The client is built once with the Games, Plus and Drive APIs for the chosen account. A
		 * connect starts only when no error is being resolved and the client is neither connecting
		 * nor connected, and CONNECTING is reported before it starts.
		 */
		public void connect()
		{
			Log.i(TAG, "GoogleApiWrapper.connect");

			if (mGoogleApiClient == null)
			{
				mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Games.API)
				.addApi(Plus.API)
				.addApi(Drive.API)
				.addScope(Games.SCOPE_GAMES)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Drive.SCOPE_FILE)
				.addScope(Drive.SCOPE_APPFOLDER)
				.setAccountName(mAccountName)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
			}
			
			if (!mResolvingError && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
			{
				mConnectionStatus = SOCIAL_SIGNIN_STATUS_CONNECTING;
				mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
				mGoogleApiClient.connect();
			}
		}
		
		/**
		 * The change listener is removed only while the client is connected; NOT_CONNECTED is
		 * always reported, even if no connection was ever made.
		 */
		public void disconnect()
		{
			Log.i(TAG, "GoogleApiWrapper.disconnect");

			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				getFolder().removeChangeListener(mGoogleApiClient, mDriveChangeListener);
			}
			if (mGoogleApiClient != null)
			{
				mGoogleApiClient.disconnect();
			}
			mConnectionStatus = SOCIAL_SIGNIN_STATUS_NOT_CONNECTED;
			mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
		}
	
		@Override
		public void onConnected(Bundle bundle)
		{
			Log.i(TAG, "GoogleApiWrapper.onConnected");

			// The listener is added on every successful connect, and disconnect removes it only
			// while still connected.
			getFolder().addChangeListener(mGoogleApiClient, mDriveChangeListener);
			mConnectionStatus = SOCIAL_SIGNIN_STATUS_CONNECTED;
			mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
		}
	
		@Override
		public void onConnectionSuspended(int cause)
		{
			Log.i(TAG, "GoogleApiWrapper.onConnectionSuspended, cause: " + cause);

			mConnectionStatus = SOCIAL_SIGNIN_STATUS_SUSPENDED;
			mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
		}
		
		/**
		 * A failure with a resolution starts the resolution activity; one without shows the Play
		 * services error dialog. The resolving flag is set only when that launch succeeds; a
		 * launch failure reports ERROR. While resolving, the status stays at its last value.
		 */
		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
			Log.i(TAG, "GoogleApiWrapper.onConnectionFailed: " + result.toString());

			if (!mResolvingError)
			{
				if (result.hasResolution())
				{
					try
					{
						result.startResolutionForResult(mActivity, REQUEST_CONNECTION);
						mResolvingError = true;
					}
					catch (IntentSender.SendIntentException e)
					{
						Log.e(TAG, "Exception while startResolutionForResult", e);
						mConnectionStatus = SOCIAL_SIGNIN_STATUS_ERROR;
						mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
					}
				}
				else
				{
					try
					{
						showErrorDialog(result.getErrorCode());
						mResolvingError = true;
					}
					catch (Exception ex)
					{
						Log.e(TAG, "Exception while showErrorDialog", ex);
						mConnectionStatus = SOCIAL_SIGNIN_STATUS_ERROR;
						mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
					}
				}
			}
		}
	
		/**
		 * Bundle key that carries the error code to the error dialog fragment.
		 */
		private static final String DIALOG_ERROR = "dialog_error";
	
		/* Creates a dialog for an error message */
		private void showErrorDialog(int errorCode)
		{
			ErrorDialogFragment                 dialogFragment = new ErrorDialogFragment();
			Bundle                              args = new Bundle();
			
			args.putInt(DIALOG_ERROR, errorCode);
			dialogFragment.setArguments(args);
			dialogFragment.show(mActivity.getFragmentManager(), "errordialog");
		}
	
		/**
		 * Builds the standard Play services error dialog for the saved code, using
		 * REQUEST_CONNECTION so its result also reaches onActivityResult.
		 */
		public static class ErrorDialogFragment extends DialogFragment
		{
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				int         errorCode = this.getArguments().getInt(DIALOG_ERROR);
				return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), REQUEST_CONNECTION);
			}
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// A fragment must be a static class, so the wrapper is reached through the activity.
				GoogleApiWrapper    wrapper = ((MainActivity)getActivity()).mGoogleApi;
				// Dismissing the dialog ends the resolution and reports ERROR; the host activity
				// must be a MainActivity for this cast.
				wrapper.mResolvingError = false;
				wrapper.mConnectionStatus = SOCIAL_SIGNIN_STATUS_ERROR;
				wrapper.mConnectionStatusCallback.onStatusChanged(wrapper.mConnectionStatus);
			}
		}
	
		/**
		 * For REQUEST_CONNECTION the resolving flag is cleared: OK reconnects if needed, cancel
		 * reports NOT_CONNECTED, and any other code shows a toast with no status change. For
		 * REQUEST_CONNECTED_OP only codes other than OK and cancel are handled: 10001 disconnects
		 * the client and reports NOT_CONNECTED, and other codes show a toast.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Log.i(TAG, "GoogleApiWrapper.onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

			if (requestCode == REQUEST_CONNECTION)
			{
				mResolvingError = false;
				if (resultCode == RESULT_OK)
				{
					// Make sure the app is not already connected
					if (!mGoogleApiClient.isConnected())
					{
						// The retry calls the client directly instead of connect(), so no
						// CONNECTING status is reported before onConnected.
						mGoogleApiClient.connect();
					}
				}
				else if (resultCode == RESULT_CANCELED)
				{
					mConnectionStatus = SOCIAL_SIGNIN_STATUS_NOT_CONNECTED;
					mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
				}
				else
				{
					Toast.makeText(mActivity,
							"Connection process error: resultCode: " + resultCode,
							Toast.LENGTH_SHORT).show();
				}
			}
			if (requestCode == REQUEST_CONNECTED_OP)
			{
				if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED)
				{
					if (resultCode == 10001)
					{
						if (mGoogleApiClient != null)
						{
							mGoogleApiClient.disconnect();
						}
						mConnectionStatus = SOCIAL_SIGNIN_STATUS_NOT_CONNECTED;
						mConnectionStatusCallback.onStatusChanged(mConnectionStatus);
					}
					else
					{
						Toast.makeText(mActivity,
								"Connected operation error: resultCode: " + resultCode,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		/**
		 * Based on the reported status, so it is false while connecting or suspended, even if the
		 * client itself still holds a connection.
		 */
		public boolean isConnected()
		{
			return mConnectionStatus == SOCIAL_SIGNIN_STATUS_CONNECTED;
		}
		
		public int getConnectionStatus()
		{
			return mConnectionStatus;
		}
		
		/**
		 * Matches root folder files whose title contains the prefix anywhere, not only at the
		 * start. Titles are copied into an array in buffer order before the buffer is closed. When
		 * disconnected, the callback gets a "Not connected" error at once.
		 */
		public void query(String prefix, final QueryCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.query, prefix: " + prefix);
			
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				Query                       query = new Query.Builder()
				.addFilter(Filters.contains(SearchableField.TITLE, prefix))
				.build();
				
				getFolder().queryChildren(mGoogleApiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>()
				{
					@Override
					public void onResult(DriveApi.MetadataBufferResult metaResult)
					{
						if (!metaResult.getStatus().isSuccess())
						{
							Log.e(TAG, "GoogleApiWrapper.query, queryChildren failed: " +
										metaResult.getStatus().toString());
							callback.onError(new Exception(metaResult.getStatus().toString()));
						}
						else
						{
							MetadataBuffer      metaBuf = metaResult.getMetadataBuffer();
							String[]            fileNames = new String[metaBuf.getCount()];
							
							for (int i = 0; i < metaBuf.getCount(); ++i)
							{
								Metadata        meta = metaBuf.get(i);
								fileNames[i] = meta.getTitle();
							}
							Log.i(TAG, "GoogleApiWrapper.query succeeded, fileNames: " + fileNames.toString());
							callback.onSuccess(fileNames);
							metaBuf.close();
						}
					}
				});
			}
			else
			{
				Log.e(TAG, "GoogleApiWrapper.query: not connected");
				callback.onError(new Exception("Not connected"));
			}
		}
		
		/**
		 * Looks up the title of a Drive id through its metadata; used by the change listener to
		 * name changed files.
		 */
		public void resolve(final DriveId id, final ResolveCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.resolve, id: " + id.toString());

			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, id);

				file.getMetadata(mGoogleApiClient).setResultCallback(new ResultCallback<DriveResource.MetadataResult>()
				{
					@Override
					public void onResult(DriveResource.MetadataResult metaResult)
					{
						if (!metaResult.getStatus().isSuccess())
						{
							Log.e(TAG, "GoogleApiWrapper.resolve, id: " + id + ", getMetadata failed: " +
								metaResult.getStatus().toString());
							callback.onError(new Exception(metaResult.getStatus().toString()));
						}
						else
						{
							Metadata        meta = metaResult.getMetadata();
							String          fileName = meta.getTitle();
							Log.i(TAG, "GoogleApiWrapper.resolve succeeded, id: " + id + ", fileName: " + fileName);
							callback.onSuccess(fileName);
						}
					}
				});
			}
			else
			{
				Log.e(TAG, "GoogleApiWrapper.resolve: not connected");
				callback.onError(new Exception("Not connected"));
			}
		}
		
		/**
		 * Finds the file by exact title, then reads it; a missing file is reported as "File not
		 * found".
		 */
		public void read(final String fileName, final int bufSize, final ReadCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.read, fileName: " + fileName + ", bufSize: " + bufSize);
			
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				openExisting(fileName, new OpenFileCallback()
				{
					public void onSuccess(DriveFile file) {
						if (file == null)
						{
							Log.e(TAG, "GoogleApiWrapper.read file not found, fileName: " + fileName);
							callback.onError(new Exception("File not found"));
						}
						else
						{
							readExisting(file, bufSize, callback);
						}
					}
					
					public void onError(Exception ex)
					{
						callback.onError(ex);
					}
				});
			}
			else
			{
				Log.e(TAG, "GoogleApiWrapper.read: not connected");
				callback.onError(new Exception("Not connected"));
			}
		}
		
		/**
		 * Works as an upsert: a new file is created when no file has the title, otherwise the
		 * first matching file is overwritten.
		 */
		public void write(final String fileName, final byte[] bytes, final int size, final WriteCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.write, fileName: " + fileName + ", size: " + size);
			
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				openExisting(fileName, new OpenFileCallback()
				{
					public void onSuccess(DriveFile file) {
						if (file == null)
						{
							writeNew(fileName, bytes, size, callback);
						}
						else
						{
							writeExisting(file, bytes, size, callback);
						}
					}
					
					public void onError(Exception ex)
					{
						callback.onError(ex);
					}
				});
			}
			else
			{
				Log.e(TAG, "GoogleApiWrapper.write: not connected");
				callback.onError(new Exception("Not connected"));
			}
		}
		
		public void remove(String fileName)
		{
			if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
			{
				Log.e(TAG, "GoogleApiWrapper.remove: not connected");
			}
		}
		

		/**
		 * Queries the root folder for an exact title match. When several files share the title,
		 * the first result is used; when none do, onSuccess gets null, so callers tell "absent"
		 * apart from a failed query.
		 */
		private void openExisting(final String fileName, final OpenFileCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.openExisting, fileName: " + fileName);
			
			Query              query = new Query.Builder()
			.addFilter(Filters.eq(SearchableField.TITLE, fileName))
			.build();
			getFolder().queryChildren(mGoogleApiClient, query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>()
			{
				@Override
				public void onResult(DriveApi.MetadataBufferResult metaResult)
				{
					if (!metaResult.getStatus().isSuccess())
					{
						Log.e(TAG, "GoogleApiWrapper.openExisting, queryChildren failed: " +
								metaResult.getStatus().toString());
						callback.onError(new Exception(metaResult.getStatus().toString()));
					}
					else
					{
						MetadataBuffer      metaBuf = metaResult.getMetadataBuffer();
						if (metaBuf == null)
						{
							Log.e(TAG, "GoogleApiWrapper.openExisting: null MetadataBuffer");
							callback.onError(new Exception("null MetadataBuffer"));
						}
						else
						{
							if (metaBuf.getCount() == 0)
							{
								Log.i(TAG, "GoogleApiWrapper.openExisting not found, fileName: " + fileName);
								callback.onSuccess(null);
								metaBuf.close();
							}
							else
							{
								Metadata        meta = metaBuf.get(0);
								DriveId         id = meta.getDriveId();
								Log.i(TAG, "GoogleApiWrapper.openExisting succeeded, fileName: " + fileName + ", id: " + id);
								callback.onSuccess(Drive.DriveApi.getFile(mGoogleApiClient, id));
								metaBuf.close();
							}
						}
					}
				}
			});
		}
		
		/**
		 * Makes a single read call of up to bufSize bytes, so a larger file is cut off and read
		 * may be smaller than the file; per the InputStream contract it is -1 when nothing could
		 * be read.
		 */
		private void readExisting(final DriveFile file, final int bufSize, final ReadCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.readExisting, id: " + file.getDriveId());
			
			file.openContents(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(
					new ResultCallback<DriveApi.ContentsResult>()
					{
						@Override
						public void onResult(DriveApi.ContentsResult contentsResult)
						{
							if (!contentsResult.getStatus().isSuccess())
							{
								Log.e(TAG, "GoogleApiWrapper.readExisting, id: " + file.getDriveId() + ", openContents failed: " +
											contentsResult.getStatus().toString());
								callback.onError(new Exception(contentsResult.getStatus().toString()));
							}
							else
							{
								Contents            contents = contentsResult.getContents();
								byte[]              buf = new byte[bufSize];
								int                 read;
								try
								{
									read = contents.getInputStream().read(buf, 0, bufSize);
								}
								catch (Exception ex)
								{
									Log.e(TAG, "GoogleApiWrapper.readExisting, id: " + file.getDriveId() + ", exception: " + ex.toString());
									callback.onError(ex);
									return;
								}
								finally
								{
									// The finally block discards the contents on both paths,
									// before the error return and before onSuccess runs.
									Drive.DriveApi.discardContents(mGoogleApiClient, contents);
								}
								Log.i(TAG, "GoogleApiWrapper.readExisting succeeded, id: " + file.getDriveId() + ", read: " + read);
								callback.onSuccess(buf, read);
							}
						}
					}
			);
		}
		
		/**
		 * Writes the first size bytes into new contents, then creates a text/plain file with that
		 * title in the root folder; success is reported only after the file is created.
		 */
		private void writeNew(final String fileName, final byte[] bytes, final int size, final WriteCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.writeNewFile, fileName: " + fileName + ", size: " + size);
			
			Drive.DriveApi.newContents(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.ContentsResult>()
			{
				@Override
				public void onResult(DriveApi.ContentsResult contentsResult)
				{
					if (!contentsResult.getStatus().isSuccess())
					{
						Log.e(TAG, "GoogleApiWrapper.writeNew, fileName: " + fileName + ", newContents failed: " +
									contentsResult.getStatus().toString());
						callback.onError(new Exception(contentsResult.getStatus().toString()));
					}
					else
					{
						Contents        contents = contentsResult.getContents();
						
						try
						{
							contents.getOutputStream().write(bytes, 0, size);
						}
						catch (Exception ex)
						{
							Log.e(TAG, "GoogleApiWrapper.writeNew, fileName: " + fileName + ", exception: " + ex.toString());
							callback.onError(ex);
							return;
						}
						
						MetadataChangeSet   metadataChangeSet = new MetadataChangeSet.Builder()
						.setTitle(fileName)
						.setMimeType("text/plain")
						.build();
						
						getFolder().createFile(mGoogleApiClient, metadataChangeSet, contents)
						.setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
							@Override
							public void onResult(DriveFolder.DriveFileResult driveFileResult) {
								if (!driveFileResult.getStatus().isSuccess())
								{
									Log.e(TAG, "GoogleApiWrapper.writeNew, fileName: " + fileName + ", createFile failed: " +
												driveFileResult.getStatus().toString());
									callback.onError(new Exception(driveFileResult.getStatus().toString()));
								}
								else
								{
									Log.i(TAG, "GoogleApiWrapper.writeNew succeded, fileName: " + fileName);
									callback.onSuccess();
								}
							}
						});
					}
				}
			});
		}
		
		/**
		 * Opens the file write-only, writes the first size bytes and commits; success is reported
		 * only after the commit succeeds.
		 */
		private void writeExisting(final DriveFile file, final byte[] bytes, final int size, final WriteCallback callback)
		{
			Log.i(TAG, "GoogleApiWrapper.writeExisting, id: " + file.getDriveId());
			
			file.openContents(mGoogleApiClient, DriveFile.MODE_WRITE_ONLY, null).setResultCallback(
				new ResultCallback<DriveApi.ContentsResult>() {
					@Override
					public void onResult(DriveApi.ContentsResult contentsResult)
					{
						if (!contentsResult.getStatus().isSuccess())
						{
							Log.e(TAG, "GoogleApiWrapper.writeExisting, id: " + file.getDriveId() + ", openContents failed: " +
										contentsResult.getStatus().toString());
							callback.onError(new Exception(contentsResult.getStatus().toString()));
						}
						else
						{
							Contents        contents = contentsResult.getContents();
							try
							{
								contents.getOutputStream().write(bytes, 0, size);
							}
							catch (Exception ex)
							{
								Log.e(TAG, "GoogleApiWrapper.writeExisting, id: " + file.getDriveId() + ", exception: " + ex.toString());
								callback.onError(ex);
								return;
							}
							
							file.commitAndCloseContents(mGoogleApiClient, contents).setResultCallback(
									new ResultCallback<Status>() {
										@Override
										public void onResult(Status status) {
											if (!status.isSuccess())
											{
												Log.e(TAG, "GoogleApiWrapper.writeExisting, id: " + file.getDriveId() + ", commitAndCloseContents failed: " +
													status.toString());
												callback.onError(new Exception(status.toString()));
											}
											else
											{
												Log.i(TAG, "GoogleApiWrapper.writeExisting succeeded, id: " + file.getDriveId());
												callback.onSuccess();
											}
										}
									});
						}
					}
			});
		}
		
		public GoogleApiClient getApiClient()
		{
			return mGoogleApiClient;
		}
		
		private DriveFolder getFolder()
		{
			// The root folder is used for every query, read, write and change listener, so all
			// file titles share that one namespace.
			return Drive.DriveApi.getRootFolder(mGoogleApiClient);
		}
	}
	
	/**
	 * Passed from onRetainNonConfigurationInstance to the next instance's doCreate to say whether
	 * the splash was on screen.
	 */
	private static class MyStateSaver
	{
		public boolean showSplashScreen = false;
	}
	
	public class FeedbackWindowParameters
	{
		public String               localization;
		public boolean              isSubject;
		
		public FeedbackWindowParameters(String localization, boolean isSubject)
		{
			this.localization = localization;
			this.isSubject = isSubject;
		}
	}
	
	/**
	 * Returns one of the SOCIAL_SIGNIN_STATUS values kept by the wrapper.
	 */
	public int getGplusAuthorizationStatus()
	{
		return mGoogleApi.getConnectionStatus();
	}
	
	/**
	 * Starts a connection if none is active or being resolved; progress reaches Unity as gplus
	 * status messages.
	 */
	public void getGplusAuthorization()
	{
		mGoogleApi.connect();
	}
	
	public void showFeedbackWindow(String localizationStr, boolean showSubject)
	{
		Log.i(TAG, "showFeedbackWindow, localization: " + localizationStr + ", isSubject: " + showSubject);
		final FeedbackWindowParameters      parameters = new FeedbackWindowParameters(localizationStr, showSubject);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				doShowFeedbackWindow(parameters);
			}
		});
	}
	
	/**
	 * Uses the same six-field "|||" format as the rate window's feedback texts, with one-character
	 * fields left at their defaults; the subject field is shown only when Unity asked for it.
	 */
	public void doShowFeedbackWindow(FeedbackWindowParameters params)
	{
		MRGSRate    rate = MRGSRate.create();
		rate.setFeedBackSubject(params.isSubject);
		
		if (!TextUtils.isEmpty(params.localization))
		{
			String[]    feedBackLocalization = params.localization.split("\\|\\|\\|");
			if (feedBackLocalization.length > 5)
			{
				String      sendFeedback = feedBackLocalization[0];
				String      feedBackTitle = feedBackLocalization[1];
				String      feedBackEmailTitle = feedBackLocalization[2];
				String      feedBackSubjectTitle = feedBackLocalization[3];
				String      feedBackBodyTitle = feedBackLocalization[4];
				String      feedBackSendButton = feedBackLocalization[5];
				
				if (sendFeedback.length() > 1)
				{
					rate.setAlertFeedbackButton(sendFeedback);
				}
				if (feedBackTitle.length() > 1)
				{
					rate.setFeedBackTitle(feedBackTitle);
				}
				if (feedBackEmailTitle.length() > 1)
				{
					rate.setFeedBackEmailTitle(feedBackEmailTitle);
				}
				if (feedBackSubjectTitle.length() > 1)
				{
					rate.setFeedBackSubjectTitle(feedBackSubjectTitle);
				}
				if (feedBackBodyTitle.length() > 1)
				{
					rate.setFeedBackBodyTitle(feedBackBodyTitle);
				}
				if (feedBackSendButton.length() > 1)
				{
					rate.setFeedBackSendButton(feedBackSendButton);
				}
			}
		}
		rate.showFeedback();
	}
	
////////////////// Samsung IAP
	
	private class SamsungIapListener implements MRGSSamsungBilling.IapListener
	{
		@Override
		public void onError(boolean isNotExist, boolean isNotValid)
		{
			if (!isNotExist)
			{
				InstallIAPPackage();
			}
		}
		
		@Override
		public void needUpgrade(final String message)
		{
			new AlertDialog.Builder(MainActivity.this).
					setTitle("\u0420\u045b\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0454\u0420\u00b0").
					setMessage("Samsung IAP \u0420\u0405\u0420\u00b5\u0420\u0455\u0420\u00b1\u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0451\u0420\u0458\u0420\u0455 \u0420\u0455\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a. \u0420\u045b\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a?").
					setCancelable(true).
					setPositiveButton("\u0420\u201d\u0420\u00b0", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// The message from needUpgrade is passed on unchanged to the install
							// or update call.
							MRGSSamsungBilling.installOrUpdateIAP(message);
						}
					}).
					setNegativeButton("\u0420\u045c\u0420\u00b5\u0421\u201a", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
						}
					}).show();
		}
	}
	
	/**
	 * Shows a cancelable dialog; the positive button starts the IAP package install and the
	 * negative button only closes the dialog.
	 */
	private void InstallIAPPackage()
	{
		new AlertDialog.Builder(MainActivity.this).
				setTitle("\u0420\u045b\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0454\u0420\u00b0").
				setMessage("Samsung IAP \u0420\u0405\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405. \u0420\u0408\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a?").
				setCancelable(true).
				setPositiveButton("\u0420\u201d\u0420\u00b0", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						MRGSSamsungBilling.installIAP();
					}
				}).
				setNegativeButton("\u0420\u045c\u0420\u00b5\u0421\u201a", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
					}
				}).show();
	}
}
