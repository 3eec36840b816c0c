/*
 * Shows one artist, passed in the arguments under "Artist", as a dialog with a title, an image,
 * action buttons and a swipeable tab strip. onCreateView builds all of it. It wires the buttons to
 * the listener classes, which read the package-private artist and viewPager fields back from this
 * fragment. It starts a background image load when the cache has no bitmap, and fills the pager
 * with albums, an optional bio and tracks tabs. onDestroyView cancels that load, and onStart
 * widens the window on tablets.
 */
package com.music.app.free.player.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.browse.ArtistAlbumGridFragment;
import com.ixvivio.bpcommon.browse.ArtistBioFragment;
import com.ixvivio.bpcommon.browse.ArtistSongsFragment;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.TabHeaderTextView;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InlinedApi"})
public final class ArtistDialog
		extends
		DialogFragment
{
	// Set in onCreateView and stays null when the argument is missing, which is why the listeners
	// check it.
	Artist artist;
	Bitmap artistImage;
	private ArtistPagerAdapter pagerAdapter;
	ViewPager viewPager;
	TabHeaderTextView tabHeader;
	private AsyncTask imageLoadTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The style is chosen here, before the dialog window exists; the Holo dialog theme is used
		// when the flag says the platform has it.
		if (AppUtils.hasIceCreamSandwich)
			setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);
		else
			setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_artist, container, false);
		artist = (Artist) getArguments().getSerializable("Artist");
		// Without an artist nothing else can be bound, so the dialog closes and the bare inflated
		// view is returned; viewPager and tabHeader then stay null.
		if (artist == null)
		{
			Toast.makeText(getActivity(), R.string.Artist_not_found,
					Toast.LENGTH_SHORT).show();
			dismiss();
			return v;
		}

		// Play button
		TextView textviewPlay = (TextView) v.findViewById(R.id.tv_artistbio_play);
		// Each of the three buttons is wired only if the layout contains it, while the title,
		// pager, header and icon below are used unchecked.
		if (textviewPlay != null) {
			textviewPlay.setTypeface(TypefaceManager
					.getRegularTypeface(getActivity()));
			textviewPlay.setOnClickListener(new ArtistPlayClickListener(this));
		}
		// Queue button
		TextView textviewQueue = (TextView) v.findViewById(R.id.tv_artistbio_queue);
		if (textviewQueue != null) {
			textviewQueue.setTypeface(TypefaceManager
					.getRegularTypeface(getActivity()));
			textviewQueue.setOnClickListener(new ArtistQueueClickListener(this));
			textviewQueue.setOnLongClickListener(new ArtistQueueLongClickListener(this));
		}
		// More button
		ImageView btnMore =	(ImageView) v.findViewById(R.id.btn_activity_artist_more);
		if(btnMore != null)
		{
			btnMore.setOnClickListener(new ArtistMoreClickListener(this));
		}
		// Artist title
		TextView artistTitle = (TextView) v.findViewById(R.id.tv_activity_artist_title);
		artistTitle
				.setTypeface(TypefaceManager.getLightTypeface(getActivity()));
		artistTitle.setText(artist.title);

		// View pager header/menu
		viewPager = (ViewPager) v.findViewById(R.id.viewpager_activity_artist);
		viewPager.setId("VP".hashCode());
		tabHeader = (TabHeaderTextView) v.findViewById(R.id.slidingtextview_artist);
		tabHeader
				.setOnHeaderClickListener(new ArtistTabClickListener(this));

		// Artist image
		ImageView artistIcon = (ImageView) v.findViewById(R.id.img_activity_artist_icon);
		CachedImage cImage = null;

		// The cache is looked up by artist title. A cached entry with a bitmap is shown directly;
		// otherwise the default artist image is shown and a load task starts, given the entry's
		// source URL, or null when there is no entry or its URL is null or empty.
		if ((cImage = ArtistImageCache.getInstance(getActivity()).getImage(
				artist.title)) != null)
		{
			artistImage = cImage.loadInternalBitmap();
			if (artistImage != null)
			{
				artistIcon.setImageBitmap(artistImage);
			} else
			{
				artistIcon.setImageDrawable(DefaultImages
						.getGridArtistImage(getActivity()));

				imageLoadTask = new ArtistImageTask(this, (cImage.sourceUrl == null || cImage.sourceUrl
						.length() == 0) ? null : cImage.sourceUrl).execute((Void) null);
			}
		} else
		{

			artistIcon.setImageDrawable(DefaultImages
					.getGridArtistImage(getActivity()));
			imageLoadTask = new ArtistImageTask(this, null).execute((Void) null);
		}
		// View Pager
		pagerAdapter = new ArtistPagerAdapter(this,
				getChildFragmentManager());

		// Tabs and headers are built in step so header i names fragment i; each fragment gets its
		// own Bundle carrying the artist.
		ArrayList<Fragment> fL = new ArrayList<Fragment>();
		Bundle bB = new Bundle();

		bB.putSerializable("Artist", artist);

		Fragment f = new ArtistAlbumGridFragment();
		f.setArguments(bB);
		fL.add(f);

		List<String> headers = new ArrayList<String>();
		headers.add(getString(R.string.Albums_uppercase));

		// The bio tab is added when metadata is enabled and the cache has no entry, or when a
		// cache entry exists whose albumName is longer than 10 characters. Example: an entry with
		// a 6-character albumName gives only Albums and Tracks.
		if ((UiPreferences.isMetadataEnabled(getActivity()) && (cImage == null))
				|| cImage != null && cImage.albumName != null
						&& cImage.albumName.length() > 10)
		{
			bB = new Bundle();

			bB.putSerializable("Artist", artist);
			f = new ArtistBioFragment();
			f.setArguments(bB);
			headers.add(getString(R.string.Bio_uppercase));
			fL.add(f);
		}
		bB = new Bundle();

		bB.putSerializable("Artist", artist);
		f = new ArtistSongsFragment();
		f.setArguments(bB);
		fL.add(f);
		headers.add(getString(R.string.Tracks_uppercase));

		tabHeader.setPageList(headers);

		pagerAdapter.fragments = fL;
		// An IllegalStateException here is caught and ignored; the adapter is attached on the next
		// line either way.
		try {
			pagerAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager
				.setOnPageChangeListener(new ArtistPageChangeListener(this));
		// Index 1 opens Bio when there are three tabs and Tracks when there are two.
		viewPager.setCurrentItem(1);

		Navigator.applyPagerTransformer(viewPager, getActivity());
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// On tablets the window is 500 dp wide and fills the height; the null checks cover a
		// fragment with no dialog or no activity.
		if (getDialog() != null && getActivity() != null && UiPreferences.isTablet(getActivity()))
			getDialog().getWindow().setLayout(AppUtils.dpToPixels(500, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onDestroyView() {
		if (imageLoadTask != null) {
			imageLoadTask.cancel(true);
		}
		super.onDestroyView();
	}
}
