/*
 * Shows a scrollable list of media items loaded from the app database, for one media type and
 * either one directory or the whole device. LoadMediaTask reads the rows in the background, sorts
 * them by the stored preferences and builds a MediaAdapter, which bindAdapter attaches with a
 * layout manager for the current view mode. A tap plays an item; a long press starts a contextual
 * action mode for play, rename, delete, details, share and select-all, and taps then toggle
 * selection. The options menu cycles view modes, changes sort field and order, and filters the
 * list through a SearchView. Playback hands the list to the MediaLibrary singleton and opens
 * PlayerActivity for a result, and deletes go through DeleteMediaTask, which reloads the list.
 */
package uk.hd.video.player.media.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.EmptyResultsBinding;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.MediaStoreHelper;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;
import uk.hd.video.player.model.StreamMedia;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.adapter.MediaAdapter;
import uk.hd.video.player.adapter.MediaAdapter.OnMediaClickListener;
import uk.hd.video.player.dialogs.AlertDialogFragment.AlertDialogBuilder;
import uk.hd.video.player.dialogs.AlertDialogFragment.AlertDialogListener;
import uk.hd.video.player.dialogs.DetailsDialogFragment.DetailsDialogBuilder;
import uk.hd.video.player.dialogs.DetailsDialogFragment.DetailsDialogListener;
import uk.hd.video.player.dialogs.EditFieldDialogFragment.EditFieldDialogBuilder;
import uk.hd.video.player.dialogs.EditFieldDialogFragment.EditFieldDialogListener;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.PlayerActivity;
import uk.hd.video.player.ui.customViews.ToastUtils;
import uk.hd.video.player.ui.customViews.recyclerLayoutManagers.WrappedGridLayoutManager;
import uk.hd.video.player.ui.customViews.recyclerLayoutManagers.WrappedLinearLayoutManager;
import uk.hd.video.player.util.DrawableTinter;
import uk.hd.video.player.util.FileSizeFormatter;
import uk.hd.video.player.util.PathUtils;
import uk.hd.video.player.util.ScreenUtils;

/**
 * Fragment for showing a list of media files
 */
public class MediaListFragment extends Fragment implements ActionMode.Callback {

  /**
   * Request code passed to startActivityForResultWithTransition and checked in onActivityResult,
   * so only the player's return is handled there.
   */
  private static final int REQUEST_PLAYER_ACTIVITY = 12142;

  /**
   * Set once in onCreate from the hosting activity and read through get() everywhere, so the
   * fragment does not hold a strong reference to the activity.
   */
  private WeakReference<MainActivity> mainActivity;

  private AppSettings preferences;
  private MediaDatabase repository;
  /**
   * The list from the last load, sorted in place and shared with the adapter and with MediaLibrary
   * before playback; the index sent to the player is a position in this list.
   */
  private List<MediaItem> mediaItems;
  /**
   * Looked up in onCreateView when directoryId is not -1; its name becomes the toolbar title in
   * onResume, and it stays null when the lookup finds nothing.
   */
  private MediaDetails directory;

  private MediaAdapter adapter;
  /**
   * Non-null only while contextual selection is active: set by a long press, cleared in
   * onDestroyActionMode, and checked by the item click listener to choose between toggling
   * selection and playing.
   */
  private ActionMode actionMode;
  private SearchView searchView;
  private EmptyResultsBinding binding;

  /**
   * Type code 1, 2 or 3 picks videos, audios or all media in LoadMediaTask and the toolbar title
   * in onResume; directoryId -1 means the whole device.
   */
  private int mediaType;
  private int directoryId;
  private boolean openSearch;
  /**
   * Set in onActivityResult and read once in the next onResume, which then clears it.
   */
  private boolean returnedFromPlayer;

  /**
   * Integer arrays read from resources in onCreate; the menu handlers write their entries into the
   * preferences by position.
   */
  private int[] viewModes;
  private int[] sortFields;
  private int[] sortOrders;

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // Keys are media identifiers. Single-item actions act on the first selected key only, and if
    // that key no longer resolves to an item the mode just ends. With nothing selected the click
    // is consumed without acting.
    List<String> selectedKeys = adapter.getSelectedKeys();
    if (selectedKeys.size() > 0) {
      MediaItem selected = adapter.findItem(selectedKeys.get(0));
      if (null == selected) {
        mode.finish();
        return true;
      }
      switch (item.getItemId()) {
        // Before launching, the whole list and the directory id go into the MediaLibrary singleton
        // and the intent carries the selected item's index in that list, so the player receives
        // the neighbours as well as the chosen item. A file missing on disk shows a toast and
        // restarts the worker service instead.
        case R.id.action_play:
          if (selected.getIdentifier() != null && new File(selected.getIdentifier()).exists()) {
            MediaLibrary.getInstance().setDirectoryId(directoryId);
            MediaLibrary.getInstance().setItems(mediaItems);
            Intent intent = new Intent(mainActivity.get(), PlayerActivity.class);
            intent.putExtra("media_index", mediaItems.indexOf(selected));
            mainActivity.get()
                .startActivityForResultWithTransition(intent, REQUEST_PLAYER_ACTIVITY);
          } else {
            Toast.makeText(mainActivity.get(), "Media file does not exists.", Toast.LENGTH_LONG)
                .show();
            mainActivity.get().restartWorkerService(true);
          }

          // Ending the mode runs onDestroyActionMode, which clears the selection and unlocks the
          // drawer.
          mode.finish();
          break;
        case R.id.action_rename:
          EditFieldDialogBuilder renameDialog = EditFieldDialogBuilder.create(
              mainActivity.get());
          renameDialog.setTitle("Rename Media");
          // The field is prefilled with the part before the last dot, so "clip.v2.mp4" becomes
          // "clip.v2"; a title without a dot is shown whole.
          int dot = selected.getTitle().lastIndexOf(".");
          renameDialog.setText(dot < 0 ? selected.getTitle() : selected.getTitle().substring(0, dot));
          renameDialog.setTextColor(mainActivity.get().getThemedContentColor());
          renameDialog.setBackgroundColor(mainActivity.get().getAppBackgroundColor());
          renameDialog.setIconResource(R.drawable.ic_rename);
          renameDialog.setListener(new EditFieldDialogListener() {
            @Override
            public void onConfirm(String text) {
              mode.finish();
              // The new path is the old parent path, a slash, the typed text, a dot and the old
              // extension, so typing "holiday" for an item whose extension is mp4 gives
              // "<parent>/holiday.mp4".
              String newPath = PathUtils.getParentPath(selected.getIdentifier()) + "/" + text
                  + "." + PathUtils.getExtension(selected.getIdentifier());
              MediaStoreHelper helper = new MediaStoreHelper(mainActivity.get());
              boolean success = helper.renameFile(selected.getIdentifier(), newPath);
              if (success) {
                Handler handler = new Handler();
                // Polls every 500 ms, while the fragment is added, until the media store returns
                // an entry for the new path. Only then is the database row, keyed by the old
                // identifier, updated and the list reloaded.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    MediaItem media;
                    // The second argument is 1 for LocalMedia and 2 otherwise, the same codes
                    // getType returns for local and stream items in the details branch.
                    if (selected instanceof LocalMedia) {
                      media = helper.getByPath(newPath, 1);
                    } else {
                      media = helper.getByPath(newPath, 2);
                    }
                    if (media != null) {
                      repository.updateMedia(media, selected.getIdentifier());
                      loadMedia();
                    } else if (isAdded()) {
                      handler.postDelayed(this, 500);
                    }
                  }
                }, 500);
              }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
          });
          renameDialog.show();
          break;
        case R.id.action_delete:
          AlertDialogBuilder deleteDialog = AlertDialogBuilder.create(mainActivity.get());
          deleteDialog.setTitle("Delete Media");
          deleteDialog.setTextColor(mainActivity.get().getThemedContentColor());
          deleteDialog.setBackgroundColor(mainActivity.get().getAppBackgroundColor());
          deleteDialog.setIconResource(R.drawable.ic_delete);
          deleteDialog.setListener(new AlertDialogListener() {
            @Override
            public void onConfirm() {
              // Unlike play or rename, delete collects the database id of every selected key,
              // skipping keys that no longer resolve; the task is started only when at least one
              // id was found.
              List<Long> mediaList = new ArrayList<>();
              for (String key : selectedKeys) {
                MediaItem selected = adapter.findItem(key);
                if (selected != null) {
                  mediaList.add(selected.getId());
                }
              }
              if (mediaList.size() > 0) {
                new DeleteMediaTask(MediaListFragment.this).execute(mediaList);
              }
              mode.finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
          });
          // One selected item is named in the question; several give the count followed by each
          // resolvable title in quotes, one per line.
          if (selectedKeys.size() == 1) {
            deleteDialog.setMessage(
                "Are you sure you want to delete \"" + selected.getTitle() + "\"?");
          } else {
            StringBuilder itemTitles = new StringBuilder(
                "Are you sure you want to delete " + selectedKeys.size()
                    + " selected media items? i.e.\n");
            for (String key : selectedKeys) {
              MediaItem media = adapter.findItem(key);
              if (media != null) {
                itemTitles.append("\"");
                itemTitles.append(media.getTitle());
                itemTitles.append("\"\n");
              }
            }
            deleteDialog.setMessage(itemTitles.toString());
          }
          deleteDialog.show();
          break;
        case R.id.action_details:
          DetailsDialogBuilder detailsDialog = DetailsDialogBuilder.create(mainActivity.get());
          detailsDialog.setTitle(getString(R.string.heading_media_detail));
          detailsDialog.setTextColor(mainActivity.get().getThemedContentColor());
          detailsDialog.setBackgroundColor(mainActivity.get().getAppBackgroundColor());
          detailsDialog.setIconResource(R.drawable.icd_details);
          // Not cancelable, so the dialog closes only through its own buttons.
          detailsDialog.setCancelable(false);
          detailsDialog.setListener(new DetailsDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss() {

            }
          });
          // A single selection gets per-item rows; type 1 adds the resolution by casting to
          // LocalMedia and type 2 adds artist and album by casting to StreamMedia, while any other
          // type adds nothing more.
          if (selectedKeys.size() == 1) {
            detailsDialog.addRow("Name: ", selected.getTitle());
            detailsDialog.addRow("Path: ", selected.getIdentifier());
            detailsDialog.addRow("Size: ", selected.getSizeText());
            detailsDialog.addRow("Duration: ", selected.getDurationText());
            detailsDialog.addRow("Date Added: ", selected.getDateText());
            detailsDialog.addRow("Mime: ", selected.getMimeType());
            detailsDialog.addRow("Directory: ", selected.getDetails().getPath());
            if (selected.getType() == 1) {
              detailsDialog.addRow("Resolution: ", ((LocalMedia) selected).getResolution());
            } else if (selected.getType() == 2) {
              StreamMedia stream = (StreamMedia) selected;
              detailsDialog.addRow("Artist: ", stream.getArtistName());
              detailsDialog.addRow("Album: ", stream.getAlbumName());
            }
          } else {
            detailsDialog.addRow("Selected: ", String.valueOf(selectedKeys.size()));
            // Sums getSize over the selected items, the same field sortMedia uses for sort
            // key 2, and shows it formatted as a file size. Keys that no longer resolve are
            // skipped.
            long totalBytes = 0;
            for (String key : selectedKeys) {
              MediaItem media = adapter.findItem(key);
              if (media != null) {
                totalBytes += media.getSize();
              }
            }
            detailsDialog.addRow("Total Size: ",
                FileSizeFormatter.formatFileSize(totalBytes, false));
          }
          detailsDialog.show();
          break;
        case R.id.action_share:
          // share action here
          String filePath = selected.getIdentifier();
          String[] fileList = new String[]{filePath};
          MediaScannerConnection.scanFile(mainActivity.get(), fileList,
              null, (path, uri) -> {
                Intent shareActionIntent = new Intent(Intent.ACTION_SEND);
                shareActionIntent.setType(
                    selected instanceof LocalMedia ? "video/*" : "audio/*");
                shareActionIntent.putExtra(Intent.EXTRA_SUBJECT, selected.getTitle());
                shareActionIntent.putExtra(Intent.EXTRA_TITLE, selected.getTitle());
                shareActionIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                mainActivity.get().startActivity(
                    Intent.createChooser(shareActionIntent, "Share this video"));
              });
          break;
        case R.id.action_select_deselect:
          // When every item is already selected the entry clears the selection and ends the mode;
          // otherwise it selects all, invalidates the mode so onPrepareActionMode recounts the
          // title and entry visibility, and relabels itself as deselect-all.
          if (adapter.getItemCount() == adapter.getSelectedCount()) {
            adapter.clearSelection();
            mode.finish();
          } else {
            adapter.selectAll();
            mode.invalidate();
            item.setTitle(getString(R.string.action_deselect_all));
          }
          break;
      }
    }
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this the host never calls onCreateOptionsMenu or onPrepareOptionsMenu for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the player is handled; the "played_indexes" list names the rows the
    // adapter refreshes, and the flag lets onResume check whether anything is left to show.
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PLAYER_ACTIVITY) {
      returnedFromPlayer = true;
      List<Integer> idxList = data.getIntegerArrayListExtra("played_indexes");
      // refresh recently played items.
      if (adapter != null && idxList != null && !idxList.isEmpty()) {
        adapter.refreshItems(idxList);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // check for grid view and modify span count
    if (preferences.getMediaView() == 2) {
      GridLayoutManager gridLayoutManager;
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        gridLayoutManager = new GridLayoutManager(mainActivity.get(), 5);
      } else {
        gridLayoutManager = new GridLayoutManager(mainActivity.get(), 3);
      }
      binding.recyclerView.setLayoutManager(gridLayoutManager);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments come from newInstance. Without them the fields stay 0, so directoryId is not
    // -1 and loadMedia starts no task because type 0 matches none of its cases.
    Bundle bundle = getArguments();
    if (bundle != null) {
      mediaType = bundle.getInt("type");
      directoryId = bundle.getInt("directory_id");
      openSearch = bundle.getBoolean("open_search");
    }
    // The cast requires the host to be MainActivity; the database, settings and sort and view
    // arrays are created once here and reused for the fragment's lifetime.
    mainActivity = new WeakReference<>((MainActivity) getActivity());
    repository = new MediaDatabase(mainActivity.get().getApplicationContext());
    preferences = new AppSettings(mainActivity.get());
    viewModes = mainActivity.get().getResources().getIntArray(R.array.pref_media_view);
    sortFields = mainActivity.get().getResources().getIntArray(R.array.pref_sort_by);
    sortOrders = mainActivity.get().getResources().getIntArray(R.array.pref_sort_order);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // inflate Menu here
    mode.getMenuInflater().inflate(R.menu.menu_cab_media, menu);
    // The drawer is locked closed while selection is active and unlocked again in
    // onDestroyActionMode.
    mainActivity.get().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    return true;
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_media, menu);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_media_items, container,
        false);
    // The empty-results icon is tinted with the theme's content color so it matches the current
    // theme.
    binding.noResultsIcon.setImageDrawable(DrawableTinter.tint(
        ContextCompat.getDrawable(mainActivity.get(), R.drawable.ic_no_search_results),
        mainActivity.get().getThemedContentColor()));
    // For a directory the row is fetched first; if it is missing, nothing is loaded, a toast is
    // shown and the worker service restarts. Without a directory the load starts at once.
    if (directoryId != -1) {
      directory = repository.getDirectory(directoryId);
      if (directory != null) {
        loadMedia();
      } else {
        Toast.makeText(mainActivity.get(), "Directory does not exists.", Toast.LENGTH_LONG)
            .show();
        mainActivity.get().restartWorkerService(true);
      }
    } else {
      loadMedia();
    }
    return binding.getRoot();
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Clearing the field sends later taps back to playback instead of selection toggling.
    actionMode = null;
    adapter.clearSelection();
    mainActivity.get().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int menuId = item.getItemId();

    // Until the first load has built an adapter, menu choices are not handled.
    if (adapter == null) {
      return false;
    }

    switch (menuId) {
      case R.id.action_list_grid:
        // change view and re-bind the adapter
        if (preferences.getMediaView() == 1) {
          item.setTitle(R.string.action_grid_view);
          item.setIcon(R.drawable.ic_grid);
          preferences.setMediaView(viewModes[1]);
          ToastUtils.showToast(mainActivity.get().getApplicationContext(), mainActivity.get()
              .getResources().getString(R.string.action_grid_view), Toast.LENGTH_LONG);
        } else if (preferences.getMediaView() == 2) {
          item.setTitle(R.string.action_two_item_view);
          item.setIcon(R.drawable.ic_grid_extended);
          preferences.setMediaView(viewModes[2]);
          ToastUtils.showToast(mainActivity.get().getApplicationContext(), mainActivity.get()
              .getResources().getString(R.string.action_two_item_view), Toast.LENGTH_LONG);
        } else if (preferences.getMediaView() == 3) {
          item.setTitle(R.string.action_simplified_view);
          item.setIcon(R.drawable.ic_list_simplified);
          preferences.setMediaView(viewModes[3]);
          ToastUtils.showToast(mainActivity.get().getApplicationContext(), mainActivity.get()
              .getResources().getString(R.string.action_simplified_view), Toast.LENGTH_LONG);
        } else if (preferences.getMediaView() == 4) {
          item.setTitle(R.string.action_list_view);
          item.setIcon(R.drawable.ic_list);
          preferences.setMediaView(viewModes[0]);
          ToastUtils.showToast(mainActivity.get().getApplicationContext(), mainActivity.get()
              .getResources().getString(R.string.action_list_view), Toast.LENGTH_LONG);
        }
        // re-create & re-bind adapter
        createAdapter(mediaItems);
        bindAdapter();
        break;
      case R.id.action_by_name:
        // Field and order are stored separately; each change re-sorts the adapter's list in place
        // using both stored values, and resetFilter makes the adapter show the new order.
        preferences.setSortBy(sortFields[0]);
        sortMedia(adapter.getMediaItems());
        adapter.resetFilter();
        break;
      case R.id.action_by_size:
        preferences.setSortBy(sortFields[1]);
        sortMedia(adapter.getMediaItems());
        adapter.resetFilter();
        break;
      case R.id.action_ascending:
        preferences.setSortOrder(sortOrders[0]);
        sortMedia(adapter.getMediaItems());
        adapter.resetFilter();
        break;
      case R.id.action_descending:
        preferences.setSortOrder(sortOrders[1]);
        sortMedia(adapter.getMediaItems());
        adapter.resetFilter();
        break;
      case R.id.action_by_date_added:
        preferences.setSortBy(sortFields[2]);
        sortMedia(adapter.getMediaItems());
        adapter.resetFilter();
        break;
    }
    // The sort choices sit in single-choice groups: the chosen one is checked at once.
    if (item.isCheckable()) {
      item.setChecked(true);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // One selected item shows the first three contextual entries and more than one hides them;
    // zero leaves them as they were. The title shows selected over total, for example "2/15".
    if (adapter.getSelectedCount() == 1) {
      menu.getItem(0).setVisible(true);
      menu.getItem(1).setVisible(true);
      menu.getItem(2).setVisible(true);
    } else if (adapter.getSelectedCount() > 1) {
      menu.getItem(0).setVisible(false);
      menu.getItem(1).setVisible(false);
      menu.getItem(2).setVisible(false);
    }
    mode.setTitle(adapter.getSelectedCount() + "/" + adapter.getItemCount());
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem viewMenuItem = menu.findItem(R.id.action_list_grid);
    // The view item shows the current mode's label and icon. Sort field 1 checks name, 2 checks
    // size and any other value checks date added; order 1 checks ascending and any other value
    // checks descending.
    if (preferences.getMediaView() == 1) {
      viewMenuItem.setTitle(R.string.action_list_view);
      viewMenuItem.setIcon(R.drawable.ic_list);
    } else if (preferences.getMediaView() == 2) {
      viewMenuItem.setTitle(R.string.action_grid_view);
      viewMenuItem.setIcon(R.drawable.ic_grid);
    } else if (preferences.getMediaView() == 3) {
      viewMenuItem.setTitle(R.string.action_two_item_view);
      viewMenuItem.setIcon(R.drawable.ic_grid_extended);
    } else if (preferences.getMediaView() == 4) {
      viewMenuItem.setTitle(R.string.action_simplified_view);
      viewMenuItem.setIcon(R.drawable.ic_list_simplified);
    }
    // mark selected
    if (preferences.getSortBy() == 1) {
      menu.findItem(R.id.action_by_name).setChecked(true);
    } else if (preferences.getSortBy() == 2) {
      menu.findItem(R.id.action_by_size).setChecked(true);
    } else {
      menu.findItem(R.id.action_by_date_added).setChecked(true);
    }
    if (preferences.getSortOrder() == 1) {
      menu.findItem(R.id.action_ascending).setChecked(true);
    } else {
      menu.findItem(R.id.action_descending).setChecked(true);
    }
    // search
    MenuItem mSearch = menu.findItem(R.id.action_search);
    searchView = (SearchView) mSearch.getActionView();
    ImageView searchIcon = searchView.findViewById(R.id.search_button);
    searchIcon.setImageResource(R.drawable.ic_search);
    if (directoryId != -1) {
      searchView.setQueryHint("Search this directory");
    } else {
      searchView.setQueryHint("Search this device");
    }
    searchView.setFocusable(false);
    // The list is filtered on every keystroke as well as on submit; returning false leaves the
    // SearchView's own handling in place.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        if (adapter != null) {
          adapter.getFilter().filter(s);
        }
        return false;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        if (adapter != null) {
          adapter.getFilter().filter(s);
        }
        return false;
      }
    });

    // When opened for search, the view starts expanded and closing it goes back through
    // onBackPressed, so leaving the search also leaves this screen.
    if (openSearch) {
      searchView.setIconified(false);
      searchView.setOnCloseListener(() -> {
        mainActivity.get().onBackPressed();
        return true;
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Without a directory, the title follows the media type; with one, it is the directory name,
    // and it stays unchanged if the directory lookup failed.
    if (directoryId == -1) {
      switch (mediaType) {
        case 1:
          mainActivity.get().setToolbarTitle(getString(R.string.nav_all_videos));
          break;
        case 2:
          mainActivity.get().setToolbarTitle(getString(R.string.nav_all_audios));
          break;
        case 3:
          mainActivity.get().setToolbarTitle(getString(R.string.nav_all_media));
          break;
      }
    } else {
      if (directory != null) {
        mainActivity.get().setToolbarTitle(directory.getName());
      }
    }
    // Leave the screen if no media is left after returning from the player.
    if (returnedFromPlayer) {
      if (mediaItems == null || mediaItems.isEmpty()) {
        mainActivity.get().onBackPressed();
        mainActivity.get().restartWorkerService(true);
      }
      // Clearing the flag keeps the check to a single run per return from the player.
      returnedFromPlayer = false;
    }
  }

  /**
   * Requires createAdapter to have run first. Shows the list, attaches the adapter with a layout
   * manager for the current mode, and wires the click and filter listeners.
   */
  private void bindAdapter() {
    binding.recyclerView.setVisibility(View.VISIBLE);
    configureLayoutManager();
    adapter.setItemListener(new OnMediaClickListener() {
      @Override
      public void onItemClick(int position, MediaItem media) {
        if (null != actionMode) {
          // During selection a tap toggles the item; the count then decides whether the mode ends
          // at zero or whether contextual entry 4 reads select-all or deselect-all.
          adapter.toggleSelection(position, media.getIdentifier());
          actionMode.invalidate();
          if (adapter.getSelectedCount() == 0) {
            actionMode.finish();
          } else if (adapter.getItemCount() == adapter.getSelectedCount()) {
            actionMode.getMenu().getItem(4).setTitle(getString(R.string.action_deselect_all));
          } else {
            actionMode.getMenu().getItem(4).setTitle(getString(R.string.action_select_all));
          }
        } else {
          // Outside selection a tap plays the item, the same way as the play action: list and
          // directory go to MediaLibrary and the item's index goes in the intent.
          if (media.getIdentifier() != null && new File(media.getIdentifier()).exists()) {
            MediaLibrary.getInstance().setDirectoryId(directoryId);
            MediaLibrary.getInstance().setItems(mediaItems);
            Intent intent = new Intent(mainActivity.get(), PlayerActivity.class);
            intent.putExtra("media_index", mediaItems.indexOf(media));
            mainActivity.get()
                .startActivityForResultWithTransition(intent, REQUEST_PLAYER_ACTIVITY);
          } else {
            Toast.makeText(mainActivity.get(), "Media file does not exists.", Toast.LENGTH_LONG)
                .show();
            mainActivity.get().restartWorkerService(true);
          }
        }
      }

      @Override
      public void onItemLongClick(int position, MediaItem media) {
        // A long press starts the mode with the pressed item already selected; while the mode is
        // active, long presses do nothing.
        if (null == actionMode) {
          adapter.toggleSelection(position, media.getIdentifier());
          actionMode = mainActivity.get().startActionMode(MediaListFragment.this);
          actionMode.setTitle(adapter.getSelectedCount() + "/" + adapter.getItemCount());
        }
      }
    });
    adapter.setFilterListener(() -> {
      // A filter with no matches shows the empty-results layout and hides the list; when matches
      // come back, the layout is hidden and the list shown only if the layout was visible.
      if (adapter.getItemCount() == 0) {
        binding.noResultsLayout.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.INVISIBLE);
      } else {
        if (binding.noResultsLayout.getVisibility() == View.VISIBLE) {
          binding.noResultsLayout.setVisibility(View.GONE);
          binding.recyclerView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void loadMedia() {
    // A new task is created on every call because an AsyncTask runs only once. The type goes as
    // the first parameter and the directory id as the second; a type outside 1 to 3 starts
    // nothing.
    AsyncTask<Integer, Void, List<MediaItem>> task = new LoadMediaTask(this);
    switch (mediaType) {
      case 1:
        task.execute(1, directoryId);
        break;
      case 2:
        task.execute(2, directoryId);
        break;
      case 3:
        task.execute(3, directoryId);
        break;
    }
  }

  private void configureLayoutManager() {
    LinearLayoutManager layoutManager;
    // Modes 1 and 4 get a vertical list, mode 2 a grid of 3 columns in portrait or 5 otherwise,
    // and any other mode a 2-column grid. Nested scrolling is turned off on the list.
    if ((preferences.getMediaView() == 1)
        || (preferences.getMediaView() == 4)) {
      layoutManager = new WrappedLinearLayoutManager(mainActivity.get());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    } else if (preferences.getMediaView() == 2) {
      if (ScreenUtils.isPortrait(mainActivity.get())) {
        layoutManager = new WrappedGridLayoutManager(mainActivity.get(), 3);
      } else {
        layoutManager = new WrappedGridLayoutManager(mainActivity.get(), 5);
      }
    } else {
      layoutManager = new WrappedGridLayoutManager(mainActivity.get(), 2);
    }
    binding.recyclerView.setAdapter(adapter);
    binding.recyclerView.setLayoutManager(layoutManager);
    ViewCompat.setNestedScrollingEnabled(binding.recyclerView, false);
  }

  /**
   * Sorts the given list in place, so the adapter and mediaItems, which share the list, see the
   * new order. A null list is ignored. Collections.sort is stable, so items with equal keys keep
   * their earlier order.
   */
  private void sortMedia(List<MediaItem> mediaList) {
    // Sort media
    if (mediaList == null) {
      return;
    }
    // Descending order reuses the ascending comparators with the arguments swapped. Sort key 2
    // orders by getSize, any other non-name key by getDateAdded.
    if (preferences.getSortOrder() == 1) {
      if (preferences.getSortBy() == 1) {
        // Titles are compared after toLowerCase, so "apple", "Banana", "cherry" sort in that order
        // regardless of case.
        Collections.sort(mediaList,
            (item1, item2) -> item1.getTitle().toLowerCase()
                .compareTo(item2.getTitle().toLowerCase()));
      } else if (preferences.getSortBy() == 2) {
        Collections.sort(mediaList, (item1, item2) -> {
          long f1 = item1.getSize();
          long f2 = item2.getSize();
          // The three-way comparison returns -1, 0 or 1 without subtracting, so large long values
          // cannot overflow; sizes 100 and 200 give -1 and put the smaller first.
          return (f1 < f2) ? -1 : ((f1 == f2) ? 0 : 1);
        });
      } else {
        Collections.sort(mediaList, (item1, item2) -> {
          long f1 = item1.getDateAdded();
          long f2 = item2.getDateAdded();
          return (f1 < f2) ? -1 : ((f1 == f2) ? 0 : 1);
        });
      }
    } else {
      if (preferences.getSortBy() == 1) {
        Collections.sort(mediaList,
            (item1, item2) -> item2.getTitle().toLowerCase()
                .compareTo(item1.getTitle().toLowerCase()));
      } else if (preferences.getSortBy() == 2) {
        Collections.sort(mediaList, (item1, item2) -> {
          // The arguments are swapped here, so sizes 100 and 200 give 1 and the larger item comes
          // first.
          long f1 = item2.getSize();
          long f2 = item1.getSize();
          return (f1 < f2) ? -1 : ((f1 == f2) ? 0 : 1);
        });
      } else {
        Collections.sort(mediaList, (item1, item2) -> {
          long f1 = item2.getDateAdded();
          long f2 = item1.getDateAdded();
          return (f1 < f2) ? -1 : ((f1 == f2) ? 0 : 1);
        });
      }
    }
  }

  /**
   * Packs the three values into the arguments that onCreate reads back; a directoryId of -1 means
   * the whole device.
   */
  public static MediaListFragment newInstance(int mediaType, int directoryId, boolean openSearch) {
    MediaListFragment fragment = new MediaListFragment();
    Bundle args = new Bundle();
    args.putInt("type", mediaType);
    args.putInt("directory_id", directoryId);
    args.putBoolean("open_search", openSearch);
    fragment.setArguments(args);
    return fragment;
  }

  private void createAdapter(List<MediaItem> mediaItems) {
    // The adapter is built with the view mode current at creation, which is why a mode change
    // calls this again.
    adapter = new MediaAdapter(mainActivity.get(), mediaItems, preferences.getMediaView());
  }

  /**
   * collapse search view if it is open
   *
   * @return true if the search view was not open
   */
  public boolean collapseSearchIfOpen() {
    // Returns true when there is nothing to collapse, so the caller can go on with its own back
    // handling; otherwise it collapses the search and returns false.
    if (searchView == null || searchView.isIconified()) {
      return true;
    }
    searchView.setIconified(true);
    return false;
  }

  /**
   * {@link AsyncTask} for loading media items
   */
  private static class LoadMediaTask extends AsyncTask<Integer, Void, List<MediaItem>> {

    /**
     * Held weakly so a pending load does not keep a finished fragment alive.
     */
    private WeakReference<MediaListFragment> fragmentRef;

    LoadMediaTask(MediaListFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected List<MediaItem> doInBackground(Integer... params) {
      // Runs the database query off the main thread; params[0] is the type and params[1] the
      // directory id or -1. Returns null when the fragment is gone or the type is unknown.
      MediaListFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return null;
      }
      int mediaType = params[0];
      List<MediaItem> mediaList = null;
      switch (mediaType) {
        case 1:
          mediaList = params[1] != -1 ?
              fragment.repository.getVideosByDirectoryId(params[1]) :
              fragment.repository.getVideos();
          break;
        case 2:
          mediaList = params[1] != -1 ?
              fragment.repository.getAudiosByDirectoryId(params[1]) :
              fragment.repository.getAudios();
          break;
        case 3:
          mediaList = params[1] != -1 ?
              fragment.repository.getMediaByDirectoryId(params[1]) :
              fragment.repository.getAllMedia();
          break;
      }
      return mediaList;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shows the host's loading indicator on the main thread before the query starts.
      fragmentRef.get().mainActivity.get().setLoadingVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(List<MediaItem> mediaList) {
      MediaListFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      // The list is sorted before the adapter is built on the same list object, so the first
      // display is already in preference order. A null result makes the host leave this fragment.
      fragment.mainActivity.get().setLoadingVisibility(View.GONE);
      if (mediaList != null) {
        fragment.mediaItems = mediaList;
        fragment.sortMedia(fragment.mediaItems);
        fragment.createAdapter(mediaList);
        fragment.bindAdapter();
      } else {
        fragment.mainActivity.get().leaveMediaFragment();
      }
    }
  }

  /**
   * {@link AsyncTask} for deleting media items
   */
  public static class DeleteMediaTask extends AsyncTask<List<Long>, Void, Void> {

    /**
     * Held weakly, like LoadMediaTask, so a pending delete does not keep the fragment alive.
     */
    private WeakReference<MediaListFragment> fragmentRef;

    DeleteMediaTask(MediaListFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(List<Long>... arrays) {
      // Skips the delete when the fragment or its activity is gone.
      if (fragmentRef.get() == null || fragmentRef.get().mainActivity.get() == null) {
        return null;
      }
      // The same id list is removed first through the media store helper and then from the app
      // database.
      MediaStoreHelper helper = new MediaStoreHelper(fragmentRef.get().mainActivity.get());
      helper.deleteMediaList(arrays[0]);
      fragmentRef.get().repository.deleteMedia(arrays[0]);
      return null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Reloads from the database, so deleted rows drop out of the list, while the fragment is
      // still there.
      if (fragmentRef.get() != null) {
        fragmentRef.get().loadMedia();
      }
    }
  }
}
