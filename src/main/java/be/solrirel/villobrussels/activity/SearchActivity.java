/*
 * Hosts the search screen in a single SearchFragment. launch starts it with a location in
 * "ARG_LOCATION", using a scene transition on Lollipop and later. onCreate passes either the
 * "query" extra or that location to the fragment, which is created only on a fresh start.
 * onNewIntent forwards later ACTION_SEARCH queries to the fragment that already exists.
 */
package be.solrirel.villobrussels.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.fragment.SearchFragment;

public class SearchActivity extends AppCompatActivity {

	public static void launch(Activity activity, Location location) {
		final Intent launchIntent;
		final Bundle options;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			launchIntent = new Intent(activity, SearchActivity.class).putExtra("ARG_LOCATION", location);
			options = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
		} else {
			launchIntent = new Intent(activity, SearchActivity.class).putExtra("ARG_LOCATION", location);
			options = android.support.v4.app.ActivityOptionsCompat.makeBasic().toBundle();
		}
		android.support.v4.app.ActivityCompat.startActivity(activity, launchIntent, options);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(VilloBrusselsApplication.getThemeRes());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Intent intent = getIntent();
		String query = null;
		Location location = null;
		if (intent != null) {
			if (getIntent().getExtras() != null) {
				// A "query" extra takes precedence: when both extras are present, location stays
				// null and only the query reaches the fragment.
				if (getIntent().getExtras().containsKey("query")) {
					query = getIntent().getExtras().getString("query");
				} else if (getIntent().getExtras().containsKey("ARG_LOCATION")) {
					location = getIntent().getExtras().getParcelable("ARG_LOCATION");
				}
			}
		}
		if (savedInstanceState == null) {
			// The fragment is added under SearchFragment.TAG, which onNewIntent uses to find it
			// again.
			getSupportFragmentManager().beginTransaction().add(R.id.container, SearchFragment.newInstance(query, location), SearchFragment.TAG).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String query;
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("query")) {
				query = intent.getExtras().getString("query");
				// Null or empty queries are ignored, so the current results stay in place.
				if (query != null && !query.isEmpty()) {
					SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
					fragment.setSearchQuery(query);
				}
			}
		}
	}

}
