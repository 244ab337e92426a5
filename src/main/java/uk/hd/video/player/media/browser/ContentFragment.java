/*
 * Shows the media folders stored in MediaDatabase as a list, sorted by the sort field and order
 * saved in AppSettings, and lets the user open, inspect or delete them. onCreate loads the folders
 * for storageType. onCreateView sorts them into a DirectoryAdapter and wires the clicks, and
 * refresh() repeats both after a fresh database read. Row 0 of the list works as a select-all
 * header, so folder rows start at position 1. A long click starts a contextual action mode whose
 * Details and Delete actions work on the adapter's selection; Delete updates the list at once and
 * hands the paths to DeleteDirectoriesTask, which removes them on disk and in the database off the
 * main thread.
 */
package uk.hd.video.player.media.browser;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.RecyclerSwipeBinding;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.FolderLoader;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.adapter.DirectoryAdapter;
import uk.hd.video.player.dialogs.AlertDialogFragment;
import uk.hd.video.player.dialogs.DetailsDialogFragment;
import uk.hd.video.player.ui.activities.AboutActivity;
import uk.hd.video.player.ui.activities.MainActivity;
import uk.hd.video.player.ui.activities.SettingsActivity;
import uk.hd.video.player.ui.customViews.recyclerLayoutManagers.WrappedLinearLayoutManager;
import uk.hd.video.player.util.FileSizeFormatter;
import uk.hd.video.player.util.TimeFormatter;

/**
 * As its own ActionMode.Callback, the fragment also drives the contextual bar used for
 * multi-selection.
 */
public class ContentFragment extends Fragment implements ActionMode.Callback {
	/**
	 * Weak, so the fragment does not keep the activity alive; each use calls get() and expects the
	 * activity to still be there.
	 */
	private WeakReference<MainActivity> activityRef;
	private MediaDatabase repository;
	private AppSettings settings;
	/**
	 * Set in onCreate to 3 in audio player mode and 1 otherwise; it picks which folders the
	 * database returns and which size the size sort compares.
	 */
	private int storageType;
	/**
	 * The list the adapter is built from; refresh() replaces it, and a confirmed delete points it
	 * at the adapter's list.
	 */
	private List<MediaDetails> directories;
	private DirectoryAdapter adapter;
	/**
	 * Non-null only while the contextual bar is open; the click listener uses it to tell selection
	 * clicks from clicks that open a folder.
	 */
	private ActionMode actionMode;
	/**
	 * Resource values the sort menu items store into AppSettings: index 0, 1 and 2 are used for
	 * name, size and last modified, and sortOrderIds index 0 and 1 for ascending and descending.
	 */
	private int[] sortByIds;
	private int[] sortOrderIds;
	private RecyclerSwipeBinding binding;

	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		final List<Integer> selected = adapter.getSelectedPositions();
		final MediaDetails selectedDir = adapter.getItems().get(selected.get(0));

		switch (item.getItemId()) {
			case R.id.action_details:
				// Details shows one folder's name, path, modified time and size, or for several
				// folders only their count and summed size.
				DetailsDialogFragment.DetailsDialogBuilder detailsBuilder = DetailsDialogFragment.DetailsDialogBuilder.create(activityRef.get());

				detailsBuilder.setTitle(getString(R.string.heading_directory_detail));
				detailsBuilder.setTextColor(activityRef.get().getThemedContentColor());
				detailsBuilder.setBackgroundColor(activityRef.get().getAppBackgroundColor());
				detailsBuilder.setIconResource(R.drawable.icd_details);
				detailsBuilder.setCancelable(false);
				detailsBuilder.setListener(new DetailsDialogFragment.DetailsDialogListener() {
					@Override
					public void onDismiss() {

					}

					@Override
					public void onConfirm() {
					}
				});

				if (selected.size() == 1) {
					detailsBuilder.addRow("Name: ", selectedDir.getName());
					detailsBuilder.addRow("Path: ", selectedDir.getPath());
					detailsBuilder.addRow("Modified: ", TimeFormatter.formatDateTime(selectedDir.getLastModified()));
					// Size is getVideoSize() plus getAudioSize(), for example 1000 + 500 = 1500.
					// This is the same sum the size sort uses when storageType is neither 1 nor 2.
					long size = selectedDir.getVideoSize() + selectedDir.getAudioSize();
					detailsBuilder.addRow("Size: ", FileSizeFormatter.formatFileSize(size, false));
				} else {
					detailsBuilder.addRow("Selected: ", String.valueOf(selected.size()));
					// Sums video plus audio bytes over every selected folder, e.g. folders of 1500
					// and 700 give 2200.
					long totalSize = 0;
					for (int index : selected) {
						MediaDetails dir = adapter.getItems().get(index);
						totalSize += dir.getVideoSize() + dir.getAudioSize();
					}
					detailsBuilder.addRow("Total Size: ", FileSizeFormatter.formatFileSize(totalSize, false));
				}
				detailsBuilder.show();
				break;
			case R.id.action_delete:
				AlertDialogFragment.AlertDialogBuilder alertBuilder = AlertDialogFragment.AlertDialogBuilder.create(activityRef.get());

				alertBuilder.setTitle("Delete Media");
				alertBuilder.setTextColor(activityRef.get().getThemedContentColor());
				alertBuilder.setBackgroundColor(activityRef.get().getAppBackgroundColor());
				alertBuilder.setIconResource(R.drawable.ic_delete);

				alertBuilder.setListener(new AlertDialogFragment.AlertDialogListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onConfirm() {
						// Paths are collected before any row is removed, because removeItem shifts
						// the items after it.
						List<String> dirList = new ArrayList<>();
						// The count is taken first because the loop below empties selected as it
						// runs.
						final int posCount = selected.size();
						for (int pos : selected) {
							dirList.add(adapter.getItems().get(pos).getPath());
						}

						// remove from the highest position down so the remaining positions stay valid
						for (int index = 0; index < posCount; index++) {
							int pos = Collections.max(selected);
							// The cast makes this List.remove(Object), dropping the value pos; a
							// plain int would call remove(int) and drop whatever sits at that
							// index.
							selected.remove(((Integer) pos));
							adapter.removeItem(pos);
						}
						// The view recreated on return from a folder is built from this list.
						directories = adapter.getItems();

						// Disk and database deletion run in the background after the rows are
						// already gone from the screen; finishing the mode then clears the
						// selection through onDestroyActionMode.
						new DeleteDirectoriesTask(ContentFragment.this).execute(dirList);
						mode.finish();
					}

					@Override
					public void onDismiss() {

					}
				});

				// The message names the one folder, or gives the count followed by each selected
				// name in quotes on its own line.
				if (selected.size() == 1) {
					alertBuilder.setMessage("Are you sure you want to delete directory \"" + selectedDir.getName() + "\"?");
				} else {
					StringBuilder builder = new StringBuilder("Are you sure you want to delete " + selected.size() + " selected directories? i.e.\n");
					for (Integer pos : selected) {
						builder.append("\"").append(adapter.getItems().get(pos).getName()).append("\"\n");
					}
					alertBuilder.setMessage(builder.toString());
				}

				alertBuilder.show();
		}
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be MainActivity; any other host throws ClassCastException here.
		activityRef = new WeakReference<>((MainActivity) getActivity());

		repository = new MediaDatabase(activityRef.get().getApplicationContext());
		settings = new AppSettings(activityRef.get());
		sortByIds = activityRef.get().getResources().getIntArray(R.array.pref_sort_by);
		sortOrderIds = activityRef.get().getResources().getIntArray(R.array.pref_sort_order);

		// The same 3-or-1 choice is passed to MediaListFragment when a folder or the search list
		// opens.
		storageType = settings.isAudioPlayer() ? 3 : 1;
		// Loaded before any view exists, so onCreateView can sort and show it at once.
		directories = repository.getDirectories(storageType);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_cab_directories, menu);

		// setDrawerLockMode(1) here and setDrawerLockMode(0) in onDestroyActionMode bracket the
		// time the bar is open.
		activityRef.get().setDrawerLockMode(1);
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_directories, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_directories, container, false);
		// setupAdapter must run first, since setupList installs its click listener on the adapter
		// it creates.
		setupAdapter();
		setupList();
		// The spinner keeps showing until refresh() is called.
		binding.swipeRefresh.setOnRefreshListener(() -> {
			activityRef.get().restartWorkerService(false);
		});
		binding.swipeRefresh.setColorSchemeResources(R.color.colorLightBlue, R.color.colorBlack);
		return binding.getRoot();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing this lets the next long click open a new bar; clearSelection removes the
		// highlights left by the closed mode.
		actionMode = null;
		adapter.clearSelection();

		activityRef.get().setDrawerLockMode(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				activityRef.get().restartWorkerService(true);
				break;
			case R.id.action_search:
				FragmentTransaction fm = activityRef.get().getSupportFragmentManager().beginTransaction();
				fm.addToBackStack("directory_search_fragment");
				// Search opens MediaListFragment with -1 and true, on the back stack so Back
				// returns to this list.
				fm.replace(R.id.lyt_fragment, MediaListFragment.newInstance(settings.isAudioPlayer() ? 3 : 1, -1, true), "directory_search_fragment");
				fm.commit();
				break;
			case R.id.action_ascending:
				settings.setSortOrder(sortOrderIds[0]);
				sortDirectories(adapter.getItems());
				adapter.notifyItemRangeChanged(1, adapter.getMediaCount());
				break;
			case R.id.action_descending:
				settings.setSortOrder(sortOrderIds[1]);
				sortDirectories(adapter.getItems());
				adapter.notifyItemRangeChanged(1, adapter.getMediaCount());
				break;
			case R.id.action_by_name:
				settings.setSortBy(sortByIds[0]);
				sortDirectories(adapter.getItems());
				adapter.notifyItemRangeChanged(1, adapter.getMediaCount());
				break;
			case R.id.action_by_size:
				settings.setSortBy(sortByIds[1]);
				sortDirectories(adapter.getItems());
				adapter.notifyItemRangeChanged(1, adapter.getMediaCount());
				break;
			case R.id.action_by_last_modified:
				settings.setSortBy(sortByIds[2]);
				sortDirectories(adapter.getItems());
				adapter.notifyItemRangeChanged(1, adapter.getMediaCount());
				break;
			case R.id.action_settings:
				// Started from the activity, so the result for request code 261 is delivered to
				// MainActivity, not to this fragment.
				activityRef.get().startActivityForResult(new Intent(activityRef.get(), SettingsActivity.class), 261);
				break;
			case R.id.action_about:
				// The three About items open the same activity and differ only in the launch_mode
				// extra.
				Intent intent = new Intent(activityRef.get(), AboutActivity.class);
				intent.putExtra("launch_mode", AboutActivity.LaunchMode.About.getValue());
				startActivity(intent);
				break;
			case R.id.action_policy:
				intent = new Intent(activityRef.get(), AboutActivity.class);
				intent.putExtra("launch_mode", AboutActivity.LaunchMode.PrivacyPolicy.getValue());
				startActivity(intent);
				break;
			case R.id.action_legal:
				intent = new Intent(activityRef.get(), AboutActivity.class);
				intent.putExtra("launch_mode", AboutActivity.LaunchMode.LegalStatement.getValue());
				startActivity(intent);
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
		// Called again on each invalidate(), so the title follows the selection as selected/total.
		mode.setTitle(adapter.getSelectedCount() + "/" + adapter.getMediaCount());
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Checks the saved sort field, where 1 is name, 2 is size and any other value last
		// modified, and order 1 as ascending and any other value descending; this matches the
		// branches in sortDirectories.
		super.onPrepareOptionsMenu(menu);
		// sorting
		if (settings.getSortBy() == 1) {
			menu.findItem(R.id.action_by_name).setChecked(true);
		} else if (settings.getSortBy() == 2) {
			menu.findItem(R.id.action_by_size).setChecked(true);
		} else {
			menu.findItem(R.id.action_by_last_modified).setChecked(true);
		}

		// order
		if (settings.getSortOrder() == 1) {
			menu.findItem(R.id.action_ascending).setChecked(true);
		} else {
			menu.findItem(R.id.action_descending).setChecked(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the foreground, including Back from a folder or search list, so
		// the title and banner are set again.
		activityRef.get().setToolbarTitle(getString(R.string.app_title));
		activityRef.get().updateAdBanner();
	}

	private void setupList() {
		// refresh() calls this again; each call attaches a fresh layout manager and listener for
		// the new adapter.
		binding.recyclerView.setVisibility(View.VISIBLE);

		WrappedLinearLayoutManager layoutManager = new WrappedLinearLayoutManager(activityRef.get());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		adapter.setListener(new DirectoryAdapter.OnDirectoryClickListener() {
			@Override
			public void onItemLongClick(int position) {
				// A long click starts selection only when no bar is open; position 0 selects every
				// folder, and any other position toggles its own row.
				if (actionMode == null) {
					if (position == 0) {
						adapter.selectAll();
					} else {
						adapter.toggleSelection(position);
					}
					actionMode = ((MainActivity) activityRef.get()).startActionMode(ContentFragment.this);
					// getItemCount() minus the header row is the folder count, e.g. 5 rows with
					// one selected give the title 1/4.
					actionMode.setTitle(adapter.getSelectedCount() + "/" + (adapter.getItemCount() - 1));
				}
			}

			@Override
			public void onItemClick(int position) {
				// While the bar is open, the header switches between all and none and other rows
				// toggle; an empty selection closes the bar.
				if (actionMode != null) {
					if (position == 0) {
						if (adapter.getSelectedCount() == adapter.getMediaCount()) {
							adapter.clearSelection();
						} else {
							adapter.selectAll();
						}
					} else {
						adapter.toggleSelection(position);
					}
					actionMode.invalidate();

					if (adapter.getSelectedCount() == 0) {
						actionMode.finish();
					}
				} else if ((position > 0) && (position < adapter.getItemCount())) {
					List<MediaDetails> itemsAtPos = adapter.getItems();
					MediaDetails dirAtPos = itemsAtPos.get(position - 1);

					File folder = new File(dirAtPos.getPath());
					// A folder missing on disk is not opened; the user is told, and a rescan is
					// started with true.
					if (folder.exists()) {
						FragmentTransaction fm = ((MainActivity) activityRef.get()).getSupportFragmentManager().beginTransaction();
						fm.addToBackStack("directory_content_fragment");
						fm.replace(R.id.lyt_fragment, MediaListFragment.newInstance(settings.isAudioPlayer() ?
								3 : 1, dirAtPos.getId(), false), "directory_content_fragment");
						fm.commit();
					} else {
						Toast.makeText(activityRef.get(), "Directory does not exists.", Toast.LENGTH_LONG).show();

						((MainActivity) activityRef.get()).restartWorkerService(true);
					}
				}
			}
		});

		binding.recyclerView.setAdapter(adapter);
		binding.recyclerView.setLayoutManager(layoutManager);
		ViewCompat.setNestedScrollingEnabled(binding.recyclerView, false);
	}

	public static ContentFragment newInstance() {
		return new ContentFragment();
	}

	private void setupAdapter() {
		// Sorting before the adapter is built means the first draw already follows the saved
		// order.
		sortDirectories(directories);
		adapter = new DirectoryAdapter(activityRef.get(), activityRef.get().getThemedContentColor(), storageType, directories);
	}

	/**
	 * Sorts in place by the saved settings and does nothing for null. Names compare after
	 * toLowerCase(). The size key depends on storageType: 1 uses the video size, 2 the audio size,
	 * any other value their sum.
	 */
	private void sortDirectories(List<MediaDetails> dirList) {
		if (dirList == null) return;

		// Order 1 sorts ascending; in the other branch each comparator swaps its operands to sort
		// descending.
		if (settings.getSortOrder() == 1) {
			if (settings.getSortBy() == 1) {
				Collections.sort(dirList, (d1, d2) -> d1.getName().toLowerCase().compareTo(d2.getName().toLowerCase()));
			} else if (settings.getSortBy() == 2) {
				Collections.sort(dirList, (d1, d2) -> {
					float size1 = 0;
					float size2 = 0;

					if (storageType == 1) {
						size1 = d1.getVideoSize();
						size2 = d2.getVideoSize();
					} else if (storageType == 2) {
						size1 = d1.getAudioSize();
						size2 = d2.getAudioSize();
					} else {
						size1 = d1.getAudioSize() + d1.getVideoSize();
						size2 = d2.getAudioSize() + d2.getVideoSize();
					}
					return Float.compare(size1, size2);
				});
			} else {
				Collections.sort(dirList, (d1, d2) -> {
					long modified1 = d1.getLastModified();
					long modified2 = d2.getLastModified();
					// Using < and == returns only -1, 0 or 1 and never overflows, as subtracting
					// the longs could.
					return (modified1 < modified2) ? -1 : ((modified1 == modified2) ? 0 : 1);
				});
			}
		} else {
			if (settings.getSortBy() == 1) {
				Collections.sort(dirList, (d1, d2) -> d2.getName().toLowerCase().compareTo(d1.getName().toLowerCase()));
			} else if (settings.getSortBy() == 2) {
				Collections.sort(dirList, (d1, d2) -> {
					float size1 = 0;
					float size2 = 0;

					if (storageType == 1) {
						size1 = d1.getVideoSize();
						size2 = d2.getVideoSize();
					} else if (storageType == 2) {
						size1 = d1.getAudioSize();
						size2 = d2.getAudioSize();
					} else {
						size1 = d1.getAudioSize() + d1.getVideoSize();
						size2 = d2.getAudioSize() + d2.getVideoSize();
					}
					return Float.compare(size2, size1);
				});
			} else {
				Collections.sort(dirList, (d1, d2) -> {
					// Reading d2 into modified1 reverses the order, so the newest folder comes
					// first.
					long modified1 = d2.getLastModified();
					long modified2 = d1.getLastModified();
					return (modified1 < modified2) ? -1 : ((modified1 == modified2) ? 0 : 1);
				});
			}
		}
	}

	public void refresh() {
		// Rereads the folders, rebuilds the adapter and listener as onCreateView does, then stops
		// the pull spinner.
		directories = repository.getDirectories(storageType);
		setupAdapter();
		setupList();
		binding.swipeRefresh.setRefreshing(false);
	}

	/**
	 * Static with a weak reference, so the pending task does not keep the fragment alive; if the
	 * fragment is gone by the time it runs, nothing is deleted.
	 */
	public static class DeleteDirectoriesTask extends AsyncTask<List<String>, Void, Void> {
		private WeakReference<ContentFragment> fragmentRef;

		DeleteDirectoriesTask(ContentFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
		}

		@SafeVarargs
		@Override
		protected final Void doInBackground(List<String>... params) {
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().activityRef != null) {
				if (params[0] != null) {
					// Files on disk go first, then the matching database rows, both from the same
					// path list.
					new FolderLoader(fragmentRef.get().activityRef.get()).deleteDirectories(params[0]);
					fragmentRef.get().repository.deleteDirectories(params[0]);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
}
