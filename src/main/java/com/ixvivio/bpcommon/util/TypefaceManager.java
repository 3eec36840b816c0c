/*
 * Maps a typeface name stored under "main_typeface" to a set of light, bold and regular font
 * assets, and caches one loaded Typeface per weight in soft references. The caches hold a single
 * entry each and are not keyed by name, so a new choice only shows once clearCache empties them or
 * the references are collected. showTypefaceDialog lists the names this build offers through
 * TypefaceListAdapter, and TypefaceSelectListener writes the chosen name back to preferences. The
 * apply helpers set these typefaces on views.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.music.app.free.player.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TypefaceManager {
	/**
	 * Each cache holds at most one typeface, loaded for whichever name was stored when it was
	 * filled.
	 */
	private static SoftReference lightCache;
	private static SoftReference boldCache;
	private static SoftReference regularCache;
	
	/**
	 * Guards filling and clearing of the three caches.
	 */
	private static final Object cacheLock = new Object();
	
	private static final String defaultTypefaceName = 
			(AppUtils.isEnabled) ? "Roboto Regular" : "Roboto Condensed";

	// Font types:
	private static final TypefaceSet robotoThinSet = new TypefaceSet(
			"fonts/roboto-light.ttf",
			"fonts/roboto-regular.ttf",
			"fonts/roboto-thin.ttf");
	
	private static final TypefaceSet archivoNarrowSet = new TypefaceSet(
			"fonts/ArchivoNarrow-Regular.ttf",
			"fonts/ArchivoNarrow-Bold.ttf",
			"fonts/ArchivoNarrow-Regular.ttf");
	
	private static final TypefaceSet robotoSet = new TypefaceSet(
			"fonts/roboto-regular.ttf",
			"fonts/roboto-bold.ttf",
			"fonts/roboto-light.ttf");
	
	private static final TypefaceSet robotoCondensedSet = new TypefaceSet(
			"fonts/roboto-condensed.ttf",
			"fonts/roboto-condensed-bold.ttf",
			"fonts/roboto-condensed.ttf");
	
	private static final TypefaceSet robotoCondensedLightSet = new TypefaceSet(
			"fonts/roboto-condensed-light-l.ttf",
			"fonts/roboto-condensed-regular-l.ttf",
			"fonts/roboto-condensed-light-l.ttf");
	
	private static final TypefaceSet robotoBlackSet = new TypefaceSet(
			"fonts/roboto-bold.ttf",
			"fonts/Roboto-Black.ttf",
			"fonts/roboto-regular.ttf");
	
	private static final TypefaceSet robotoSlabSet = new TypefaceSet(
			"fonts/RobotoSlab-Regular.ttf",
			"fonts/RobotoSlab-Bold.ttf",
			"fonts/RobotoSlab-Light.ttf");
	
	private static final TypefaceSet sansationSet = new TypefaceSet(
			"fonts/Sansation_Regular.ttf",
			"fonts/Sansation_Bold.ttf",
			"fonts/Sansation_Light.ttf");
	
	private static final TypefaceSet openSansSet = new TypefaceSet(
			"fonts/OpenSans-Regular.ttf",
			"fonts/OpenSans-Semibold.ttf",
			"fonts/OpenSans-Light.ttf");
	
	private static final TypefaceSet ubuntuSet = new TypefaceSet(
			"fonts/Ubuntu-Regular.ttf",
			"fonts/Ubuntu-Bold.ttf",
			"fonts/Ubuntu-Light.ttf");
	
	private static final TypefaceSet playSet = new TypefaceSet(
			"fonts/Play-Regular.ttf",
			"fonts/Play-Bold.ttf",
			"fonts/Play-Regular.ttf");
	
	private static final TypefaceSet sourceSansSet = new TypefaceSet(
			"fonts/SourceSansPro-Regular.ttf",
			"fonts/SourceSansPro-Bold.ttf",
			"fonts/SourceSansPro-Light.ttf");
	
	private static final TypefaceSet ptSansSet = new TypefaceSet(
			"fonts/PT_Sans-Web-Regular.ttf",
			"fonts/PT_Sans-Web-Bold.ttf",
			"fonts/PT_Sans-Web-Regular.ttf");
	
	/**
	 * Marked as the system default; the getters return a platform Typeface for it instead of
	 * loading an asset.
	 */
	private static final TypefaceSet systemFontSet = new TypefaceSet("","","", true);

	private static final Map typefaceSetByName = new HashMap(13);
	private static List fullTypefaceNames;
	private static List shortTypefaceNames;
	
	static {
		// Both possible defaults are put again below, so this entry ends up as the named set:
		// robotoSet for "Roboto Regular", robotoCondensedSet for "Roboto Condensed".
		typefaceSetByName.put(defaultTypefaceName, robotoSet);
		typefaceSetByName.put("Roboto Thin",robotoThinSet);
		typefaceSetByName.put("Roboto Regular",	robotoSet);
		typefaceSetByName.put("Roboto Condensed Light", robotoCondensedLightSet);
		// Resolvable from a stored preference, but absent from both name lists the dialog offers.
		typefaceSetByName.put("Roboto Light/Regular", robotoSet);
		typefaceSetByName.put("Roboto Black",robotoBlackSet);
		typefaceSetByName.put("Ubuntu",	ubuntuSet);
		typefaceSetByName.put("Roboto Condensed", robotoCondensedSet);
		typefaceSetByName.put("Roboto Slab", robotoSlabSet);
		typefaceSetByName.put("Sansation", sansationSet);
		typefaceSetByName.put("PT Sans", ptSansSet);
		typefaceSetByName.put("Source Sans", sourceSansSet);
		typefaceSetByName.put("Open Sans", openSansSet);
		typefaceSetByName.put("Play", playSet);
		typefaceSetByName.put("Archivo Narrow", archivoNarrowSet);
		typefaceSetByName.put("System Font", systemFontSet);
		
		// Exactly one list is created: 14 names in the extended build, 6 otherwise; every name in
		// either list is a key of the map.
		if (AppUtils.isExtendedBuild) {
			fullTypefaceNames = new ArrayList(12);
			
			fullTypefaceNames.add("Roboto Thin");
			fullTypefaceNames.add("Roboto Regular");
			fullTypefaceNames.add("Roboto Black");
			fullTypefaceNames.add("Roboto Condensed");
			fullTypefaceNames.add("Roboto Condensed Light");
			fullTypefaceNames.add("Roboto Slab");
			fullTypefaceNames.add("Sansation");
			fullTypefaceNames.add("PT Sans");
			fullTypefaceNames.add("Source Sans");
			fullTypefaceNames.add("Open Sans");
			fullTypefaceNames.add("Ubuntu");
			fullTypefaceNames.add("Play");
			fullTypefaceNames.add("Archivo Narrow");
			fullTypefaceNames.add("System Font");
			
			shortTypefaceNames = null;
		} else {
			fullTypefaceNames = null;
			
			shortTypefaceNames = new ArrayList(6);
			shortTypefaceNames.add("Roboto Regular");
			shortTypefaceNames.add("Roboto Black");
			shortTypefaceNames.add("Roboto Condensed");
			shortTypefaceNames.add("Sansation");
			shortTypefaceNames.add("Source Sans");
			shortTypefaceNames.add("PT Sans");
		}
	}
	
	public static final void clearCache() {
		synchronized (cacheLock) {
			if (lightCache != null)
				lightCache.clear();
			if (boldCache != null)
				boldCache.clear();
			if (regularCache != null)
				regularCache.clear();
		}
	}
	
	/**
	 * Falls back to the default name when there is no context or no stored value.
	 */
	public static final String getTypefaceName(Context context) {
		return (context != null) ?
			PreferenceManager.getDefaultSharedPreferences(context)
			.getString("main_typeface", defaultTypefaceName)
					: defaultTypefaceName;
	}
	
	@Nullable
	public static final Typeface getLightTypeface(Context context) {
		// Reads the field once without the lock; a miss is checked again inside the lock before
		// loading.
		SoftReference ref = lightCache;
		Typeface cached = ref != null ? (Typeface) ref.get() : null;
		if (cached != null) {
			return cached;
		} else {
			synchronized (cacheLock) {
				cached = lightCache != null ? (Typeface) lightCache.get() : null;
				if (cached != null) {
					return cached;
				} else {
					// With nothing cached and no context there is nothing to load from, so null is
					// returned.
					if (context == null)
						return null;
					String currentFontName = getTypefaceName(context);
					
					TypefaceSet typefaceSet = 
							(TypefaceSet) typefaceSetByName.get(currentFontName);
					
					// An unknown stored name falls back to the condensed set; the system font
					// returns early and is never cached.
					if (typefaceSet == null) {
						typefaceSet = robotoCondensedSet;
					} else if (typefaceSet.systemDefault) {
						return Typeface.DEFAULT;
					}
					
					// Loads through the application context, so the cached typeface holds no
					// reference to an activity.
					Typeface lightTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
							typefaceSet.lightPath);
					
					lightCache = new SoftReference(lightTypeface);
					
					return lightTypeface;
				}
			}
		}
	}
	
	@Nullable
	public static final Typeface getBoldTypeface(Context context) {
		SoftReference ref = boldCache;
		Typeface cached = ref != null ? (Typeface) ref.get() : null;
		if (cached != null) {
			return cached;
		} else {
			synchronized (cacheLock) {
				cached = boldCache != null ? (Typeface) boldCache.get() : null;
				if (cached != null) {
					return cached;
				} else {
					if (context == null)
						return null;
					
					String currentFontName = getTypefaceName(context);
					
					TypefaceSet typefaceSet = 
							(TypefaceSet) typefaceSetByName.get(currentFontName);
					
					if (typefaceSet == null) {
						typefaceSet = robotoCondensedSet;
					} else if (typefaceSet.systemDefault) {
						// Bold uses DEFAULT_BOLD for the system font, while light and regular use
						// DEFAULT.
						return Typeface.DEFAULT_BOLD;
					}
					
					Typeface boldTypeface = Typeface.createFromAsset(context.getApplicationContext()
							.getAssets(),
							typefaceSet.boldPath);
					
					boldCache = new SoftReference(boldTypeface);
					
					return boldTypeface;
				}
			}
		}
	}
	
	@Nullable
	public static final Typeface getRegularTypeface(Context context) {
		SoftReference ref = regularCache;
		Typeface cached = ref != null ? (Typeface) ref.get() : null;
		if (cached != null) {
			return cached;
		} else {
			synchronized (cacheLock) {
				cached = regularCache != null ? (Typeface) regularCache.get() : null;
				if (cached != null) {
					return cached;
				} else {
					if (context == null)
						return null;
					String currentFontName = getTypefaceName(context);
					
					TypefaceSet typefaceSet = 
							(TypefaceSet) typefaceSetByName.get(currentFontName);
					
					if (typefaceSet == null) {
						typefaceSet = robotoCondensedSet;
					} else if (typefaceSet.systemDefault) {
						return Typeface.DEFAULT;
					}
					
					Typeface regularTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
							typefaceSet.regularPath);
					
					regularCache = new SoftReference(regularTypeface);
					
					return regularTypeface;
				}
			}
		}
	}
	
	public static final Typeface getPageHeaderTypeface(Context context) {
		Typeface result;
		if (context == null) {
			// With no context this returns whatever bold typeface is already cached, or null.
			result = getBoldTypeface(null);
		} else {
			

			String pageHeaderStyle = PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("page_header_style", "Bold");	
			
			// "Bold" and "Regular" pick those weights; any other stored style gets the light one.
			if (pageHeaderStyle.equals("Bold")) {
				result = getBoldTypeface(context);
			} else if (pageHeaderStyle.equals("Regular")) {
				result = getRegularTypeface(context);
			} else {
				result = getLightTypeface(context);
			}			
		}
		
		return result;
			
	}
	
	/**
	 * Loads every preview typeface fresh from its regular asset, bypassing the caches, so each row
	 * renders in its own font. The offered names come from whichever name list this build created.
	 */
	public static final void showTypefaceDialog(Context context) {
		if (context == null)
			return;
		
		List fontNames = (fullTypefaceNames != null) ? fullTypefaceNames : shortTypefaceNames;
		
		List typefaces = new ArrayList(fontNames.size());
		
		String currentFontName;
		for (Iterator it = fontNames.iterator(); it.hasNext(); ) {
			currentFontName = (String) it.next();
			// The system font has no asset, so its row uses the platform default.
			if (currentFontName.equals("System Font")) {
				typefaces.add(Typeface.DEFAULT);
			} else
				typefaces.add(
					Typeface.createFromAsset(
						context.getAssets(), 
						((TypefaceSet)typefaceSetByName.get(currentFontName)).regularPath
					));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.Select_Typeface);
		
		// The listener gets the same name list as the adapter, so a clicked position maps back to
		// the shown name.
		builder.setAdapter(new TypefaceListAdapter(context,
				fontNames,
				typefaces), 
				new TypefaceSelectListener(context, fontNames));

		
		DialogCancelListener2 cancelListener = new DialogCancelListener2();
		builder.setNegativeButton(android.R.string.cancel, cancelListener);
		builder.setCancelable(true);
		
		try {
			// Exceptions while showing the dialog are ignored.
			builder.show();
		} catch (Exception e) {/**/}
		
	}

	public static final void applyAlbumTitleTypeface(Activity activity) {
		if (activity == null)
			return;
		// Does nothing when the activity has no album title view.
		TextView tvAlbumTitle = (TextView) activity.findViewById(R.id.tv_album_title);
		if (tvAlbumTitle != null && activity != null)
			tvAlbumTitle.setTypeface(getBoldTypeface(activity));

	}

	
	public static final void applyTypefaceById(int id, Activity activity) {
		if (activity == null) return;
		applyTypeface((TextView) activity.findViewById(id), activity);
	}
	
	public static final void applyTypeface(TextView tv, Context ctx) {
		if (tv == null || ctx == null) return;
		// Uses the page header style preference, not a fixed weight.
		tv.setTypeface(getPageHeaderTypeface(ctx));
	}

	public static final void applyRegularTypeface(TextView tv, Context ctx) {
		if (tv == null || ctx == null) return;
		tv.setTypeface(getRegularTypeface(ctx));
	}
}
