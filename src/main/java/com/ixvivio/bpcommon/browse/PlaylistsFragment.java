package com.ixvivio.bpcommon.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.adapter.PlaylistAdapter;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.music.app.free.player.R;

/**
 * Playlists page of the main screen. Tapping a playlist opens it, a long press offers rename and
 * delete. Two rows above the list create an empty playlist and import a playlist file; the picked
 * file comes back to the activity as request 424 (ReloadableActivity).
 */
public final class PlaylistsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener {
	/** Scroll position, static so a recreated page opens where the last one was left. */
	static int savedPosition = 0;
	static int savedOffset = 0;

	PlaylistAdapter adapter;
	ListView listView;
	/** Hidden while the playlists load; PlaylistLoadTask shows it. */
	View contentView;
	AsyncTask loadTask;
	private View createRow;
	private View importRow;
	/** The playlist whose long-press options are showing. */
	private Playlist selected;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playlists, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.list_playlist);
		contentView = listView;
		createRow = addHeaderRow(R.string.Create_new_playlist);
		importRow = addHeaderRow(R.string.Import_playlist);
		adapter = new PlaylistAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		reload();
	}

	private View addHeaderRow(int textId) {
		TextView row = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.listitem_footersmall, listView, false);
		row.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(48, getActivity())));
		row.setTypeface(TypefaceManager.getRegularTypeface(getActivity()));
		row.setText(textId);
		listView.addHeaderView(row);
		return row;
	}

	/** Loads the playlists again; the spinner shows only before Jelly Bean, as PlaylistLoadTask hides it. */
	@Override
	public final void reload() {
		if (!AppUtils.hasJellyBean)
			getView().findViewById(R.id.progress_playlistloading).setVisibility(View.VISIBLE);
		if (loadTask != null)
			loadTask.cancel(false);
		loadTask = new PlaylistLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void) null);
	}

	@Override
	public final void onPause() {
		View first = listView.getChildAt(0);
		savedPosition = listView.getFirstVisiblePosition();
		savedOffset = first == null ? 0 : first.getTop();
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		if (loadTask != null)
			loadTask.cancel(false);
		super.onDestroy();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == createRow) {
			showNameDialog(R.string.Create_new_playlist, getString(R.string.Playlist_placeholder_name),
					R.string.Create, null);
		} else if (view == importRow) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("*/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			// Started from the activity, so the result arrives there with request code 424.
			getActivity().startActivityForResult(pick, 424);
		} else {
			Navigator.openPlaylist((Playlist) parent.getItemAtPosition(position), getActivity());
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Playlist))
			return false;
		selected = (Playlist) item;
		AlertDialog.Builder options = new AlertDialog.Builder(getActivity());
		options.setTitle(selected.title);
		options.setItems(new CharSequence[] { getString(R.string.Rename), getString(R.string.Delete) }, this);
		options.setNegativeButton(android.R.string.cancel, new CancelDialogListener3(this));
		options.show();
		return true;
	}

	/** A choice in the long-press options: 0 renames, 1 deletes after confirmation. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			showNameDialog(R.string.Playlist_Rename, selected.title, R.string.Rename, selected);
		} else if (which == 1) {
			// On success the activity reloads its pages, this one with them.
			MediaDialogs.showDeletePlaylistDialog(selected, getActivity());
		}
	}

	/** Asks for a name: a new playlist when playlist is null, otherwise its new name. */
	private void showNameDialog(int titleId, String name, int buttonId, Playlist playlist) {
		EditText nameInput = new EditText(getActivity());
		nameInput.setText(name);
		nameInput.selectAll();
		int padding = AppUtils.dpToPixels(18, getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleId);
		builder.setView(nameInput, padding, 0, padding, 0);
		if (playlist == null) {
			builder.setPositiveButton(buttonId, new CreatePlaylistListener(this, nameInput));
			builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
		} else {
			builder.setPositiveButton(buttonId,
					new RenamePlaylistListener(this, nameInput, playlist, getActivity()));
			builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener2(this));
		}
		AlertDialog dialog = builder.create();
		ViewThemeUtils.applyDialogTheme(dialog, getActivity());
		dialog.show();
	}
}
