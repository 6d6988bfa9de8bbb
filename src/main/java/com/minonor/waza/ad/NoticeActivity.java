/*
 * Shows a list of notices fetched from the API. Tapping one opens a full-screen dialog with its
 * title and description. onCreate starts NoticeLoadTask, which hides the list and shows a progress
 * bar. The task then fetches notices with the arguments 20 and 0 and fills the adapter. On failure
 * it shows a toast and closes the screen. The notices field is shared between the task, which sets
 * it, and the click listener, which reads it. setContentView is overridden to apply the condensed
 * typeface, so the typeface must be loaded before any layout is set.
 */
package com.minonor.waza.ad;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.view.NoticeListAdapter;

import java.util.HashMap;
import java.util.List;

public class NoticeActivity extends ActionBarActivity {
    
    ListView lvListNotice;
    NoticeListAdapter adapter;
    ProgressBar pbNotice;
    /**
     * Null until the background fetch returns. A null result from the fetch marks failure.
     */
    List<HashMap> notices;
    private Typeface typeface = null;
    
    private void loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. The override applies the typeface field to the layout's
        // text views, and without this call those views would get a null typeface.
        loadTypeface();
        setContentView(R.layout.activity_notice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvListNotice = (ListView) findViewById(R.id.lvListNotice);
        pbNotice = (ProgressBar) findViewById(R.id.pBarNotice);
        
        adapter = new NoticeListAdapter(getApplicationContext());
        lvListNotice.setAdapter(adapter);
        
        // Started before the click listener is attached. This is fine because the list stays
        // invisible until loading succeeds, so no row can be tapped earlier.
        new NoticeLoadTask().execute(new String[0]);
        
        lvListNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against an empty result. Rows exist only after a successful load, so
                // notices is set by the time a tap arrives.
                if (notices.size() > 0) {
                    // Adapter rows were added in notices order, so the row position is also the
                    // index into notices.
                    HashMap notice = notices.get(position);
                    String title = (String) notice.get("noti_title");
                    String body = (String) notice.get("noti_desc");
                    showNoticeDialog(title, body);
                }
            }
        });
    }
    
    public void showNoticeDialog(String title, String body) {
        // The title is part of the event label, so a notice titled "Update" is logged as "T :
        // Update".
        GoogleAnalyticsController.getInstance().trackEvent("NA", "F", "T : " + title);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_notice_detail);
        
        TextView tvAlertTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);
        TextView tvAlertDetail = (TextView) dialog.findViewById(R.id.tvAlertDetail);
        tvAlertTitle.setText(title);
        tvAlertDetail.setText(body);
        
        Window dialogWindow = dialog.getWindow();
        // The dialog fills the screen, the dimming is removed, and the window background is
        // transparent, so only the layout's own drawing shows.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        Button btnNoticeDetailClose = (Button) dialog.findViewById(R.id.btnNoticeDetailClose);
        btnNoticeDetailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog. The activity and its list stay as they were.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    class NoticeLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch starts, so the progress bar is visible during
            // the network call.
            lvListNotice.setVisibility(View.INVISIBLE);
            pbNotice.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchNotices((String[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            onNoticesLoaded((Boolean) result);
        }
        
        protected Boolean fetchNotices(String... params) {
            // Assigns the shared field from the background thread. onNoticesLoaded reads it only
            // after this method has returned.
            notices = APIManager.fetchNotifications(getApplicationContext(), 20, 0);
            return notices != null;
        }
        
        protected void onNoticesLoaded(Boolean result) {
            if (result) {
                GoogleAnalyticsController.getInstance().trackEvent("NA", "F", "1");
                
                // Each notice is appended in fetch order. A successful but empty result shows an
                // empty list with no message.
                for (int i = 0; i < notices.size(); i++) {
                    adapter.addItem(notices.get(i));
                }
                
                pbNotice.setVisibility(View.INVISIBLE);
                lvListNotice.setVisibility(View.VISIBLE);
            } else {
                // A failed load offers no retry. The toast is shown and the activity finishes.
                Toast.makeText(getApplicationContext(), "Error on Loading Notice", Toast.LENGTH_SHORT).show();
                GoogleAnalyticsController.getInstance().trackEvent("NA", "F", "2");
                finish();
            }
        }
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // Apply the typeface to the top-level text views of the layout
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
        // The layout is inflated without a parent, so the root's layout attributes from XML are
        // not applied. Only the root's direct children are checked, so text views nested deeper
        // keep their default font.
        int len = contentView.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = contentView.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        }
        
        // The prepared view is handed to the View overload of setContentView, which avoids calling
        // this override again.
        super.setContentView(contentView);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsController.getInstance().trackScreen("NoticeActivity");
    }
    
    @Override
    public void onBackPressed() {
        // Back restarts MainActivity instead of returning to whatever screen was below.
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
}
