/*
 * Screen for setting, stopping and extending a sleep timer kept by a separate service. onCreate
 * both starts the service and binds to it. Timer actions go through static SleepTimerService2
 * methods given the bound binder's service, and the binder reports whether a timer runs and its
 * formatted remaining time. While the screen is resumed, a java.util.Timer task fires each second.
 * The last typed minutes and the finish-last-track choice are stored in default shared
 * preferences.
 */
package com.music.app.free.player.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.bpcommon.SleepTimerBinder;
import com.ixvivio.bpcommon.SleepTimerService2;
import com.ixvivio.bpcommon.activity.ThemedActivity;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;
import com.music.app.free.player.SleepTimerService;

import java.util.Timer;

public class SleepTimerActivity extends ThemedActivity implements
		View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
	Button startButton, addTimeButton;
	EditText minuteInput;
	TextView remainingText;

	/**
	 * bound and service are not assigned in this class; serviceConnection is built with this
	 * activity, and each use checks service for null first.
	 */
	boolean bound;
	SleepTimerBinder service;
	private CompoundButton finishLastCheckBox;

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_sleeptimer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View closeButton = findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(new FinishOnClickListener(this));

		((TextView) findViewById(R.id.tv_album_title))
				.setTypeface(TypefaceManager.getPageHeaderTypeface(this));

		Typeface rBold = TypefaceManager.getRegularTypeface(this);
		Typeface rThin = TypefaceManager.getLightTypeface(this);

		Intent i = new Intent(this, SleepTimerService.class);
		// The service is started as well as bound, so unbinding alone does not end it; onDestroy
		// stops it only when no timer is running.
		startService(i);

		minuteInput = (EditText) findViewById(R.id.editText_sleeptimer_min);
		minuteInput.setImeActionLabel("Start", KeyEvent.KEYCODE_ENTER);
		minuteInput.setOnKeyListener(this);
		minuteInput
				.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("sleep_timer_lastText",
								""));
		int length = minuteInput.getText().length();
		minuteInput.setSelection(length, length);

		finishLastCheckBox = (CompoundButton) findViewById(R.id.chbx_sleeptimer_finishlast);
		finishLastCheckBox.setTypeface(rBold);
		finishLastCheckBox.setChecked(SleepTimerService2.isSleepTimerFinishEnabled(this));
		finishLastCheckBox.setOnCheckedChangeListener(this);

		remainingText = (TextView) findViewById(R.id.tv_sleeptimer_remaining);

		bindService(new Intent(this, SleepTimerService.class) , serviceConnection, Context.BIND_AUTO_CREATE);

		startButton = (Button) findViewById(R.id.btn_sleeptimer_start);
		startButton.setOnClickListener(this);
		startButton.setTypeface(rBold);
		minuteInput.setTypeface(rBold);

		remainingText.setTypeface(rThin);
		addTimeButton = (Button) findViewById(R.id.tv_sleeptimer_addtime);
		addTimeButton.setOnClickListener(this);
		addTimeButton.setTypeface(rBold);
	}

	@Override
	public void reloadUI() {

	}

	@Override
	public void onDestroy() {
		// The service is stopped only if the binder reports no running timer, so a running timer
		// survives this screen. The typed minutes are saved for the next visit.
		if (service != null
				&& service.isTimerRunning() == false) {
			Intent i = new Intent(this, SleepTimerService.class);
			stopService(i);
		}
		unbindService(serviceConnection);
		setLastText(minuteInput.getText().toString());
		super.onDestroy();
	}

	private Timer timer;

	@Override
	public void onResume() {
		// Any previous timer is cancelled first so only one ticking task exists; the remaining
		// time is shown at once rather than after the first tick.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (service != null
				&& service.isTimerRunning() && remainingText != null) {
			remainingText.setText(service.getFormattedTime());
		}
		timer = new Timer();
		// First tick after 1000 ms, then every 1000 ms until onPause cancels it.
		timer.schedule(new SleepTimerTask(this), 1000, 1000);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = null;
		super.onPause();
	}

	private final ServiceConnection serviceConnection = new SleepTimerServiceConnection(this);

	@Override
	public void onClick(View v) {
		// The start button toggles: with a running timer it cancels it, otherwise it starts a new
		// one from the typed minutes.
		if (v == startButton) {
			if (bound && service != null) {
				if (service.isTimerRunning()) {
					SleepTimerService2.cancelTimer(service.service);
					// Each fade plays only when the view is changing state, so a view already in
					// its target state is not animated again.
					if (minuteInput.getVisibility() == View.INVISIBLE) {
						AlphaAnimation aim = new AlphaAnimation(0.0f, 1.0f);
						aim.setDuration(220);
						minuteInput.startAnimation(aim);
					}
					if (remainingText.getVisibility() == View.VISIBLE) {
						AlphaAnimation aim = new AlphaAnimation(1.0f, 0.0f);
						aim.setDuration(220);
						remainingText.startAnimation(aim);
					}
					minuteInput.setVisibility(View.VISIBLE);
					remainingText.setVisibility(View.INVISIBLE);
					startButton.setText(R.string.Sleeptimer_start);

					addTimeButton.setVisibility(View.INVISIBLE);
					AlphaAnimation aim = new AlphaAnimation(1.0f, 0.0f);
					aim.setDuration(220);
					addTimeButton.startAnimation(aim);
				} else {
					try {
						// Minutes become milliseconds: "15" gives 900000. Empty or non-numeric
						// text throws NumberFormatException, which is caught below as a start
						// failure.
						long minutes = Long.parseLong(minuteInput.getText()
								.toString());

						SleepTimerService2.startTimer(service.service, minutes * (long) 60000);

						if (remainingText.getVisibility() == View.INVISIBLE) {
							AlphaAnimation aim = new AlphaAnimation(0.0f, 1.0f);
							aim.setDuration(220);
							remainingText.startAnimation(aim);
						}
						remainingText.setVisibility(View.VISIBLE);
						if (minuteInput.getVisibility() == View.VISIBLE) {
							AlphaAnimation aim = new AlphaAnimation(1.0f, 0.0f);
							aim.setDuration(220);
							minuteInput.startAnimation(aim);
						}
						minuteInput.setVisibility(View.INVISIBLE);
						remainingText.setText(service.getFormattedTime());
						startButton.setText(R.string.Sleeptimer_stop);

						addTimeButton.setVisibility(View.VISIBLE);
						AlphaAnimation aim = new AlphaAnimation(0.0f, 1.0f);
						aim.setDuration(220);
						addTimeButton.startAnimation(aim);

					} catch (Exception ex) {
						Toast.makeText(this, R.string.Sleeptimer_Start_Failure,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Reached while the service is not bound or its binder is still null.
				Toast.makeText(this, R.string.Sleeptimer_Start_Failure,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == addTimeButton) {
			// Extending works only while a timer runs; the label is refreshed right after.
			if (bound && service != null
					&& service.isTimerRunning()) {
				SleepTimerService2.extendTimer(service.service);
				remainingText.setText(service.getFormattedTime());
			}
		}
	}
	public void setLastText(String text) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sleep_timer_lastText", text).commit();
	}
	public void setFinishLastTrack(boolean finish) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sleep_timer_finish", finish).commit();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key release acts as a press of the start button and is consumed; other keys
		// pass through.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& keyCode == KeyEvent.KEYCODE_ENTER) {
			onClick(startButton);
			startButton.requestFocus();
			return true;
		}

		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == finishLastCheckBox) {
			setFinishLastTrack(isChecked);
		}
	}

	final Runnable uiUpdater = new SleepTimerUiUpdater(this);
}
