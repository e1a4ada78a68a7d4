/*
 * Hosts the play queue screen. onCreate binds to the playback service through MusicUtils, and
 * onServiceConnected adds a QueueFragment under the tag "frMain" only once the connection exists.
 * Losing the connection finishes the activity, and onDestroy releases the binding. The rest of
 * onCreate applies the saved theme, the system bar tint and the action bar colour, then loads the
 * ad.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.mediautil.MusicUtils;
import app.albums.ui.QueueFragment;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import util.graphics.color.ColorUtils;

public class Activity_queue extends AdActivity implements ServiceConnection {

	/**
	 * Token from bindToService, kept so onDestroy can unbind; null means there is no binding to
	 * release.
	 */
	public MusicUtils.ServiceToken serviceBinding;
	/**
	 * Set only when a fragment tagged "frMain" already exists when the service connects; a freshly
	 * added QueueFragment is not stored here.
	 */
	public Fragment mainFragment;

	public SystemBarTintManager systemBarTint;
	public SharedPreferences preferences;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adHolder.loadAd();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("key_blk_thme", false)) {
			setTheme(R.style.AppThemeBlack);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_queue);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0f);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		serviceBinding = MusicUtils.bindToService(this, this);
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			systemBarTint = new SystemBarTintManager(this);
			systemBarTint.setStatusBarTintEnabled(true);
			systemBarTint.setNavigationBarTintEnabled(true);
			SystemBarTintManager.SystemBarConfig config = systemBarTint.getConfig();
			findViewById(android.R.id.content).setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		final int mPrimaryColor = preferences.getInt(getString(R.string.key_primarycolor),
				ContextCompat.getColor(this, R.color.colorPrimary));
		final int mSecondaryColor = preferences.getInt(getString(R.string.key_secondarycolor),
				ContextCompat.getColor(this, R.color.colorPrimary));
		MyApplication.primaryColor = mPrimaryColor;
		MyApplication.secondaryColor = mSecondaryColor;

		final ColorDrawable colorDrawable = new ColorDrawable(mPrimaryColor);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setElevation(0f);
		if (systemBarTint != null)
			systemBarTint.setTintColor(ColorUtils.darken(mPrimaryColor, 0.2));
		adHolder.loadAd();
	}

	@Override
	public void onDestroy() {
		if (serviceBinding != null) {
			MusicUtils.unbindFromService(serviceBinding);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the activity, then the item still goes to the superclass.
		case android.R.id.home:
			this.finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// When finishing, the stored queue fragment is removed before the activity goes away.
		if (isFinishing()) {
			if (this.mainFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		// Looking up the tag first avoids adding a second QueueFragment when the fragment manager
		// has already restored one, for example after the activity is recreated.
		this.mainFragment = getSupportFragmentManager().findFragmentByTag("frMain");
		if (this.mainFragment == null) {
			try {
				final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.container_body, new QueueFragment(), "frMain");
				ft.commit();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Without the service the queue cannot be shown, so the screen closes.
		finish();
	}
}
