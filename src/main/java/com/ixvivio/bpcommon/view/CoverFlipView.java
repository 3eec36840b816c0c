/*
 * Shows album covers as a vertical stack of pages the user drags: a positive offset slides the
 * current cover down to reveal previousPage, which updatePages fills with the upcoming track, and
 * a negative offset slides nextPage, holding the preceding track, up over it. onTouchEvent turns a
 * release into a target for animateOffset; when that animation ends, SettleAnimatorListener
 * rotates the page slots and asks PlaybackController for the next or previous track.
 */
package com.ixvivio.bpcommon.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ImageView.ScaleType;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

@SuppressLint("NewApi")
public final class CoverFlipView extends View implements AnimatorUpdateListener {

	/**
	 * Vertical displacement of the current page in pixels, positive downward; written by touch
	 * moves and the settle animator, and reset to zero when a settle completes.
	 */
	float offset;
	/**
	 * Holds the fallback bitmap that BitmapLoader applies when no cover is decoded; onDraw never
	 * draws this page itself.
	 */
	@NonNull
	final CoverPage placeholderPage = new CoverPage(this);
	@NonNull
	private CoverPage previousPage = new CoverPage(this);
	@NonNull
	private CoverPage currentPage = new CoverPage(this);
	@NonNull
	private CoverPage nextPage = new CoverPage(this);

	@NonNull
	ScaleType scaleType = ScaleType.CENTER_CROP;
	@NonNull
	private final Paint paint = new Paint();
	/**
	 * Shared target rectangle: onDraw sets its top and bottom before each page or shadow draw and
	 * CoverPage.draw reads it, so that order must hold.
	 */
	@NonNull
	final RectF displayRect = new RectF();

	/* FIELDS WHILE TOUCHING */	
	private float touchDownY, touchDownRawX, touchDownRawY;
	
	@Nullable private VelocityTracker velocityTracker;

	private boolean hasScrolled;
	private boolean tracking;
	private boolean interceptDisallowed;
	private float flingVelocity;
	private int flingThreshold;
	private int maxFlingVelocity;
	private int touchSlop;
	private boolean gesturesEnabled = true;

	/* Gradient shadow drawn at the edge of a sliding page */
	private boolean shadowEnabled;
	private float shadowHeight;
	private Bitmap shadowBitmap;

	private static final Interpolator interpolator = new LinearOutSlowInInterpolator();
	@Nullable
	private ValueAnimator settleAnimator;
	private SettleAnimatorListener settleListener = new SettleAnimatorListener(this);

	/**
	 * 1 commits to the next track, 2 to the previous one, 0 only snaps back; ACTION_DOWN reads it
	 * to finish an interrupted settle.
	 */
	private int settleDirection;
	/**
	 * Zone last reported to the listener (1, -1 or 0), so each crossing is reported once.
	 */
	private int reportedSide = 0;
	@Nullable private OnSongSelectedListener listener = null;
	/**
	 * Set to null on detach, which makes BitmapLoader skip posting its result.
	 */
	Handler handler;
	
	public CoverFlipView(Context context) {
		super(context);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		placeholderPage.bitmap = getDefaultBitmap();

		placeholderPage.updateBounds(scaleType, getWidth(), getHeight());

		handler = new Handler();
		setClickable(true);
		offset = 0;
		invalidate();

		ViewConfiguration config = ViewConfiguration.get(getContext());
		// Flings need 13 times the system minimum velocity; a drag counts as a scroll after half
		// the system touch slop.
		flingThreshold = config.getScaledMinimumFlingVelocity() * 13;
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		touchSlop = config.getScaledTouchSlop() / 2;

		shadowEnabled = AppUtils.hasJellyBeanMr2 && scaleType != ScaleType.FIT_CENTER;
		shadowHeight = AppUtils.dpToPixelsFloat(78, getContext());

		final float h = shadowHeight;
		// A 1-pixel-wide strip fading from 0x8F black at the bottom to transparent at the top,
		// stretched across the width at a page edge.
		LinearGradient gradient = new LinearGradient(0, h, 0, 0, 0x8F000000, 0x00000000, Shader.TileMode.CLAMP);
		Paint shadowPaint = new Paint();
		shadowPaint.setDither(true);
		shadowPaint.setShader(gradient);
		Bitmap shadowBitmap = Bitmap.createBitmap(1, (int)h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shadowBitmap);
		canvas.drawRect(0, 0, 1, h, shadowPaint);
		this.shadowBitmap = shadowBitmap;

	}

	/**
	 * @param listener listener to set
	 */
	public final void setListener(@Nullable OnSongSelectedListener listener){
		this.listener = listener;
	}

	private Bitmap getDefaultBitmap(){
		if (AppUtils.hasLollipop || UiPreferences.isTablet(getContext()))
			return BitmapFactory.decodeResource(getResources(), R.drawable.default_album_big);
		else 
			return AppUtils.drawableToBitmap(DefaultImages.getGridAlbumImage(getContext()));
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreates the handler cleared on detach, so loaders started after reattaching can post
		// again.
		if (handler == null){
			handler = new Handler();
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		if (velocityTracker != null){
			velocityTracker.recycle();
			velocityTracker = null;
		}
		// Cancelling flags any queued applier, so no bitmap is installed after detach.
		previousPage.cancelLoad();
		nextPage.cancelLoad();
		currentPage.cancelLoad();
		handler =null;
		super.onDetachedFromWindow();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouchEvent(@NonNull MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {

			if (velocityTracker == null){
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(evt);

			hasScrolled = false;

			// Cancelling fires onAnimationCancel, so SettleAnimatorListener will not commit; the
			// pages are rotated here instead if the interrupted settle had passed half the height.
			if (settleAnimator != null) {
				settleAnimator.cancel();

				if (offset > getHeight() / 2 && settleDirection == 1) {
					// Shifting by one height keeps the picture still: with height 1000 and offset
					// 700, the new offset -300 gives the new current page the same scale 0.955 and
					// alpha 0.85 it had as previousPage.
					offset -= getHeight();
					showNextPage();
					invalidate();
				} else if (offset < (-1 * getHeight()/2) && settleDirection == 2){
					offset += getHeight();
					showPreviousPage();
					invalidate();
				}
				settleAnimator = null;
			}

			touchDownY = evt.getY();
			touchDownRawX = evt.getRawX();
			touchDownRawY = evt.getRawY();

			tracking = true;

		} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {

			if (!hasScrolled && Math.abs(evt.getRawY() - touchDownRawY) > this.touchSlop) {
				hasScrolled = true;
			}

			if (gesturesEnabled) {
				velocityTracker.addMovement(evt);
				offset += evt.getY() - touchDownY;
				touchDownY = evt.getY();
				invalidate();
			}
		} else if (evt.getAction() == MotionEvent.ACTION_UP) {

			if (!hasScrolled) {
				// Tapped anywhere
				performClick();
				if (offset != 0){
					animateOffset(0, 0);
				}
			} else {

				// Pixels per second; the same value later shortens the settle in animateOffset.
				velocityTracker.computeCurrentVelocity(1000);
				float velocityY = velocityTracker.getYVelocity();
				flingVelocity = Math.abs(velocityY);

				// Slow release: past half the height downward commits to the next track only when
				// the queue has more or repeat is on, past half upward goes through settle(), and
				// anything else snaps back.
				if (flingVelocity < flingThreshold) { //Not fling
					if (offset > getHeight() / 2) {
						PlaybackController controller = PlaybackController.getInstance();
						boolean hasNext = !controller.upcomingQueue.isEmpty() || controller.repeatMode != 0;
						if (hasNext){
							animateOffset(getHeight(), 1);
						} else animateOffset(0, 0);
					} else if (offset < getHeight() * -1 / 2){
						settle();
					} else animateOffset(0, 0);

				} else {  //Fling
					// A fling decides by direction alone, however small the drag: upward goes
					// through settle(), downward commits to the next track when one is available.
					if (velocityY < 0.0f) { 

						settle();
					} else {

						PlaybackController controller = PlaybackController.getInstance();
						boolean hasNext = !controller.upcomingQueue.isEmpty() || controller.repeatMode != 0;

						if (hasNext) {
							animateOffset(getHeight(), 1);
						}
						else {
							animateOffset(0, 0);
						}
					}
				}

			}

			hasScrolled = false;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			if (interceptDisallowed){
				getParent().requestDisallowInterceptTouchEvent(false);
				interceptDisallowed = false;
			}

		} else if (evt.getAction() == MotionEvent.ACTION_CANCEL){

			if (offset != 0){
				animateOffset(0, 0);
			}

			hasScrolled = false;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			if (interceptDisallowed){
				getParent().requestDisallowInterceptTouchEvent(false);
				interceptDisallowed = false;
			}
		}

		return true;
	}

	/* Rotates the pages after a completed swipe and tells the player */
	final void showNextPage(){
		// previousPage, holding the upcoming cover, becomes current, the old current moves to
		// nextPage, and the old nextPage is recycled as previousPage.
		CoverPage tempPage = nextPage;
		nextPage = currentPage;
		currentPage = previousPage;
		previousPage = tempPage;

		PlaybackController.getInstance().playNext();
	}
	final void showPreviousPage(){
		// Mirror of showNextPage: the cover below becomes current and the old current moves to
		// previousPage.
		CoverPage tempPage = previousPage;
		previousPage = currentPage;
		currentPage = nextPage;
		nextPage = tempPage;

		PlaybackController.getInstance().playPrevious();
	}

	public static final boolean isPageTransitionEnabled(){
		return AppUtils.hasIceCreamSandwich;
	}

	/**
	 * Animate the offset
	 */
	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		offset = (Float) animation.getAnimatedValue();
		invalidate();
	}

	private final void animateOffset(int destinationOffset, int action) {

		settleDirection = action;

		if (settleAnimator == null) {
			settleAnimator = ValueAnimator.ofFloat(offset, destinationOffset);
			settleAnimator.setInterpolator(interpolator);
			settleAnimator.addUpdateListener(this);
			settleAnimator.addListener(settleListener);
		} else {
			settleAnimator.cancel();
			settleAnimator.removeAllListeners();
			settleAnimator.addUpdateListener(this);
			settleAnimator.setFloatValues(offset, destinationOffset);
			settleAnimator.setCurrentPlayTime(0);
		}

		settleListener.settleAction = action;

		// Faster releases settle faster: with a maximum of 8000 px/s, 4000 px/s gives 500 - 400 *
		// 4000 / 8000 = 300 ms, and anything above the maximum 100 ms. Clearing the velocity lets
		// later snaps use 500 ms.
		if (flingVelocity != 0.0f) {
			if (flingVelocity > maxFlingVelocity) {
				settleAnimator.setDuration(100);
			} else {
				settleAnimator.setDuration((long)(500 - (((400 * flingVelocity) / maxFlingVelocity))));
			}

			flingVelocity = 0.0f;
		}
		else {
			settleAnimator.setDuration(500);
		}

		settleAnimator.start();
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		displayRect.right = w;

		final int width = getWidth(), height = getHeight();

		placeholderPage.updateBounds(scaleType, width, height);
		previousPage.updateBounds(scaleType, width, height);
		nextPage.updateBounds(scaleType, width, height);
		currentPage.updateBounds(scaleType, width, height);
	}

	@Override
	protected final void onDraw(@NonNull Canvas canvas) {	
		final int height = this.getHeight();
		final int width = this.getWidth();

		final float offset = this.offset;
		// Fraction of a page height dragged, capped at 1; height 1000 and offset -300 give 0.3.
		float distance = Math.abs(offset ) / height;
		if (distance > 1){
			distance = 1;
		}

		final RectF rect = this.displayRect;
		final Paint paint = this.paint;
		CoverPage coverPage;

		{ // Draw current page
			coverPage = this.currentPage;
			// Dragging up: the current page stays put, shrinking toward 85% and fading toward half
			// alpha as nextPage covers it.
			if (offset < 0){
				rect.top = 0;
				rect.bottom = height;
				final int restore = canvas.save();
				final float scale = 0.85f + 0.14999998f * (1 - distance);
				canvas.scale(scale, scale, width/2, height/2);
				coverPage.draw(canvas, 0.5f + ((1 - distance) * 0.5f));
				canvas.restoreToCount(restore);
			}
		}

		final CoverPage nextPage=  this.nextPage, previousPage = this.previousPage;

		if (offset < 0 && nextPage.song != null){ // Draw next photo
			// A shadow fades in just above the incoming page only for the first 20% of the drag,
			// with alpha 255 * distance.
			if (shadowEnabled && nextPage.bitmap != null && distance < 0.2f){
				rect.top = offset + height - shadowHeight;
				rect.bottom = offset + height;
				paint.setAlpha((int)(255 * distance));
				canvas.drawBitmap(shadowBitmap, null, rect, paint);
			}

			rect.top = offset + height;
			rect.bottom = offset + height * 2;
			nextPage.draw(canvas, 1.0f);
		} else if (offset > 0 && previousPage.song != null){ // Draw previous photo
			// Dragging down: previousPage sits behind, growing from 85% and from half alpha to
			// full as the current page slides away.
			rect.top = 0;
			rect.bottom = height;
			final int restore = canvas.save();
			final float scale = 0.85f + 0.14999998f * distance;
			canvas.scale(scale, scale, width / 2.0f, height / 2.0f);
			previousPage.draw(canvas, 0.5f + (0.5f * distance));
			canvas.restoreToCount(restore);
		}

		if (offset >= 0){
			// The shadow above the sliding page shows only while 0.2 < distance < 0.8; it ramps
			// from 0 to 0x99 by 0.4, where 255 * (1 - 0.4) = 153 = 0x99, so both pieces meet.
			if (shadowEnabled && coverPage.bitmap != null && distance > 0.20f && 1 - distance > 0.20f){
				rect.top = offset - shadowHeight;
				rect.bottom = offset;
				if (distance > 0.4f){
					paint.setAlpha((int)(255 * (1-distance)));
				}else {
					paint.setAlpha((int)(0x99 * ((distance - 0.2f) / 0.2f)));
				}
				canvas.drawBitmap(shadowBitmap, null, rect, paint);
			}
			rect.top = offset;
			rect.bottom = offset + height;
			coverPage.draw(canvas, 1.0f);
		}

		final OnSongSelectedListener listener = this.listener;
		if (listener != null){
			// Reports the upcoming song when dragged down past half, the preceding one when
			// dragged up past half, and the current song on returning; the song may be null.
			final int side = this.reportedSide;
			if (side != 1 && offset >= height / 2 ){
				this.reportedSide = 1;
				listener.onSongSelected(previousPage.song);
			} else if (side != -1 && offset <= -height / 2){
				this.reportedSide = -1;
				listener.onSongSelected(nextPage.song);
			} else if (side != 0 && offset > -height /2 && offset < height / 2 ){
				this.reportedSide = 0;
				listener.onSongSelected(coverPage.song);
			}
		}
	}

	private void settle(){
		// An upward commit needs a cover below; without one the page snaps back.
		if (nextPage.song != null ){
			animateOffset(getHeight() * -1, 2);
		} else {
			animateOffset(0, 0);
		}
	}

	@Override
	protected final void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Assigns the three MediaUtils tracks to the page slots. Pages holding a bitmap of the same
	 * album are first swapped into the slot needing them, keeping the decoded cover; a page with a
	 * load in flight has a null bitmap, so it is never reused this way.
	 */
	public final synchronized void updatePages(){
		Context context = getContext(); 
		reportedSide = 0;
		Track currentTrack = MediaUtils.getCurrentTrack(context);
		Track nextTrack = MediaUtils.getNextTrack(context);
		Track previousTrack = MediaUtils.getPreviousTrack(context);

		// Example after a skip forward: the old current page matches previousTrack and moves to
		// nextPage, then the old upcoming page matches currentTrack and becomes current, leaving
		// only previousPage to load.
		if (previousTrack != null && nextPage.song != null && nextPage.song.albumId == previousTrack.albumId && nextPage.bitmap != null){
			nextPage.song = previousTrack;
		} else if (previousTrack != null && currentPage.song != null && currentPage.song.albumId == previousTrack.albumId && currentPage.bitmap != null){
			CoverPage temp = nextPage;
			nextPage = currentPage;
			nextPage.song = previousTrack; 
			currentPage = temp;
		}

		if (nextTrack != null && previousPage.song != null && previousPage.song.albumId == nextTrack.albumId && previousPage.bitmap != null){
			previousPage.song = nextTrack;
		} else if (nextTrack != null && currentPage.song != null && currentPage.song.albumId == nextTrack.albumId && currentPage.bitmap != null){
			CoverPage temp = previousPage;
			previousPage = currentPage;
			previousPage.song = nextTrack;
			currentPage = temp;
		}

		if (currentTrack != null && currentPage.song != null && currentPage.song.albumId == currentTrack.albumId && currentPage.bitmap != null){
			currentPage.song = currentTrack;
		}else if (currentTrack != null && nextPage.song != null && nextPage.song.albumId == currentTrack.albumId && nextPage.bitmap != null){
			CoverPage temp = currentPage;
			currentPage = nextPage;
			currentPage.song = currentTrack;
			nextPage = temp;
		} else if (currentTrack != null && previousPage.song != null && previousPage.song.albumId == currentTrack.albumId && previousPage.bitmap != null){
			CoverPage temp = currentPage;
			currentPage = previousPage;
			previousPage = temp;
			currentPage.song = currentTrack;
		}

		// Unmatched slots get a new loader on the thread pool after the old one is cancelled; a
		// null track clears its slot, which is then not drawn.
		if (previousTrack != null){
			if (nextPage.song != null && nextPage.song.albumId == previousTrack.albumId && nextPage.bitmap != null){
				nextPage.song = previousTrack;
			} else if (nextPage.bitmap != null && nextPage.song != null && nextPage.song.albumId == previousTrack.albumId){
				nextPage.song = previousTrack;
			} else {
				nextPage.song = previousTrack;
				if (nextPage.loader != null){
					nextPage.loader.cancel();
				}
				nextPage.loader = new BitmapLoader(this, previousTrack, nextPage);
				AppUtils.threadPool.execute(nextPage.loader);
			} 
		} else {
			nextPage.song = null;
			if (nextPage.loader != null){
				nextPage.loader.cancel();
				nextPage.loader = null;
			}
		}

		if (currentTrack != null){

			if (currentPage.song != null && currentPage.song.albumId == currentTrack.albumId && currentPage.bitmap != null){
				currentPage.song = currentTrack;
			} else if (currentPage.bitmap != null && currentPage.song != null && currentPage.song.albumId == currentTrack.albumId){
				currentPage.song = currentTrack;
			} else {
				currentPage.song = currentTrack;
				if (currentPage.loader != null){
					currentPage.loader.cancel();
				}
				currentPage.loader = new BitmapLoader(this, currentTrack, currentPage);
				AppUtils.threadPool.execute(currentPage.loader);
			}

		} else {
			currentPage.song = null;
			if (currentPage.loader != null){
				currentPage.loader.cancel();
				currentPage.loader = null;
			}
		}

		if (nextTrack != null){

			if (previousPage.song != null && previousPage.song.albumId == nextTrack.albumId && previousPage.bitmap != null){
				previousPage.song = nextTrack;
			} else if (previousPage.bitmap != null && previousPage.song != null && previousPage.song.albumId == nextTrack.albumId){
				previousPage.song = nextTrack;
			} else {
				previousPage.song = nextTrack;
				if (previousPage.loader != null){
					previousPage.loader.cancel();
				}
				previousPage.loader = new BitmapLoader(this, nextTrack, previousPage);
				AppUtils.threadPool.execute(previousPage.loader);
			}
		} else {
			previousPage.song = null;
			if (previousPage.loader != null){
				previousPage.loader.cancel();
				previousPage.loader = null;
			}
		}

		invalidate();
	}

	/**
	 * @param value ImageView scaleType
	 */
	public final void setScaleType(ScaleType value){
		// Refits all pages for the new scaling and turns the edge shadow off for FIT_CENTER.
		scaleType = value;
		placeholderPage.updateBounds(scaleType, getWidth(), getHeight());
		previousPage.updateBounds(scaleType, getWidth(), getHeight());
		nextPage.updateBounds(scaleType, getWidth(), getHeight());
		currentPage.updateBounds(scaleType, getWidth(), getHeight());
		shadowEnabled = AppUtils.hasJellyBeanMr2 && scaleType != ScaleType.FIT_CENTER;
		invalidate();
	}

	public final void setGesturesEnabled(boolean value){
		gesturesEnabled = value;
	}

}
