/*
 * Main screen of the music player. It binds to the playback service, shows a tabbed library pager,
 * and can swap the pager for a song list that holds album/artist or search results. It also hosts
 * a sliding now-playing panel: expanding it adds a player fragment and collapsing it removes that
 * fragment. mService is usable only between onServiceConnected and onServiceDisconnected, and the
 * current-track menu reads every value it shows or edits from it. A receiver registered in
 * onResume and unregistered in onPause refreshes the now-playing views on metadata, queue and
 * play-state broadcasts. Search text flows through refresh into a loadAlbums task and then into
 * setListdata.
 */
package com.pelnotra.player.mp3player.white;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.pelnotra.player.mp3player.white.adapters.Adapter_activity_main_list;
import com.pelnotra.player.mp3player.white.adapters.Adapter_library_viewpager;
import com.pelnotra.player.mp3player.white.cutter.AudioEditor;
import com.pelnotra.player.mp3player.white.extras.ArtworkUtils;
import com.pelnotra.player.mp3player.white.extras.MusicMetaData;
import com.pelnotra.player.mp3player.white.extras.connectionDetector;
import com.pelnotra.player.mp3player.white.fragments.Fragment_dirs;
import com.pelnotra.player.mp3player.white.fragments.Fragment_player;
import com.pelnotra.player.mp3player.white.utils.common;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

/**
 * The activity is its own ServiceConnection, so it is passed as the callback when binding and
 * receives mService in onServiceConnected.
 */
public class Activity_main extends ActionBarActivity implements ServiceConnection, MusicUtilities.Defs {
	/**
	 * Null until onServiceConnected runs and set back to null in onServiceDisconnected; most menu
	 * actions check it before calling into the service.
	 */
	private myaidlservice mService = null;
	private Adapter_activity_main_list listadapter;
	private ViewPager viewpager;
	private Adapter_library_viewpager adapterViewPager;

	/**
	 * The latest search task; refresh cancels an unfinished one before starting the next, and
	 * onDestroy cancels it on exit.
	 */
	private loadAlbums asynch_load_playlist;

	private ImageView img_albumcover;
	private View img_albumcover_holder;
	private LinearLayout listview_holder, pager_holder;
	private SlidingUpPanelLayout nowPlayingView;
	/**
	 * Holds mService.getAlbumId(), captured when the album-art menu item is picked.
	 * onActivityResult uses it both to write the art and to check whether art is now available.
	 */
	private long songId;

	/**
	 * Request code for the image picker started from the player menu; onActivityResult only acts
	 * when the same code comes back.
	 */
	private static int RESULT_LOAD_IMAGE = 19;

	/**
	 * The picker returns only the image, so the audio file that should receive it is remembered
	 * here before the picker opens.
	 */
	private String path_albumart_selected_file;
	/**
	 * Set by the first back press on the library pager and cleared by a runnable 2000 ms later; a
	 * second press inside that window finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	private MusicUtilities.ServiceToken mToken;
	private PagerSlidingTabStrip tabs;

	/**
	 * Keeps the rating dialog to at most one offer per activity instance, even across repeated
	 * back presses.
	 */
	private boolean isratingsown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		common.getOverflowMenu(Activity_main.this);
		// Hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// mService is delivered asynchronously in onServiceConnected, so nothing later in onCreate
		// can use it yet. The token is kept so onDestroy can unbind.
		mToken = MusicUtilities.bindToService(this, this);
		setContentView(R.layout.activity_main);

		// Rating prompt set up with zero install days and zero launch times and a remind interval
		// of 2. monitor() counts this launch; the dialog itself is only requested from
		// doublebackexit.
		AppRate.with(this).setInstallDays(0).
				setLaunchTimes(0).
				setRemindInterval(2).
				setShowNeutralButton(false).
				setDebug(false).
				setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
					@Override
					public void onClickButton(int which) {
						Log.d(Activity_main.class.getName(), Integer.toString(which));
					}
				}).monitor();
		// The image loader must be initialised before updateListHeaderData calls displayImage; its
		// threads run one step below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(common.options).threadPriority(Thread.NORM_PRIORITY - 1).build();
		ImageLoader.getInstance().init(config);

		viewpager = (ViewPager) findViewById(R.id.viewpager);

		adapterViewPager = new Adapter_library_viewpager(this, getSupportFragmentManager());
		viewpager.setAdapter(adapterViewPager);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewpager);
		tabs.setTextColor(Color.parseColor("#757575"));
		// 14 dp is converted to pixels for the current screen density, and the result is truncated
		// to an int for the tab strip.
		float px = common.dptopx(Activity_main.this, 14);
		tabs.setTextSize((int) px);

		// The index of each entry must match the case numbers in playerMenuClick (0 cut … 8
		// equalizer); reordering this array means renumbering that switch.
		final String[] player_menu = new String[] { getString(R.string.cut), getString(R.string.ad_to_playlist), getString(R.string.library), getString(R.string.editag), getString(R.string.albumart), getString(R.string.send), getString(R.string.set_ringtone), getString(R.string.delete), getString(R.string.equalizer) };

		// Opens the track screen in edit mode on the "nowplaying" list; it is attached to the
		// queue button only when the panel expands.
		final View.OnClickListener playerqueueClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Activity_main.this, ActivityTrack.class).setAction(Intent.ACTION_EDIT).putExtra("playlist", "nowplaying"));
			}
		};

		// Menu for the current track. Nothing happens if the service is not bound, and an
		// exception while building the dialog (for example from getTrackName) is printed, with no
		// dialog shown.
		final View.OnClickListener playerMenuClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mService != null) {
					try {
						new MaterialDialog.Builder(Activity_main.this).title(mService.getTrackName()).negativeText(android.R.string.cancel).items(player_menu).itemsCallback(new MaterialDialog.ListCallback() {
							@Override
							public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
								// Cases that return skip the panel-collapse step after the switch;
								// only cases 1 and 2, which break, reach it.
								switch (which) {
								case 0:
									try {
										// The service path is resolved to a file path, and only
										// existing mp3 files reach the editor. Playback is paused
										// before the editor opens with the path under the "url"
										// key.
										String path = common.getExactPath(Activity_main.this, mService.getPath());
										System.out.println("path is " + path);
										if (common.isMp3(path)) {
											if (new File(path).exists()) {
												Bundle bun_url = new Bundle();
												bun_url.putString("url", path);
												if (mService.isPlaying()) {
													mService.pause();
												}
												startActivity(new Intent(Activity_main.this, AudioEditor.class).putExtras(bun_url));
											} else {
												Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									return;
								case 1:
									if (mService != null) {
										try {
											// The audio id is read now, inside the click, while
											// the playlist chooser is posted to run after this
											// callback returns.
											final long[] list = new long[] { mService.getAudioId() };
											Handler h = new Handler();
											h.post(new Runnable() {
												@Override
												public void run() {
													MusicUtilities.add_to_plylst(Activity_main.this, list);
												}
											});
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
									break;
								// The library entry does nothing in the switch itself; it only
								// reaches the collapse step below, which reveals the library
								// behind the panel.
								case 2:
									break;
								case 3:
									if (mService != null) {
										try {
											// The tag dialog is built first and then its fields
											// are pre-filled from the service before it is shown,
											// so onPositive reads what the user edited.
											MaterialDialog mat = new MaterialDialog.Builder(Activity_main.this).title(R.string.editag).customView(R.layout.activity_tagedit, true).positiveText(R.string.save).negativeText(android.R.string.cancel).callback(new MaterialDialog.Callback() {
												@Override
												public void onPositive(MaterialDialog dialog) {
													try {
														EditText Edt_Album, Edt_Artist, Edt_Title, Edt_Track, Edt_Year;
														Edt_Album = (EditText) dialog.findViewById(R.id.edt_album);
														Edt_Artist = (EditText) dialog.findViewById(R.id.edt_artist);
														Edt_Title = (EditText) dialog.findViewById(R.id.edt_title);
														Edt_Track = (EditText) dialog.findViewById(R.id.edt_track);
														Edt_Year = (EditText) dialog.findViewById(R.id.edt_year);
														// Album, artist and title must all be non-empty;
														// otherwise only a toast is shown and nothing is
														// written.
														if (Edt_Album.getText().length() > 0 && Edt_Artist.getText().length() > 0 && Edt_Title.getText().length() > 0) {
															final String path = common.getExactPath(Activity_main.this, mService.getPath());
															// An empty track field becomes 0. The year is kept
															// only when it is exactly four characters, so "99"
															// becomes 0 and "2011" becomes 2011. Non-numeric
															// input throws NumberFormatException, which the
															// outer catch turns into the "failed" toast.
															final MusicMetaData music = new MusicMetaData(Edt_Artist.getText().toString(), Edt_Album.getText().toString(), Edt_Title.getText().toString(), null, path, mService.getAlbumId(), Integer.parseInt((Edt_Track.getText().toString().length() > 0) ? Edt_Track.getText().toString() : "0"), Integer.parseInt((Edt_Year.getText().toString().length() == 4) ? Edt_Year.getText().toString() : "0"));
															// The file tag is written on a background thread
															// behind an uncancelable wait dialog. Each
															// tag-library exception is only printed, so the
															// dialog still closes and the service detail refresh
															// still runs when the write fails.
															AsyncTask as = new AsyncTask() {
																MaterialDialog md;

																@Override
																protected void onPreExecute() {
																	super.onPreExecute();
																	md = new MaterialDialog.Builder(Activity_main.this).title(R.string.please_wait).cancelable(false).build();
																	md.show();
																}

																@Override
																protected Object doInBackground(Object[] p1) {
																	try {
																		common.updateMusicMetadata(Activity_main.this, music);
																	} catch (CannotWriteException cannotWriteException) {
																		cannotWriteException.printStackTrace();
																	} catch (CannotReadException cannotReadException) {
																		cannotReadException.printStackTrace();
																	} catch (IOException iOException) {
																		iOException.printStackTrace();
																	} catch (TagException e) {
																		e.printStackTrace();
																	} catch (ReadOnlyFileException e) {
																		e.printStackTrace();
																	} catch (InvalidAudioFrameException e) {
																		e.printStackTrace();
																	}
																	return null;
																}

																@Override
																protected void onPostExecute(Object p1) {
																	if (md != null) {
																		md.dismiss();
																	}
																	try {
																		// Makes the service reload the current song's
																		// details so the new tags show up in the now-playing
																		// views.
																		mService.refreshSongDetail();
																		MusicUtilities.updateNowPlaying(Activity_main.this);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	super.onPostExecute(p1);
																}
															};
															// The MediaStore update below runs right after
															// execute, not after the background write finishes,
															// so the database row is changed whether or not the
															// file tag was written.
															as.execute();
															Uri videosUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
															ContentValues values = new ContentValues();
															values.put("title", (Edt_Title.getText().toString().length() > 0) ? Edt_Title.getText().toString() : " ");
															values.put("artist", (Edt_Artist.getText().toString().length() > 0) ? Edt_Artist.getText().toString() : " ");
															values.put("album", (Edt_Album.getText().toString().length() > 0) ? Edt_Album.getText().toString() : " ");
															// The year column is written for any length above 3,
															// while the tag needs exactly 4 characters. For
															// example, "12345" sets the column to 12345 but
															// writes 0 to the tag.
															if (Edt_Year.getText().toString().length() > 3) {
																values.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(Edt_Year.getText().toString()));
															}
															if (Edt_Track.getText().toString().length() > 0) {
																values.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(Edt_Track.getText().toString()));
															}
															// Updates the MediaStore rows whose DATA column
															// matches the resolved file path, using the path as
															// the query argument.
															getContentResolver().update(videosUri, values, MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { path });

														} else {
															Toast.makeText(Activity_main.this, getString(R.string.enterdata), Toast.LENGTH_SHORT).show();
														}
													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(Activity_main.this, getString(R.string.failed), Toast.LENGTH_LONG).show();
													}
												}

												@Override
												public void onNegative(MaterialDialog dialog) {
												}
											}).build();
											EditText Edt_Album, Edt_Artist, Edt_Title, Edt_Track, Edt_Year;
											Edt_Album = (EditText) mat.getCustomView().findViewById(R.id.edt_album);
											Edt_Artist = (EditText) mat.getCustomView().findViewById(R.id.edt_artist);
											Edt_Title = (EditText) mat.getCustomView().findViewById(R.id.edt_title);
											Edt_Track = (EditText) mat.getCustomView().findViewById(R.id.edt_track);
											Edt_Year = (EditText) mat.getCustomView().findViewById(R.id.edt_year);
											Edt_Album.setText(mService.getAlbumName());
											Edt_Artist.setText(mService.getArtistName());
											Edt_Title.setText(mService.getTrackName());
											Edt_Track.setText(String.valueOf(mService.getTrack()));
											Edt_Year.setText(String.valueOf(mService.getYear()));
											mat.show();
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
									return;
								case 4:
									if (mService != null) {
										try {
											// The path and album id are captured before the picker
											// opens. If the service calls throw, the fields keep
											// their previous values and the picker still opens.
											String path = common.getExactPath(Activity_main.this, mService.getPath());
											path_albumart_selected_file = path;
											songId = mService.getAlbumId();
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										i.setType("image/*");
										startActivityForResult(i, RESULT_LOAD_IMAGE);
									}
									return;
								case 5:
									String path = null;
									try {
										path = common.getExactPath(Activity_main.this, mService.getPath());
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									if (path != "") {
										if (new File(path).exists()) {
											Intent sharingIntent = new Intent(Intent.ACTION_SEND);
											File out = new File(path);
											sharingIntent.setType("audio/*");
											sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(out));
											startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.send_via)));
										} else {
											Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
										}
									}
									return;
								case 6:
									if (mService != null) {
										try {
											// Sets the current track as ringtone by its audio id,
											// with the track name passed along.
											MusicUtilities.setRingtone(Activity_main.this, mService.getAudioId(), mService.getTrackName());
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
									return;
								case 7:
									if (mService != null) {
										try {
											// The current track is deleted through the same
											// one-element id array form used by the library list.
											long tmp_arr[] = new long[] { mService.getAudioId() };
											MusicUtilities.deleteTracks(Activity_main.this, tmp_arr, mService.getTrackName());
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
									return;
								case 8:
									startActivity(new Intent(Activity_main.this, Activity_Equalizer.class));
									return;
								default:
									return;
								}
								// Collapsing returns the screen to the library list or pager
								// behind the panel.
								if (nowPlayingView != null) {
									if (nowPlayingView.isPanelExpanded()) {
										nowPlayingView.collapsePanel();
									}
								}
							}
						}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// The player fragment exists only while the panel is expanded. Collapse removes it and
		// restores the app title; expand adds it and shows the menu and queue buttons.
		nowPlayingView = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		nowPlayingView.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float v) {
			}

			@Override
			public void onPanelCollapsed(View view) {
				getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
				// When the song list is showing, the up arrow stays visible, because home then
				// leads back to the pager.
				if (listview_holder.getVisibility() == View.GONE) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}
				// The collapsed bar shows play/pause; the panel-only menu and queue buttons are
				// hidden but keep their space.
				findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_player).setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_queue).setVisibility(View.INVISIBLE);
				FragmentManager fm = getSupportFragmentManager();
				Fragment fragment = fm.findFragmentById(R.id.player_holder);
				if (fragment != null) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.commit();
				}
				TextView title = (TextView) findViewById(R.id.title);
				if (title != null) {
					// Selecting the mini-player title lets a marquee-configured TextView scroll;
					// it is deselected again while the panel is expanded.
					title.setSelected(true);
				}
			}

			@Override
			public void onPanelExpanded(View view) {
				try {
					// If the service call throws a RemoteException, the remaining steps are
					// skipped, leaving the buttons and fragment as they were.
					getSupportActionBar().setTitle(mService.getTrackName());
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					findViewById(R.id.play_pause).setVisibility(View.INVISIBLE);
					ImageView btn_menu_player = (ImageView) findViewById(R.id.menu_player);
					btn_menu_player.setVisibility(View.VISIBLE);
					// Both click listeners are attached on every expand, so they are in place
					// however the panel was opened.
					btn_menu_player.setOnClickListener(playerMenuClick);
					ImageView btn_queue = (ImageView) findViewById(R.id.btn_queue);
					btn_queue.setVisibility(View.VISIBLE);
					btn_queue.setOnClickListener(playerqueueClick);
					FragmentManager fm = getSupportFragmentManager();
					Fragment fragment = fm.findFragmentById(R.id.player_holder);
					// A fragment is added only when none is present, so repeated expand events do
					// not stack several players.
					if (fragment == null) {
						FragmentTransaction ft = fm.beginTransaction();
						ft.add(R.id.player_holder, new Fragment_player());
						ft.commit();
					}
					TextView title = (TextView) findViewById(R.id.title);
					if (title != null) {
						title.setSelected(false);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPanelAnchored(View view) {
			}

			@Override
			public void onPanelHidden(View view) {
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int position, long arg3) {
				// A tap plays every song id in the list's cursor, starting at the tapped position.
				// The work is posted so it runs after the click handler returns.
				final Cursor cursor = ((CursorAdapter) adapter.getAdapter()).getCursor();
				if (cursor != null && cursor.getCount() >= 1) {
					Handler h = new Handler();
					h.post(new Runnable() {
						@Override
						public void run() {
							MusicUtilities.playAll(Activity_main.this, MusicUtilities.getSongsIdsFromCursor(Activity_main.this, cursor), position);
						}
					});
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long arg3) {
				// The cursor is moved to the pressed row to read its title and id. If the move
				// throws, false is returned and the long press is not consumed.
				final Cursor cursor = ((CursorAdapter) adapter.getAdapter()).getCursor();
				if (cursor != null && cursor.getCount() >= 1) {
					try {
						cursor.moveToPosition(position);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					final String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
					final long selected_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
					// Item order must match the case numbers below: 0 play, 1 play next, 2 add to
					// queue, 3 add whole list, 4 playlist, 5 cut, 6 send, 7 ringtone, 8 details, 9
					// delete.
					new MaterialDialog.Builder(Activity_main.this).title(title).negativeText(android.R.string.cancel).items(new String[] { getResources().getString(R.string.play), getResources().getString(R.string.play_next), getResources().getString(R.string.ad_to_queue), getResources().getString(R.string.ad_to_qu_al), getResources().getString(R.string.ad_to_playlist), getResources().getString(R.string.cut), getResources().getString(R.string.send), getResources().getString(R.string.set_ringtone), getResources().getString(R.string.details), getResources().getString(R.string.delete) }).itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							switch (which) {
							case 0:
								Handler h = new Handler();
								h.post(new Runnable() {
									@Override
									public void run() {
										MusicUtilities.playAll(Activity_main.this, MusicUtilities.getSongsIdsFromCursor(Activity_main.this, cursor), position);
									}
								});
								break;
							case 1:

								Handler h1 = new Handler();
								h1.post(new Runnable() {
									@Override
									public void run() {
										long[] tmpp = new long[] { selected_id };
										// Play next and add to queue differ only in the mode
										// passed to addToCurrentQueue: 2 here, 3 in the next case.
										MusicUtilities.addToCurrentQueue(Activity_main.this, tmpp, 2);
									}
								});
								break;
							case 2:
								Handler h2 = new Handler();
								h2.post(new Runnable() {
									@Override
									public void run() {
										try {
											long[] tmppp = new long[] { selected_id };
											MusicUtilities.addToCurrentQueue(Activity_main.this, tmppp, 3);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								break;
							case 3:
								Handler h3 = new Handler();
								h3.post(new Runnable() {
									@Override
									public void run() {
										// Adds every id in the list's cursor, not just the pressed
										// row, using the same mode as add to queue.
										MusicUtilities.addToCurrentQueue(Activity_main.this, MusicUtilities.getSongsIdsFromCursor(Activity_main.this, cursor), 3);
									}
								});
								break;
							case 4:
								Handler h4 = new Handler();
								h4.post(new Runnable() {
									@Override
									public void run() {
										long[] tmppppp = new long[] { selected_id };
										MusicUtilities.add_to_plylst(Activity_main.this, tmppppp);
									}
								});
								break;
							case 5:
								try {
									// Unlike the player menu, the path is looked up by media id; a
									// null result gives the "failed" toast instead of opening the
									// editor.
									String path = MusicUtilities.getPathById(Activity_main.this, selected_id);
									if (path != null) {
										if (common.isMp3(path)) {
											if (new File(path).exists()) {
												Bundle bun_url = new Bundle();
												bun_url.putString("url", path);
												// Playback is checked and paused through
												// MusicUtilities, not mService, so this path does
												// not need the local service reference.
												if (MusicUtilities.isPlaying()) {
													MusicUtilities.pause();
												}
												startActivity(new Intent(Activity_main.this, AudioEditor.class).putExtras(bun_url));
											} else {
												Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(Activity_main.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								break;
							case 6:
								MusicUtilities.sendSongbyId(Activity_main.this, selected_id);
								break;
							case 7:
								MusicUtilities.setRingtone(Activity_main.this, selected_id, title);
								break;
							case 8:
								// Details shows one TextView per column of the first row, with
								// values only and no column names. The cursor is closed whether or
								// not it had a row.
								Cursor cur = MusicUtilities.getSongDetailsFrmId(Activity_main.this, selected_id);
								if (cur != null) {
									if (cur.moveToFirst()) {
										int columnLength = cur.getColumnNames().length;
										LinearLayout holder = new LinearLayout(Activity_main.this);
										holder.setOrientation(LinearLayout.VERTICAL);
										for (int i = 0; i < columnLength; i++) {
											TextView temp = new TextView(Activity_main.this);
											temp.setPadding(8, 8, 8, 8);
											temp.setText(cur.getString(i));
											holder.addView(temp);
										}
										MaterialDialog mat = new MaterialDialog.Builder(Activity_main.this).title(title).customView(holder, true).positiveText(android.R.string.ok).build();
										mat.show();
									}
									cur.close();
								}
								break;
							case 9:
								final long[] tmpppp = new long[] { selected_id };
								MusicUtilities.deleteTracks(Activity_main.this, tmpppp, title);
								// The now-playing views are refreshed after the delete so they
								// match the updated library.
								MusicUtilities.updateNowPlaying(Activity_main.this);
								break;
							default:
								break;
							}
						}
					}).show();
				}
				// True is returned even when the cursor is empty, so the long press is consumed
				// except when the cursor move failed.
				return true;
			}
		});

		// onPanelCollapsed, pagerVisibility and setListdata dereference these holders, so they
		// must be assigned before any of those run.
		listview_holder = (LinearLayout) findViewById(R.id.listview_holder);
		pager_holder = (LinearLayout) findViewById(R.id.pager_holder);
	}

	/**
	 * Returns null before the service connects and after it disconnects, so callers must check.
	 */
	public myaidlservice getService() {
		return mService;
	}

	/**
	 * False until the sliding layout has been found in onCreate.
	 */
	public boolean isPanelExpanded() {
		return nowPlayingView != null && nowPlayingView.isPanelExpanded();
	}

	/**
	 * Search variant: one adapter is reused and changeCursor swaps in the new cursor, closing the
	 * old one. The album header and pager are hidden, and the title and up arrow are left as they
	 * are.
	 */
	public void setListdata(Cursor cursor, String title, boolean is_search) {
		if (cursor != null) {
			if (listadapter == null) {
				String[] from = { AudioColumns.TITLE };
				int[] to = { R.id.txt_title };
				listadapter = new Adapter_activity_main_list(this, R.layout.row_item_library_list, cursor, from, to, 2);
				listView.setAdapter(listadapter);
			} else {
				listadapter.changeCursor(cursor);
			}
			if (img_albumcover_holder == null) {
				img_albumcover_holder = findViewById(R.id.img_albumcover_holder);
			}
			img_albumcover_holder.setVisibility(View.GONE);
			pager_holder.setVisibility(View.GONE);
			listview_holder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Album/artist variant: it also fills the header from the cursor and switches to the list with
	 * an up arrow through pagerVisibility(false).
	 */
	public void setListdata(Cursor cursor, String title) {
		if (cursor != null) {
			if (listadapter == null) {
				String[] from = { AudioColumns.TITLE };
				int[] to = { R.id.txt_title };
				listadapter = new Adapter_activity_main_list(this, R.layout.row_item_library_list, cursor, from, to, 2);
				listView.setAdapter(listadapter);
			} else {
				listadapter.changeCursor(cursor);
			}
			updateListHeaderData(cursor, title);
			pagerVisibility(false);
		}
	}

	/**
	 * Art is loaded from the media album-art URI built from the first row's ALBUM_ID; album id 12
	 * gives ".../albumart/12". The header is hidden in landscape. An empty cursor leaves the
	 * header and title unchanged, and the cursor is left on its first row.
	 */
	private void updateListHeaderData(Cursor cursor, String title) {
		if (cursor != null && cursor.getCount() >= 1) {
			if (img_albumcover == null) {
				img_albumcover = (ImageView) findViewById(R.id.img_albumcover);
			}
			if (cursor.moveToFirst()) {
				String album_id = (cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM_ID)));
				ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + album_id, img_albumcover);
				if (img_albumcover_holder == null) {
					img_albumcover_holder = findViewById(R.id.img_albumcover_holder);
				}
				if (common.is_land(Activity_main.this)) {
					img_albumcover_holder.setVisibility(View.GONE);
				} else {
					img_albumcover_holder.setVisibility(View.VISIBLE);
				}
				getSupportActionBar().setTitle(title);
			}
		}
	}

	/**
	 * true shows the pager with the app title and no up arrow. false shows the list with an up
	 * arrow and leaves the title for the caller to set.
	 */
	private void pagerVisibility(boolean value) {
		if (value == true) {
			pager_holder.setVisibility(View.VISIBLE);
			listview_holder.setVisibility(View.GONE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		} else {
			pager_holder.setVisibility(View.GONE);
			listview_holder.setVisibility(View.VISIBLE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (nowPlayingView.isPanelExpanded()) {
					nowPlayingView.collapsePanel();
				} else {
					// Takes the fragment at the pager's current index from the manager's fragment
					// list. If this lookup or any later step throws, the catch falls back to the
					// default back behaviour.
					Fragment frag = (Fragment) getSupportFragmentManager().getFragments().get(viewpager.getCurrentItem());
					if (frag.isVisible() && frag instanceof Fragment_dirs) {
						((Fragment_dirs) frag).onBack();
					} else {
						if (pager_holder.getVisibility() == View.GONE) {
							pagerVisibility(true);
						} else {
							doublebackexit();
						}
					}
				}
			} catch (Exception e) {
				super.onBackPressed();
				e.printStackTrace();
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The first press shows a toast and arms the flag for 2000 ms, and offers the rating dialog
	 * once when the device has a connection. A second press within that window finishes the
	 * activity.
	 */
	private void doublebackexit() {
		if (doubleBackToExitPressedOnce) {
			finish();
		} else {
			if (new connectionDetector(Activity_main.this).isConnectingToInternet()) {
				if (!isratingsown) {
					AppRate.showRateDialogIfMeetsConditions(this);
					isratingsown = true;
				}
			}
			doubleBackToExitPressedOnce = true;
			Toast.makeText(Activity_main.this, getResources().getString(R.string.pressback), Toast.LENGTH_SHORT).show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so broadcasts are not received while paused.
		unregisterReceiver(mTrackListListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter f = new IntentFilter();
		f.addAction("com.pelnotra.player.mp3player.white.metachanged");
		f.addAction("com.pelnotra.player.mp3player.white.queuechanged");
		f.addAction("com.pelnotra.player.mp3player.white.playstatechanged");
		registerReceiver(mTrackListListener, f);
		// The receiver ignores its arguments, so calling it directly with nulls brings the views
		// in line with any change missed while paused.
		mTrackListListener.onReceive(null, null);
		MusicUtilities.setSpinnerState(Activity_main.this);
		// The colour comes from the "color" preference, falling back to the action-bar colour
		// resource. It is applied to the now-playing title and artist, the action bar and the tab
		// indicator.
		int colorScheme = PreferenceManager.getDefaultSharedPreferences(Activity_main.this).getInt("color", getResources().getColor(R.color.actionbar_bg));
		final TextView nw_ttle = (TextView) findViewById(R.id.title);
		if (nw_ttle != null) {
			nw_ttle.setTextColor(colorScheme);
		}
		final TextView artist = (TextView) findViewById(R.id.artist);
		if (artist != null) {
			artist.setTextColor(colorScheme);
		}
		ColorDrawable colorDrawable = new ColorDrawable(colorScheme);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		// Elevation is set to zero only on API 21 and above.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0);
		}
		if (tabs != null) {
			tabs.setIndicatorColor(colorScheme);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The player fragment is removed and an expanded panel is hidden before the framework
		// handles the change; the fragment is added again the next time the panel expands.
		removePlayerFragment();
		if (nowPlayingView != null) {
			if (nowPlayingView.isPanelExpanded()) {
				nowPlayingView.hidePanel();
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Unbinds with the token from onCreate, and cancels an unfinished search task so its
		// result is not delivered after destruction.
		MusicUtilities.unbindFromService(mToken);
		if (asynch_load_playlist != null) {
			if (asynch_load_playlist.getStatus() != android.os.AsyncTask.Status.FINISHED) {
				asynch_load_playlist.cancel(true);
				asynch_load_playlist = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Each text change runs a new search with the trimmed query. Both callbacks return false,
		// so the search view's default handling still applies.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				refresh(s.trim());
				return false;
			}
		});
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening search collapses the panel so the result list is visible.
				if (nowPlayingView.isPanelExpanded()) {
					nowPlayingView.collapsePanel();
				}
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing search shows the header holder again and returns to the pager.
				if (img_albumcover_holder == null) {
					img_albumcover_holder = findViewById(R.id.img_albumcover_holder);
				}
				img_albumcover_holder.setVisibility(View.VISIBLE);
				pagerVisibility(true);
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * An unfinished earlier search is cancelled, and loadAlbums skips results once cancelled.
	 * Typing "a" then "ab" therefore shows only the "ab" results, unless the first task already
	 * finished.
	 */
	public void refresh(String s) {
		if (asynch_load_playlist != null) {
			if (asynch_load_playlist.getStatus() != AsyncTask.Status.FINISHED) {
				asynch_load_playlist.cancel(true);
			}
		}
		asynch_load_playlist = new loadAlbums();
		asynch_load_playlist.execute(s);
	}

	/**
	 * Only acts while the panel's player fragment exists.
	 */
	public void refreshPlayerAdapter() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.player_holder);
		if (fragment != null) {
			((Fragment_player) fragment).refreshAdapter();
		}
	}

	/**
	 * Rebuilds the player only if one is present; it is used after an album-art change so the new
	 * art is shown.
	 */
	private void replacePlayerFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.player_holder);
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.player_holder, new Fragment_player());
			ft.commit();
		}
	}

	private void removePlayerFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.player_holder);
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home collapses the panel if it is open; otherwise it returns from the song list to
			// the pager.
			if (nowPlayingView.isPanelExpanded()) {
				nowPlayingView.collapsePanel();
			} else {
				pagerVisibility(true);
			}
			break;
		case R.id.action_playall:
			Handler as = new Handler();
			// Play all starts at a random index. With 10 songs, randInt(0, 9) picks a start from 0
			// to 9. A null song list does nothing.
			as.post(new Runnable() {
				@Override
				public void run() {
					long[] tmp_all_songs = MusicUtilities.getAllSongs(Activity_main.this);
					if (tmp_all_songs != null) {
						MusicUtilities.playAll(Activity_main.this, tmp_all_songs, randInt(0, tmp_all_songs.length - 1));
						refreshPlayerAdapter();
					}
				}
			});
			break;
		case R.id.action_equalizer:
			startActivity(new Intent(Activity_main.this, Activity_Equalizer.class));
			break;
		case R.id.action_share:
			Intent appIntent = new Intent(Intent.ACTION_SEND);
			appIntent.setType("text/plain");
			appIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_txt) + "https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(appIntent);
			break;
		case R.id.action_settings:
			if (Build.VERSION.SDK_INT < 11) {
				Intent settingsActivity = new Intent(Activity_main.this, SettingsActivity.class);
				startActivity(settingsActivity);
			} else {
				Intent fragment = new Intent(Activity_main.this, SettingsFragment.class);
				fragment.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.Prefs1Fragment.class.getName());
				fragment.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
				startActivity(fragment);
			}
			break;
		case R.id.action_exit:
			try {
				if (mService != null) {
					if (mService.isPlaying()) {
						mService.pause();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Returns a number from min to max inclusive through Random.nextInt(max - min + 1) + min; the
	 * pair 0,0 returns 0 without creating a Random.
	 */
	private int randInt(int min, int max) {
		int randomNum = 0;
		if (min == 0 && max == 0) {
			return 0;
		} else {
			Random rand = new Random();
			randomNum = rand.nextInt((max - min) + 1) + min;
			if (randomNum > max) {
				if (randomNum > 1) {
					randomNum--;
				}
			}
		}
		return randomNum;
	}

	/**
	 * Only an image-pick result with RESULT_OK and data is handled. The picked URI is resolved to
	 * a file path, and a missing file gives a toast. Any exception along the way gives the
	 * "failed" toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("working activity result");
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			try {
				Uri selectedImage = data.getData();
				String picturePath = common.getRealPathFromURI(Activity_main.this, selectedImage);
				final File selectedFile = new File(picturePath);
				if (selectedFile == null) {
					Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
				} else {
					if (!selectedFile.exists()) {
						Toast.makeText(Activity_main.this, getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
					} else {
						AsyncTask as = new AsyncTask() {
							ProgressDialog dai = null;

							@Override
							protected void onPreExecute() {
								dai = new ProgressDialog(Activity_main.this);
								dai.setTitle(getResources().getString(R.string.loading));
								dai.setMessage(getResources().getString(R.string.please_wait));
								dai.show();
							}

							@Override
							protected Object doInBackground(Object[] p1) {
								if (selectedFile != null) {
									// Only the artwork file, target audio path and songId are set;
									// the text fields are null and track and year are 0.
									MusicMetaData music = new MusicMetaData(null, null, null, selectedFile, path_albumart_selected_file, songId, 0, 0);
									try {
										common.updateMusicMetadata(Activity_main.this, music);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return true;
							}

							@Override
							protected void onPostExecute(Object p1) {
								// After the write, the wait dialog closes, now-playing is
								// refreshed and the player is rebuilt. A toast reports failure
								// when no art is found for songId afterwards.
								dai.cancel();
								MusicUtilities.updateNowPlaying(Activity_main.this);
								replacePlayerFragment();

								if (!ArtworkUtils.isArtAvail(Activity_main.this, songId)) {
									Toast.makeText(Activity_main.this, getResources().getString(R.string.artchange_failed), Toast.LENGTH_LONG).show();
								}
							}
						};
						as.execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Activity_main.this, getString(R.string.failed), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is wrapped in the service interface here, and now-playing is refreshed once
		// it is usable.
		mService = myaidlservice.Stub.asInterface(service);
		MusicUtilities.updateNowPlaying(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The reference is cleared and the activity closes when the service goes away.
		mService = null;
		finish();
	}

	/**
	 * Runs the search query in the background with mode 103 and the typed text. The text is kept
	 * in title for onPostExecute, which hands the cursor to the three-argument setListdata on the
	 * UI thread.
	 */
	private class loadAlbums extends AsyncTask {
		String title = "";

		@Override
		protected Object doInBackground(Object[] p1) {
			title = (String) p1[0];
			Cursor cur = MusicUtilities.getSongCursorForArtiAlbu(Activity_main.this, title, 103);
			return cur;
		}

		@Override
		protected void onPostExecute(Object p1) {
			super.onPostExecute(p1);
			// A cancelled task or a null cursor leaves the list untouched.
			if (!isCancelled() && p1 != null) {
				setListdata((Cursor) p1, title, true);
			}
		}
	}

	/**
	 * Called on each registered broadcast and once from onResume. It refreshes now-playing and,
	 * while the player fragment exists, its queue position, track info and the action-bar title;
	 * failures are only printed.
	 */
	private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MusicUtilities.updateNowPlaying(Activity_main.this);
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.player_holder);
			if (frag != null) {
				try {
					((Fragment_player) frag).refreshQueuePos();
					((Fragment_player) frag).updateTrackInfo();
					getSupportActionBar().setTitle(mService.getTrackName());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};
	/**
	 * Assigned in onCreate before setListdata can use it.
	 */
	private ListView listView;
}
