/*
 * Shows the proximity map screen. launch starts the activity with the given location in the
 * "ARG_LOCATION" extra, using a scene transition on Lollipop and later. onCreate turns that extra
 * into a ProximityMapFragment on a fresh start. Later location updates from the base class are
 * passed to the attached fragment that implements LocationListener.
 */
package be.solrirel.villobrussels.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.fragment.ProximityMapFragment;
import be.solrirel.villobrussels.library.util.Analytics;

public class ProximityMapActivity extends BaseLocationActivity {
	private LocationListener mapListener;

	public static void launch(Activity activity, Location location) {
		final Intent launchIntent;
		final Bundle options;
		// Both branches build the same intent and differ only in options; makeBasic brings no
		// scene transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			launchIntent = new Intent(activity, ProximityMapActivity.class).putExtra("ARG_LOCATION", location);
			options = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
		} else {
			launchIntent = new Intent(activity, ProximityMapActivity.class).putExtra("ARG_LOCATION", location);
			options = android.support.v4.app.ActivityOptionsCompat.makeBasic().toBundle();
		}
		android.support.v4.app.ActivityCompat.startActivity(activity, launchIntent, options);
	}


	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// The last attached fragment that implements LocationListener is the one that receives
		// updates; if none does, onLocationAvailable does nothing.
		if (fragment instanceof LocationListener) {
			mapListener = (LocationListener) fragment;
		}
	}

	@Override
	protected void onLocationAvailable() {
		if (mapListener != null) {
			mapListener.setLocation(provideLocation());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(VilloBrusselsApplication.getThemeRes());
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.transition_generic);
			getWindow().setExitTransition(transition);
			getWindow().setEnterTransition(transition);
		}
		setContentView(R.layout.activity_generic);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// After recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second map.
		if (savedInstanceState == null) {
			ProximityMapFragment fragment = ProximityMapFragment.newInstance((Location) getIntent().getParcelableExtra("ARG_LOCATION"));
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, ProximityMapFragment.TAG).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume, so returning to this screen counts as another view.
		Analytics.sendScreen(this, R.string.analytics_screen_name_proximity_map);
	}

	/**
	 * Implemented by fragments that need each new location this activity receives.
	 */
	public interface LocationListener {
		void setLocation(Location location);
	}
}
