/*
 * A popup that can appear over the lock screen and describes one mission passed in the starting
 * intent as a string array. onCreate reads the array into fields, builds a header, and picks the
 * detail text and OK button visibility from the mission code and sequence. The click handlers
 * later read those same fields. OK opens the store listing for codes MTH004 and MTH005 and the
 * landing URL for any other code. Either path starts a PopupRewardTask with status STU099 and this
 * screen's kind code. Cancel only records an event and finishes.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.util.AppGlobalUtil;

public class PopupActivity extends Activity {
    
    long contentSeq;
    String missionCode;
    /**
     * Defaults to empty, so if the intent's array is empty OK does nothing: both openLanding and
     * openStore return without acting on an empty URL.
     */
    String landingUrl = "";
    String packageName;
    String categoryLabel;
    /**
     * Sent as the kind with every reward request from this screen.
     */
    String kindCode = "KND002";
    String title;
    
    TextView titleView;
    TextView detailView;
    Button okButton;
    
    private Typeface typeface = null;
    
    private void loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        }
    }
    
    /**
     * Requests the reward even when no browser could be opened, because the exception is caught
     * before the task starts. Unlike openStore, this method does not finish the activity.
     */
    private void openLanding(String targetLanding) {
        if (!targetLanding.isEmpty()) {
            try {
                startActivity(AppGlobalUtil.createBrowserIntent(this, targetLanding));
            } catch (ActivityNotFoundException anfe) {
                GoogleAnalyticsController.getInstance().trackException(anfe);
            }
            new PopupRewardTask(contentSeq, "STU099", kindCode).execute(new String[0]);
        }
    }
    
    /**
     * The landing URL is only checked for emptiness. The intents themselves are built from
     * packageName.
     */
    private void openStore(String targetLanding) {
        if (!targetLanding.isEmpty()) {
            // Open the store app, or the web page when no store app is present
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                GoogleAnalyticsController.getInstance().trackException(anfe);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            // The reward task starts and the popup finishes whether or not either store intent was
            // started.
            new PopupRewardTask(contentSeq, "STU099", kindCode).execute(new String[0]);
            finish();
        }
    }
    
    /**
     * Has the public void method(View) form that a layout's android:onClick attribute calls.
     */
    public void btnCancel_click(View view) {
        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "15");
        finish();
    }
    
    public void btnOK_click(View view) {
        // MTH004 and MTH005 take the same store path and differ only in their analytics label. A
        // null or unknown mission code falls through to the landing URL.
        if ("MTH004".equals(missionCode)) {
            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "12");
            openStore(landingUrl);
        } else if ("MTH005".equals(missionCode)) {
            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "13");
            openStore(landingUrl);
        } else {
            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "14");
            openLanding(landingUrl);
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the popup show over the keyguard, wake the screen and keep it on while
        // the popup is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_popup);
        
        titleView = (TextView) findViewById(R.id.tvPopTitle);
        detailView = (TextView) findViewById(R.id.tvPopDetail);
        okButton = (Button) findViewById(R.id.btnPopOK);
        // The typeface is applied to the title and detail views only. The OK button keeps the
        // layout's font.
        loadTypeface();
        titleView.setTypeface(typeface);
        detailView.setTypeface(typeface);
        
        // Without extras the popup finishes at once, in the else branch below.
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Array layout: [0] content sequence as a long, [1] mission code, [2] package name,
            // [3] landing URL, [4] title. The key must be present. A non-empty array needs all
            // five entries, and [0] must parse, or onCreate throws.
            String[] items = bundle.getStringArray("com.minonor.waza.ad.CPICPA");
            String detail = "";
            // An empty array leaves every field at its default and the layout's own texts in
            // place.
            if (items.length > 0) {
                contentSeq = Long.parseLong(items[0]);
                missionCode = items[1];
                categoryLabel = AppGlobalUtil.describeMethod(missionCode);
                packageName = items[2];
                landingUrl = items[3];
                title = items[4];
                // With a label L from describeMethod and a title T, the header reads "[L] T".
                String popTitle = "[" + categoryLabel + "] " + title;
                titleView.setText(popTitle);
                
                // A content sequence of 0 or less, e.g. "0", shows the topup error and hides OK, so
                // neither store nor landing can be opened. "150" passes.
                if (contentSeq > 0) {
                    // For MTH001 to MTH003 the detail is still empty here, so these codes only
                    // blank the detail text while OK stays visible.
                    if ("MTH001".equals(missionCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "1");
                        detailView.setText(detail);
                    } else if ("MTH002".equals(missionCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "2");
                        detailView.setText(detail);
                    } else if ("MTH003".equals(missionCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "3");
                        detailView.setText(detail);
                    } else if ("MTH004".equals(missionCode)) {
                        // Hiding OK whenever the package name is empty means openStore is never
                        // reached with an empty store id for this code.
                        if (packageName.isEmpty()) {
                            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "4");
                            detail = "[Error] Tidak ada Package Name.";
                            okButton.setVisibility(View.GONE);
                        } else {
                            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "5");
                            // Appends to the empty detail string, so the final text is exactly
                            // this message.
                            detail += "Mendapat POIN," +
                                "\nsetelah" +
                                " [Download] > [Buka Aplikasi]" +
                                "\n\n - Bisa mendapat poin hanya 1 kali per aplikasi" +
                                "\n - Tidak bisa mendapat poin jika sudah habis" +
                                "\n - Wajib selesai dalam 1 jam";
                        }
                        detailView.setText(detail);
                    } else if ("MTH005".equals(missionCode)) {
                        // Same guard as MTH004: an empty package name hides OK so the store path
                        // cannot start.
                        if (packageName.isEmpty()) {
                            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "6");
                            detail = "[Error] Tidak ada Package Name.";
                            okButton.setVisibility(View.GONE);
                        } else {
                            GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "7");
                            detail += "Mendapat POIN," +
                                "\nsetelah" +
                                " [Download] > [Install] > [Action]" +
                                "\n - Bisa mendapat poin hanya 1 kali per aplikasi" +
                                "\n - Tidak bisa mendapat poin jika sudah habis" +
                                "\n - Wajib selesai 1 jam per aplikasi";
                        }
                        detailView.setText(detail);
                    } else if ("MTH006".equals(missionCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "8");
                        detail += "66666666666666666666666666666" +
                            "\n - 666666666" +
                            "\n - 6666666666" +
                            "\n - 666666666666666666";
                        detailView.setText(detail);
                    } else if ("MTH007".equals(missionCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "9");
                        detail += "777777777777777777777777777" +
                            "\n - 7777777777" +
                            "\n - 77777777777" +
                            "\n - 7777777777777777";
                        detailView.setText(detail);
                    } else if ("MTH008".equals(missionCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "10");
                        detail += "88888888888888888888888888888" +
                            "\n - 8888888888" +
                            "\n - 8888888888" +
                            "\n - 8888888888";
                        detailView.setText(detail);
                    } else {
                        // Unknown codes blank the detail but leave OK visible, and OK then takes
                        // the landing path.
                        detailView.setText("");
                    }
                } else {
                    // Any sequence of 0 or below is reported under event label 11 before the error
                    // text is shown.
                    GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "11");
                    detail = "[Error] Tidak bisa Topup.";
                    detailView.setText(detail);
                    okButton.setVisibility(View.GONE);
                }
            }
            
        } else {
            // something is wrong
            finish();
        }
    }
    
    /**
     * Executed with an empty array, whose params requestReward does not read. It sends only the
     * values captured by the constructor.
     */
    class PopupRewardTask extends AsyncTask {
        long contentSeq;
        String statusCode;
        String kindCode;
        
        /**
         * The kindCode argument is stored and sent with the request.
         */
        private PopupRewardTask(long contentSeq, String statusCode, String kindCode) {
            // The values are copied into the task at construction, so later changes to the
            // activity's fields do not affect a task that has already started.
            this.contentSeq = contentSeq;
            this.statusCode = statusCode;
            this.kindCode = kindCode;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return requestReward((String[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            onRewardResult((Boolean) result);
        }
        
        protected Boolean requestReward(String... params) {
            // The sequence is sent as decimal text, together with the stored status and kind, for
            // example "150", "STU099" and "KND002".
            return APIManager.redeemContentPoint(getApplicationContext(), String.valueOf(contentSeq), statusCode, kindCode);
        }
        
        protected void onRewardResult(Boolean result) {
            // This can run after the popup has already finished, because openStore finishes right
            // after starting the task. It touches no views, only the analytics singleton, and a
            // false result is ignored.
            if (result) {
                GoogleAnalyticsController.getInstance().trackEvent("PA", "F", "17");
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The screen view is recorded on each resume, including when the popup is shown again over
        // the lock screen.
        GoogleAnalyticsController.getInstance().trackScreen("PopupActivity");
    }
}
