/*
 * Browses folders on device storage and shows their playable files and music-bearing subfolders in
 * a RecyclerView, where tapping plays or enters an entry and a long press starts a multi-selection
 * action mode. The current directory is listed by listEntries, first on a background
 * FolderLoadTask and later synchronously on navigation. The resulting entries array and the shared
 * selected position list feed FolderAdapter through buildFolderNames. Adapter positions are
 * shifted by one whenever hasParentEntry puts a "..." row at position 0, so every lookup maps
 * position p to entries[p - 1] in that case. Posted string events refresh the listing, highlight
 * colour or playing row.
 */
package app.albums.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.media.format.FileFormatChecker;
import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.ui.adapter.FolderAdapter;
import app.mediautil.model.FileLocation;
import audio.ItemClickSupport;

public class FolderFragment extends EventFragment implements FolderAdapter.FolderListener {

    public RecyclerView recyclerView;
    public ActionMode actionMode;

    public FolderAdapter adapter;
    /**
     * Static cache of folder paths known to hold music, shared by every instance; null means not
     * yet loaded, and hasMusicIn fills it on first use.
     */
    public static ArrayList<String> mediaPaths;
    /**
     * hasParentEntry marks that row 0 is the "..." parent row rather than an entry. scanMedia lets
     * hasMusicIn also inspect folder contents when a folder is missing from the cache.
     */
    public boolean scanMedia, hasParentEntry = true;
    /**
     * Adapter positions of selected rows, not entries indexes; the same list object is handed to
     * the adapter on each refresh.
     */
    public ArrayList<Integer> selected;

    public File currentDir;
    /**
     * Entries shown for currentDir: music folders first, then supported files, each group sorted
     * by name.
     */
    public File[] entries;

    public FolderLoadTask loadTask;
    public ProgressBar pb;
    public LinearLayoutManager lm;
    public SharedPreferences theme;

    public final String TAG = getClass().getSimpleName();
    /**
     * Mirrors the select-all checkbox in the action mode; it is cleared when a single row is
     * deselected.
     */
    public boolean allSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instance retention keeps currentDir, entries and the selection across configuration
        // changes; onSaveInstanceState only records whether the action mode was open.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        currentDir = Environment.getExternalStorageDirectory();
        theme = getLifecycleActivity().getSharedPreferences("aby", 0);
        selected = new ArrayList<>();
        // The adapter starts with no paths; rows appear once a load or navigation assigns
        // adapter.paths.
        adapter = new FolderAdapter(getLifecycleActivity(), null, selected);
        adapter.listener = this;
        int pc = MyApplication.primaryColor;
        if (adapter.highlightColor != pc) adapter.highlightColor = pc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragm_folder, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerview_folder);
        recyclerView.setAdapter(adapter);
        pb = rootView.findViewById(R.id.progressBar2);
        lm = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(lm);
        // A stored "STICKDPATH" value other than the "--" default replaces the storage root as the
        // start folder, but only if it still exists and is readable; any failure falls back to the
        // storage root.
        try {
            if (theme != null && !theme.getString("STICKDPATH", "--").equals("--")) {
                File file = new File(theme.getString("STICKDPATH", "--"));
                if (file.exists()) {
                    if (file.canRead()) currentDir = new File(theme.getString("STICKDPATH", "--"));
                }
            }
        } catch (Exception ex) {
            currentDir = Environment.getExternalStorageDirectory();
            ex.printStackTrace();
        }

        ItemClickSupport.get(recyclerView).clickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int pos, View view) {
                // Locks on the listener object so taps handled here run one at a time.
                synchronized (this) {
                    // While the action mode is open, a tap only toggles that row's selection and
                    // never navigates or plays.
                    if (actionMode != null) {
                        toggleSelection(FolderFragment.this, pos);
                        ((FolderAdapter) FolderFragment.this.recyclerView.getAdapter()).notifyItemChanged(pos);
                        return;
                    }
                    // Tapping the "..." row climbs with recursive true, so an unlistable parent
                    // shows the storage roots instead of stopping.
                    if (hasParentEntry && pos == 0) {
                        goToParent(true);
                        return;
                    }
                    try {
                        if (entries == null) return;
                        if (entries.length < 1) return;
                        // Position mapping: with a parent row, tapping position 3 addresses
                        // entries[2]; without one it addresses entries[3].
                        if (!entries[hasParentEntry ? pos - 1 : pos].isDirectory()) {
                            final int position = pos;
                            // A file tap plays every song of its folder, starting at the tapped
                            // file's position as reported by getFolderSongs.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileLocation floc = MusicUtils.getFolderSongs(getLifecycleActivity(), entries[hasParentEntry ? position - 1 : position]);
                                        // When getFolderSongs reports position -1, the file is
                                        // passed to scanFile before playAll is called with the
                                        // same result.
                                        if (floc.position == -1) {
                                            MusicUtils.scanFile(getLifecycleActivity(), entries[hasParentEntry ? position - 1 : position], true);
                                        }
                                        MusicUtils.playAll(getLifecycleActivity(), floc.songIds, floc.position);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            return;
                        }
                        String dir = entries[hasParentEntry ? pos - 1 : pos].getAbsolutePath();
                        if (dir != null) {
                            boolean isInCludedDir = !MusicUtils.isExcludedDir(getLifecycleActivity(), dir);
                            // an excluded folder opens its item menu instead of being entered
                            if (!isInCludedDir) {
                                View mnubtn = view.findViewById(R.id.img_menu);
                                if (mnubtn != null) {
                                    mnubtn.performClick();
                                    return;
                                }
                            }
                        }
                        // Entering a folder lists it synchronously on the main thread and always
                        // gives the new view a parent row.
                        currentDir = entries[hasParentEntry ? pos - 1 : pos];
                        hasParentEntry = true;
                        entries = listEntries();
                        if (entries != null) {
                            adapter.paths = buildFolderNames();
                            adapter.selectedPositions = selected;
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        ItemClickSupport.get(recyclerView).longClickListener = new ItemClickSupport.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int pos, View v) {

                // Returning false leaves a long press unconsumed when an action mode already
                // exists.
                if (actionMode != null) return false;

                // start the CAB using the ActionMode.Callback defined above
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);
                if (selected != null) {
                    toggleSelection(FolderFragment.this, pos);
                    ((FolderAdapter) FolderFragment.this.recyclerView.getAdapter()).notifyItemChanged(pos);
                }

                MediaUtils.tintActionBar(getLifecycleActivity());
                return true;
            }
        };

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Handles the back key before the activity does.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Inside MainActivity with no action mode, back climbs one level
                        // non-recursively. At a level with no parent row, false is returned so the
                        // activity handles back. Every other back event is consumed here.
                        if (getLifecycleActivity() instanceof MainActivity) {
                            if (actionMode == null) {
                                if (hasParentEntry) goToParent(false);
                                else return false;
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a load whose result would otherwise reach a destroyed fragment.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // Dropping the static music-folder cache makes the next listing query
            // MusicUtils.getMusicFolders again.
            clearMediaCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {
        if (action == null) return;
        // Events are ignored while a background load is still running, so a refresh here cannot
        // race it.
        if (!MediaUtils.isTaskFinished(loadTask)) return;
        if (action.equals("filedel")) {
            // A deleted file may change which folders hold music, so the cache is cleared before
            // relisting.
            clearMediaCache();
            try {
                // The first visible row and its pixel offset are captured before relisting. For
                // example, row 5 with its top 30 px above the padding edge gives top = -30, and it
                // is restored at that offset.
                int i = lm.findFirstVisibleItemPosition();
                int top = 0;
                View v = recyclerView.getChildAt(0);
                if (v != null) top = (v.getTop() - recyclerView.getPaddingTop());
                entries = listEntries();
                adapter.paths = buildFolderNames();
                adapter.selectedPositions = selected;
                adapter.notifyDataSetChanged();
                if (i != RecyclerView.NO_POSITION) lm.scrollToPositionWithOffset(i, top);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (action.equals("thmclr")) {
            if (adapter != null) {
                int pc = MyApplication.primaryColor;
                if (adapter.highlightColor != pc) adapter.highlightColor = pc;
            }
            adapter.notifyDataSetChanged();
        } else if (action.equals("com.android.music.metachanged_aby")) {
            if (adapter != null) {
                String spath = null;
                if (MusicUtils.service != null) {
                    try {
                        // The current path marks the playing row. Any failure clears the mark.
                        spath = MusicUtils.service.getPath();
                    } catch (Exception er) {
                        spath = null;
                    }
                }
                adapter.currentPath = spath;
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only the open state of the action mode is saved; onViewCreated uses it to restart
            // the mode.
            outState.putBoolean("actnmd", actionMode != null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Makes resetPinnedPath act at most once per instance.
     */
    public boolean pinnedPathChecked = false;

    /**
     * Called when a load yields null. If the unlistable folder is the pinned one, the pin is reset
     * to "--", the view returns to the storage root and a reload starts. The checked flag is set
     * even when nothing matched, so later null results do nothing.
     */
    public static void resetPinnedPath(FolderFragment instance) {
        if (!instance.pinnedPathChecked) {
            try {
                if (instance.theme != null) {
                    if (instance.currentDir.getAbsolutePath().equals(instance.theme.getString("STICKDPATH", "--"))) {
                        instance.theme.edit().putString("STICKDPATH", "--").apply();
                        instance.currentDir = Environment.getExternalStorageDirectory();
                        instance.reloadFolders();
                    }
                }
                instance.pinnedPathChecked = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public static void toggleSelection(FolderFragment instance, int pos) {
        try {
            if (instance.hasParentEntry && pos == 0) return;
            if (instance.selected.contains(pos)) {
                // The cast to Integer makes remove delete the value pos, not the element at index
                // pos.
                instance.selected.remove((Integer) pos);
                // Deselecting one row ends select-all, and invalidate makes onPrepareActionMode
                // redraw the checkbox unchecked.
                if (instance.allSelected && instance.actionMode != null) {
                    instance.allSelected = false;
                    instance.actionMode.invalidate();
                }
            } else {
                instance.selected.add((Integer) pos);
            }
            instance.actionMode.setTitle(instance.selected.size() + " " + instance.getString(R.string.selected));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_fragments, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                @SuppressLint("RestrictedApi") MenuItem mSortByItem = menu.findItem(R.id.action_selectall);
                CheckBox checkBox = (CheckBox) mSortByItem.getActionView();
                // The listener is detached before setChecked so restoring the checkbox state does
                // not clear and rebuild the selection.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(allSelected);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        allSelected = isChecked;
                        selected.clear();
                        // Select-all adds every adapter position except a parent row: with a
                        // parent row and 6 items, positions 1 to 5 are selected, giving a title of
                        // 5.
                        if (isChecked) {
                            int c = adapter.getItemCount();
                            for (int i = 0; i < c; i++) {
                                if (hasParentEntry && i == 0) continue;
                                selected.add(i);
                            }
                        }
                        actionMode.setTitle(selected.size() + " " + getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // files collects selected directories that are not in the excluded list, and the
            // second loop fills folders with selected non-directory entries; their song ids are
            // looked up by directory and by path respectively.
            String[] files = null;
            File[] ent = entries;
            if (ent != null) {
                try {
                    List<File> selectedfiles = new ArrayList<>();
                    ArrayList<Integer> positions = selected;
                    ArrayList<String> excludedDirs = MusicUtils.getExcludedDirs(getLifecycleActivity());
                    for (int i : positions) {
                        int SDCardIndicatorLevel = hasParentEntry ? i - 1 : i;
                        // A negative index can only come from the parent row position, which is
                        // skipped.
                        if (SDCardIndicatorLevel < 0) continue;
                        if (entries[SDCardIndicatorLevel].isDirectory()) {
                            String dir = entries[hasParentEntry ? i - 1 : i].getAbsolutePath();
                            if (dir != null && (excludedDirs == null || !excludedDirs.contains(dir))) {
                                selectedfiles.add(entries[hasParentEntry ? i - 1 : i]);
                            }
                        }
                    }
                    files = new String[selectedfiles.size()];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = selectedfiles.get(i).getAbsolutePath();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            String[] folders = null;
            if (entries != null) {
                try {
                    List<File> selectedfiles = new ArrayList<>();
                    ArrayList<Integer> positions = selected;
                    for (int i : positions) {
                        if (!entries[hasParentEntry ? i - 1 : i].isDirectory()) {
                            selectedfiles.add(entries[hasParentEntry ? i - 1 : i]);
                        }
                    }
                    folders = new String[selectedfiles.size()];
                    for (int i = 0; i < folders.length; i++) {
                        folders[i] = selectedfiles.get(i).getAbsolutePath();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            final long[] fileids = MusicUtils.getSongIdsForDirs(getLifecycleActivity(), files);
            final long[] folderids = MusicUtils.getSongIdsForPaths(getLifecycleActivity(), folders);
            // With no ids from either lookup the item click is consumed without any action, and
            // the mode stays open.
            if (fileids == null && folderids == null) return true;
            // Directory ids come first, then file ids; for example, 3 directory ids and 2 file ids
            // give a 5-element array with file ids copied from offset 3.
            final long[] ids = new long[(fileids == null ? 0 : fileids.length) + (folderids == null ? 0 : folderids.length)];
            if (fileids != null) {
                System.arraycopy(fileids, 0, ids, 0, fileids.length);
            }
            if (folderids != null) {
                System.arraycopy(folderids, 0, ids, (fileids == null ? 0 : fileids.length), folderids.length);
            }
            // The action mode is finished only once handleAction reports a result through the
            // callback.
            MusicUtils.handleAction(getLifecycleActivity(), ids, item.getItemId(), false, new MusicUtils.ActionCallback() {
                @Override
                public void onResult(int action) {
                    if (mode != null) mode.finish();
                }
            });
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field and the selection lets the next long press start a fresh mode,
            // and the refresh removes highlights.
            actionMode = null;
            if (selected != null) {
                selected.clear();
                ((FolderAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    /**
     * Accepts a name only when its extension, upper-cased, maps to a non-zero format. A dot at
     * index 0, as in ".mp3", yields no extension, so that name is rejected.
     */
    public static boolean isSupportedFile(String filename) {
        String extension = null;
        int lastDotIndex = filename.lastIndexOf('.');
        if (lastDotIndex > 0) {
            extension = filename.substring(lastDotIndex + 1);
        }
        if (extension == null) return false;
        try {
            // non-zero for a supported format; unknown extensions throw
            final int fileFormat = FileFormatChecker.valueOf(extension.toUpperCase());
            return fileFormat != 0;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void clearMediaCache() {
        if (mediaPaths != null) {
            mediaPaths.clear();
            mediaPaths = null;
        }
    }

    /**
     * Moves currentDir up one level. A null listing from a back press keeps the current entries
     * and only drops the parent row. A null listing from a "..." tap shows storage roots instead.
     */
    public final void goToParent(boolean recursive) {
        try {
            currentDir = currentDir.getParentFile();
            // The new level gets a parent row only if it has a parent of its own.
            hasParentEntry = currentDir.getParent() != null;
            File[] files = listEntries();
            if (files == null) {
                if (!recursive) {
                    hasParentEntry = false;
                    adapter.paths = buildFolderNames();
                    adapter.selectedPositions = selected;
                    adapter.notifyDataSetChanged();
                    return;
                }
                List<File> roots = new ArrayList<>();
                roots.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
                try {
                    // The second root comes from the SECONDARY_STORAGE variable. From Android M,
                    // the first removable external cache dir overrides it, trimmed before
                    // "/Android", so "/storage/sdcard1/Android/data/app/cache" becomes
                    // "/storage/sdcard1".
                    String extSdCard = System.getenv("SECONDARY_STORAGE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        File[] externalCacheDirs = getContext().getExternalCacheDirs();
                        for (File file : externalCacheDirs) {
                            if (Environment.isExternalStorageRemovable(file)) {
                                extSdCard = file.getPath().split("/Android")[0];
                                break;
                            }
                        }
                    }
                    // A null path makes the File constructor throw, and the catch then leaves only
                    // the primary storage root.
                    roots.add(new File(extSdCard));
                } catch (Exception er) {
                    er.printStackTrace();
                }
                files = roots.toArray(new File[roots.size()]);
            }
            entries = files;
            adapter.paths = buildFolderNames();
            adapter.selectedPositions = selected;
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable er) {
            er.printStackTrace();
        }
    }

    /**
     * Builds the adapter's path array from entries and sets the pin icon to pinned when currentDir
     * equals the stored pinned path.
     */
    public final String[] buildFolderNames() {
        String[] folders = new String[0];
        try {
            if ((adapter != null) && (theme != null)) {
                if (currentDir.getAbsolutePath().equals(theme.getString("STICKDPATH", "--"))) {
                    adapter.unpinnedIcon = R.drawable.ic_pinned;
                } else adapter.unpinnedIcon = R.drawable.ic_unpinned;
            }

            // The array is one longer when a parent row exists, with "..." at index 0 and entry i
            // at i + 1. Unreadable entries leave a null slot. If entries is null, the exception
            // leaves the empty array as the result.
            folders = new String[entries.length + (hasParentEntry ? 1 : 0)];
            if (hasParentEntry) folders[0] = "...";
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].canRead())
                    folders[hasParentEntry ? i + 1 : i] = entries[i].getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return folders;
    }

    /**
     * Answers from the cached music-folder list first. Contents are inspected only when scanMedia
     * is set.
     */
    public final boolean hasMusicIn(String folder) {
        if (mediaPaths == null) {
            mediaPaths = new ArrayList<>();
            mediaPaths = MusicUtils.getMusicFolders(getLifecycleActivity());
        }
        if (mediaPaths == null) {
            return false;
        }
        if (mediaPaths.contains(folder)) return true;
        if (!scanMedia) return false;
        File ff = new File(folder);
        File[] files = ff.listFiles();
        int i = 0;
        // The counter rises before each check, so at most 21 children are examined: the 21st is
        // still tested for a name ending in "mp3" before the limit returns false.
        for (File file : files) {
            i++;
            if (file != null && !file.isDirectory() && file.getName().toLowerCase().endsWith("mp3")) return true;
            if (i > 20) return false;
        }
        return false;
    }

    /**
     * Returns null for an unreadable or empty folder. Readable subfolders are kept only if
     * hasMusicIn accepts them. Readable files are kept only if isSupportedFile accepts them.
     */
    public final File[] listEntries() {
        try {
            File[] files = currentDir.listFiles();
            if (files == null) return null;
            if (files.length == 0) return null;
            List<File> folders = new ArrayList<>();
            List<File> musicfolders = new ArrayList<>();
            for (final File file : files) {
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        try {
                            if (file.isHidden()) continue;
                            String path = file.getAbsolutePath();
                            // Folders holding a ".nomedia" marker and paths under /proc/, /sys/ or
                            // /dev/ are left out. If these checks throw, the folder still goes on
                            // to the music test.
                            if ((new File(path + "/.nomedia").exists())
                                    || (path.startsWith("/proc/")
                                    || path.startsWith("/sys/"))
                                    || path.startsWith("/dev/"))
                                continue;
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                        if (hasMusicIn(file.getAbsolutePath())) {
                            musicfolders.add(file);
                        }
                    } else {
                        if (isSupportedFile(file.getName())) {
                            folders.add(file);
                        }
                    }
                }
            }
            Collections.sort(folders, new FileNameComparator());
            Collections.sort(musicfolders, new FileNameComparator());
            // Despite their names, folders holds the accepted files and musicfolders holds the
            // directories; inserting at index 0 puts directories ahead of files.
            folders.addAll(0, musicfolders);
            return folders.toArray(new File[folders.size()]);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public final void reloadFolders() {
        try {
            // A running load is cancelled first so only the newest task publishes its entries.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) loadTask.cancel(true);
            loadTask = new FolderLoadTask();
            loadTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once a load has published entries, registered is set, and a recreated view reuses the
        // retained listing instead of loading again.
        if (!registered)
            reloadFolders();
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("actnmd", false)) {
                // Restarting the action mode restores the selection UI, since the selected list
                // itself survives through instance retention.
                actionMode = ((AppCompatActivity) getLifecycleActivity()).startSupportActionMode(actionModeCallback);
                MediaUtils.tintActionBar(getLifecycleActivity());
            }
        }
    }

    /**
     * Lists currentDir off the main thread. onPreExecute shows the progress bar; onPostExecute
     * hides it and either publishes entries or, on a null result, runs the pinned-path reset.
     */
    public class FolderLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object... p1) {
            if (isCancelled()) return null;
            // listEntries may fill the static music-folder cache from this background thread.
            return listEntries();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A cancelled task leaves the progress bar and entries untouched, since the replacing
            // task manages them.
            if (isCancelled()) return;
            if (pb != null) pb.setVisibility(View.INVISIBLE);
            if (result == null) {
                resetPinnedPath(FolderFragment.this);
            } else {
                entries = (File[]) result;
                adapter.paths = buildFolderNames();
                adapter.selectedPositions = selected;
                adapter.notifyDataSetChanged();
                registered = true;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders by lower-cased name, so "A.mp3" sorts before "b.mp3" regardless of case.
     */
    public static class FileNameComparator implements Comparator<File> {
        @Override
        public int compare(final File f1, final File f2) {

            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    }

}
