/*
 * Configuration screen shown when a minimalistic widget is placed. It reads the widget id from the
 * launching intent and styles the labels with the app's light, regular and bold typefaces. It then
 * gives each checkbox, the create label and the transparency seek bar a listener built around this
 * activity. The result starts as RESULT_CANCELED, so leaving without saving reports a cancelled
 * configuration to the widget host.
 */
package com.music.app.free.player.activities;

import android.appwidget.AppWidgetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.ThemedActivity;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

public class MinimalisticWidgetActivity extends ThemedActivity{
	View musicControllerLayout;
	/**
	 * Id of the widget being configured. It stays 0, which AppWidgetManager defines as
	 * INVALID_APPWIDGET_ID, when the intent carries no extras or no id.
	 */
	int wdgtid;
	ImageView nextButton, prevButton, playButton;
	SeekBar transparencySeekBar;


    @Override
	public void onStart() {
		super.onStart();

		// Any exception from this call is swallowed so it can never keep the activity from
		// starting; onStop handles its matching call the same way.
		try {
			com.google.a.a.a.n.a().a(this);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			com.google.a.a.a.n.a().b(this);
		} catch (Exception ignored) {
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_fancy_widget_config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		Typeface standardLight = TypefaceManager.getLightTypeface(this);
		Typeface standardRegular = TypefaceManager.getRegularTypeface(this);
		Typeface standardBold = TypefaceManager.getBoldTypeface(this);

		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent.
			wdgtid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		
		nextButton = (ImageView) findViewById(R.id.btn_widget_next);
		prevButton = (ImageView) findViewById(R.id.btn_widget_prev);
		playButton = (ImageView) findViewById(R.id.btn_widget_play);
		CheckBox previousCheck = (CheckBox) findViewById(R.id.chbx_fancywidgetconfig_prev);
		CheckBox nextCheck = (CheckBox) findViewById(R.id.chbx_fancywidgetconfig_next);
		CheckBox playPauseCheck = (CheckBox) findViewById(R.id.chbx_fancywidgetconfig_playpause);

		previousCheck.setTypeface(standardRegular);
		nextCheck.setTypeface(standardRegular);
		playPauseCheck.setTypeface(standardRegular);
		
		// Each listener is constructed with this activity rather than with the checkbox it
		// watches.
		previousCheck.setOnCheckedChangeListener(new PrevButtonVisibilityListener(this));
		nextCheck.setOnCheckedChangeListener(new NextButtonVisibilityListener(this));
		playPauseCheck.setOnCheckedChangeListener(new PlayButtonVisibilityListener(this));
		TextView create = ((TextView) findViewById(R.id.tv_fancywidgetconfig_create));
		create.setOnClickListener(new WidgetSaveClickListener(this));
		create.setTypeface(standardRegular);
		transparencySeekBar = (SeekBar) findViewById(R.id.seekBar_fancywidgetconfig_transparency);
		transparencySeekBar.setOnSeekBarChangeListener(new WidgetTransparencyListener(this));
		musicControllerLayout = findViewById(R.id.layout_musiccontroller);
		// Set before the user can act, so pressing back reports a cancelled configuration and the
		// host does not keep the widget.
		setResult(RESULT_CANCELED);
		
		((TextView) findViewById(R.id.tv_fancywidgetconfig_transparency)).setTypeface(standardBold);
		((TextView) findViewById(R.id.tv_fancywidgetconfig_preview)).setTypeface(standardBold);
		TypefaceManager.applyTypefaceById(R.id.tv_fancywidgetconfig_header, this);
		((TextView) findViewById(R.id.tv_fancywidgetconfig_buttons)).setTypeface(standardBold);

		((TextView) findViewById(R.id.img_widget_artisttitle)).setTypeface(standardLight);
		((TextView) findViewById(R.id.img_widget_songtitle)).setTypeface(standardLight);

	}

	@Override
	public void reloadUI() {
		
	}

    @Override
    public boolean onMenuPress() {
        return false;
    }
}
