/*
 * Shows the about screen: it fills in the app version, wires the buttons to click listeners, and
 * animates the views in one after another. onCreate collects the text views and buttons into
 * animatedViews from top to bottom. It resets each view to transparent and shifted down, then
 * gives each a fade-in delay 100 ms later than the one before. On KitKat and later, back does not
 * finish at once but posts a chain of runnables 40 ms apart that ends with AboutFinishRunnable.
 */
package com.music.app.free.player.activities;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.FadingActivity;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.List;
import java.util.Locale;

public class AboutActivity extends FadingActivity {
	
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_about;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so that it comes before any content is set. Android
		// rejects a window feature requested after content has been added.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.tv_listitem_logotext);
		
		Typeface regular = TypefaceManager.getRegularTypeface(this);
	
		copyrightText = (TextView) findViewById(R.id.tv_about_copyright);
		String version = "UNKNOWN";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		copyrightText.setText(getString(R.string.version_blackplayer_copyright, version));
	
		emailView = findViewById(R.id.tv_about_email);
	
		translateView = (TextView) findViewById(R.id.tv_about_translate);
	
		translateAddressView = (TextView) findViewById(R.id.tv_about_translate_adr);
	
		faqButton = (Button) findViewById(R.id.btn_about_faq);
		emailButton = (Button) findViewById(R.id.btn_about_email);
		communityButton = (Button) findViewById(R.id.btn_about_community);
		licenseButton = (Button) findViewById(R.id.btn_about_showlicense);
		handmadeView = (TextView) findViewById(R.id.tv_about_handmade);
	
		// The order of adding sets the order of the fade-in, since each later view gets a larger
		// delay.
		animatedViews.add(copyrightText);
		animatedViews.add(emailView);
		animatedViews.add(translateView);
		animatedViews.add(translateAddressView);
		animatedViews.add(faqButton);
		animatedViews.add(communityButton);
		// Guarded because the layout may not contain this button; the loops below also skip null
		// entries.
		if (emailButton != null)
			animatedViews.add(emailButton);
		animatedViews.add(licenseButton);
		animatedViews.add(handmadeView);
		
		faqButton.setTypeface(regular);
		faqButton.setOnClickListener(new FaqClickListener(this));
		translateAddressView.setOnClickListener(new OpenWebsiteClickListener(this));
		communityButton.setTypeface(regular);
		communityButton.setOnClickListener(new AboutCommunityClickListener(this));
		
		final String language = Locale.getDefault().getLanguage();
		// For these language codes the layout's own handmade text is kept; every other locale gets
		// the fixed English line below.
		if (language.equals("sv") ||
				language.equals("da") ||
				language.equals("nb") ||
				language.equals("nl") ||
				language.equals("nn") ||
				language.equals("no") ||
				language.equals("fi") ||
				language.equals("de")) {
		} else {
			handmadeView.setText("THE MINIMALISTIC\nMUSIC PLAYER");
		}
	
		if (AppUtils.hasIceCreamSandwich) {
			// Views start 4 dp lower and fully transparent, so fadeIn has a state to animate from.
			final int offset = AppUtils.dpToPixels(4, this);
			for (View v : (List<View>) animatedViews) {
				if (v != null) {
					v.setAlpha(0);
					v.setTranslationY(offset);
				}
			}
			// Delays step by 100 ms per non-null view only. If animatedViews holds just the nine
			// views added above, the first starts at 100 ms and the last at 900 ms. A null email
			// button removes one step rather than leaving a gap.
			int startDelay = 100;
			for (View v : (List<View>) animatedViews) {
				if (v != null) {
					fadeIn(v, startDelay);
					startDelay+=100;
				}
			}
		}
		
		if (emailButton != null) {
			emailButton.setTypeface(regular);
			emailButton.setOnClickListener(new OpenPlayStoreTestingListener(this));
		}
		
		licenseButton.setTypeface(regular);
		licenseButton.setOnClickListener(new ShowLicenseClickListener(this));

	}

	@Override
	public void onBackPressed() {
		// Below KitKat the screen closes straight away with the default back handling.
		if (AppUtils.hasKitKat) {
			View layout = findViewById(R.id.layout_browsealbum_buttons);
			final int transOffset = AppUtils.dpToPixels(6, this);
			
			Handler h = new Handler();
			// Runnables fire 40 ms apart, roughly in reverse of the fade-in order, and each gets
			// the 6 dp offset. When the email button is null its 120 ms slot is skipped, so the
			// schedule keeps a gap there.
			h.postDelayed(new FadeHandmadeViewRunnable(this,transOffset), 40);
			h.postDelayed(new AboutActivityRunnable(this,transOffset), 80);
			if (emailButton != null) {
				h.postDelayed(new FadeEmailButtonRunnable(this,transOffset), 120);
			}
			h.postDelayed(new FadeCommunityButtonRunnable(this,transOffset), 160);
			h.postDelayed(new FadeFaqButtonRunnable(this,transOffset), 200);
			h.postDelayed(new FadeTranslateAddressRunnable(this,transOffset), 240);
			h.postDelayed(new FadeTranslateViewRunnable(this,transOffset), 280);
			h.postDelayed(new FadeEmailViewRunnable(this,transOffset), 320);
			h.postDelayed(new FadeCopyrightRunnable(this,transOffset), 360);
			
			// The button layout and the finish come last, at 400 and 440 ms, after every
			// single-view runnable.
			h.postDelayed(new AboutViewRunnable(this,layout,transOffset), 400);
			h.postDelayed(new AboutFinishRunnable(this), 440);
		} else {
			super.onBackPressed();
		}
	}

}
