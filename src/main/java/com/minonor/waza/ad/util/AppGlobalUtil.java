/*
 * Groups helpers for an Android app: dialogs, notifications and browser intents, checks for
 * running services and installed packages, labels for method codes, and readers that put build,
 * telephony and device identifiers into strings. Several readers catch every exception and return
 * an empty string, or the text gathered before the failure. Only openWazaShop is an instance
 * method; the others are static and share no state.
 */
package com.minonor.waza.ad.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.MainActivity;
import com.minonor.waza.ad.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class AppGlobalUtil {

	/**
	 * Resolves a waza subfolder of the shared public Pictures directory; the folder is not created
	 * here.
	 */
	public static File getWazaPicturesDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/waza/");
	}

	/**
	 * Maps codes MTH001 to MTH008 to display labels. Any other code yields null, and a null code
	 * throws NullPointerException because a String switch calls hashCode.
	 */
	public static String describeMethod(String code) {
		String s = null;
		switch(code) {
			case "MTH001": s = "NONE"; break;
			case "MTH002": s = "CPM"; break;
			case "MTH003": s = "VIEW"; break;
			case "MTH004": s = "BUKA APLIKASI"; break;
			case "MTH005": s = "ACTION"; break;
			case "MTH006": s = "REGISTER"; break;
			case "MTH007": s = "SURVEY"; break;
			case "MTH008": s = "QUIZ"; break;
		}
		return s;
	}




	/**
	 * Returns the text after the last slash, e.g. "a/b/c.png" gives "c.png". With no slash,
	 * lastIndexOf gives -1 and the whole path comes back. tag is not used.
	 */
	public static String getFileName(String filePath, String tag) {
		return filePath.substring( filePath.lastIndexOf('/')+1);
	}


	/**
	 * Builds a full-screen dialog from activity_alert with no title bar, no dimming and a
	 * transparent window background, so only the layout's own views show; the OK button dismisses
	 * it.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_alert);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);
		TextView tvDet = (TextView) dialog.findViewById(R.id.tvAlertDetail);
		tvTitle.setText(title);
		tvDet.setText(message);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Button btnOK = (Button) dialog.findViewById(R.id.btnPopOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Tapping the notification opens MainActivity with CLEAR_TOP, which brings an existing
	 * instance forward and closes the activities above it. Reusing an id replaces the earlier
	 * notification. Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here
	 * share one PendingIntent.
	 */
	public static void showNotification(Context context, String ticker, String title, String msg, int id) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setAutoCancel(true)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(msg)
				.setContentIntent(pendingIntent);
		// BigTextStyle shows the whole message when expanded, instead of the single line from
		// setContentText.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(title);
		bigTextStyle.bigText(msg);
		builder.setStyle(bigTextStyle);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		notificationManager.notify(id, builder.build());
	}

	/**
	 * Compares class names against each running service reported; Integer.MAX_VALUE asks for the
	 * list without a size limit.
	 */
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every installed application for an exact package-name match; a null name never
	 * matches.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals(packageName)) return true;
		}
		return false;
	}

	/**
	 * Finds the activities that can open url and, if one of three preferred browser packages is
	 * among them, pins the intent to the first such match in the resolver's order. Otherwise the
	 * intent stays unpinned and the system chooses.
	 */
	public static Intent createBrowserIntent(Context context, String url) {
		PackageManager pm = context.getPackageManager();
		Intent browserIntent = new Intent();
		browserIntent.setAction(Intent.ACTION_VIEW);
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		browserIntent.setData(Uri.parse(url));
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(browserIntent, 0);
		if (resolveInfoList.size() > 0) {
			for (ResolveInfo resolveInfo : resolveInfoList) {
				String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
				if ("com.android.browser".equals(packageName)) {
					browserIntent.setPackage(packageName);
					break;
				} else if("com.sec.android.app.sbrowser".equals(packageName)) {
					browserIntent.setPackage(packageName);
					break;
				} else if("com.android.chrome".equals(packageName)) {
					browserIntent.setPackage(packageName);
					break;
				}
			}
		}
		return browserIntent;
	}

	/**
	 * Joins build fields into one string of "NAME : value" parts separated by "| ", beginning
	 * "BOARD : x| BRAND : y". An exception keeps the text gathered so far.
	 */
	public static String getDeviceInfo() {
		String result = "";
		try {
			result += "BOARD : " + Build.BOARD;
			result += "| BRAND : " + Build.BRAND;
			result += "| CPU_ABI : " + Build.CPU_ABI;
			result += "| DEVICE : " + Build.DEVICE;
			result += "| DISPLAY : " + Build.DISPLAY;
			result += "| FINGERPRINT : " + Build.FINGERPRINT;
			result += "| HOST : " + Build.HOST;
			result += "| ID : " + Build.ID;
			result += "| MANUFACTURER : " + Build.MANUFACTURER;
			result += "| MODEL : " + Build.MODEL;
			result += "| PRODUCT : " + Build.PRODUCT;
			result += "| SERIAL : " + Build.SERIAL;
			result += "| TAGS : " + Build.TAGS;
			result += "| TIME : " + Build.TIME;
			result += "| USER : " + Build.USER;
			result += "| RELEASE : " + Build.VERSION.RELEASE;
			result += "| SDK_INT : " + Build.VERSION.SDK_INT;
			result += "| CODENAME : " + Build.VERSION.CODENAME;
		}
		catch(Exception e) {

		}
		return result;
	}

	/**
	 * Derives a name-based UUID from the Android ID, or from the telephony device id in the case
	 * checked below, so the same input always gives the same UUID. Unlike the other readers, only
	 * UnsupportedEncodingException is caught here.
	 */
	public static String getDeviceUuid(Context context) {
		UUID uuid = null;

		try {

			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );

			// Use the Android ID unless it's the known broken value, in which case fall back on the deviceId
			if ( ! "9774d56d682e549c".equals(androidId)) {
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8") );
			}
			else {
				// A null device id leaves uuid null, and the method then returns an empty string.
				final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				uuid =  (deviceId != null ) ? UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8")) : null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return uuid != null ? uuid.toString() : "";
	}

	/**
	 * Shows the notice dialog only on API level 15 (ICE_CREAM_SANDWICH_MR1) or lower.
	 */
	public static void warnIfOldAndroid(Context context) {
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			AppGlobalUtil.showAlertDialog(context, "Notice", "Versi android tidak mencukup.\nBeberapa fungsi tidak bisa digunakan. \n Aplikasi ini diatas ICE CREAM SANDWICH ");
		}
	}

	/**
	 * Any single product, fingerprint, manufacturer or model marker is enough. && binds tighter
	 * than ||, so the last test needs both brand and device to contain "generic".
	 */
	public static boolean isEmulator() {
		return "google_sdk".equals( Build.PRODUCT ) ||
				"sdk_google_phone_x86".equals( Build.PRODUCT ) ||
				"sdk".equals( Build.PRODUCT ) ||
				"sdk_x86".equals( Build.PRODUCT ) ||
				"vbox86p".equals( Build.PRODUCT ) ||
				Build.FINGERPRINT.contains( "generic" ) ||
				Build.MANUFACTURER.contains( "Genymotion" ) ||
				Build.MODEL.contains( "Emulator" ) ||
				Build.MODEL.contains( "Android SDK built for x86" ) ||
				Build.BRAND.contains("generic") && Build.DEVICE.contains("generic");

	}

	/**
	 * Uses the getDeviceInfo format for TelephonyManager getters. Several of them, such as
	 * getDeviceId, need phone-state permission; an exception from any getter ends the string at
	 * that point, and the partial text is returned.
	 */
	public static String getTelephonyInfo(Context context) {
		String result = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result += "getCallState : " + telephonyManager.getCallState();
			result += "| getDataActivity : " + telephonyManager.getDataActivity();
			result += "| getDataState : " + telephonyManager.getDataState();
			result += "| getDeviceId : " + telephonyManager.getDeviceId();
			result += "| getDeviceSoftwareVersion : " + telephonyManager.getDeviceSoftwareVersion();
			result += "| getLine1Number : " + telephonyManager.getLine1Number();
			result += "| getNetworkCountryIso : " + telephonyManager.getNetworkCountryIso();
			result += "| getNetworkOperator : " + telephonyManager.getNetworkOperator();
			result += "| getNetworkOperatorName : " + telephonyManager.getNetworkOperatorName();
			result += "| getNetworkType : " + telephonyManager.getNetworkType();
			result += "| getPhoneType : " + telephonyManager.getPhoneType();
			result += "| getSimCountryIso : " + telephonyManager.getSimCountryIso();
			result += "| getSubscriberId : " + telephonyManager.getSubscriberId();
			result += "| getVoiceMailNumber : " + telephonyManager.getVoiceMailNumber();
			result += "| isNetworkRoaming : " + telephonyManager.isNetworkRoaming();
			result += "| hasIccCard : " + telephonyManager.hasIccCard();
			result += "| hashCode : " + telephonyManager.hashCode();
			result += "| toString : " + telephonyManager.toString();
		}
		catch(Exception e) {

		}
		return result;
	}



	/**
	 * Returns the setting as read, which can itself be null; only an exception yields the empty
	 * string.
	 */
	public static String getAndroidId(Context context) {
		String result = "";
		try {
			result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception e) {

		}
		return result;
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info; any exception, such as one from a
	 * missing Wi-Fi service, leaves the empty string.
	 */
	public static String getMacAddress(Context context) {
		String result = "";
		try {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = manager.getConnectionInfo();
			result = wifiInfo.getMacAddress();
		}
		catch(Exception e) {

		}
		return result;
	}

	public static String getImei(Context context) {
		String result = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// This is the same value getDeviceUuid falls back on, returned raw here; an exception
			// leaves the empty string.
			result = telephonyManager.getDeviceId(); //will return IMEI in gsm network
		}
		catch(Exception e) {

		}
		return result;
	}


	/**
	 * A caller needs an AppGlobalUtil instance for this method. If the shop package is installed
	 * it starts that package's launch intent, otherwise it shows a short toast.
	 */
	public void openWazaShop(Context context) {
		if(AppGlobalUtil.isPackageInstalled(context, "com.minonor.waza.shop")) {
			PackageManager manager = context.getPackageManager();
			Intent i = manager.getLaunchIntentForPackage("com.minonor.waza.shop");
			context.startActivity(i);
		}
		else {
			Toast.makeText(context, "WAZA Shop belum terinstal", Toast.LENGTH_SHORT).show();
		}
	}
}
