/*
 * Base activity that adds a reload hook, Crouton message helpers and toast helpers. It also
 * handles two activity results. Request 424 imports a picked M3U file as a playlist, trying
 * several guesses of the file's real path. Request 423 stores a picked SD-card tree URI and keeps
 * its access grant. Subclasses supply reloadUI and onMenuPress, and onMenuPress runs each time the
 * options menu opens.
 */
package com.ixvivio.bpcommon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

/**
 * Activities should inherit from this class to gain reload functionality.
 *
 */
public abstract class ReloadableActivity extends AppCompatActivity {

	/** Should be implemented to perform internal UI behaviour on UI reload. */
	public abstract void reloadUI();
	public void onMusicPlayed(){}
	/** Used to deferentiate if transparent status bar is supported. */
	public boolean transparentStatus(){
		return false;
	}
	
	public static final boolean COLORS = true;
	
	@Override
	protected void onDestroy() {
		// Clears the Crouton queue so no queued message stays tied to this destroyed activity.
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	
	/** Use this method to get context if necessary. */
	protected Context getContext(){
		return this;
	}

	/**
	 * Cancelling first makes the new message replace earlier ones instead of waiting behind them.
	 */
	public void showError(String errorMsg){
		Crouton.cancelAllCroutons();
		Crouton.showText(this, errorMsg, Style.ALERT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 424 returns a playlist file pick; any other result code, or missing data, does
		// nothing here.
		if (requestCode == 424 && resultCode == RESULT_OK) {
			if (data != null) {
				if(data.getData() != null) {
					String uriPath = data.getData().getPath();
					File M3uFile = new File(uriPath);
					
					String playlistName = M3uFile.getName();
					// Only the last extension is removed, e.g. "my.list.m3u" becomes "my.list"; a
					// name without a dot is kept whole.
					if(playlistName.contains(".")) playlistName = playlistName.substring(0,playlistName.lastIndexOf('.'));
					
					boolean imported = PlaylistManager.importM3u(this, uriPath, playlistName);
					if(!imported){
						// Storage-framework paths such as "/document/primary:Music/a.m3u" become
						// the external storage root plus "/Music/a.m3u".
						if(uriPath.startsWith("/document/primary:")) {
							uriPath = Environment.getExternalStorageDirectory().toString() + "/" + uriPath.substring(uriPath.indexOf(":")+1, uriPath.length());
							imported = PlaylistManager.importM3u(this, uriPath, playlistName);
						}
					}

					// Last resort: the text after the first colon is appended to each entry under
					// /storage/, then to each child of that entry. For
					// "/document/<volume>:Music/a.m3u" it tries "/storage/<dir>/Music/a.m3u", then
					// "/storage/<dir>/<sub>/Music/a.m3u", and stops at the first import that
					// succeeds.
					if(!imported){
						File tryFile = new File("/storage/");
						if(tryFile.canRead()) {
							File[] files = tryFile.listFiles();
							if(files != null && uriPath.startsWith("/document")) {
								uriPath = uriPath.substring(uriPath.indexOf(":") + 1, uriPath.length());
								for (File dir : files) {
									if (PlaylistManager.importM3u(this, dir.getAbsolutePath() + "/" + uriPath, playlistName)) {
										imported = true;
										break;
									}
									
									if (!imported) {
										if (dir.listFiles() != null) {
											for (File sd : dir.listFiles()) {
												if (PlaylistManager.importM3u(this, sd.getAbsolutePath() + "/" + uriPath, playlistName)) {
													imported = true;
													break;
												}
											}
										}
									}
									// The inner break only leaves the child loop, so this one ends
									// the outer loop after a success in a child directory.
									if (imported) break;
								}
							}
						}
					}

					if(imported){
						AppUtils.showToastResource(this, R.string.playlist_import_success);
						NavigationUtils.reloadOrSetResult(this);
					} else {
						AppUtils.showToastResource(this, R.string.playlist_import_failed);
					}
					
				}
			}
		} else if (requestCode == 423 && AppUtils.hasKitKat &&resultCode == RESULT_OK) {
			Uri treeUri = data.getData();
			TagEditorDialog.saveUriPreference(this, "sd_card_uri", treeUri);

			// Only the read and write grant bits are kept, because takePersistableUriPermission
			// accepts only those. Persisting them keeps access to the tree across restarts.
			final int takeFlags = data.getFlags()
					& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
			AppUtils.showLongToastResource(this, R.string.sd_card_set);
		}
		// Runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** Debug toasts are not shown. */
	public void debugToast(Context context, String message){
	}
		
	/** Shows a toast with the given message. */
	public void toast(Context context, String message){
		AppUtils.showToast(this, message);
	}
	
	public abstract boolean onMenuPress();
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The hook runs before default handling, and its return value is ignored.
		onMenuPress();
		return super.onMenuOpened(featureId, menu);
	}

	/** Show Info/confirmation alert.
	 * @param infoMsg the info message. */
	public void showInfo(String infoMsg){
		Crouton.cancelAllCroutons();
		Crouton.showText(this, infoMsg, Style.INFO);
	}
	
	/** Show confirmation message.
	 * @param quickMsg the message to show. */
	public void showQuickInfo(String quickMsg){
		Crouton.cancelAllCroutons();
		Crouton.showText(this, quickMsg, Style.QUICKADD);
	}
}
