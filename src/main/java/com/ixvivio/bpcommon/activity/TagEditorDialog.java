/*
 * Edits the tags of a media item (track, album, artist or genre) in a dialog, and writes track
 * tags to the audio file with jaudiotagger. onCreate reads the item from the "Music" argument.
 * onCreateDialog builds a form whose visible rows depend on the item's type and hands the OK and
 * Cancel buttons to listener objects that get this fragment. writeTags first checks for an SD card
 * tree URI stored under "sd_card_uri" in the default shared preferences. When one is stored, it
 * finds the track's DocumentFile, tags a temporary copy in the external cache and copies that copy
 * back; at any earlier failure it tags the file in place. findDocumentFile turns a path into a
 * document by cutting off the secondary volume root found by findStorageRootFor and
 * getExternalStorageRoots, then walking the tree from the stored URI.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.music.app.free.player.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Package-visible fields keep the values loaded while building the dialog, so other code in the
 * package that has this fragment can compare them with the edited text.
 */
public final class TagEditorDialog extends DialogFragment {
    /**
     * Item being edited, read from the "Music" argument in onCreate; when it is null,
     * onCreateDialog only shows a toast and an empty dialog.
     */
    MediaItem music;

    /**
     * title comes from the item in onCreate; artist is set for Track and Album, album only for
     * Track, year only for Album and genre only for Track on Honeycomb or later. Any of them can
     * stay null.
     */
    String title, artist, album, year, genre;
    /**
     * genreField is only looked up for a Track on Honeycomb or later and is null in every other
     * case.
     */
    EditText titleField, artistField, albumField, trackField, genreField;

    /**
     * Set only for a Track: trackValue keeps the full packed trackNumber and discNumber its
     * thousands part.
     */
    int trackValue, discNumber;

    /**
     * Writes the tags of the track. When an SD card tree URI is stored, the file is copied
     * to a temporary file, tagged there and copied back into the document tree.
     */
    static boolean writeTags(Context context, Track track, String year, String genre) {
        // With no stored tree URI, the track's own file is tagged in place.
        if (!hasSdCardUri(context)) {
            return writeTagsToFile(track, null, year, genre);
        }
        // The temporary file lives in the external cache under a name fixed by the extension;
        // without it the write falls back to the in-place path.
        File tempFile = createTempMusicFile(context, track.getExtension());
        if (tempFile == null) {
            return writeTagsToFile(track, null, year, genre);
        }
        // Null here means the file is not under a secondary volume root, or a path segment was not
        // found under the stored tree.
        DocumentFile document = findDocumentFile(context, track.getFile());
        if (document == null) {
            return writeTagsToFile(track, null, year, genre);
        }
        if (!copyDocumentToFile(context, document, tempFile)) {
            return writeTagsToFile(track, null, year, genre);
        }
        // Tagging happens on the temporary copy. The copy back runs whether or not tagging
        // succeeded, and a failed copy back makes the save fail.
        boolean saved = writeTagsToFile(track, tempFile, year, genre);
        boolean copied = copyFileToDocument(context, tempFile, document);
        return saved && copied;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // getArguments() must carry a "Music" entry; the fields are filled before super.onCreate
        // so they are already set when the dialog is built.
        music = (MediaItem) getArguments().getSerializable("Music");
        if (music != null) {
            title = music.title;
        }
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Without an item there is nothing to edit, so the builder is shown as is and that dialog
        // is returned.
        if (music == null) {
            Toast.makeText(getActivity(), R.string.Music_not_found,
                    Toast.LENGTH_LONG).show();
            final AlertDialog dialog = alert.show();
            return dialog;
        }
        // The item supplies its own type-name resource, which is formatted into the Edit_X title
        // string.
        String s = getString(music.getTitleResId());
        alert.setTitle(getString(R.string.Edit_X, s));
        // Only Track and Album carry an artist; for Artist and Genre the artist field stays at
        // whatever it held.
        if (music instanceof Track) {
            artist = ((Track) music).artist;
        } else if (music instanceof Album) {
            artist = ((Album) music).artistName;
        }

        // Saving and dismissing are done by listener classes that are given this fragment, so they
        // can read its fields and EditTexts.
        alert.setPositiveButton(android.R.string.ok, new TagSaveClickListener(this));
        alert.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because AlertDialog attaches the view itself through setView.
        View v = layoutInflater.inflate(R.layout.fragment_tageditor, null, false);
        TextView tv;
        Typeface normalFace = TypefaceManager.getRegularTypeface(getActivity());
        Typeface superBoldFace = TypefaceManager.getBoldTypeface(getActivity());

        tv = (TextView) v.findViewById(R.id.tv_tagedit_title);
        tv.setTypeface(superBoldFace);

        tv = (TextView) v.findViewById(R.id.tv_tagedit_artist);
        tv.setTypeface(superBoldFace);

        tv = (TextView) v.findViewById(R.id.tv_tagedit_album);
        tv.setTypeface(superBoldFace);

        tv = (TextView) v.findViewById(R.id.tv_tagedit_tracknum);
        tv.setTypeface(superBoldFace);

        titleField = (EditText) v.findViewById(R.id.editText_tagedit_title);
        titleField.setTypeface(normalFace);
        titleField.setText(music.title);

        artistField = (EditText) v.findViewById(R.id.editText_tagedit_artist);
        artistField.setTypeface(normalFace);
        artistField.setText(artist);

        albumField = (EditText) v.findViewById(R.id.editText_tagedit_album);
        // Text is filled in only in the Track branch; for the other types this field is hidden or
        // left empty.
        albumField.setTypeface(normalFace);

        trackField = (EditText) v.findViewById(R.id.editText_tagedit_tracknum);
        trackField.setTypeface(normalFace);

        tv = (TextView) v.findViewById(R.id.tv_tagedit_info);
        tv.setTypeface(normalFace);

        // tv is pointed at the lyrics view before the type check, so the else branch can hide it
        // for every item that is not a Track.
        tv = (TextView) v.findViewById(R.id.tv_tagedit_lyrics);

        if (music instanceof Track) {
            tv = (TextView) v.findViewById(R.id.tv_tagedit_details);
            tv.setTypeface(normalFace);

            // The audio info is prefixed with the formatted file size only when the size is above
            // zero; any error reading the file is logged and the text stays without a size.
            String info = MediaUtils.getAudioInfo((Track) music);
            try {
                File trackFile = ((Track) music).getFile();
                long size = trackFile != null ? trackFile.length() : 0;
                if (size > 0)
                    info = AppUtils.formatByteCount(size) + " " + info;
            } catch (Throwable throwable) {
                AppUtils.logException(throwable);
            }

            tv.setText(info);
            tv.setVisibility(View.VISIBLE);

            tv = (TextView) v.findViewById(R.id.tv_tagedit_lyrics);
            tv.setTypeface(normalFace);
            tv.setOnClickListener(new ItemInfoClickListener(this));
        } else {
            tv.setVisibility(View.GONE);
        }


        // For an Album the album row is hidden and the track-number field is reused for the year,
        // with its label changed to Year.
        if (music instanceof Album) {
            //Album
            albumField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_album);
            tv.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_tracknum);
            tv.setText(R.string.Year);
            // The year shown is the largest year AlbumHelper finds for the album; any exception
            // turns it into an empty string.
            try {
                year = AlbumHelper.getAlbumMaxYear((Album) music,
                        getActivity());
            } catch (Exception e) {
                year = "";
            }
            if (year != null)
                trackField.setText(year);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_info);
            tv.setText("NOTE! Album Cover art might get lost when changing title. \n"
                    + " If you change the artist the new artist will be the same for the whole album, dont change if the Album has mixed Artists. \n"
                    + " Albums with the same titles will be merged.");
        } else if (music instanceof Artist) {
            //Artist
            artistField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_artist);
            tv.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_album);
            tv.setVisibility(View.GONE);
            albumField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_tracknum);
            tv.setVisibility(View.GONE);
            trackField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_info);
            tv.setText("Artist image will be lost when changing title. \n" +
                    " A new one will be downloaded instead that matches the new title.");
        } else if (music instanceof Genre) {
            //Genre
            artistField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_artist);
            tv.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_album);
            tv.setVisibility(View.GONE);
            albumField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_tracknum);
            tv.setVisibility(View.GONE);
            trackField.setVisibility(View.GONE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_info);
            tv.setVisibility(View.GONE);
        } else if (music instanceof Track) {
            //Track
            album = ((Track) music).album;
            // trackNumber packs disc and track as disc * 1000 + track. For example, 2005 gives
            // disc 2 and track 5. Any trackNumber of 999 or below counts as disc 0.
            discNumber = ((Track) music).trackNumber > 999 ? ((Track) music).trackNumber / 1000
                    : 0;
            // The packed value is kept whole next to discNumber, so the disc part is still known
            // after the edited track number is read back.
            trackValue = ((Track) music).trackNumber;
            albumField.setText(album);
            // Only the track part of trackNumber is shown. The disc part is kept in discNumber and
            // is not editable here.
            trackField.setText(String.valueOf(((Track) music).trackNumber % 1000));

            // The genre row is shown only on Honeycomb or later; before that genreField and genre
            // stay null.
            if (AppUtils.hasHoneycomb) {
                genreField = (EditText) v.findViewById(R.id.editText_tagedit_genre);
                genreField.setTypeface(normalFace);

                genre = GenreUtils.getGenreName(
                        music.id, getActivity());
                genreField.setText(genre);
                genreField.setVisibility(View.VISIBLE);
                tv = (TextView) v.findViewById(R.id.tv_tagedit_genre);
                tv.setTypeface(superBoldFace);
                tv.setVisibility(View.VISIBLE);
            }
            // The file path is shown only for a Track, in its own field.
            EditText dataPathField = (EditText) v.findViewById(R.id.editText_tagedit_datapath);
            dataPathField.setTypeface(normalFace);
            dataPathField.setText(((Track)music).path);
            dataPathField.setVisibility(View.VISIBLE);
            tv = (TextView) v.findViewById(R.id.tv_tagedit_datapath);
            tv.setTypeface(superBoldFace);
            tv.setVisibility(View.VISIBLE);

            StringBuilder infoText = new StringBuilder();

            // The SD card warning is added only on KitKat or later when no tree URI has been
            // stored yet.
            if (AppUtils.hasKitKat && !TagEditorDialog.hasSdCardUri(getActivity())) {
                infoText.append("\nDue to Android 4.4+ changes, editing files stored on SD-card might not be possible.");
            }

            tv = (TextView) v.findViewById(R.id.tv_tagedit_info);
            tv.setText(infoText.toString());
        }
        alert.setView(v);

        final AlertDialog dialog = alert.create();
        if (music instanceof Track) {
            FragmentActivity activity = getActivity();
            File trackFile = ((Track) music).getFile();
            // On Lollipop or later, a track file that cannot be written while no tree URI is
            // stored triggers ActivityRefreshRunnable on a Handler 300 ms later, after the dialog
            // has been returned and shown.
            if (AppUtils.hasLollipop && trackFile != null && !TagEditorDialog.hasSdCardUri(activity)
                    && !trackFile.canWrite()) {
                new Handler().postDelayed(new ActivityRefreshRunnable(this), 300);
            }
        }

        ViewThemeUtils.applyDialogTheme(dialog, getActivity());
        return dialog;
    }

    /**
     * Tags the given file, or the track's own file when trackFile is null. Returns true only when
     * AudioFileIO.write finished; a file that cannot be read or yields no tag returns false before
     * any field is touched.
     */
    static boolean writeTagsToFile(@NonNull Track track, @Nullable File trackFile, @Nullable String year, @Nullable String genre) {
        Tag tag = null;
        boolean saved = false;
        if (trackFile == null) {
            trackFile = track.getFile();
        }
        AudioFile mp3 = null;
        try {
            // mp3 stays null if reading throws, and then tag is null too, so the early return
            // below keeps the null from reaching write.
            mp3 = AudioFileIO.read(trackFile);
            tag = mp3.getTagOrCreateAndSetDefault();
        } catch (Throwable e1) {
        }

        if (tag == null) {
            return false;
        }

        try {
            // Each field is set when it exists and added when it does not; each has its own try
            // block, so a field that fails is skipped and the rest are still written.
            if (tag.hasField(FieldKey.TITLE)) {
                tag.setField(FieldKey.TITLE, track.title);
            } else {
                tag.addField(FieldKey.TITLE, track.title);
            }
        } catch (Exception e1) {

        }

        try {
            if (tag.hasField(FieldKey.ARTIST)) {
                tag.setField(FieldKey.ARTIST, track.artist);
            } else {
                tag.addField(FieldKey.ARTIST, track.artist);
            }
        } catch (Exception e) {

        }

        try {
            if (tag.hasField(FieldKey.ALBUM)) {
                tag.setField(FieldKey.ALBUM, track.album);
            } else {
                tag.addField(FieldKey.ALBUM, track.album);
            }
        } catch (Exception e) {

        }

        // The track number written is trackNumber % 1000. The disc part is not written into the tag.
        try {
            if (tag.hasField(FieldKey.TRACK)) {
                tag.setField(FieldKey.TRACK,
                        String.valueOf(track.trackNumber % 1000));
            } else {
                tag.addField(FieldKey.TRACK,
                        String.valueOf(track.trackNumber % 1000));
            }
        } catch (Exception e) {

        }

        // Year and genre are written only when a value was passed; null leaves the existing field
        // untouched.
        if (year != null) {
            try {
                if (tag.hasField(FieldKey.YEAR)) {
                    tag.setField(FieldKey.YEAR, year);
                } else {
                    tag.addField(FieldKey.YEAR, year);
                }
            } catch (Exception e) {

            }
        }

        try {
            if (tag.hasField(FieldKey.TRACK)) {
                tag.setField(FieldKey.TRACK,
                        String.valueOf(track.trackNumber % 1000));
            } else {
                tag.addField(FieldKey.TRACK,
                        String.valueOf(track.trackNumber % 1000));
            }
        } catch (Exception e) {

        }

        if (genre != null) {
            try {
                if (tag.hasField(FieldKey.GENRE)) {
                    tag.setField(FieldKey.GENRE, genre);
                } else {
                    tag.addField(FieldKey.GENRE, genre);
                }
            } catch (Exception e) {
            }
        }

        // The tag is saved back to the file it was read from, which is the temporary copy when one
        // was passed. CannotWriteException and OutOfMemoryError just return false, and any other
        // exception is also reported to Crashlytics.
        try {
            AudioFileIO.write(mp3);
            saved = true;
        } catch (CannotWriteException e) {
        } catch (Exception e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
        }

        return saved;
    }

    /**
     * Moves the track from the genre held in the genre field to newGenre in MediaStore. The genre
     * field must still hold the genre loaded in onCreateDialog. This method always returns true.
     */
    public final boolean updateGenreMembership(Track track, String newGenre,
                                               Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The track is removed from its old genre by audio_id, and a genre left with no members is
        // deleted.
        if (genre != null) {
            Genre genreObject = GenreUtils.getGenre(
                    genre, context);
            if (genreObject != null) {
                Uri uri = MediaStore.Audio.Genres.Members.getContentUri(
                        "external", genreObject.id);
                contentResolver.delete(uri, "audio_id =?", new String[]{String
                        .valueOf(track.id)});

                if (GenreUtils.isGenreEmpty(context,
                        genreObject.id))
                    GenreUtils.deleteGenre(context,
                            genreObject.id);
            }
        }
        MediaUtils.clearFolderCache();

        // A null or empty newGenre leaves the track without a genre. Otherwise the track is added
        // to the existing genre of that name, or to a new genre row whose id is taken from the URI
        // the insert returned.
        if (newGenre != null && newGenre.length() != 0) {
            Genre genreObject = GenreUtils.getGenre(newGenre,
                    context);
            if (genreObject != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, track.id);
                contentResolver.insert(
                        MediaStore.Audio.Genres.Members.getContentUri(
                                "external", genreObject.id), values);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Genres.NAME, newGenre);

                Uri u = contentResolver.insert(
                        MediaStore.Audio.Genres.getContentUri("external"),
                        values);
                values = new ContentValues();
                values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, track.id);
                contentResolver.insert(
                        MediaStore.Audio.Genres.Members.getContentUri(
                                "external", ContentUris.parseId(u)), values);
            }
        }
        return true;
    }

    @Nullable
    public static File createTempMusicFile(Context context, String ext) {
        if (context == null || ext == null)
            return null;
        File cache = context.getExternalCacheDir();

        if (cache == null || !cache.canWrite())
            return null;
        File tempFile = new File(cache.getAbsolutePath() + File.separator + "tempMusicFile." + ext);
        if (tempFile.exists() && !tempFile.delete())
            return null;

        try {
            if (tempFile.createNewFile())
                return tempFile;
            return null;
        } catch (IOException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Copies the document's bytes over targetFile. The target must already exist, because canRead
     * and canWrite are false for a missing file. The document must be both readable and writable.
     * Returns true only after the whole stream was copied; both streams are closed in finally.
     */
    public static boolean copyDocumentToFile(Context context, DocumentFile document, File targetFile) {
        boolean success = false;
        if (context == null || document == null || targetFile == null ||
                !document.canRead() || !document.canWrite() || !targetFile.canRead() || !targetFile.canWrite())
            return false;

        InputStream in = null;
        OutputStream out = null;

        try {
            // Opening the FileOutputStream truncates the target, so a failed copy can leave it
            // partly written.
            out = new FileOutputStream(targetFile);
            in = context.getContentResolver().openInputStream(document.getUri());

            if (in == null)
                return false;
            AppUtils.copyStream(in, out);
            success = true;
        } catch (Throwable e) {
            AppUtils.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return success;
    }

    /**
     * Replaces targetDocument with the contents of file through its parent directory. Returns true
     * only when the final rename succeeds; any exception deletes the partly written new document.
     */
    public static boolean copyFileToDocument(Context context, File file, DocumentFile targetDocument) {
        boolean success = false;
        if (context == null || file == null || targetDocument == null ||
                !file.canRead() || !file.canWrite() || !targetDocument.canRead() || !targetDocument.canWrite())
            return false;

        InputStream in = null;
        OutputStream out = null;
        DocumentFile newDocument = null;

        try {
            DocumentFile parent = targetDocument.getParentFile();
            String targetMime = targetDocument.getType();
            String targetFileName = targetDocument.getName();

            // The new document is written first and the old one removed only after the whole copy,
            // so a failed create or copy leaves the track as it was. Creating a file whose name
            // still exists in the tree can yield a different name, so the new document takes the
            // old display name once the old one is gone; it also reuses the old MIME type.
            if (!parent.isDirectory()) {
                return false;
            }

            try {
                newDocument = parent.createFile(targetMime, targetFileName);
            } catch (Throwable throwable) {
                AppUtils.logException(throwable);
                return false;
            }

            out = context.getContentResolver().openOutputStream(newDocument.getUri());
            in = new FileInputStream(file);

            AppUtils.copyStream(in, out);
            out.close();
            // If the old document cannot be removed, the new copy is deleted again so the tree is
            // left with a single file.
            if (targetDocument.exists() && !targetDocument.delete()) {
                newDocument.delete();
                return false;
            }

            try {
                // The temporary file is closed and deleted as soon as its bytes are in the new
                // document; failures here are ignored.
                in.close();
                file.delete();
            } catch (Throwable throwable) {
            }


            // The rename brings back the original display name, which the create may have altered
            // while the old document still existed.
            success = newDocument.renameTo(targetFileName);
        } catch (Throwable e) {
            AppUtils.logException(e);
            if (newDocument != null) {
                newDocument.delete();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable throwable) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Throwable throwable) {
                }
            }
        }

        return success;
    }

    /**
     * Stores the URI as a string with a synchronous commit; a null URI puts null, which removes
     * the key. hasSdCardUri reads the "sd_card_uri" key written through this method.
     */
    public static void saveUriPreference(Context context, String key, Uri uri) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, uri == null ? null : uri.toString());
        editor.commit();
    }

    private static Uri getUriPreference(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String uri = sp.getString(key, null);

        return uri != null ? Uri.parse(uri) : null;
    }

    /**
     * True when any URI string is stored under "sd_card_uri"; whether it still grants access is
     * not checked.
     */
    public static boolean hasSdCardUri(Context c) {
        return getUriPreference(c, "sd_card_uri") != null;
    }

    /**
     * @param c context
     * @param f File to find document for
     * @return The DocumentFile, or null if the file is not on a secondary storage volume,
     * no SD card tree URI is stored, or the file could not be found in the document tree
     */
    public static DocumentFile findDocumentFile(Context c, File f) {
        String storage = findStorageRootFor(c, f);
        if (storage == null) {
            return null;
        }

        String relativePath;
        try {
            // The path relative to the volume root drops the root and the separator after it. For
            // example, /storage/card/Music/a.mp3 under root /storage/card gives Music/a.mp3.
            relativePath = f.getCanonicalPath().substring(storage.length() + 1);
        } catch (IOException e) {
            return null;
        }

        // start with root of SD card and then parse through document tree.
        Uri uri = getUriPreference(c, "sd_card_uri");
        if (uri == null) {
            return null;
        }
        // The stored tree URI is treated as the volume root, so each relative path segment is
        // looked up by name one level deeper; a missing segment returns null.
        DocumentFile document = DocumentFile.fromTreeUri(c, uri);

        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            document = document.findFile(parts[i]);
            if (document == null)
                return null;
        }

        return document;
    }

    /**
     * An empty field returns defaultText. Any other text is returned trimmed, so a field holding
     * only spaces gives "" rather than the default.
     */
    public static String getTextOrDefault(EditText editText, @Nullable String defaultText) {
        Editable editable = editText.getText();

        if (editable == null || editable.length() <= 0) {
            return defaultText;
        } else {
            return editable.toString().trim();
        }
    }

    @Nullable
    private static String findStorageRootFor(Context c, File file) {
        if (c == null || file == null)
            return null;

        String[] roots = getExternalStorageRoots(c);

        try {
            for (int i = 0; i < roots.length; i++) {
                if (file.getCanonicalPath().startsWith(roots[i])) {
                    return roots[i];
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Collects the roots of secondary storage volumes. getExternalFilesDirs needs KitKat or later;
     * the annotation only silences lint.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots(Context c) {
        List<String> roots = new ArrayList<String>();
        File[] dirs = c.getExternalFilesDirs("external");
        for (File dir : dirs) {
            // Null entries belong to volumes that are not available, and the entry equal to
            // getExternalFilesDir is the primary volume, so both are skipped.
            if (dir == null || dir.equals(c.getExternalFilesDir("external"))) {
                continue;
            }
            // The volume root is the path before /Android/data. For example,
            // /storage/card/Android/data/pkg/files/external gives /storage/card. Paths without
            // that part are left out.
            int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                new StringBuilder("Unexpected external file dir: ")
                        .append(dir.getAbsolutePath());
            } else {
                String path = dir.getAbsolutePath().substring(0, index);
                try {
                    // The root is made canonical so that it matches the canonical file paths
                    // compared in findStorageRootFor; if that fails, the plain path is kept.
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                }
                roots.add(path);
            }
        }
        return roots.toArray(new String[0]);
    }

    /**
     * Shows a dialog that cannot be closed by tapping outside it, explaining the missing SD card
     * access. Cancel only closes it, and the select button hands the activity to
     * CloseActivityListener.
     */
    public static final void showSdCardPermissionDialog(final FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.missing_write_access);
        builder.setMessage(activity.getString(R.string.sd_card_info) + "\n\n" +
                activity.getString(R.string.sd_card_select_help));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.select_sd_card, new CloseActivityListener(activity));
        AlertDialog alertDialog = builder.create();
        ViewThemeUtils.applyDialogTheme(alertDialog, activity);
        alertDialog.show();
    }
}
