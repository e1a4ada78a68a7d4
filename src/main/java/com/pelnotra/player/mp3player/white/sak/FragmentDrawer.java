/*
 * Builds the navigation drawer's contents. onCreate loads the shared preferences and the label
 * array, and onCreateView inflates the layout, fills the list from those labels and wires up the
 * header controls. Tapping a list row posts a delayed action for the host activity and closes the
 * drawer. The app icon and the theme switch rewrite colour and theme preferences. Before any row
 * is tapped, drawerLayout and drawerView must be assigned and host must be a MainActivity, because
 * the click handler closes drawerLayout on drawerView and casts host.
 */
package com.pelnotra.player.mp3player.white.sak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.actions.DeferredActionRunnable;
import app.ui.adapter.NavDrawerAdapter;
import app.mediautil.model.NavItem;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Random;

public class FragmentDrawer extends Fragment
{
	/**
	 * Static and refilled by each onCreate. updateDrawerContents reads it, so onCreate must run
	 * first, which the fragment lifecycle ensures by calling it before onCreateView.
	 */
	public static String[] drawerLabels = null;
	public boolean opened = false;
	public SharedPreferences prefs;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	public FragmentDrawer.DrawerHost host;
	public View drawerView;
	public LinearLayout iconBackground;

	/**
	 * Turns raw touches on the list into item clicks through a GestureDetector without consuming
	 * them, so the list can still scroll.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
	{
		public final FragmentDrawer.ItemClickListener itemClickListener;
		public final GestureDetector gestureDetector;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FragmentDrawer.ItemClickListener itemClickListener)
		{
			this.itemClickListener = itemClickListener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onSingleTapUp(MotionEvent latest)
				{
					// Returning true makes gestureDetector.onTouchEvent report the tap-up, and
					// that report is what fires onClick in onInterceptTouchEvent.
					return true;
				}

				@Override
				public void onLongPress(MotionEvent latest)
				{
					View child = recyclerView.findChildViewUnder(latest.getX(), latest.getY());

					if (child != null && itemClickListener != null)
					{
						itemClickListener.onLongClick(child, recyclerView.getChildPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent latest)
		{
			View child = view.findChildViewUnder(latest.getX(), latest.getY());

			// Only a finished tap over a row reaches onClick. Returning false leaves the event to
			// RecyclerView, so dragging still scrolls the list.
			if (child != null && itemClickListener != null && gestureDetector.onTouchEvent(latest))
			{
				itemClickListener.onClick(child, view.getChildPosition(child));
			}

			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView view, MotionEvent latest)
		{
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean fromView)
		{
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
		drawerLabels = getLifecycleActivity().getResources().getStringArray(R.array.nav_drawer_labels);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
	{
		View root = inflater.inflate(R.layout.fragm_navigation_drawer, container, false);
		RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.drawerList);
		iconBackground = (LinearLayout) root.findViewById(R.id.icon_bg);
		// Three full turns (1080 degrees) about the view centre, eased in and out over 1300 ms,
		// and replayed on each icon tap.
		RotateAnimation rotate = new RotateAnimation(0, 1080, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1300);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());

		ImageView appIcon = (ImageView) root.findViewById(R.id.app_icon);
		appIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				appIcon.startAnimation(rotate);
				Random rand = new Random();
				final int colors[] = getResources().getIntArray(R.array.colorsarray);
				// Picks one colour from the resource array at random and stores it under both the
				// primary and secondary keys, so the two end up equal. The EventBus string then
				// tells subscribers to reapply colours.
				int color = colors[rand.nextInt(colors.length)];
				if (prefs != null)
				{
					prefs.edit().putInt(getString(R.string.key_primarycolor), color).commit();
					prefs.edit().putInt(getString(R.string.key_secondarycolor), color).commit();
				}
				EventBus.getDefault().post("thmclr");
			}
		});


		SwitchCompat themeswitch = (SwitchCompat) root.findViewById(R.id.themeswitch);
		// The stored flag is applied before the listener is attached, so this initial setChecked
		// does not trigger the restart below.
		if (prefs != null && prefs.getBoolean("key_blk_thme", false))
		{
			themeswitch.setChecked(true);
		}
		else
		{
			themeswitch.setChecked(false);
		}
		themeswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				if (prefs != null) {
					prefs.edit().putBoolean("key_blk_thme", b).commit();
					// Save the current colors in the *_bfr keys and bring back the ones saved for the other theme
					try {
						SharedPreferences.Editor editor = prefs.edit();
						// Edits are not visible to prefs.getInt until commit, so every read here
						// sees the old values and the four puts swap the current and saved
						// colours. For example, turning the switch on moves key_primary into
						// key_primary_bfr and the earlier key_primary_bfr into key_primary. The
						// defaults only apply to keys never written, and they differ by direction.
						if (b) {
							editor.putInt("key_secondary_bfr", prefs.getInt("key_secondary", -65536));
							editor.putInt("key_primary_bfr", prefs.getInt("key_primary", -65536));
							editor.putInt("key_secondary", prefs.getInt("key_secondary_bfr", -1));
							editor.putInt("key_primary", prefs.getInt("key_primary_bfr", -16777216));
							editor.commit();
						} else {
							editor.putInt("key_secondary_bfr", prefs.getInt("key_secondary", -1));
							editor.putInt("key_primary_bfr", prefs.getInt("key_primary", -16777216));
							editor.putInt("key_secondary", prefs.getInt("key_secondary_bfr", -65536));
							editor.putInt("key_primary", prefs.getInt("key_primary_bfr", -65536));
							editor.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Restarts the activity with its own intent so the new theme is applied when
					// it is created again.
					Intent intent = getLifecycleActivity().getIntent();
					getLifecycleActivity().finish();
					startActivity(intent);
				}
			}
		});

		updateDrawerContents(recyclerView);
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(), recyclerView, new FragmentDrawer.ItemClickListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				if (host != null)
				{
					// The 300 ms delay lets the drawer start closing before the action runs.
					// position is the index of the tapped row.
					new Handler().postDelayed(new DeferredActionRunnable((MainActivity) host, position), 300);
				}
				drawerLayout.closeDrawer(drawerView);
			}

			@Override
			public void onLongClick(View view, int position)
			{
			}
		}));

		return root;
	}

	private void updateDrawerContents(RecyclerView drawerList)
	{
		FragmentActivity activity = getLifecycleActivity();

		final ArrayList<NavItem> drawerItems = new ArrayList<>();

		// Creates one NavItem per label in array order, with only the title set. An empty array
		// gives an empty list.
		for (int i = 0; i < drawerLabels.length; i++)
		{
			NavItem item = new NavItem();
			item.title = drawerLabels[i];

			drawerItems.add(item);
		}

		drawerList.setAdapter(new NavDrawerAdapter(activity, drawerItems));
		drawerList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
	}

	public static interface ItemClickListener
	{
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	public static interface DrawerHost
	{

	}

    /**
     * Returns null while the fragment is not attached, so the callers in this class assume it is
     * attached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
