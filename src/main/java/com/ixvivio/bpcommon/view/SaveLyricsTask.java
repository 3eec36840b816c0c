/*
 * Writes new lyrics into a track's audio tag with jaudiotagger off the UI thread, showing an
 * indeterminate progress dialog meanwhile. onPreExecute opens the dialog and captures the activity
 * as context; doInBackground writes the tag and returns a status code; onPostExecute closes the
 * dialog and reports the result with a toast. Status 1 means the tag was written, 3 means the file
 * could not be written, and 2 covers every other failure. On Lollipop and later, when
 * TagEditorDialog has an SD-card URI, a temporary copy of the file is edited and then copied back
 * to its document.
 */
package com.ixvivio.bpcommon.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.ReloadableActivity;
import com.ixvivio.bpcommon.activity.TagEditorDialog;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * An AsyncTask subclass used to save lyrics.
 */
final class SaveLyricsTask extends AsyncTask {

	final LyricsDialogFragment fragment;
	
	private SaveLyricsTask(LyricsDialogFragment fragm){
		fragment = fragm;
	}
	
	SaveLyricsTask(LyricsDialogFragment fragm, byte unused){
		this(fragm);
	}
	
	/**
	 * Set in onPreExecute, which runs before doInBackground, so both the background code and the
	 * result code see the hosting activity.
	 */
	private Context context;
	
	@Override
	protected final Object doInBackground(Object... params) {
		int status = 2;
		
		// Exactly one parameter, the lyrics text, is expected; anything else returns 2 without
		// touching the file.
		if(params == null || params.length != 1){
			return status;
		}
		
		String newLyrics = (String)params[0];
		
		// If any step of the copy path fails, such as no SD-card URI, no temp file, no document or
		// a failed copy in, control falls through to a direct write of the track file below.
		if(AppUtils.hasLollipop){
			if(TagEditorDialog.hasSdCardUri(context)){
	            File tempMusicFile = TagEditorDialog.createTempMusicFile(context, fragment.track.getExtension());
	            if(tempMusicFile != null){
	            	
	            	new StringBuilder().append("Successfully got temp file Size: ").append(tempMusicFile.length());
	            	
	                DocumentFile documentFile = TagEditorDialog.findDocumentFile(context, fragment.track.getFile());
	                if(documentFile != null){
	                	
	                	boolean success = TagEditorDialog.copyDocumentToFile(context, documentFile, tempMusicFile);
	                	if(success){
	                		new StringBuilder().append("Copied DocumentFile to File success! File size: ").append(tempMusicFile.length());
	                		status = writeLyrics(tempMusicFile, newLyrics);
	                		// The returned status is that of the temp-file write, or 3 when the copy
	                		// back failed.
	                		if(!TagEditorDialog.copyFileToDocument(context, tempMusicFile, documentFile) && status == 1)
	                			status = 3;
	                		return status;
	                	} 
	                }
	            }
	        }
		}
		
		status = writeLyrics(fragment.track.getFile(), newLyrics);
		
		return status;
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		Integer status = (Integer)result;
		
		// The progress dialog is closed before any toast is shown; a failure while cancelling it
		// is ignored.
		if(progressDialog != null){
            try {
                progressDialog.cancel();
                progressDialog = null;
            }catch(Throwable xxx){}
        }
		
		if(status != null){
			// Errors while showing the result, such as getString on a detached fragment, are
			// logged instead of crashing.
			try {
	    		if(status == 1){
	    			Toast.makeText(context, context.getString(R.string.Tag_Edit_Successfully_updated_X, fragment.track.title),
	    	                Toast.LENGTH_SHORT).show();
	    			// Only a successful write reloads the UI, and only when the activity
	    			// implements ReloadableActivity.
	    			if(context instanceof ReloadableActivity){
                        ((ReloadableActivity)context).reloadUI();
                    }
	    		} else if(status == 3){
	    		    Toast.makeText(context, R.string.cannot_write_file, Toast.LENGTH_SHORT).show();
	    		} else if(status == 2){
	    			Toast.makeText(context, fragment.getString(R.string.Error_unknown), Toast.LENGTH_SHORT).show();
	    		}
    		} catch(Throwable xxxx){
    			AppUtils.logException(xxxx);
    		}
    	}
    }
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(fragment.getActivity());
    	progressDialog.setMessage(fragment.getString(R.string.updating_tags));
    	progressDialog.setCancelable(false);
    	progressDialog.setIndeterminate(true);
    	progressDialog.show();
    	// The same activity captured here is used for the tag I/O and for the toasts.
    	context = fragment.getActivity();
	}
	
	@Override
    protected final void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so the progress dialog is closed here as well.
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }
	
    /**
     * Writes the lyrics tag. Returns 1 on success, 3 if the file can't be written, otherwise 2.
     */
    @WorkerThread
    private static final int writeLyrics(File audiofile, String newLyrics){
        int status = 2;
        
        // A null file, null lyrics or a file that jaudiotagger cannot read leaves the status at 2.
        if(audiofile != null && newLyrics != null){
            
            AudioFile af = null;
            Tag tag = null;
            try {
                af = AudioFileIO.read(audiofile);
                tag = af.getTagOrCreateAndSetDefault();
            }catch(Throwable xxx){}
                
                if(tag != null){
                    
                    try {
                        // An existing lyrics field is replaced; otherwise a new one is added.
                        if(tag.hasField(FieldKey.LYRICS)){
                            tag.setField(FieldKey.LYRICS, newLyrics);
                        } else {
                            tag.addField(FieldKey.LYRICS, newLyrics);
                        }
                        
                        try {
                            // Only CannotWriteException yields 3; out-of-memory and every other
                            // error during the write keep the status at 2.
                            AudioFileIO.write(af);    
                            status = 1;
                        } catch (CannotWriteException e) {
                            status = 3;
                        } catch(OutOfMemoryError ooom){
                            
                        } catch (Throwable e) {
                        }
                        
                    }catch(Throwable xxx){
                    }
                    
                    
                    
                }
        }
        
        return status;
    }
	
	/**
	 * Created in onPreExecute, and set to null once it is cancelled in onPostExecute or
	 * onCancelled.
	 */
	private ProgressDialog progressDialog;
}
