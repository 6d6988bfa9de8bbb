/*
 * Shows a pager of reward content over the lock screen, with a circle the user drags left to run
 * the current item's ad action or right to close the activity. loadContents reads random rows from
 * the local database on each create and resume, and builds one page per row. It copies the shown
 * row's fields into activity fields, which runAdAction and the inner background tasks read later.
 * On early launches InitStepTask chains itself through numbered setup steps kept under
 * app_init_step in the cache, one server call per step. The cached balance preference is
 * reformatted into the balance view at several points, and RefreshBalanceTask reloads it from the
 * server.
 */
package com.minonor.waza.ad;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.manager.NetworkManager;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.minonor.waza.ad.view.PageSliderAdapter;
import com.minonor.waza.ad.view.PageSliderView;
import com.igaworks.adbrix.IgawAdbrix;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the drawer callback target for LockNaviDrawerFragment. The inner task and listener
 * classes read and write this activity's fields directly, so those fields act as shared state
 * between the UI thread and the background tasks.
 */
public class LockActivity extends ActionBarActivity implements LockNaviDrawerFragment.LockNaviDrawerCallbacks {

    /**
     * Instance store used for app_init_step, device_uuid and device_pin. The balance is instead
     * read through the static CacheManager.getPreference.
     */
    CacheManager cacheManager;

    private Typeface typeface = null;
    PageSliderAdapter pageAdapter;
    PageSliderView pageSlider;
    boolean serviceRunning = false;

    private LockNaviDrawerFragment naviDrawer;

    /**
     * Looked up in onCreate before loadContents runs, because loadContents and the touch listeners
     * write to these views.
     */
    ImageView lockIcon, downloadIcon, circleIcon, lockLeftIcon, lockRightIcon, leftArrowIcon, rightArrowIcon;
    RelativeLayout downloadLayout, lockLayout, circleLayout;
    LinearLayout contentsLayout, lockAreaLayout;
    TextView myCashView;
    TextView downloadCashView;
    ImageView refreshPoint;

    /**
     * The fields from here down to amountText describe the page now on screen. They are filled
     * from the first row by loadContents and refilled by onPageSelected.
     */
    String cashText;
    String deviceUseYn;
    String adMethodCd;
    String adMethodCode;
    String appPackage;
    long contentSeq;
    String contentSeqText;
    String landingUrl;
    String contentTitle;
    long rewardAmount;
    String lockStatus;
    /**
     * Set just before UnlockTask starts, and sent by it to the server. ReportStatusTask sends its
     * own fixed code instead.
     */
    String statusCode;
    String contentKindCode = null;
    String amountText;
    int lastCount = 0;

    /**
     * Profile values passed to registerDevice in init step 0. In the shown code only accountName
     * and phoneNumber are filled, in onCreate; the others stay empty strings.
     */
    private String userName = "";
    private String accountName = "";
    private String phoneNumber = "";
    private String sexCode = "";
    private String birthday = "";
    private String hobby = "";

    /**
     * Position of the shown page in contentList. UnlockTask uses it to mark the matching row as
     * used. It starts at 0, which matches the first row that loadContents copies.
     */
    int pageIndex = 0;

    /**
     * Rows from the database as maps keyed by column name. cont_sq and cont_amt are cast to Long,
     * so they must be stored as Long values.
     */
    List<HashMap<String, Object>> contentList;

    /**
     * The four constants are distinct bits, so adding them gives the same mask as OR-ing them.
     * Passing that mask as both value and mask turns all four flags on: show over the keyguard,
     * keep the screen on, wake the screen, and dismiss a non-secure keyguard.
     */
    private void setLockWindowFlags() {
        // The lock mode preference is read, but the lock-screen flags are always applied.
        Boolean isLockMode = Boolean.valueOf(CacheManager.getPreference(this, "app_lock_mode", "true"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED+WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON+WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON+WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED+WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON+WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON+WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Opens the landing page in a browser when there is one, then claims the reward only for rows
     * still marked usable. landingUrl must not be null, since isEmpty is called on it directly.
     */
    private void openLandingAndUnlock()
    {
        if (!landingUrl.isEmpty())
        {
            Intent landingIntent = AppGlobalUtil.createBrowserIntent(this, landingUrl);
            startActivity(landingIntent);
        }

        // The constant-first equals treats a null flag as "not usable". After a successful unlock,
        // onUnlockResult sets the row's device_use_yn to "N", so reading that row again later will
        // not redeem it a second time.
        if ("Y".equals(deviceUseYn))
        {
            statusCode = "STU099";
            UnlockTask unlockTask = new UnlockTask(this);
            unlockTask.execute(new String[0]);
        }
    }

    /**
     * Runs on every onCreate and onResume, so the pager is rebuilt with a new random set each
     * time, including twice on the first start. onPageSelected indexes contentList by page
     * position. That only lines up while every row has one of the five view types, because any
     * other type adds no page. A null view_type would throw in the string switch.
     */
    private void loadContents() {
        List<Fragment> pages = new ArrayList<Fragment>();

        ContentsDBHandler dbHandler = new ContentsDBHandler(this);
        dbHandler.open();
        contentList = dbHandler.getRandomContents(20,20);
        long contSEQ = 0;
        String viewType = null;
        String imageURL = null;
        String iconURL = null;
        String title = null;
        String contentDesc = null;
        String byName = null;

        for (HashMap<String, Object> hashMap : contentList) {
            contSEQ = (Long) hashMap.get("cont_sq");
            imageURL = (String) hashMap.get("image_url");
            iconURL = (String) hashMap.get("icon_url");
            title = (String) hashMap.get("cont_title");
            contentDesc = (String) hashMap.get("cont_sub_title");
            byName = (String) hashMap.get("cont_by_nm");
            viewType = (String) hashMap.get("view_type");

            // Each view type gets its own fragment class with its own set of arguments. VIEW05
            // passes only the sequence number and the image URL.
            switch (viewType) {
                case "VIEW01":
                    pages.add(SlideFragmentViewType1.newInstance(contSEQ, title, contentDesc, byName));
                    break;
                case "VIEW02":
                    pages.add(SlideFragmentViewType2.newInstance(contSEQ, imageURL, title, byName));
                    break;
                case "VIEW03":
                    pages.add(SlideFragmentViewType3.newInstance(contSEQ, imageURL, title, contentDesc, byName));
                    break;
                case "VIEW04":
                    pages.add(SlideFragmentViewType4.newInstance(contSEQ, title, contentDesc, imageURL, byName));
                    break;
                case "VIEW05":
                    pages.add(SlideFragmentViewType5.newInstance(contSEQ, imageURL));

                    break;
            }

        }

        // The pager starts on page 0, and onPageSelected is not fired for the initial page. The
        // first row's fields are therefore copied here by hand, from the same keys the listener
        // reads. lockStatus is taken from device_use_yn.
        if (contentList.size() > 0) {
            contentSeq = (Long) contentList.get(0).get("cont_sq");
            contentTitle = (String) contentList.get(0).get("cont_title");
            contentKindCode = (String) contentList.get(0).get("cont_kind_cd");
            landingUrl = (String) contentList.get(0).get("landing_url");
            rewardAmount = (Long) contentList.get(0).get("cont_amt");
            adMethodCd = (String) contentList.get(0).get("ad_mthd_cd");
            appPackage = (String) contentList.get(0).get("app_package");
            deviceUseYn = (String) contentList.get(0).get("device_use_yn");
            lockStatus = (String) contentList.get(0).get("device_use_yn");
        } else {
            contentSeq = 0;
            contentTitle = "WELCOME TO WAZA!";
            landingUrl = "http://lockscreen.example/";
            rewardAmount = 0;
            adMethodCd = "MTH003";
            appPackage = "";
            deviceUseYn = "N";
            lockStatus = "STU001";
            contentKindCode = "KND001";
            contentDesc = "Internet terputus atau tidak ada konten baru. \nSilahkan mencoba sebentar lagi. \n\nLet's be WAZA~!";
            pages.add(SlideTextFragment.newInstance(contentTitle, contentDesc));
        }

        // The reward text is shown only for a positive amount on a row not marked "N". For
        // example, an amount of 1500 with "Y" shows "1,500" under an English default locale, while
        // an amount of 0 or a flag of "N" shows an empty string.
        if (rewardAmount > 0 && !"N".equals(deviceUseYn)) {
            cashText = NumberFormat.getInstance().format(rewardAmount);
        } else {
            cashText = "";
        }

        downloadCashView.setText(cashText);

        Drawable kindIcon = null;

        // contentKindCode must be non-null here. "KND002" selects the download icon, and any other
        // value, such as the fallback "KND001", selects the web icon.
        if(contentKindCode.equals("KND002"))
        {
            kindIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_download);
            downloadIcon.setImageDrawable(kindIcon);
        }
        else
        {
            kindIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_web);
            downloadIcon.setImageDrawable(kindIcon);
        }

        // Page 0 has nothing to its left, so the left arrow is always hidden at first. The right
        // arrow appears only when there is a second row.
        if (contentList != null && contentList.size() > 1) {
            leftArrowIcon.setVisibility(View.INVISIBLE);
            rightArrowIcon.setVisibility(View.VISIBLE);
        } else {
            leftArrowIcon.setVisibility(View.INVISIBLE);
            rightArrowIcon.setVisibility(View.INVISIBLE);
        }

        // A new adapter and listener replace the previous ones on every call, so pages from an
        // earlier load are dropped.
        pageAdapter = new PageSliderAdapter(getSupportFragmentManager(), pages);
        pageSlider = (PageSliderView) findViewById(R.id.pagerSliderView);
        pageSlider.setAdapter(pageAdapter);
        pageSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Kept so that UnlockTask can flag the row that was on screen when it finishes.
                pageIndex = i;
                HashMap<String, Object> hashMap = contentList.get(i);
                contentSeq = (Long) hashMap.get("cont_sq");
                contentTitle = (String) hashMap.get("cont_title");
                landingUrl = (String) hashMap.get("landing_url");
                rewardAmount = (Long) hashMap.get("cont_amt");
                adMethodCd = (String) hashMap.get("ad_mthd_cd");
                appPackage = (String) hashMap.get("app_package");
                deviceUseYn = (String) hashMap.get("device_use_yn");
                contentKindCode = (String) hashMap.get("cont_kind_cd");

                if (rewardAmount > 0 && !"N".equals(deviceUseYn)) {
                    cashText = NumberFormat.getInstance().format(rewardAmount);
                } else {
                    cashText = "";
                }
                downloadCashView.setText(cashText);

                contentSeqText = Long.toString(contentSeq);
                adMethodCode = adMethodCd;
                amountText = cashText;


                Drawable pageKindIcon = null;

                Log.d("APPLOG", contentKindCode);
                if(contentKindCode.equals("KND002"))
                {
                    pageKindIcon = getResources().getDrawable(R.drawable.ico_download);
                    downloadIcon.setImageDrawable(pageKindIcon);
                }
                else
                {
                    pageKindIcon = getResources().getDrawable(R.drawable.ico_web);
                    downloadIcon.setImageDrawable(pageKindIcon);
                }


                // Arrows follow the page position. With 3 pages: i=0 shows only the right arrow,
                // i=2 shows only the left arrow, and i=1 shows both. A single page hides both.
                if (contentList != null && contentList.size() != 1) {
                    if (i == 0) {
                        leftArrowIcon.setVisibility(View.INVISIBLE);
                        rightArrowIcon.setVisibility(View.VISIBLE);
                    } else if (i == contentList.size() - 1) {
                        leftArrowIcon.setVisibility(View.VISIBLE);
                        rightArrowIcon.setVisibility(View.INVISIBLE);
                    } else {
                        leftArrowIcon.setVisibility(View.VISIBLE);
                        rightArrowIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    leftArrowIcon.setVisibility(View.INVISIBLE);
                    rightArrowIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // Closed only after the pager is set up. The rows are already held in contentList's maps,
        // so they stay usable after the close.
        dbHandler.close();
    }

    /**
     * Consumes the back key with no action, so back does not leave the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Lock-window flags are set before the layout is inflated. cacheManager must exist before
     * app_init_step is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IgawAdbrix.firstTimeExperience("LockActivity");

        setLockWindowFlags();
        setContentView(R.layout.activity_lock);
        cacheManager = new CacheManager(this);

        // The stored step must be a decimal string, or parseInt throws. The chain starts only at
        // step 0 or 1 and with the network up. Once started, each success starts the next step, so
        // a first run goes 0, 1, 2, 3, 4, 100 and then finishes the activity.
        int step = Integer.parseInt(cacheManager.getValue("app_init_step", "0"));
        if (step < 2 && NetworkManager.isNetworkAvailable(this)) {
            AccountManager accountManager = AccountManager.get(this);
            // The name of the first account of type com.google, if any, becomes accountName for
            // device registration.
            Account[] accounts = accountManager.getAccountsByType("com.google");
            if(0<accounts.length)
            {
                accountName =accounts[0].name;
            }
            TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tMgr.getLine1Number();

            InitStepTask initStepTask = new InitStepTask();
            initStepTask.execute(new String[0]);
        }

        // Starts MainService unless it is already running.
        serviceRunning = AppGlobalUtil.isServiceRunning(this, MainService.class);
        if (!serviceRunning)
            startService(new Intent(this, MainService.class));

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentsLayout = (LinearLayout) findViewById(R.id.llLockContents);
        lockAreaLayout = (LinearLayout) findViewById(R.id.llLockArea);
        downloadLayout = (RelativeLayout) findViewById(R.id.rlDownload);
        lockLayout = (RelativeLayout) findViewById(R.id.rlLock);
        circleLayout = (RelativeLayout) findViewById(R.id.rlCircle);

        circleIcon = (ImageView) findViewById(R.id.ivCircleIcon);
        downloadIcon = (ImageView) findViewById(R.id.ivDownloadIcon);
        lockIcon = (ImageView) findViewById(R.id.ivLockIcon);
        myCashView = (TextView) findViewById(R.id.tvLockMyCash);
        downloadCashView = (TextView) findViewById(R.id.tvDownloadCash);
        lockLeftIcon = (ImageView) findViewById(R.id.ivLockLeft);
        lockRightIcon = (ImageView) findViewById(R.id.ivLockRight);
        leftArrowIcon = (ImageView) findViewById(R.id.ivleftIcon);
        rightArrowIcon = (ImageView) findViewById(R.id.ivrightIcon);

        // The side hints stay hidden until the circle is pressed.
        lockLeftIcon.setVisibility(View.INVISIBLE);
        lockRightIcon.setVisibility(View.INVISIBLE);

        refreshPoint = (ImageView) findViewById(R.id.refresh_point2);
        // Duration 0 lets the spinner run no visible turn. RefreshBalanceTask later spins it with
        // its own animation instance.
        Animation spinAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.progress_anim);
        spinAnimation.setDuration(0);
        refreshPoint.startAnimation(spinAnimation);

        // The balance preference holds a plain integer string, and parseLong throws on anything
        // else. For example, "12500" is shown as "12,500" under an English locale.
        String balance = CacheManager.getPreference(getApplicationContext(), "balance", "0");
        balance = NumberFormat.getInstance().format(Long.parseLong(balance));
        myCashView.setText(balance);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "RobotoCondensed-Regular.ttf");
        }
        myCashView.setTypeface(typeface);
        // Must follow the view lookups above, since it writes to downloadCashView, downloadIcon
        // and the arrow icons.
        loadContents();

        // The drawer fragment comes from the layout by id. setupDrawer binds it to the
        // DrawerLayout and the toolbar set as the action bar above.
        naviDrawer = (LockNaviDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fgNaviDrawerBox);

        // Set up the drawer.
        naviDrawer.setupDrawer(
                R.id.fgNaviDrawerBox,
                (DrawerLayout) findViewById(R.id.dlLockActivity),
                toolbar);

        // The circle listener handles the drag-to-act gesture. The lock area listener freezes
        // pager swiping while a finger is down on that area.
        circleLayout.setOnTouchListener(new ListenerCircleTouch(this));
        lockAreaLayout.setOnTouchListener(new ListenerNoSwipe(this));

        // Tapping either the balance text or the refresh icon starts a new RefreshBalanceTask,
        // since a task instance can run only once.
        myCashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshBalanceTask refreshBalanceTask = new RefreshBalanceTask();
                refreshBalanceTask.execute(new Void[0]);

            }
        });

        refreshPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshBalanceTask refreshBalanceTask = new RefreshBalanceTask();
                refreshBalanceTask.execute(new Void[0]);
            }
        });

        // Show the tutorial dialog on the first run only.
        SharedPreferences pref = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean firstRun = pref.getBoolean("firstRun", true);
        if (firstRun) {
            final Dialog tutorialDialog = new Dialog (this);
            tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tutorialDialog.setContentView(R.layout.activity_tutorial_layout);
            Window window = tutorialDialog.getWindow();
            // The dialog fills the screen with a transparent background and no dimming, so the
            // lock screen shows through around the tutorial layout.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ImageView closeBtn = (ImageView) tutorialDialog.findViewById(R.id.tutorial_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialDialog.dismiss();
                }
            });
            tutorialDialog.show();


            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
        }
    }

    /**
     * Also refreshes the balance text from the cached preference before inflating menu_lock.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        String balance = CacheManager.getPreference(getApplicationContext(), "balance", "0");
        balance = NumberFormat.getInstance().format(Long.parseLong(balance));
        myCashView.setText(balance);

        getMenuInflater().inflate(R.menu.menu_lock, menu);

        return true;
    }

    /**
     * The settings item is consumed with no action. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On return from the browser or the popup, this re-reads the cached balance and reloads a
     * fresh random set of pages.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        String balance = CacheManager.getPreference(getApplicationContext(), "balance", "0");
        balance = NumberFormat.getInstance().format(Long.parseLong(balance));
        myCashView.setText(balance);

        GoogleAnalyticsController.getInstance().trackScreen("LA");
        loadContents();
    }

    /**
     * Both branches first report the fixed status through ReportStatusTask. Methods MTH001 to
     * MTH003 open the landing page and may redeem. Any other method opens PopupActivity instead.
     * The tasks read contentSeq and contentKindCode only when their background work runs, so those
     * values follow the page shown at that moment.
     */
    public void runAdAction()
    {
        if ("MTH001".equals(adMethodCd) || "MTH002".equals(adMethodCd) || "MTH003".equals(adMethodCd))
        {
            statusCode = "STU001";
            ReportStatusTask reportStatusTask = new ReportStatusTask(this);
            reportStatusTask.execute(new String[0]);

            GoogleAnalyticsController.getInstance().trackEvent("LA", "AC", "2");
            openLandingAndUnlock();
        }
        else
        {
            GoogleAnalyticsController.getInstance().trackEvent("LA", "AC", "1");

            statusCode = "STU001";
            ReportStatusTask reportStatusTask = new ReportStatusTask(this);
            reportStatusTask.execute(new String[0]);

            // PopupActivity receives a six-element array in this order: sequence, method, package,
            // URL, title and kind.
            String[] popupExtras = new String[6];
            popupExtras[0] = String.valueOf(contentSeq);
            popupExtras[1] = adMethodCd;
            popupExtras[2] = appPackage;
            popupExtras[3] = landingUrl;
            popupExtras[4] = contentTitle;
            popupExtras[5] = contentKindCode;

            Intent cpicpaPopupIntent = new Intent(getApplicationContext(), PopupActivity.class);
            cpicpaPopupIntent.putExtra("com.minonor.waza.ad.CPICPA", popupExtras);
            // The intent is started from the application context rather than an activity, which
            // needs FLAG_ACTIVITY_NEW_TASK.
            cpicpaPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(cpicpaPopupIntent);
        }
    }

    /**
     * A raw AsyncTask running one setup step per instance. doInBackground casts its parameters to
     * String[], so execute must be given a String array, as the callers do.
     */
    class InitStepTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return runInitStep((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onInitStepResult((Boolean) result);
        }

        /**
         * Re-reads the stored step each run and does exactly one step. On success it saves the
         * next step and returns true. Step 0 registers the device and succeeds when device_uuid
         * holds at least 36 characters. Step 1 syncs the profile and needs a device_pin of at
         * least 8 characters. Steps 2 and 3 need non-null content fetches. Step 4 always succeeds.
         * Step 100, or any other value, returns false.
         */
        protected Boolean runInitStep(String... params) {

            Boolean result = false;

            int step = Integer.parseInt(cacheManager.getValue("app_init_step", "0"));
            Context context = getApplicationContext();

            if (step == 0) {
                APIManager.registerDevice(context, userName, accountName, phoneNumber, sexCode, birthday, hobby);
                String deviceUUID = cacheManager.getValue("device_uuid", "");
                if (!deviceUUID.isEmpty() && deviceUUID.length() >= 36)
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "2");
                    cacheManager.setValue("app_init_step", "1");
                    result = true;
                }
                else
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "1");
                }
            } else if (step == 1) {
                APIManager.syncProfile(context);
                String devicePIN = cacheManager.getValue("device_pin", "");
                if (!devicePIN.isEmpty() && devicePIN.length() >= 8)
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "4");
                    cacheManager.setValue("app_init_step", "2");
                    result = true;
                }
                else
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "3");
                }
            } else if (step == 2) {
                if (APIManager.fetchContents(context, 50, 0L, 0L) != null)
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "5");
                    cacheManager.setValue("app_init_step", "3");
                    result = true;
                }
                else
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "6");
                }
            } else if (step == 3) {
                if (APIManager.fetchContentsByKind(context, 10, 0L, 0L, "KND002") != null)
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "7");
                    cacheManager.setValue("app_init_step", "4");
                    result = true;
                }
                else
                {
                    GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "8");
                }
            } else if (step == 4) {
                // Step 4 refreshes the balance and moves straight to 100 without checking the
                // result.
                GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "9");
                APIManager.refreshBalance(context);
                cacheManager.setValue("app_init_step", "100");
                result = true;
            } else if (step == 100) {
                GoogleAnalyticsController.getInstance().trackEvent("LA", "F", "10");
            }

            return result;
        }

        /**
         * An AsyncTask can execute only once, so each successful step starts a new instance. A
         * false result finishes the activity, both after a failed step and when a run at step 100
         * marks the chain complete.
         */
        protected void onInitStepResult(Boolean result) {
            if (result) {
                InitStepTask nextStepTask = new InitStepTask();
                nextStepTask.execute(new String[0]);
            }
            else {
                int step = Integer.parseInt(cacheManager.getValue("app_init_step", "0"));
                if (step != 100) {
                }
                finish();
            }
        }
    }

    /**
     * Spins the refresh icon while it reloads the balance from the server. The animation is loaded
     * when the task is built on the UI thread, so each task animates its own instance.
     */
    class RefreshBalanceTask extends AsyncTask {

        Animation spinAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.progress_anim);

        @Override
        protected Object doInBackground(Object[] params) {
            return refreshBalance((Void[]) params);
        }

        protected void onPostExecute(Object result) {
            showBalance((Void) result);
        }

        protected void onPreExecute() {
            spinAnimation.setDuration(1000);
            refreshPoint.startAnimation(spinAnimation);
            // Snaps the rotation to eighths. For example, input 0.3 gives (int)2.4 = 2, so the
            // output is 2/8 = 0.25.
            spinAnimation.setInterpolator(new Interpolator() {
                private final int steps = 8;

                @Override
                public float getInterpolation(float input) {
                    int i = (int) (input * steps);
                    return i / (float)steps;
                }
            });
            super.onPreExecute();
        }

        /**
         * Setting app_init_step to 100 marks setup as done, so onCreate will not start
         * InitStepTask again. The one-second sleep keeps the background run at least as long as
         * the spin. An interrupt is only printed, and the task still returns.
         */
        protected Void refreshBalance(Void... params) {
            try {
                APIManager.refreshBalance(getApplicationContext());
                cacheManager.setValue("app_init_step", "100");
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * A zero duration ends the spin. The text then shows whatever the cached balance
         * preference holds after the refresh.
         */
        protected void showBalance(Void result) {
            spinAnimation.setDuration(0);

            String balance = CacheManager.getPreference(getApplicationContext(), "balance", "0");
            balance = NumberFormat.getInstance().format(Long.parseLong(balance));
            myCashView.setText(balance);

            super.onPostExecute(result);
        }
    }

    /**
     * Claims the reward for the shown content. It sends contentSeq, statusCode and contentKindCode
     * as they stand when the background work runs. redeemContentPoint must return a non-null
     * Boolean, or unboxing in onUnlockResult throws.
     */
    class UnlockTask extends AsyncTask {
        LockActivity activity;

        private UnlockTask(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return unlockContent((String[]) params);
        }

        protected void onPostExecute(Object bool) {
            onUnlockResult((Boolean) bool);
        }

        protected Boolean unlockContent(String... params) {

            return APIManager.redeemContentPoint(activity.getApplicationContext(), Long.toString(contentSeq), statusCode, contentKindCode);
        }

        protected void onUnlockResult(Boolean result) {
            if (result) {

                String balance = CacheManager.getPreference(activity.getApplicationContext(), "balance", "0");
                balance = NumberFormat.getInstance().format(Long.parseLong(balance));
                myCashView.setText(balance);

                // Marks the row on screen as used and clears its reward text. When onPageSelected
                // reads this row again, the "N" hides the reward and blocks another redeem.
                HashMap<String, Object> hashMap = contentList.get(pageIndex);
                hashMap.put("device_use_yn", "N");
                downloadCashView.setText("");
            }

        }
    }

    /**
     * Reports the fixed status "STU001" for the current content, ignoring the statusCode field,
     * and does nothing with the result.
     */
    class ReportStatusTask extends AsyncTask {

        LockActivity activity;

        private ReportStatusTask(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return reportStatus((String[]) params);
        }

        protected void onPostExecute(Object bool) {
            onReportResult((Boolean) bool);
        }

        protected Boolean reportStatus(String... params) {
            return APIManager.updateContentStatus(activity.getApplicationContext(), Long.toString(contentSeq), "STU001",contentKindCode);
        }

        protected void onReportResult(Boolean result) {
            if (result) {

            }

        }
    }

    /**
     * Freezes pager swiping from the first touch until the gesture ends. Returning true for
     * ACTION_DOWN makes the rest of the gesture's events come to this listener. MOVE events are
     * returned unconsumed, and UP, CANCEL and other actions turn swiping back on.
     */
    public class ListenerNoSwipe implements View.OnTouchListener {
        LockActivity activity;

        public ListenerNoSwipe(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed = true;

            int action = event.getAction();
            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    pageSlider.setSwipeable(false);
                    consumed = true;
                    break;
                case (MotionEvent.ACTION_MOVE):
                    consumed = false;
                    break;
                default:
                    pageSlider.setSwipeable(true);
                    consumed = true;
                    break;
            }

            return consumed;
        }
    }

    /**
     * Moves the circle horizontally under the finger and acts on release. Positions are stored at
     * ACTION_DOWN so the circle can snap back afterwards.
     */
    public class ListenerCircleTouch implements View.OnTouchListener {

        float touchStartX;
        float originX;
        float originY;

        LockActivity activity;

        public ListenerCircleTouch(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed = true;
            int action = event.getAction();
            // The two hint icons are looked up again on every touch event.
            ImageView downloadIcon2 = (ImageView) findViewById(R.id.ivDownloadIcon2);
            ImageView lockIcon2 = (ImageView) findViewById(R.id.ivLockIcon2);

            if (action == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getX();
                originX = view.getX();
                originY = view.getY();

                lockLeftIcon.setVisibility(View.VISIBLE);
                lockRightIcon.setVisibility(View.VISIBLE);

                Drawable downCircle = getResources().getDrawable(R.drawable.ico_circle_push);
                circleIcon.setImageDrawable(downCircle);

                pageSlider.setSwipeable(false);
                consumed = true;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // event.getX is measured from the view's own left edge, so shifting the view by
                // the offset keeps the finger on the same point. For example, with touchStartX 40
                // and the finger now at 55, the view moves right by 15. Y stays pinned to where
                // the gesture started.
                view.setX(view.getX() + event.getX() - touchStartX);
                view.setY(originY);
                // Download zone: the circle's left edge is at or left of the download area's
                // midpoint. For example, with x=0 and width 101, integer division puts the
                // threshold at 50. Lock zone: the circle's midpoint is at or past the lock area's
                // left edge.
                if (view.getX() <= (downloadLayout.getX() + downloadLayout.getWidth() / 2)) {
                    downloadIcon2.setVisibility(View.VISIBLE);
                } else if ((lockLayout.getX()) <= (view.getX() + view.getWidth() / 2)) {
                    lockIcon2.setVisibility(View.VISIBLE);
                }
                if (view.getX() > (downloadLayout.getX() + downloadLayout.getWidth() / 2)) {
                    downloadIcon2.setVisibility(View.GONE);
                } else if ((lockLayout.getX()) > (view.getX() + view.getWidth() / 2)) {
                    lockIcon2.setVisibility(View.GONE);
                }
                consumed = true;
            }
            if (action == MotionEvent.ACTION_UP) {
                pageSlider.setSwipeable(true);

                lockLeftIcon.setVisibility(View.INVISIBLE);
                lockRightIcon.setVisibility(View.INVISIBLE);

                Drawable circle = getResources().getDrawable(R.drawable.ico_circle);
                circleIcon.setImageDrawable(circle);

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                // The download zone is tested first, so if both zones overlap a release runs the
                // ad action. The kind code is re-read from the database by sequence before
                // runAdAction uses it.
                if (view.getX() <= (downloadLayout.getX() + downloadLayout.getWidth() / 2)) {
                    downloadIcon2.setVisibility(View.GONE);
                    ContentsDBHandler dbHandler = new ContentsDBHandler(getApplicationContext());
                    dbHandler.open();
                    contentKindCode = dbHandler.getKindCodeBySeq(String.valueOf(contentSeq));
                    dbHandler.close();
                    activity.runAdAction();
                } else if ((lockLayout.getX()) <= (view.getX() + view.getWidth() / 2)) {
                    lockIcon2.setVisibility(View.GONE);
                    activity.finish();
                }
                // The circle always snaps back and both hints hide, whether the release ran an
                // action or not.
                view.setX(originX);
                view.setY(originY);

                lockIcon2.setVisibility(View.GONE);
                downloadIcon2.setVisibility(View.GONE);

                consumed = false;
            }
            return consumed;
        }
    }

    /**
     * Handles drop events on the target areas and tells them apart by resource entry name. A drop
     * on rlLock closes the activity, and a drop on rlDownload runs the ad action. The view being
     * dragged comes from the drag's local state.
     */
    public class ListenerDragControl implements View.OnDragListener {

        LockActivity lockActivity;
        LockActivity activity;

        @Override
        public boolean onDrag(View view, DragEvent event) {

            boolean consumed = true;

            final View dragView = (View) event.getLocalState();
            int action = event.getAction();
            String viewName = view.getResources().getResourceEntryName(view.getId());


            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DROP:
                    if (viewName.equals("rlLock")) {
                        GoogleAnalyticsController.getInstance().trackEvent("LA", "AC", "3");
                        activity.finish();
                    } else if (viewName.equals("rlDownload")) {
                        GoogleAnalyticsController.getInstance().trackEvent("LA", "AC", "4");
                        activity.runAdAction();
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                // The reset is posted to the dragged view's queue rather than run inline. It
                // restores swiping, hides the side hints, restores the circle image and makes the
                // dragged view visible again.
                case DragEvent.ACTION_DRAG_ENDED:

                    //Reset the view to prepare it for the next drag
                    dragView.post(new Runnable() {
                        @Override
                        public void run() {

                            lockActivity.pageSlider.setSwipeable(true);
                            lockActivity.lockLeftIcon.setVisibility(View.INVISIBLE);
                            lockActivity.lockRightIcon.setVisibility(View.INVISIBLE);

                            Drawable circle = lockActivity.getResources().getDrawable(R.drawable.ico_circle);
                            lockActivity.circleIcon.setImageDrawable(circle);


                            dragView.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // Any other drag action runs the same reset at once.
                default: {
                    lockActivity.pageSlider.setSwipeable(true);
                    lockActivity.lockLeftIcon.setVisibility(View.INVISIBLE);
                    lockActivity.lockRightIcon.setVisibility(View.INVISIBLE);

                    Drawable circle = lockActivity.getResources().getDrawable(R.drawable.ico_circle);
                    lockActivity.circleIcon.setImageDrawable(circle);

                    dragView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            return consumed;
        }
    }
}
