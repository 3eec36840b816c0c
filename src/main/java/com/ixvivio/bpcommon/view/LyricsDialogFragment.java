/*
 * Shows an alert dialog for editing one track's lyrics. showDialog passes the track as a
 * serializable argument, onCreate reads it back, and onCreateDialog inflates the editor, prefills
 * it from MediaUtils.getLyrics and wires the package's listeners. Those listeners keep a reference
 * to this fragment and read its track and lyricsEditor fields directly. OK hands the editor text
 * to SaveLyricsTask.
 */
package com.ixvivio.bpcommon.view;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.music.app.free.player.R;

/**
 * Dialog Fragment used for editing lyrics.
 */
public final class LyricsDialogFragment extends DialogFragment {
	
	/**
	 * Show the lyrics editor dialog for the given track.
	 * @param track The track.
	 * @param context The DialogFragment Activity
	 */
	public static final void showDialog(Track track, FragmentActivity context){
		// A null activity makes the call do nothing, and a null track shows a short toast instead
		// of a dialog.
		if(context != null){
            if(track == null){
                Toast.makeText(context, R.string.Track_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

            // Any earlier dialog under the same tag is removed in the same transaction, so only
            // one lyrics dialog is shown at a time.
            Fragment prev = context.getSupportFragmentManager().findFragmentByTag("lyrics_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Putting the transaction on the back stack lets Back undo it, including the removal
            // of the earlier dialog.
            ft.addToBackStack(null);

            // Create and show the dialog.
            DialogFragment newFragment = new LyricsDialogFragment();
            Bundle args = new Bundle();
            // The key "Track" must match the lookup in onCreate.
            args.putSerializable("Track", track);
            newFragment.setArguments(args);
            try {
            	// show commits the transaction; an exception such as committing after the activity
            	// saved its state is swallowed, and then no dialog appears.
            	newFragment.show(ft, "lyrics_dialog");
            } catch(Exception xxx){
            }
        }
	}

	Track track;
	
	EditText lyricsEditor;
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, and the fragment must be created with arguments as
		// showDialog does; otherwise getArguments returns null and this line throws.
		track = (Track) this.getArguments().getSerializable("Track");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.Lyrics_edit);
		
		// Without a track, only a toast and an empty dialog with a title are produced, and
		// lyricsEditor stays null.
		if(track == null){
			Toast.makeText(getActivity(), R.string.Music_not_found, 
                    Toast.LENGTH_LONG).show();
			return builder.create();
		} else {
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lyricsdialog, null,false);
		
			Typeface regularTypeface = TypefaceManager.getRegularTypeface(getActivity());
			
			TextView tvSearch = (TextView) view.findViewById(R.id.tv_lyrics_search);
			tvSearch.setTypeface(regularTypeface);
            tvSearch.setOnClickListener(new SearchLyricsClickListener(this));
            
			// The clear, paste and save listeners read this field later, so it must be set before
			// the dialog is shown.
			lyricsEditor = (EditText) view.findViewById(R.id.editText_lyrics);
			lyricsEditor.setTypeface(regularTypeface);
			
			
			String lyrics = MediaUtils.getLyrics(track);
			if(lyrics != null){
				lyricsEditor.setText(lyrics);
			}
			view.findViewById(R.id.img_lyrics_delete).setOnClickListener(new ClearLyricsClickListener(this));
			
			TextView paste = (TextView) view.findViewById(R.id.tv_lyrics_paste);
            paste.setTypeface(regularTypeface);
            paste.setOnClickListener(new PasteLyricsClickListener(this));
            
			
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new SaveLyricsClickListener(this));
            
            builder.setNegativeButton(android.R.string.cancel, new CancelLyricsClickListener(this));
            
			AlertDialog dialog = builder.create();
			ViewThemeUtils.applyDialogTheme(dialog, getActivity());
			return dialog;
		}
	}

}
