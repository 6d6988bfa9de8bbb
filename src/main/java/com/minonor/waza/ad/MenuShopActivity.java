/*
 * Shows one of two shop screens, depending on whether the shop package is installed. If it is
 * installed, a hint and a button are shown, and the button opens the shop through AppGlobalUtil.
 * If not, a download screen is shown with a condensed typeface, and its button opens the store
 * listing for that package. Both branches record a separate analytics event on click. Both then
 * enable the action bar's home arrow.
 */
package com.minonor.waza.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minonor.waza.ad.util.AppGlobalUtil;

public class MenuShopActivity extends ActionBarActivity {
    
    private Typeface typeface = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The check runs on every onCreate. A user who installs the shop and comes back to this
        // screen gets the post-install layout.
        if (AppGlobalUtil.isPackageInstalled(getApplicationContext(), "com.minonor.waza.shop")) {
            // En este caso, Waza Asiste Shop.
            setContentView(R.layout.activity_menu_shop_post);
            // These views are looked up only after the post-install layout is set. The view ids of
            // the other layout are not valid here.
            final TextView hint = (TextView) findViewById(R.id.tvPostAdSub);
            final Button link = (Button) findViewById(R.id.btnGotoShop);
            
            // The hint and button texts are set in code here and do not come from string
            // resources.
            hint.setText("Cara yang paling bisa cepat kumpul P,\n" +
                "adalah \"berkenalkan WAZA kepada teman-teman\"");
            link.setText("GOTO \"SHOP\"");
            link.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoogleAnalyticsController.getInstance().trackEvent("MSA", "B", "1");
                    // A new AppGlobalUtil instance is made on each click to call openWazaShop.
                    new AppGlobalUtil().openWazaShop(getApplicationContext());
                }
            });
        } else {
            setContentView(R.layout.activity_menu_shop_pre);
            // The typeface field starts null, so the asset is loaded at most once for each
            // activity instance.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
            }
            final TextView message = (TextView) findViewById(R.id.shop_message_top);
            final TextView listTitle = (TextView) findViewById(R.id.shop_product_list_title);
            final Button download = (Button) findViewById(R.id.shop_button_download);
            
            download.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoogleAnalyticsController.getInstance().trackEvent("MSA", "B", "2");
                    openPlayStore();
                }
            });
            
            // The typeface is set only on these three views of the pre-install layout. The
            // post-install branch leaves the layout's own fonts.
            message.setTypeface(typeface);
            listTitle.setTypeface(typeface);
            download.setTypeface(typeface);
        }
        
        // Runs after either branch, so the action bar is set up whichever layout was chosen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    /**
     * Tries the store app's market URI first and finishes this screen once it opens. If no app
     * handles that URI, the web listing is tried. If that cannot be resolved either, the activity
     * stays open.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.minonor.waza.shop")));
            finish();
        } catch (ActivityNotFoundException anfe) {
            // The missing store app is reported to analytics before the web fallback is tried.
            GoogleAnalyticsController.getInstance().trackException(anfe);
            // No store app: fall back to the web page
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.minonor.waza.shop"));
            // resolveActivity is checked first, so a missing browser skips startActivity instead
            // of throwing a second ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                finish();
            }
        }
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
                break;
            case android.R.id.home:
                // Up and Back both restart MainActivity and close this screen.
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsController.getInstance().trackScreen("MenuShopActivity");
    }
    
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
}
