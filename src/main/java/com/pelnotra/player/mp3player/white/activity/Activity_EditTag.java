/*
 * Lets the user edit the tags and artwork of one audio file. onCreate reads the song path and id
 * from the launching intent, looks up the album id through MusicUtils, fills the text fields from
 * the file's tag via jaudiotagger and shows the current album art. Tapping the art or the edit
 * button starts a gallery pick and then a UCrop crop, and the cropped file goes to EditTagTask.
 * The save menu item builds a TrackInfo for SaveTagTask and also updates the MediaStore row
 * directly. albumId is read by the static helpers, and hasResult decides whether leaving returns
 * RESULT_OK.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.actions.EditTagTask;
import app.ui.actions.SaveTagTask;
import audio.TrackInfo;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.jaudiotagger.audio.AudioFileIO;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import app.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import util.graphics.color.ColorUtils;

public class Activity_EditTag extends AdActivity implements View.OnClickListener {
	public final String logTag = getClass().getSimpleName();
	/**
	 * Path from the "song_PATH" extra; file access always passes it through
	 * MusicUtils.getAudioPath first, while the local-path check and the warning text use it as
	 * given.
	 */
	public String songPath = "";
	/**
	 * Stays -1 until read from "song_id"; the album lookup only runs when it is above zero, and it
	 * is also handed to the lyric search.
	 */
	public long songId = -1l;
	/**
	 * Filled from the song's MediaStore row in onCreate and read by setAlbumArt; it stays 0 when
	 * the lookup does not run or finds nothing, which skips the art display.
	 */
	public long albumId;
	public ImageView artView;
	/**
	 * Becomes true as soon as a crop result arrives, even if the cropped file then turns out to be
	 * missing; finishWithResult checks it to decide whether to report RESULT_OK.
	 */
	public boolean hasResult = false;
	public SharedPreferences preferences;
	public ImageLoader imageLoader;
	public TextInputLayout albumField;
	public TextInputLayout artistField;
	public TextInputLayout titleField;
	public TextInputLayout trackField, yearField, lyricField, composerField;

	public SystemBarTintManager systemBarTint;

	/**
	 * Scales the image at imageFile to a 600x600 thumbnail, writes it as JPEG at quality 80 into a
	 * .art_works folder on external storage, asks MusicUtils to scan it and returns its absolute
	 * path. Returns null when no bitmap results from decoding or when any step throws.
	 */
	public static String saveArtwork(final Activity_EditTag context, final String imageFile) {
		String result = null;
		FileOutputStream out = null;
		try {
			final Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile), 600, 600);
			if (bitmap == null)
				return null;
			final String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.art_works";
			final File dir = new File(cachePath);
			if (!dir.exists())
				dir.mkdirs();
			// The name is the current time down to the second, so two calls within the same second
			// produce the same file name and the later write replaces the earlier file.
			final String filename = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
			final File mediaFile = new File(dir, filename + ".png");

			out = new FileOutputStream(mediaFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

			MusicUtils.scanFile(context, mediaFile, false);
			result = mediaFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether compress succeeded or threw.
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Points the album's artwork at imagefile in two independent steps: the MediaStore albumart
	 * row for albumId is deleted and inserted again with the new _data path, then the file Uri is
	 * stored in the default preferences under "URI/" plus the id, e.g. "URI/42" for album 42. Each
	 * step has its own try, so a provider failure still leaves the preference written. albumId
	 * must already have been set by onCreate.
	 */
	public static void setAlbumArt(final Activity_EditTag activity_EditTag, final Context context, final String imagefile) {
		try {
			final ContentValues values = new ContentValues();
			final ContentResolver resolver = activity_EditTag.getContentResolver();
			final Uri uri = Uri.parse("content://media/external/audio/albumart");
			resolver.delete(ContentUris.withAppendedId(uri, activity_EditTag.albumId), null, null);
			values.put("album_id", activity_EditTag.albumId);
			values.put("_data", imagefile);
			final Uri uri2 = resolver.insert(uri, values);
			final String message = "new Uri " + uri2;
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		try {
			final SharedPreferences editor = PreferenceManager.getDefaultSharedPreferences(context);
			editor.edit().putString("URI/" + activity_EditTag.albumId, Uri.fromFile(new File(imagefile)).toString()).apply();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called from both the back key and the home button. The result extras carry only a fixed
	 * string under "result", so a caller can learn that a crop happened but not what changed.
	 */
	public final void finishWithResult() {
		// report back to the caller that the artwork was changed
		if (hasResult) {
			final Intent intent = new Intent();
			final Bundle extras = new Bundle();
			extras.putString("result", "hihi");
			intent.putExtras(extras);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Drives the two-step artwork flow. Request code 19 comes from the gallery pick started in
	 * onClick and launches UCrop, and UCrop.REQUEST_CROP receives the cropped file. Results other
	 * than RESULT_OK, such as a cancelled pick or crop, are ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			// image picked from the gallery: hand it to the cropper
			if (requestCode == 19) {
				final Uri selectedUri = data.getData();
				if (selectedUri != null) {
					// The crop always writes to the same cache file, so each crop replaces the
					// previous one.
					final Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpg"));
					final Intent cropintent = new Intent();
					final Bundle bundle = new Bundle();
					bundle.putParcelable(UCrop.EXTRA_INPUT_URI, selectedUri);
					bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri);
					selectedUri.toString();
					final Bundle options = new Bundle();
					// These options are merged into the same extras bundle, asking UCrop for JPEG
					// output at quality 90 with free-style cropping and no bottom controls.
					options.putString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name());
					options.putInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
					options.putBoolean(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, true);
					options.putBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, true);
					bundle.putAll(options);
					cropintent.setClass(this, UCropActivity.class);
					cropintent.putExtras(bundle);
					startActivityForResult(cropintent, UCrop.REQUEST_CROP);
				}
			} else if (requestCode == UCrop.REQUEST_CROP) {

				final Uri output = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
				// Set before the file check, so even a missing crop output makes the back path
				// return RESULT_OK.
				hasResult = true;
				try {
					final String imageFile = output.getPath();
					// The tag task needs the real audio path, resolved the same way as in onCreate
					// and in the save action.
					final String realPath = MusicUtils.getAudioPath(this, songPath);
					final File imgFile = new File(imageFile);
					// Only an existing cropped file is handed to EditTagTask, along with its path
					// string and the audio path; a missing file shows the file-not-found toast
					// instead.
					if (!imgFile.exists())
						Toast.makeText(this, getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG)
								.show();
					else {
						final EditTagTask editTagTask = new EditTagTask(this, imgFile, realPath, imageFile);
						editTagTask.execute();
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
					Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The art image and the edit button share one action: a gallery pick under request code 19,
	 * which onActivityResult matches. The lyric search button passes songId and the constant 104
	 * to MusicUtils.searchSong.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_editart:
		case R.id.img_art:
			try {
				final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, 19);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.srch_lyric:
			try {
				MusicUtils.searchSong(this, songId, 104);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the ad through the holder inherited from AdActivity whenever the configuration
		// changes.
		adHolder.loadAd();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The black theme is applied before super.onCreate and setContentView, because a theme set
		// after the views are inflated would not reach them.
		if (preferences.getBoolean("key_blk_thme", false)) {
			setTheme(R.style.AppThemeBlack);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);
		setTitle(getString(R.string.editag));

		final Bundle extras = getIntent().getExtras();
		// Missing extras throw here, and the catch finishes the activity.
		try {
			this.songPath = extras.getString("song_PATH");
			songId = extras.getLong("song_id");
		} catch (final Exception ex) {
			ex.printStackTrace();
			finish();
		}
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0f);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		imageLoader = ImageLoader.getInstance();

		artView = (ImageView) findViewById(R.id.img_art);
		albumField = (TextInputLayout) findViewById(R.id.edt_album);
		artistField = (TextInputLayout) findViewById(R.id.edt_artist);
		titleField = (TextInputLayout) findViewById(R.id.edt_title);
		trackField = (TextInputLayout) findViewById(R.id.edt_track);
		yearField = (TextInputLayout) findViewById(R.id.edt_year);
		lyricField = (TextInputLayout) findViewById(R.id.edt_lyric);
		composerField = (TextInputLayout) findViewById(R.id.edt_composer);

		final ImageButton searchButton = (ImageButton) findViewById(R.id.srch_lyric);
		searchButton.setOnClickListener(this);

		final FloatingActionButton editArtButton = (FloatingActionButton) findViewById(R.id.btn_editart);
		editArtButton.setOnClickListener(this);
		artView.setOnClickListener(this);

		Cursor cur = null;

		try {
			// The album id comes only from MediaStore, so it is looked up only for a positive song
			// id. It feeds the art display below and setAlbumArt.
			if (songId > 0) {
				cur = MusicUtils.getSongDetailsCursor(this, songId);
				if (cur != null) {
					if (cur.moveToFirst()) {
						final int albumIdIdx = cur.getColumnIndex(AudioColumns.ALBUM_ID);
						this.albumId = cur.getLong(albumIdIdx);
					}
					cur.close();
				}
			}
			final String songPath = MusicUtils.getAudioPath(this, this.songPath);
			// Each tag field is read in its own try, so a field that throws leaves only its own
			// input empty while the others still fill.
			try {
				final Tag tag = AudioFileIO.read(new File(songPath)).getTag();
				// Title starts as the resolved path so that a failed TITLE read can fall back to a
				// name derived from that path by MusicUtils.getTitleFromPath.
				String title = songPath;
				try {
					final String album = tag.getFirst(FieldKey.ALBUM);
					albumField.getEditText().setText(album);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				try {
					final String artist = tag.getFirst(FieldKey.ARTIST);
					artistField.getEditText().setText(artist);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				try {
					title = tag.getFirst(FieldKey.TITLE);
				} catch (final Exception ex) {
					title = MusicUtils.getTitleFromPath(title);
					ex.printStackTrace();
				}
				try {
					final String track = tag.getFirst(FieldKey.TRACK);
					trackField.getEditText().setText(track);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				try {
					final String year = tag.getFirst(FieldKey.YEAR);
					yearField.getEditText().setText(year);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				try {
					final String composer = tag.getFirst(FieldKey.COMPOSER);
					composerField.getEditText().setText(composer);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				try {
					final String lyric = tag.getFirst(FieldKey.LYRICS);
					lyricField.getEditText().setText(lyric);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}

				titleField.getEditText().setText(title);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			// Art is requested only for a known album, using the MediaStore albumart Uri for that
			// id, e.g. ".../albumart/42".
			if (albumId > 0l) {
				final String uri = "content://media/external/audio/albumart/" + albumId;
				imageLoader.displayAlbumArt(preferences, albumId, uri, artView);
			}

			try {
				// When the path is not local, a warning showing the path asks for the file to be
				// moved.
				final boolean isLocal = MediaUtils.isLocalPath(this.songPath);
				if (!isLocal) {
					final TextView txtWarning = (TextView) findViewById(R.id.txt_warning);
					txtWarning.setText(getString(R.string.movefiletosd) + "  (" + this.songPath + ")");
					txtWarning.setVisibility(View.VISIBLE);
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		} catch (final Exception ex) {
			// The cursor is closed here as well, because an exception may have skipped the close
			// above.
			if (cur != null)
				cur.close();
			ex.printStackTrace();
		}
		try {
			// Makes the status bar translucent and pads the content view by the system bar insets
			// so the layout is not drawn under the bars. The top inset is taken without the action
			// bar height (false).
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			systemBarTint = new SystemBarTintManager(this);
			systemBarTint.setStatusBarTintEnabled(true);
			systemBarTint.setNavigationBarTintEnabled(true);
			SystemBarTintManager.SystemBarConfig config = systemBarTint.getConfig();
			findViewById(android.R.id.content).setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// Both colours fall back to colorPrimary and are copied into the static fields on
		// MyApplication. The status bar tint is the primary colour darkened by 0.2.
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
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_crop, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back goes through finishWithResult so that a changed artwork is reported, and the key
		// event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		// Save writes in two places: SaveTagTask receives a TrackInfo for the file's tag, then the
		// MediaStore row whose _data matches the real path is updated directly. Nothing is saved
		// while the title is empty.
		case R.id.action_save:
			try {
				if (titleField.getEditText().getText().length() > 0) {
					final String realPath = MusicUtils.getAudioPath(this, songPath);
					final String alb = albumField.getEditText().getText() != null ? // 
							albumField.getEditText().getText().toString() : null;
					final String art = artistField.getEditText().getText() != null ? // 
							artistField.getEditText().getText().toString() : null;
					final String title = titleField.getEditText().getText() != null ? // 
							titleField.getEditText().getText().toString() : null;
					final String cmp = composerField.getEditText().getText() != null ? // 
							composerField.getEditText().getText().toString() : null;
					final String lyr = lyricField.getEditText().getText() != null ? // 
							lyricField.getEditText().getText().toString() : null;

					// An empty track becomes 0. Year is used only when it is exactly four
					// characters, so "1999" gives 1999 and "99" gives 0. A non-numeric track
					// throws here, before any task starts, and the outer catch shows the failed
					// toast.
					final TrackInfo info = new TrackInfo(art //
							, alb //
							, title, //
							null//
							, realPath//
							, -1l//
							, Integer.parseInt(trackField.getEditText().getText().toString().length() > 0 ? trackField.getEditText().getText()//
									.toString() : "0") //
							, Integer.parseInt(yearField.getEditText().getText().toString().length() == 4 ? yearField.getEditText().getText().toString() : "0")//
							, cmp //
							, lyr //
					);
					final SaveTagTask editTagTask = new SaveTagTask(this, info);
					editTagTask.execute();
					final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

					try {
						final ContentValues cv = new ContentValues();
						// An empty title, artist or album is stored as a single space rather than
						// an empty string.
						cv.put(AudioColumns.TITLE, //
								titleField.getEditText().getText().toString().length() > 0 ? titleField.getEditText().getText().toString() : " ");
						cv.put(AudioColumns.ARTIST, //
								artistField.getEditText().getText().toString().length() > 0 ? artistField.getEditText().getText().toString() : " ");

						cv.put(AudioColumns.ALBUM, //
								albumField.getEditText().getText().toString().length() > 0 ? albumField.getEditText().getText().toString() : " ");
						// Year and track are written only when present. Here the year needs four
						// or more characters, unlike the exact four used for TrackInfo. A parse
						// failure skips the whole MediaStore update through the inner catch, after
						// the tag task has already started.
						if (yearField.getEditText().getText().toString().length() > 3)
							cv.put(AudioColumns.YEAR, Integer.parseInt(yearField.getEditText().getText().toString()));
						if (trackField.getEditText().getText().toString().length() > 0)
							cv.put(AudioColumns.TRACK, Integer.parseInt(trackField.getEditText().getText().toString()));

						// The real path is used as the LIKE pattern, so it matches rows whose
						// _data equals that path unless the path contains the % or _ wildcards.
						getContentResolver().update(audioUri, cv, "_data LIKE ?", new String[] { realPath });
					} catch (final Exception ex) {
						ex.printStackTrace();
					}

				} else {
					Toast.makeText(this, getString(R.string.fieldsempty)//
							, Toast.LENGTH_SHORT).show();
				}

			} catch (final Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_LONG).show();
			}
			return true;
		case android.R.id.home:
			// Home behaves like back, reporting any artwork change before closing.
			finishWithResult();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
