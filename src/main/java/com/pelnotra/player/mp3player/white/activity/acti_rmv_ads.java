/*
 * Builds a small screen in code with a title and two buttons: one starts a purchase of PRODUCT_ID,
 * the other asks the store whether it was bought before. This activity is the listener for both
 * calls, so both answers arrive at onPurchaseResult. A paid answer records the flag in the default
 * preferences and closes the screen. An unpaid answer only shows a failure toast and leaves the
 * screen open, so the user can try again.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.player.mp3player.white.R;

import billing.StoreBilling;

/**
 * Remove ads: buys or restores the remove-ads product through the store's billing service.
 * "key_ip" (ads off) is set only from a paid answer of the store; an unpaid answer leaves it as
 * it is. Opened from drawer row 12 and the settings' remove-ads and restore-purchase items.
 */
public class acti_rmv_ads extends AppCompatActivity implements StoreBilling.PurchaseListener {

    public static final String PRODUCT_ID = "remove_ads";

    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Turns 16 density-independent pixels into pixels; at a density of 2.0 the padding is 32
        // px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(R.string.pref_pur);
        title.setTextSize(20);
        layout.addView(title);
        Button buy = new Button(this);
        buy.setText(R.string.pref_pur);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed twice: once as the context for the billing flow and once
                // as the listener that receives the result.
                StoreBilling.purchase(acti_rmv_ads.this, PRODUCT_ID, acti_rmv_ads.this);
            }
        });
        layout.addView(buy);
        Button restore = new Button(this);
        restore.setText(R.string.pref_restorepur);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreBilling.queryPurchase(acti_rmv_ads.this, PRODUCT_ID, acti_rmv_ads.this);
            }
        });
        layout.addView(restore);
        setContentView(layout);
    }

    @Override
    public void onPurchaseResult(boolean paid) {
        if (paid) {
            // apply writes in the background, but the value is visible at once to later reads in
            // this process, so finishing right after does not lose it.
            prefs.edit().putBoolean("key_ip", true).apply();
            finish();
        } else {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
