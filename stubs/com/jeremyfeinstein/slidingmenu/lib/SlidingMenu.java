// Stands in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10 SlidingMenu library, not
// served): a menu view behind the content; the content slides right to show it and back to hide it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** Dragging opens the menu only when it starts at the left margin. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Dragging anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The menu cannot be dragged open. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int SLIDE_MILLIS = 250;
	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int touchMargin;

	private int touchMode = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private float behindScrollScale;

	private boolean menuShowing;
	/** How far the content is moved right: 0 when closed, the menu width when open. */
	private float offset;
	private ValueAnimator animator;

	private boolean canDrag;
	private boolean dragging;
	private float downX;
	private float downY;
	private float dragStartOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				drawFade(canvas);
			}
		};
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		// As the library: the paging slop, so a seek bar or list under the content claims a drag first.
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
		touchMargin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
	}

	/** Places v as the menu behind the content. */
	public void setMenu(View v, ViewGroup.LayoutParams params) {
		behind.removeAllViews();
		behind.addView(v, params);
	}

	/** Places v as the content that slides over the menu. */
	public void setContent(View v, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(v, params);
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Width of the content strip left visible when the menu is open. */
	public void setBehindOffset(int pixels) {
		behindOffset = pixels;
		((LayoutParams) behind.getLayoutParams()).rightMargin = pixels;
		behind.requestLayout();
		setOffset(menuShowing ? menuWidth() : 0);
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How dark (0..1) the menu is drawn when it has only just started to show. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** How far the menu moves along with the content: 0 keeps it still, 1 moves it as far. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		setOffset(offset);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu(boolean animate) {
		slideTo(true, animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		slideTo(false, animate);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		slideTo(!menuShowing, animate);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(boolean open, boolean animate) {
		menuShowing = open;
		float target = open ? menuWidth() : 0;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!animate || offset == target) {
			setOffset(target);
			return;
		}
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(SLIDE_MILLIS);
		animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
		animator.start();
	}

	private void setOffset(float x) {
		offset = x;
		above.setTranslationX(x);
		behind.setTranslationX((x - menuWidth()) * behindScrollScale);
		behind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		behind.invalidate();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (animator == null || !animator.isRunning())
			setOffset(menuShowing ? menuWidth() : 0);
	}

	/** Darkens the menu while it is only partly shown. */
	private void drawFade(Canvas canvas) {
		int width = menuWidth();
		if (fadeDegree <= 0 || width == 0)
			return;
		int alpha = (int) (255 * fadeDegree * (1 - Math.min(offset, width) / width));
		fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
		canvas.drawRect(0, 0, behind.getWidth(), behind.getHeight(), fadePaint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu along the left edge of the content.
		if (shadow != null && shadowWidth > 0 && offset > 0) {
			shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
			shadow.draw(canvas);
		}
	}

	/** Whether a touch going down at x may start a drag. */
	private boolean canStartDrag(float x) {
		if (menuShowing)
			return x >= offset;
		switch (touchMode) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= touchMargin;
		default:
			return false;
		}
	}

	private void startDrag(float x) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		dragging = true;
		downX = x;
		dragStartOffset = offset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			canDrag = canStartDrag(downX);
			// While the menu is open, touches on the content strip belong to the menu: a tap closes it.
			return menuShowing && canDrag;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (canDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (menuShowing ? dx < 0 : dx > 0)) {
				startDrag(ev.getX());
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			canDrag = canStartDrag(downX);
			return canDrag;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canDrag && Math.abs(ev.getX() - downX) > touchSlop)
				startDrag(ev.getX());
			if (dragging)
				setOffset(Math.max(0, Math.min(menuWidth(), dragStartOffset + ev.getX() - downX)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
				slideTo(offset > menuWidth() / 2f, true);
			else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP)
				showContent();
			dragging = false;
			canDrag = false;
			return true;
		default:
			return true;
		}
	}
}
