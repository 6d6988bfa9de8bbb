/*
 * Shows a popup for one offer passed in as a string array extra, and lets the user accept or
 * dismiss it. onCreate unpacks the array into the fields, builds the title from the method's
 * category and the description, and picks detail text by method code. It hides the OK button when
 * the offer cannot go ahead. Accepting runs openLink, which starts an AdClaimTask in the
 * background, opens the offer link in a browser and finishes the popup, so the task reports its
 * result only after finish() has been called. Cancelling just closes the popup.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.igaworks.adbrix.IgawAdbrix;

public class AlertActivity extends Activity {
    /**
     * Filled from the intent extras in onCreate. A value of zero or less counts as invalid and
     * hides the OK button.
     */
    long adId;
    String methodCode;
    String categoryName;
    String packageName;
    /**
     * Starts as empty rather than null. When the extras array is empty and onCreate skips
     * unpacking, openLink's isEmpty check then does nothing instead of failing.
     */
    String link = "";
    String description;

    TextView titleView;
    TextView detailView;
    Button okButton;

    /**
     * An empty link does nothing and leaves the popup open. Otherwise a claim starts in the
     * background before the browser opens. The claim always sends the fixed status code "STU999"
     * and kind code "KND002", not the offer's methodCode.
     */
    private void openLink(String link) {
        if (!link.isEmpty()) {
            // The task starts before finish() below and keeps running after the popup closes. Its
            // only follow-up is an analytics report, so it needs no live views.
            new AdClaimTask(adId, "STU999", "KND002").execute();
            Intent intent = AppGlobalUtil.createBrowserIntent(AlertActivity.this, link);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Closes the popup without sending any claim. Public and taking one View, which is the form
     * Android needs for a handler named in a layout's onClick attribute.
     */
    public void btnCancel_click(View view) {
        GoogleAnalyticsController.getInstance().trackEvent("AA", "B", "4");
        this.finish();
    }

    /**
     * The three branches differ only in the analytics label they send: "1" for MTH004, "2" for
     * MTH005 and "3" for any other code. Each then calls openLink with the same link.
     */
    public void btnOK_click(View view) {
        // Comparing from the constant side avoids a failure when methodCode is still null, which
        // happens if the extras array was empty.
        if ("MTH004".equals(methodCode)) {
            GoogleAnalyticsController.getInstance().trackEvent("AA", "B", "1");
            openLink(link);
        } else if ("MTH005".equals(methodCode)) {
            GoogleAnalyticsController.getInstance().trackEvent("AA", "B", "2");
            openLink(link);
        } else {
            GoogleAnalyticsController.getInstance().trackEvent("AA", "B", "3");
            openLink(link);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IgawAdbrix.firstTimeExperience("AlertActivity");

        // Show over the lock screen and wake the device
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_popup);

        titleView = (TextView) findViewById(R.id.tvPopTitle);
        detailView = (TextView) findViewById(R.id.tvPopDetail);
        okButton = (Button) findViewById(R.id.btnPopOK);

        // Without extras there is nothing to show, so the else branch below finishes the popup at
        // once.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Entries are read by position: 0 is the offer id and must parse as a long, 1 the
            // method code, 2 the package name, 3 the link opened on OK, and 4 the description. An
            // empty array leaves every field at its default and the views at their layout text.
            String[] cpicpa = extras.getStringArray("com.minonor.waza.ad.CPICPA");
            if (cpicpa.length > 0) {
                adId = Long.parseLong(cpicpa[0]);
                methodCode = cpicpa[1];
                categoryName = AppGlobalUtil.describeMethod(methodCode);
                packageName = cpicpa[2];
                link = cpicpa[3];
                description = cpicpa[4];

                // For example, category "A" and description "B" give the title "[A] B".
                String alertTitle = "[" + categoryName + "] " + description;
                String alertDetail = "";

                titleView.setText(alertTitle);

                // An id of zero or below, such as "0" or "-1", skips the per-method text. It shows
                // an error instead and hides OK, so the accept path cannot be used.
                if (adId > 0) {
                    // MTH001 to MTH003 show an empty detail and leave OK visible.
                    if ("MTH001".equals(methodCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "1");
                        alertDetail = "";
                        detailView.setText(alertDetail);
                    } else if ("MTH002".equals(methodCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "2");
                        alertDetail = "";
                        detailView.setText(alertDetail);
                    } else if ("MTH003".equals(methodCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "3");
                        alertDetail = "";
                        detailView.setText(alertDetail);
                    } else if ("MTH004".equals(methodCode)) {
                        // For MTH004 and MTH005 the package name is only checked for emptiness. An
                        // empty name hides OK and shows an error; any other value shows the
                        // instruction list with OK available.
                        if (packageName.isEmpty()) {
                            GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "4");
                            alertDetail = "[Error] Tidak ada Package Name.";
                            okButton.setVisibility(View.GONE);

                        } else {
                            GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "5");
                            alertDetail = "Mendapat POIN,\nsetelah [Download] > [Install]";
                            alertDetail += "\n - Bisa mendapat poin hanya 1 kali per aplikasi";
                            alertDetail += "\n - Tidak bisa mendapat poin jika sudah habis";
                            alertDetail += "\n - Wajib selesai 1 jam per aplikasi";
                        }
                        detailView.setText(alertDetail);
                    }  else if ("MTH005".equals(methodCode)) {
                        if (packageName.isEmpty()) {
                            GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "6");
                            alertDetail = "[Error] Tidak ada Package Name.";
                            okButton.setVisibility(View.GONE);
                        } else {
                            GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "7");
                            alertDetail = "Mendapat POIN,\nsetelah [Download] > [Install] > [Action]";
                            alertDetail += "\n - Bisa mendapat poin hanya 1 kali per aplikasi";
                            alertDetail += "\n - Tidak bisa mendapat poin jika sudah habis";
                            alertDetail += "\n - Wajib selesai 1 jam per aplikasi";
                        }
                        detailView.setText(alertDetail);
                    } else if ("MTH006".equals(methodCode)) {
                        // MTH006 to MTH008 each show fixed multi-line text with their own
                        // analytics label.
                        GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "8");
                        alertDetail = "66666666666666666666666666666";
                        alertDetail += "\n - 666666666";
                        alertDetail += "\n - 6666666666";
                        alertDetail += "\n - 666666666666666666";
                        detailView.setText(alertDetail);
                    } else if ("MTH007".equals(methodCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "9");
                        alertDetail = "777777777777777777777777777";
                        alertDetail += "\n - 7777777777";
                        alertDetail += "\n - 77777777777";
                        alertDetail += "\n - 7777777777777777";
                        detailView.setText(alertDetail);
                    } else if ("MTH008".equals(methodCode)) {
                        GoogleAnalyticsController.getInstance().trackEvent("AA", "M", "10");
                        alertDetail = "88888888888888888888888888888";
                        alertDetail += "\n - 8888888888";
                        alertDetail += "\n - 8888888888";
                        alertDetail += "\n - 8888888888";
                        detailView.setText(alertDetail);
                    } else {
                        // An unknown code still leaves OK visible with an empty detail. Accepting
                        // then takes the "3" label branch in btnOK_click.
                        detailView.setText(alertDetail);
                    }
                } else {
                    GoogleAnalyticsController.getInstance().trackEvent("AA", "E", "1");
                    detailView.setText("[Error] Tidak bisa Topup.");
                    okButton.setVisibility(View.GONE);
                }
            }
        } else {
            this.finish();
        }
    }

    /**
     * Sends one claim for an offer off the main thread. It copies the id and codes at
     * construction, so later changes to the activity's fields do not change a claim already
     * running.
     */
    class AdClaimTask extends AsyncTask<String, Integer, Boolean> {
        private long adId;
        private String statusCode;
        private String kindCode;

        private AdClaimTask(final long adId, final String statusCode, String kindCode) {
            this.adId = adId;
            this.statusCode = statusCode;
            this.kindCode = kindCode;
        }

        @Override
        protected Boolean doInBackground(String...params) {
            // params is not read, and openLink calls execute() with no arguments. The application
            // context stays valid after the popup finishes, which happens right after the task
            // starts.
            return APIManager.redeemContentPoint(AlertActivity.this.getApplicationContext(), String.valueOf(adId), statusCode, kindCode);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask calls onPostExecute on the main thread once the background call returns.
            onClaimResult(result);
        }

        protected void onClaimResult(Boolean result) {
            // Only a true result is reported. A false result ends silently, with nothing shown to
            // the user.
            if (result) {
                GoogleAnalyticsController.getInstance().trackEvent("AA", "A", "1");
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
        // Runs on every resume, not only on first creation.
        GoogleAnalyticsController.getInstance().trackScreen("AA");
    }
}
