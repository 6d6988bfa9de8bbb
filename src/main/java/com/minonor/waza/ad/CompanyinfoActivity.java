/*
 * Shows company details with two buttons. One opens a web page through
 * AppGlobalUtil.createBrowserIntent and the other opens an email composer through a chooser; each
 * starts its intent and then finishes this screen. setContentView is overridden to apply the
 * condensed typeface to text views at the top level of the layout. loadTypeface must therefore run
 * before setContentView, as onCreate does.
 */
package com.minonor.waza.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minonor.waza.ad.util.AppGlobalUtil;

public class CompanyinfoActivity extends ActionBarActivity {
    public Context appContext;
    private Typeface typeface = null;

    private void loadTypeface(){
        if(typeface == null){
            typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        loadTypeface();

        setContentView(R.layout.activity_companyinfo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btn_companyinfo_web = (Button) findViewById(R.id.btn_companyinfo_web);
        Button btn_companyinfo_email = (Button) findViewById(R.id.btn_companyinfo_email);

        btn_companyinfo_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_companyinfo_web) {
                    GoogleAnalyticsController.getInstance().trackEvent("CA", "B", "1");
                    startActivity(AppGlobalUtil.createBrowserIntent(v.getContext(), "http://www.sample-vendor.example"));
                    CompanyinfoActivity.this.finish();
                }
            }
        });

        btn_companyinfo_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_companyinfo_email) {
                    // ACTION_SENDTO with a mailto URI limits the choices to apps that handle
                    // email. createChooser shows the picker every time instead of using a saved
                    // default.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto","contact@sample-vendor.example", null));
                    GoogleAnalyticsController.getInstance().trackEvent("CA", "B", "2");
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                    CompanyinfoActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                // Unlike the bank screens, Up just goes back: the default back handling finishes
                // this screen and shows whatever is below it.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsController.getInstance().trackScreen("CA");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, then handed to the superclass as a ready view.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);

        // The layout root must be a ViewGroup or this cast throws. Only its direct children are
        // styled, so text inside nested containers keeps its default typeface.
        ViewGroup root = (ViewGroup) view;
        final int count = root.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = root.getChildAt(i);
            // Button extends TextView, so the cast below holds for both kinds.
            if (v instanceof TextView || v instanceof Button) {
                ((TextView) v).setTypeface(typeface);
            }
        }
        super.setContentView(view);
    }
}
