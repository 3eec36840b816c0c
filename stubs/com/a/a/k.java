// Stands in for com.a.a.k, an obfuscated value animator (NineOldAndroids style) with the fields and
// methods AnimatedColorDrawable reaches for; the animating is handed to android.animation.ValueAnimator.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class k {
	/** Animators of this thread that are running. */
	public static final ThreadLocal<ArrayList<k>> d = ThreadLocal.withInitial(ArrayList::new);
	/** Animators of this thread that were started and have not shown a frame yet. */
	public static final ThreadLocal<ArrayList<k>> e = ThreadLocal.withInitial(ArrayList::new);

	/** Lifecycle listeners (AnimatedColorDrawable adds none). */
	public ArrayList<Object> a;
	/** State: 1 while running, 0 otherwise. */
	public int f;
	/** Whether the animator was started and has not ended. */
	public boolean g;
	/** Duration in milliseconds, applied on start. */
	public long i = 300;
	/** Listeners told of every frame. */
	public ArrayList<r> j;
	/** The animated values; k[0].b() is the current one. */
	public final Value[] k;

	private final ValueAnimator animator;

	/** One animated value. */
	public final class Value {
		public Object b() {
			return animator.getAnimatedValue();
		}
	}

	private k(float from, float to) {
		animator = ValueAnimator.ofFloat(from, to);
		k = new Value[] { new Value() };
		final k self = this;
		animator.addUpdateListener(va -> {
			if (e.get().remove(self))
				d.get().add(self);
			if (j != null)
				for (r listener : new ArrayList<>(j))
					listener.a();
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				f = 1;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				f = 0;
				g = false;
				d.get().remove(self);
				e.get().remove(self);
			}
		});
	}

	/** Returns an animator from one float value to another. */
	public static k a(float from, float to) {
		return new k(from, to);
	}

	/** Moves the animation to the given play time. */
	public void a(long playTime) {
		animator.setCurrentPlayTime(playTime);
	}

	/** Starts the animation. */
	public void b() {
		animator.setDuration(i);
		g = true;
		e.get().add(this);
		animator.start();
	}

	/** Cancels the animation, keeping the value it reached. */
	public void c() {
		animator.cancel();
	}
}
