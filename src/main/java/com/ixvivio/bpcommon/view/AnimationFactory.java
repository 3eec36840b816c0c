/*
 * Turns the "text_animation" preference into a TextAnimation and builds a new object on every
 * call.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.AppUtils;

public final class AnimationFactory 
{
		public static final TextAnimation createTextAnimation(Context c) {
			TextAnimation anim = null;
			// Returns null unless AppUtils.hasIceCreamSandwich is set, so callers must cope with
			// having no animation.
			if(!AppUtils.hasIceCreamSandwich) return null;
			String prefAnim = PreferenceManager.getDefaultSharedPreferences(c).getString("text_animation", "Slide Left");
			// A missing preference and any unrecognised value both reach the final else, which
			// gives a fast left slide. "Slide Left Slow" only raises the duration from 170 to 250
			// ms.
			if(prefAnim.equals("Slide Left"))
				anim = new SlideAnimation(false, false);
			else if(prefAnim.equals("Slide Right"))
				anim = new SlideAnimation(false, true);
			else if(prefAnim.equals("Fade"))
				anim = new FadeAnimation();
			else if(prefAnim.equals("Window"))
				anim = new WindowAnimation(c);
			else if(prefAnim.equals("Fold"))
				anim = new FoldAnimation(c);
			else if(prefAnim.equals("Slide Left Slow"))
				anim = new SlideAnimation(true, false);
			else
				anim = new SlideAnimation(false, false);
			
			return anim;
		}
	
}
