/*
 * Lets the user submit an 8-character recommender code and reports the outcome in a full-screen
 * dialog. A tap on submit checks only the length. A wrong length shows an alert; otherwise
 * PinSubmitTask copies the code on the UI thread, calls APIManager.registerRecommender in the
 * background and shows a success or error alert. Every exit path (back, the up arrow, the close
 * button and the alert's OK button) starts LockActivity and finishes this screen. The overridden
 * setContentView applies the cached typeface, so loadTypeface has to run before it.
 */
package com.minonor.waza.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonor.waza.ad.manager.APIManager;
import com.igaworks.adbrix.IgawAdbrix;

public class RecommenderActivity extends ActionBarActivity {
    EditText pinInput;
    Button recommenderButton;
    Button closeButton;
    ProgressBar progressBar;
    Context context;
    /**
     * Cached font; it stays null until loadTypeface runs, and setContentView reads it.
     */
    private Typeface typeface = null;
    private void loadTypeface(){
        if(typeface == null){
            typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        }
    }

    /**
     * Shows a transparent, full-window dialog built from activity_alert with the given title and
     * message. Its OK button dismisses it and moves to LockActivity, so every alert, success or
     * failure, also closes this screen.
     */
    public void showAlertDialog(String title, String messageString){
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_alert);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvAlertDetail);
        tvTitle.setText(title);
        tvMessage.setText(messageString);

        Window window = dialog.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The layout fills the whole window, so dimming is cleared and the window background is
        // made transparent to let the layout draw its own backdrop.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button close = (Button) dialog.findViewById(R.id.btnPopOK);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(context, LockActivity.class));
                finish();
            }
        });
        dialog.show();
    }

    public void btnClose_click(View v){
        GoogleAnalyticsController.getInstance().trackEvent("RA", "F", "2");
        startActivity(new Intent(context, LockActivity.class));
        finish();
    }

    public void btnRecommender_click(View v){
        // Only the length is checked: exactly 8 characters of any kind passes, while 7 or 9
        // characters opens the alert.
        if(pinInput.getText().toString().length()!=8){
            GoogleAnalyticsController.getInstance().trackEvent("RA", "F", "1");
            showAlertDialog("Opps!", "Masukkan kode yang benar");
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }else{
            // A new task is needed per tap because an AsyncTask instance can run only once. The
            // code is read in onPreExecute, not from these empty params.
            PinSubmitTask task = new PinSubmitTask();
            task.execute(new String[0]);
        }
    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, LockActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadTypeface();

        setContentView(R.layout.activity_recommender);

        // Application context, used later by the intents started from the close button and the
        // alert dialog.
        context = getApplicationContext();
        IgawAdbrix.firstTimeExperience("RecommenderActivity");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pinInput = (EditText)findViewById(R.id.editRecommenderPin);
        recommenderButton = (Button)findViewById(R.id.btnRecommender);
        closeButton = (Button)findViewById(R.id.btnClose);
        progressBar = (ProgressBar)findViewById(R.id.pBarRecommender);
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                startActivity(new Intent(this, LockActivity.class));
                finish();
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public void onResume(){
        super.onResume();
        GoogleAnalyticsController.getInstance().trackScreen("RecommenderActivity");
    }
    /**
     * Inflates the layout without a parent and sets the typeface on each direct child that is a
     * TextView, which includes Button and EditText. Nested views keep their own font. The layout
     * root must be a ViewGroup or the cast fails.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(layoutResID, null);
        ViewGroup layout = (ViewGroup) view;

        final int childCount = layout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = layout.getChildAt(index);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
        super.setContentView(view);
    }

    /**
     * onPreExecute shows progress and copies the entered code on the UI thread, doInBackground
     * calls the API off it, and onPostExecute shows the result dialog back on the UI thread.
     */
    class PinSubmitTask extends AsyncTask {

        /**
         * Copied in onPreExecute so the background call never touches the EditText.
         */
        String pin;

        private PinSubmitTask() {}

        protected Boolean requestRegistration(String... params) {
            return APIManager.registerRecommender(getApplicationContext(), pin);
        }

        protected void showResult(Boolean registered) {
            // The result is unboxed here, so registerRecommender must not return null.
            if (registered) {
                // Both branches log the same event with the code read again from the input field.
                GoogleAnalyticsController.getInstance().trackEvent("RA", "F", "P : " + pinInput.getText().toString());
                showAlertDialog("Berhasil", "Berhasil PIN : " + pinInput.getText().toString());
            }else{
                GoogleAnalyticsController.getInstance().trackEvent("RA", "F", "P : " + pinInput.getText().toString());
                showAlertDialog("Error!", "Silahkan mencek kembali.\n Tidak bisa daftar sendiri atau update aplikasi");
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[], which Java passes as the
            // varargs array itself.
            return requestRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            pin = pinInput.getText().toString();
        }

    }

}
