/*
 * Builds the home screen of a rewards app and starts its background work. onCreate runs root and
 * emulator checks, starts an update check that may show a popup, opens SplashActivity and starts
 * MainService if it is not running. While the cached "app_init_step" is below 2, it also starts a
 * chain of InitTask runs that registers the device and fills the cache one step at a time.
 * onCreate wires the menu tiles, the share buttons and the first-run tutorial dialog, and onResume
 * refreshes the balance and the news list from the local database. A tapped news item goes through
 * openContent, which queues StatusUpdateTask and ContentActionTask beside the browser. Each
 * AsyncTask inner class does its APIManager work in doInBackground and handles the returned
 * Boolean in onPostExecute.
 */
package com.minonor.waza.ad;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.gcm.RegistrationIntentService;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.manager.NetworkManager;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.minonor.waza.ad.util.RootUtil;
import com.minonor.waza.ad.view.MainNewsAdapter;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.common.GoogleApiAvailability;

public class MainActivity extends ActionBarActivity {

    int flag = 1;
    private PopupWindow popupWindow;
    /**
     * Two back presses no more than this many milliseconds apart leave the screen; see
     * onBackPressed.
     */
    private final long BACK_PRESS_INTERVAL = 2000;
    /**
     * Starts at 0, so the first press gives a gap far above the interval and only shows the toast.
     */
    private long lastBackPressTime = 0;
    View popupView;
    private Button btnUpdateConfirm;
    /**
     * Set by the news list click listener that onResume installs, just before openContent is
     * called.
     */
    long selectedContentSq;
    Context context;
    CacheManager cacheManager;
    /**
     * These profile values go to registerDevice at init step 0. accountName and phoneNumber are
     * filled in onCreate only when the network is up. The other four keep their empty defaults in
     * this class.
     */
    private String userName = "";
    private String accountName = "";
    private String phoneNumber = "";
    private String sexCode = "";
    private String birthday = "";
    private String hobby = "";
    /**
     * Loaded from the app's assets in onCreate and reused for every menu label, the title, the
     * balance and the notice.
     */
    private Typeface robotoLightTypeface = null;
    private Typeface fallbackTypeface = null;

    /**
     * Built only on the first run by registerRegistrationReceiver; on other runs it stays null,
     * which onResume checks before registering.
     */
    private BroadcastReceiver registrationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();

        // The update popup is inflated up front so PopupLoadTask can show it later from
        // onPostExecute. Its confirm button sends the user to the store page.
        popupView = getLayoutInflater().inflate(R.layout.activity_update_popup, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnUpdateConfirm = (Button) popupView.findViewById(R.id.btnUpdateConfirm);
        btnUpdateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        // A rooted device is reported to the server and to analytics, but onCreate carries on as
        // normal.
        if (RootUtil.isRooted()) {
            new EventTask(MainActivity.class.getSimpleName(), "Rooting").execute(new String[0]);
            GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "1");
        }

        // exitToHome only finishes the activity after a 3 second delay, so the rest of onCreate
        // still runs in the meantime.
        if (AppGlobalUtil.isEmulator()) {
            Toast.makeText(this, "Aplikasi ini tidak bisa mengunakan dengan EMULATOR.", Toast.LENGTH_LONG).show();
            new EventTask(MainActivity.class.getSimpleName(), "Emulator").execute(new String[0]);
            GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "2");
            exitToHome();
        }

        // The popup appears only if APIManager.checkAppUpdate returns true; the check itself runs
        // off the UI thread.
        new PopupLoadTask().execute(new String[0]);

        AppGlobalUtil.warnIfOldAndroid(this);

        // If shortcut creation throws, the failure is sent as an error event and onCreate
        // continues.
        try {
            createHomeShortcut();
        } catch (Exception e) {
            new EventTask(MainActivity.class.getSimpleName(), "Background Icon Maker").execute(new String[0]);
        }

        // SplashActivity is started on top of this activity on every onCreate, including after a
        // rotation.
        startActivity(new Intent(this, SplashActivity.class));

        cacheManager = new CacheManager(this);
        // The step is stored as a string, so a value that is not an integer makes parseInt throw
        // here. Steps run 0 (register), 1 (profile), 2 (contents), 3 (contents of one kind), 4
        // (balance) and 100 (done).
        int appInitStep = Integer.parseInt(cacheManager.getValue("app_init_step", "0"));

        // A chain started here keeps going through steps 2 to 4 in the same launch. A later launch
        // whose cached step is already 2 or above starts no chain.
        if (appInitStep < 2) {
            // Both branches start the same InitTask; offline, registration at step 0 goes out with
            // empty accountName and phoneNumber.
            if (NetworkManager.isNetworkAvailable(this)) {
                AccountManager accountManager = AccountManager.get(this);
                Account[] googleAccounts = accountManager.getAccountsByType("com.google");
                // Only the first Google account on the device is used; with none, accountName
                // stays empty.
                if (0 < googleAccounts.length) {
                    this.accountName = googleAccounts[0].name;
                }

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                this.phoneNumber = telephonyManager.getLine1Number();

                new InitTask(appInitStep).execute(new String[0]);
            } else {
                new InitTask(appInitStep).execute(new String[0]);
            }
        }

        // Starting MainService only when it is not running avoids repeating its receiver and alarm
        // setup on each launch.
        if (!AppGlobalUtil.isServiceRunning(this, MainService.class)) {
            startService(new Intent(this, MainService.class));
        }

        IgawCommon.startApplication(MainActivity.this);
        IgawAdbrix.firstTimeExperience("MainActivity");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.ico_logo);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LinearLayout ivBtnAD = (LinearLayout) findViewById(R.id.ivMainBtnAD);
        LinearLayout ivBtnNEWS = (LinearLayout) findViewById(R.id.ivMainBtnNEWS);
        LinearLayout ivBtnSHOP = (LinearLayout) findViewById(R.id.ivMainBtnSHOP);
        LinearLayout ivBtnINVITE = (LinearLayout) findViewById(R.id.ivMainBtnINVITE);
        TextView tvMenu1 = (TextView) findViewById(R.id.tvMenu1);
        TextView tvMenu2 = (TextView) findViewById(R.id.tvMenu2);
        TextView tvMenu3 = (TextView) findViewById(R.id.tvMenu3);
        TextView tvMenu4 = (TextView) findViewById(R.id.tvMenu4);
        TextView mainTitle = (TextView)findViewById(R.id.mainTitle);

        if(fallbackTypeface == null || robotoLightTypeface == null) {
            robotoLightTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "RobotoCondensed-Light.ttf");
        }

        tvMenu1.setTypeface(robotoLightTypeface);
        tvMenu2.setTypeface(robotoLightTypeface);
        tvMenu3.setTypeface(robotoLightTypeface);
        tvMenu4.setTypeface(robotoLightTypeface);
        mainTitle.setTypeface(robotoLightTypeface);

        // The balance is kept as a string preference, parsed to a long and grouped in the device
        // locale, so "1234567" shows as "1,234,567" in English. A value that is not a number makes
        // parseLong throw.
        final String balance = NumberFormat.getInstance().format(Long.parseLong(CacheManager.getPreference(getApplicationContext(), "balance", "0"))) ;
        TextView tvMyCash = (TextView) findViewById(R.id.tvMainMyCash);
        tvMyCash.setText(balance);
        tvMyCash.setTypeface(robotoLightTypeface);

        final TextView bottomNotice = (TextView) findViewById(R.id.mainBottomNotice) ;
        // A marquee only scrolls when the view is single-line and selected, so these three calls
        // go together.
        bottomNotice.setSingleLine(true);
        bottomNotice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bottomNotice.setSelected(true);
        bottomNotice.setTypeface(robotoLightTypeface);

        final ListView lstMainNews = (ListView) findViewById(R.id.lstMainNews);

        // UI Listeners
        final ImageButton lockActivity = (ImageButton)  findViewById(R.id.mFloatingActionButton);
        lockActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lockIntent = new Intent(MainActivity.this, LockActivity.class);
                startActivity(lockIntent);
            }
        });

        ivBtnAD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener is set only on the view whose id it checks, so this check passes
                // on every click.
                if(view.getId() == R.id.ivMainBtnAD) {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "ME", "1");
                    startActivity(new Intent(getApplicationContext(), MenuADActivity.class));
                }
            }
        });

        ivBtnNEWS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.ivMainBtnNEWS) {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "ME", "2");
                    startActivity(new Intent(getApplicationContext(), MenuNewsActivity.class));
                }
            }
        });

        ivBtnSHOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.ivMainBtnSHOP) {
                    // If the separate shop app is installed it is opened, with analytics label 3.
                    // Otherwise the in-app shop screen opens, with label 4.
                    if (AppGlobalUtil.isPackageInstalled(getApplicationContext(), "com.minonor.waza.shop")) {
                        GoogleAnalyticsController.getInstance().trackEvent("MA", "ME", "3");
                        new AppGlobalUtil().openWazaShop(getApplicationContext());
                    } else {
                        GoogleAnalyticsController.getInstance().trackEvent("MA", "ME", "4");
                        startActivity(new Intent(getApplicationContext(), MenuShopActivity.class));
                    }
                }
            }
        });

        ivBtnINVITE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ivMainBtnINVITE) {
                    String devicePin = CacheManager.getPreference( getApplicationContext(), "device_pin", "");
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "ME", "5");

                    // The shared text has three lines: the cached PIN, "Wow" and the store link.
                    // An empty PIN still gives "PIN : ".
                    String shareData = "PIN : " + devicePin + "\n";
                    shareData += "Wow\n";
                    shareData += "https://play.google.com/store/apps/details?id=com.minonor.waza.ad";

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WAZA AD");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareData);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share Teman"));
                }
            }
        });

        // Shares the same text as the invite tile, but sends no analytics event.
        bottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.mainBottomNotice) {
                    String devicePin = CacheManager.getPreference( getApplicationContext(), "device_pin", "");

                    String shareData = "PIN : " + devicePin + "\n";
                    shareData += "Wow\n";
                    shareData += "https://play.google.com/store/apps/details?id=com.minonor.waza.ad";

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WAZA AD");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareData);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Title");
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share Teman"));
                }
            }
        });

        // The first-run flag lives in the "prefs" file, which is a different file from the "pref"
        // file used by createHomeShortcut.
        SharedPreferences wmbPreference = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        Boolean isFirstRun = wmbPreference.getBoolean("firstRunMain", true);

        if (isFirstRun) {
            try {
                // The receiver is only built here. onResume, which runs after onCreate, registers
                // it.
                registerRegistrationReceiver();
                // When Play services are missing, checkPlayServices may show an error dialog or
                // finish the activity, and registration is skipped.
                if (checkPlayServices()) {
                    startService(new Intent(this, RegistrationIntentService.class));
                }

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_tutorial_layout2);

                Window window = dialog.getWindow();
                // Full-screen, see-through and without dimming, so the tutorial layout draws
                // directly over the home screen.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                ImageView ivClose = (ImageView) dialog.findViewById(R.id.tutorial_close);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoogleAnalyticsController.getInstance().trackEvent("MainActivity", "Tutorial Popup", "Close");
                        dialog.dismiss();
                    }
                });

                // The flag is cleared right after show, so the tutorial appears once even if it is
                // never closed. If any earlier step throws, the flag stays true and the whole
                // block runs again on the next launch.
                dialog.show();
                editor = wmbPreference.edit();
                editor.putBoolean("firstRunMain", false);
                editor.apply();
            } catch (Exception e) {
                GoogleAnalyticsController.getInstance().trackException(e);
            }

        }
    }

    /**
     * An empty url does nothing. StatusUpdateTask is given contentSq when it starts.
     */
    private void openContent(String url, long contentSq, String deviceUseYn) {
        if (!url.isEmpty()) {
            // AsyncTask.execute runs tasks one at a time on a shared background thread, so the
            // status update is sent before the point request. Both wait behind any task already
            // queued, such as an InitTask. Neither result stops the browser from opening.
            new StatusUpdateTask(this).execute(new String[]{Long.toString(contentSq)});
            startActivity(AppGlobalUtil.createBrowserIntent(this, url));
            new ContentActionTask(contentSq, "STU099", "KND001").execute(new String[0]);
        }
    }

    /**
     * Returns true only when Play services are available. Otherwise it shows the fix-up dialog
     * (request code 9000) if the user can resolve the error, or else finishes the activity, and
     * returns false either way.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // 0 means Play services are available
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void createHomeShortcut() {
        SharedPreferences prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // The launcher shortcut broadcast is sent only while "icon_check" is unset. Afterwards the
        // key is written on every call, so later launches skip the broadcast.
        if (prefs.getString("icon_check", "").isEmpty()) {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));

            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(MainActivity.this, R.mipmap.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

            // Asks the launcher not to add a second icon if one with the same name already exists.
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("icon_check", "exist");
        // commit writes synchronously, so the key is stored before onCreate goes on.
        editor.commit();
    }

    /**
     * Tries the store app's market URI first.
     */
    public void openPlayStore() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.minonor.waza.ad"));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            // When no app handles the market URI, it falls back to the web page, but only if some
            // app can open it; otherwise nothing happens.
            GoogleAnalyticsController.getInstance().trackException(anfe);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.minonor.waza.ad"));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Brings the home screen to the front at once, then after 3000 ms finishes this activity and
     * ends the whole process.
     */
    public void exitToHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The Handler is created on the UI thread, so the delayed runnable runs on the main
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                System.exit(0);
            }
        }, 3000);
    }

    /**
     * Only builds the receiver; onResume registers it and onPause unregisters it.
     */
    public void registerRegistrationReceiver() {
        this.registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String eventString = intent.getAction();
                if (eventString.equals("registrationReady")) {
                } else if (eventString.equals("registrationGenerating")) {
                } else if (eventString.equals("registrationComplete")) {
                }
            }
        };
    }

    /**
     * Starts the same registration service as the first-run path in onCreate, under the same Play
     * services check.
     */
    public void getInstanceIdToken() {
        if (checkPlayServices()) {
            Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
            startService(registrationIntent);
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastBackPressTime;

        // Example: a press at 10,000 ms then at 11,500 ms gives a gap of 1,500, so the screen
        // closes. A second press at 12,500 ms instead gives a gap of 2,500, so the toast shows and
        // the window restarts. A negative gap, from a clock set back, counts as a first press.
        if ((0L <= gap) && (BACK_PRESS_INTERVAL >= gap)) {
            GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "5");
            super.onBackPressed();
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), "Press back one more time to exit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Only the settings item is handled here; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each successful step starts a fresh InitTask, because an AsyncTask instance can run only
     * once. The chain therefore walks through the cached steps until a step returns false.
     */
    class InitTask extends AsyncTask {

        /**
         * Only passed on to the next task in the chain; the step that actually runs is always read
         * again from the cache.
         */
        int initStep;

        private InitTask(int initStep) {
            this.initStep = initStep;
        }

        protected Boolean runInitSteps(String... strings) {
            boolean result = false;
            // Reading the step from the cache, rather than from initStep, lets each chained task
            // pick up where the previous one left off.
            int appInitStep = Integer.parseInt(cacheManager.getValue("app_init_step", "0"));
            Context context = getApplicationContext();

            if (appInitStep == 0) {
                APIManager.registerDevice(context, userName, accountName, phoneNumber, sexCode, birthday, hobby);
                String deviceId = cacheManager.getValue("device_uuid", "");

                // Registration counts as done only when the cached device_uuid has at least 36
                // characters. A shorter or missing id returns false and leaves the step at 0.
                if (!deviceId.isEmpty() && deviceId.length() >= 36) {
                    result = true;
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "7");
                    cacheManager.setValue("app_init_step", "1");
                } else {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "6");
                }
            } else if (appInitStep == 1) {
                APIManager.syncProfile(context);
                String devicePin = cacheManager.getValue("device_pin", "");
                // The profile step succeeds only when the cached device_pin has at least 8
                // characters.
                if (!devicePin.isEmpty() && devicePin.length() >= 8) {
                    result = true;
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "9");
                    cacheManager.setValue("app_init_step", "2");
                } else {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "8");
                }
            } else if (appInitStep == 2) {
                // Requests 20 contents with both long arguments at 0; any non-null result moves
                // the step to 3.
                if (APIManager.fetchContents(context, 20, 0L, 0L) != null) {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "10");
                    result = true;
                    cacheManager.setValue("app_init_step", "3");
                } else {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "11");
                }
            } else if (appInitStep == 3) {
                // Same as step 2, but for 10 contents of kind KND002.
                if (APIManager.fetchContentsByKind(context, 10, 0L, 0L, "KND002") != null) {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "12");
                    result = true;
                    cacheManager.setValue("app_init_step", "4");
                } else {
                    GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "13");
                }
            } else if (appInitStep == 4) {
                // Step 4 always succeeds and marks init as done (100), whatever refreshBalance
                // does.
                GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "14");
                APIManager.refreshBalance(context);
                cacheManager.setValue("app_init_step", "100");
                result = true;
            } else if (appInitStep == 100) {
                GoogleAnalyticsController.getInstance().trackEvent("MA", "F", "15");
                result = false;
            }
            return result;
        }

        /**
         * Runs on the UI thread with the background result; true queues the next step.
         */
        protected void onInitResult(Boolean result) {
            if (result) {
                new InitTask(this.initStep).execute(new String[0]);
            } else {
                if (Integer.parseInt(cacheManager.getValue("app_init_step", "0")) != 100) {
                }
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute(new String[0]) passes the String[] itself as the varargs array, so casting
            // it back to String[] works. The other tasks in this class rely on the same cast.
            return runInitSteps((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onInitResult((Boolean) o);
        }
    }

    class PopupLoadTask extends AsyncTask {
        private PopupLoadTask() {}

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPopupData((String[]) objects);
        }

        protected Boolean loadPopupData(String... strings) {
            // The Boolean result decides in onPostExecute whether the update popup is shown.
            return APIManager.checkAppUpdate(getApplicationContext());
        }

        protected void showUpdatePopup(Boolean result) {
            if (result) {
                // -1 selects the platform's default popup animation. The popup is then shown 100
                // pixels above the centre of the screen.
                popupWindow.setAnimationStyle(-1);
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -100);
                overridePendingTransition(0, android.R.anim.fade_in);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            showUpdatePopup((Boolean) o);
        }
    }

    /**
     * Reports status STU001, kind KND001, for the content number it is executed with.
     */
    class StatusUpdateTask extends AsyncTask {

        /**
         * Holds the activity only to reach its application context in the background call.
         */
        MainActivity activity;

        private StatusUpdateTask(MainActivity activity) {
            this.activity = activity;
        }

        protected Boolean updateStatus(String... strings) {
            // strings[0] must be present; openContent always passes the content number as the only
            // argument.
            return APIManager.updateContentStatus(activity.getApplicationContext(), strings[0], "STU001", "KND001");
        }

        protected void onStatusUpdated(Boolean val) {
            if (val) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return updateStatus((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onStatusUpdated((Boolean) o);
        }
    }

    /**
     * Unlike StatusUpdateTask, the content number is fixed at construction, so later clicks don't
     * change it.
     */
    class ContentActionTask extends AsyncTask {

        /**
         * All three values are fixed in the constructor; openContent passes status STU099 and kind
         * KND001.
         */
        String kindCode;
        long contentSq;
        String statusCode;

        private ContentActionTask(long contentSq, String statusCode, String kindCode) {
            this.contentSq = contentSq;
            this.statusCode = statusCode;
            this.kindCode = kindCode;
        }

        protected Boolean runContentAction(String... strings) {
            // Uses the outer activity's application context, which is stored in onCreate before
            // any task can run.
            return APIManager.redeemContentPoint(context, Long.toString(this.contentSq), this.statusCode, this.kindCode);
        }

        protected void logContentAction(Boolean val) {
            // Only a true result is counted in analytics; false is ignored.
            if (val) {
                GoogleAnalyticsController.getInstance().trackEvent("MA", "A", "1");
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runContentAction((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            logContentAction((Boolean) o);
        }
    }

    class EventTask extends AsyncTask {

        /**
         * onCreate passes this class's simple name as the tag and a short label such as "Rooting"
         * as the message.
         */
        String tag;
        String message;

        private EventTask(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendEvent((String[]) objects);
        }

        protected Boolean sendEvent(String... strings) {
            // 성공 여부는 판단하지 않는다.
            return APIManager.sendErrorReport(getApplicationContext(), this.tag, this.message);
        }

        protected void onEventSent(Boolean val) {
            // Do Nothing..
        }

        @Override
        protected void onPostExecute(Object o) {
            onEventSent((Boolean) o);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the session that onResume starts, so each visible period is tracked as one session.
        IgawCommon.endSession();
        // Unregistered on every pause, to match the registration in each onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IgawCommon.startSession(this);
        // The filter holds only "registrationComplete", so that is the only action delivered here.
        // The receiver exists only on the first run, and onPause unregisters it.
        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
        }
        GoogleAnalyticsController.getInstance().trackScreen("MainActivity");
        // The balance is read again on each resume, so changes made on other screens show on
        // return.
        final String balance = NumberFormat.getInstance().format(Long.parseLong(CacheManager.getPreference(getApplicationContext(), "balance", "0"))) ;
        TextView tvMyCash = (TextView) findViewById(R.id.tvMainMyCash);
        tvMyCash.setText(balance);
        // The database is opened and closed inside this method. The list is only replaced when
        // there is at least one news row; otherwise the current adapter stays.
        ContentsDBHandler contentsDBHandler = new ContentsDBHandler(getApplicationContext());
        contentsDBHandler.open();
        // Up to 30 rows are shown, and the click listener captures this exact list.
        if (contentsDBHandler.getTotalNewsCount() > 0) {
            final List<HashMap<String, Object>> mainNewsList = contentsDBHandler.getNewsList(30);

            MainNewsAdapter mainNewsAdapter = new MainNewsAdapter(getApplicationContext(), mainNewsList);
            final ListView lstMainNews = (ListView) findViewById(R.id.lstMainNews);
            lstMainNews.setAdapter(mainNewsAdapter);

            lstMainNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the list captured for this adapter. cont_sq must be stored
                    // as a Long, since the Object is cast and unboxed to long.
                    HashMap<String, Object> map = mainNewsList.get(position);
                    String landingUrl = (String) map.get("landing_url");
                    String deviceUseYn = (String) map.get("device_use_yn");
                    selectedContentSq = (long) map.get("cont_sq");

                    openContent(landingUrl, selectedContentSq, deviceUseYn);

                }
            });
        }
        contentsDBHandler.close();
    }
}
