package com.brareno.android.tournament.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.ui.fragments.SplashFragment;
import com.brareno.android.tournament.ui.fragments.callbacks.OnWebTaskDone;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Activity that holds the splash fragment and shows the age gate if needed
 */
public class SplashActivity extends BaseActivity implements OnWebTaskDone{
	/**
	 * Shortest time the splash stays up before moving on without the age gate. After a passed gate
	 * the delay is 0.
	 */
	private static final long MIN_DELAY_SPLASH_MILLIS = 1000;
	private Handler mHandler;
	public static boolean sDebug = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so it holds the value read by the most recently created splash.
		sDebug = this.getResources().getBoolean(R.bool.debug);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		mHandler = new Handler();
		
		// Added without a container, so the fragment has no place in this layout. It can be found
		// by its simple class name as tag. On recreation the fragment manager restores it.
		if (savedInstanceState == null)
			getSupportFragmentManager()
					.beginTransaction()
					.add(new SplashFragment(), SplashFragment.class.getSimpleName())
					.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (e.g. with back) drops a pending start of the main menu. A recreated
		// splash fetches again and schedules its own.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	  @Override
	  protected void onStart() {
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
	    super.onStart();
	  }

	  @Override
	  protected void onStop() {
	    FlurryAgent.onEndSession(this);
	    super.onStop();
	  }

	/**
	 * Tournaments are stored only when the result is non-empty, so an empty result keeps the list
	 * already saved. A null or other object skips storage but still continues.
	 */
	public void onWebTaskDone(Serializable object) {
		if(object != null && object instanceof Tournaments) {
			Tournaments tournaments = (Tournaments) object;
			if(tournaments.getResult().size() > 0) {
				TournamentPrefs.setTournaments(this, tournaments);
			}
		}
		
		// If new user show age gate.
		if(Consts.AGE_GATE > 0) {
			if (TournamentPrefs.getPassedAgeGate(this) == false) {
				launchAgeGateDialog();
			} else {
				continueToApp(MIN_DELAY_SPLASH_MILLIS);
			}
		} else {
			continueToApp(MIN_DELAY_SPLASH_MILLIS);
		}
	}
	
	private void launchAgeGateDialog() {
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(year - Consts.AGE_GATE, month, day);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
    	final View dialogView = inflater.inflate(R.layout.dialog_age_gate, null);
    	builder.setView(dialogView);
    	// Not cancelable, so back cannot dismiss the gate. Only a date that passes closes it.
    	builder.setCancelable(false);
		final TextView errorText = (TextView) dialogView.findViewById(R.id.tv_age_gate_error);
		errorText.setBackgroundColor(Color.RED);
		errorText.setText(String.format(getString(R.string.dob_error), Consts.AGE_GATE));
		errorText.setVisibility(View.INVISIBLE);
		
    	final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.dp_date_of_birth);
    	// The picker starts at today's date, and its change listener does nothing.
    	datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			public void onDateChanged(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
			}
		});
    	final Dialog dialog = builder.create();
		dialog.show();
    	Button submitButton = (Button) dialogView.findViewById(R.id.btn_submit_dob);

    	submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int age = getAge(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				
				// An age exactly equal to AGE_GATE passes.
				if (age >= Consts.AGE_GATE) {
					errorText.setVisibility(View.INVISIBLE);
					TournamentPrefs.setPassedAgeGate(SplashActivity.this, true);
					dialog.cancel();
					continueToApp(0);
				} else {
					errorText.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Calculate the age in whole years for the given date of birth
	 */
	private int getAge (int birthYear, int birthMonth, int birthDay) {
	    // Subtracts one year when this year's birthday has not come yet. Calendar months are
	    // 0-based. For example, today is day 10 of month 2 and the birth date is day 15 of month
	    // 5, twenty years back: age = 20, then 2 < 5 gives 19.
	    GregorianCalendar cal = new GregorianCalendar();
	    int year, month, day, age;

	    year = cal.get(Calendar.YEAR);
	    month = cal.get(Calendar.MONTH);
	    day = cal.get(Calendar.DAY_OF_MONTH);
	    cal.set(birthYear, birthMonth, birthDay);
	    age = year - cal.get(Calendar.YEAR);
	    if ((month < cal.get(Calendar.MONTH))
	            || ((month == cal.get(Calendar.MONTH)) && (day < cal
	                    .get(Calendar.DAY_OF_MONTH)))) {
	        --age;
	    }
	    
	    return age;
	}	
	
	/**
	 * Set result OK and start the main menu after the given delay
	 */
	public void continueToApp (long millisToDelay) {
		// mHandler is created in onCreate, so the runnable runs on the thread that created the
		// activity.
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				setResult(RESULT_OK);
				finish();
				startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));						
			}
		}, millisToDelay);
	}
}
