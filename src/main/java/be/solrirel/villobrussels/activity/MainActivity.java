/*
 * Runs the main screen: a ViewPager of station lists with one icon tab per page, a navigation
 * drawer of links and screens, and a FAB that opens the proximity map. Each tab at index i takes
 * its icon from FilterType.values()[i], and so does the action bar title. The field currentTab is
 * shared by setupTabs, highlightTab and the page listener: it names the tab whose icon carries the
 * theme accent, and it is seeded from the "EXTRA_TAB_INDEX" extra. Local broadcasts registered in
 * onCreate and removed in onDestroy either rebuild the pager with a new page animation or recreate
 * the activity. On a fresh start it also connects a Wearable GoogleApiClient and offers to install
 * the app on connected watches that lack it.
 */
package be.solrirel.villobrussels.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.VilloBrusselsApplication;
import be.solrirel.villobrussels.adapter.StationPagerAdapter;
import be.solrirel.villobrussels.animation.DepthPageTransformer;
import be.solrirel.villobrussels.animation.RotatePageTransformer;
import be.solrirel.villobrussels.animation.ZoomPageTransformer;
import be.solrirel.villobrussels.behavior.ScrollAwareFABBehavior;
import be.solrirel.villobrussels.fragment.ContactDialogFragment;
import be.solrirel.villobrussels.filter.FilterType;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ExternalIntents;
import be.solrirel.villobrussels.library.util.Logger;
import be.solrirel.villobrussels.ui.PreferenceUtils;
import be.solrirel.villobrussels.ui.RatePromptBuilder;
import be.solrirel.villobrussels.ui.TutorialHelper;
import be.solrirel.villobrussels.ui.WearNodeHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import java.util.List;
import java.util.Set;

public class MainActivity extends BaseLocationActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.wearable.CapabilityApi.CapabilityListener {

	/**
	 * Null when the layout has no main_fab view, which onCreate and the tutorial step callback
	 * both check before using it.
	 */
	private FloatingActionButton fab;
	private ViewPager viewPager;
	private StationPagerAdapter pagerAdapter;
	private DrawerLayout drawerLayout;
	private SharedPreferences preferences;
	private NavigationView navigationView;
	/**
	 * Set by onNewIntent and read once by onStart, which switches to the extra's tab index and
	 * then clears it.
	 */
	private Intent pendingIntent;
	private TabLayout tabLayout;
	/**
	 * Built and connected only in onCreate without saved state, so it can be null here; onPause
	 * and onResume check for that before touching it.
	 */
	private GoogleApiClient wearApiClient;
	private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Recreating runs onCreate again, which calls setTheme with
			// VilloBrusselsApplication.getThemeRes() before any view is inflated, so the new theme
			// takes effect.
			recreate();
		}
	};
	/**
	 * Receives the outcome of the remote install prompt sent from the snackbar's Install action.
	 * The Handler is made while the activity is being constructed, so the results arrive on the
	 * main thread, where showing a Toast is allowed.
	 */
	private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
		@Override
		protected void onReceiveResult(final int resultCode, final Bundle resultData) {
			Logger.logDebug("onReceiveResult: " + resultCode);
			Toast toast;
			if (resultCode == RemoteIntent.RESULT_OK) {
				toast = Toast.makeText(getApplicationContext(), R.string.wear_request_snd_success, Toast.LENGTH_SHORT);
			} else if (resultCode == RemoteIntent.RESULT_FAILED) {
				toast = Toast.makeText(getApplicationContext(), R.string.wear_error_request_fail, Toast.LENGTH_LONG);
			} else {
				// Any code other than RESULT_OK or RESULT_FAILED ends here and throws instead of
				// showing a toast.
				throw new IllegalStateException("Unexpected result " + resultCode);
			}
			toast.show();
		}
	};
	/**
	 * Index of the tab whose icon has the accent tint. highlightTab reads it as the previous tab
	 * before overwriting it with the new index.
	 */
	private int currentTab = 0;
	private final NavigationView.OnNavigationItemSelectedListener navItemListener = new NavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem) {
			// Every entry, listed or not, reaches the final return true.
			switch (menuItem.getItemId()) {
				case R.id.action_stib:
					drawerLayout.closeDrawers();
					ExternalIntents.openStib(MainActivity.this);
					break;
				case R.id.action_cgau:
					drawerLayout.closeDrawers();
					Analytics.sendEvent(MainActivity.this,
							R.string.analytics_category_action,
							R.string.analytics_action_launch_web,
							R.string.analytics_label_cgau);
					openUrl(getString(R.string.cgau_file_url));
					break;
				case R.id.action_security:
					drawerLayout.closeDrawers();
					Analytics.sendEvent(MainActivity.this,
							R.string.analytics_category_action,
							R.string.analytics_action_launch_web,
							R.string.analytics_label_security);
					openUrl(getString(R.string.security_file_url));
					break;
				case R.id.action_faq:
					drawerLayout.closeDrawers();
					final ContactDialogFragment fragment = ContactDialogFragment.newInstance();
					fragment.show(getSupportFragmentManager(), ContactDialogFragment.TAG);
					break;
				case R.id.action_rate:
					drawerLayout.closeDrawers();
					Analytics.sendEvent(MainActivity.this,
							R.string.analytics_category_action,
							R.string.analytics_action_launch_playstore,
							R.string.analytics_label_villo_brussels);
					ExternalIntents.openOwnPlayStore(MainActivity.this);
					break;
				case R.id.action_collecto:
					drawerLayout.closeDrawers();
					Analytics.sendEvent(MainActivity.this,
							R.string.analytics_category_action,
							R.string.analytics_action_launch_app,
							R.string.analytics_label_collectomatic);
					ExternalIntents.openAppOrStore(MainActivity.this, "be.digitalia.collecto");
					break;
				case R.id.action_settings:
					drawerLayout.closeDrawers();
					SettingsActivity.start(MainActivity.this);
					break;
				// The app and library entries only toggle the visibility of their two child
				// entries. They skip the drawerLayout.closeDrawers() call that every other entry makes first.
				case R.id.app:
					// Each toggle reads the item's current visibility and sets the opposite, so
					// repeated taps alternate between showing and hiding the pair.
					navigationView.getMenu().findItem(R.id.action_stib).setVisible(!navigationView.getMenu().findItem(R.id.action_stib).isVisible());
					navigationView.getMenu().findItem(R.id.action_collecto).setVisible(!navigationView.getMenu().findItem(R.id.action_collecto).isVisible());
					break;
				case R.id.library:
					navigationView.getMenu().findItem(R.id.action_cgau).setVisible(!navigationView.getMenu().findItem(R.id.action_cgau).isVisible());
					navigationView.getMenu().findItem(R.id.action_security).setVisible(!navigationView.getMenu().findItem(R.id.action_security).isVisible());
					break;
				case R.id.action_info:
					drawerLayout.closeDrawers();
					InfoActivity.start(MainActivity.this);
					break;
			}
			return true;
		}
	};
	/**
	 * Called to change the pages animation design.
	 */
	private final BroadcastReceiver animationChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			applyAnimation();
			// Setting the adapter again lays the pages out afresh with the transformer just
			// applied; currentTab, the title and the tabs are then reset to match page 0.
			viewPager.setAdapter(pagerAdapter);
			currentTab = 0;
			getSupportActionBar().setTitle(FilterType.values()[currentTab].getTitleRes());
			// setupTabs re-links the tabs to the pager and tints the icon at currentTab, which is
			// now 0.
			setupTabs(tabLayout);
		}
	};
	/**
	 * Colors the icon at index with the theme accent, sets the icon at the old currentTab back to
	 * white, then stores index. Example: moving from tab 0 to tab 2 tints tab 2, whitens tab 0 and
	 * leaves currentTab at 2.
	 */
	private void highlightTab(int index, TabLayout tablayout) {
		TypedValue typedValue = new TypedValue();
		final Resources.Theme theme = getTheme();
		// resolveAttribute with resolveRefs true follows references, so typedValue.data holds the
		// accent color value itself.
		theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
		int theme_color = typedValue.data;
		TabLayout.Tab tab;
		// Change the selected tab icon's color
		tab = tablayout.getTabAt(index);
		if (tab != null) {
			if (tab.getIcon() != null) {
				// mutate() gives this icon its own drawable state, so the color filter does not
				// spread to other drawables loaded from the same resource.
				tab.getIcon().mutate().setColorFilter(theme_color, PorterDuff.Mode.SRC_IN);
			}
		}
		tab = tablayout.getTabAt(currentTab);
		if (tab != null) {
			if (tab.getIcon() != null) {
				tab.getIcon().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			}
		}
		currentTab = index;
	}

	/**
	 * Links the tabs to the pager, replaces each tab's text with an icon and tints the icon at
	 * currentTab. Icons and content descriptions must be set after setupWithViewPager, because
	 * that call builds the tabs anew from the adapter.
	 */
	private void setupTabs(TabLayout tabs) {
		TabLayout.Tab tab;
		TypedValue typedValue = new TypedValue();
		final Resources.Theme theme = getTheme();
		theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
		int theme_color = typedValue.data;
		// Setup tabs
		tabs.setupWithViewPager(viewPager);
		FilterType filterType;
		// Set icon instead of text for each tab
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (tabs.getTabAt(i) != null) {
				filterType = FilterType.values()[i];
				tab = tabs.getTabAt(i);
				if (filterType != null && tab != null) {
					// The content description is the tab's index as text, for example "2" for the
					// third tab.
					tab.setContentDescription(String.valueOf(i));
					tab.setIcon(filterType.getIconRes());
				}
			}
		}
		// Change the selected tab color
		tab = tabs.getTabAt(currentTab);
		if (tab != null) {
			if (tab.getIcon() != null) {
				tab.getIcon().mutate().setColorFilter(theme_color, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	/**
	 * Launch activity with given URL
	 *
	 * @param url URL
	 */
	private void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * nodes always comes from fetchWearCapabilities and is never empty here. The node set from
	 * result.getCapability().getNodes() is passed on only when result.getStatus().isSuccess() is true. Otherwise the result is just
	 * logged.
	 */
	private void checkWearNodes(final List<Node> nodes) {
		// FILTER_REACHABLE limits the result to reachable nodes that advertise the capability
		// named by verify_remote_wear_capability, i.e. the nodes that already have the app.
		Wearable.CapabilityApi.getCapability(wearApiClient,
				getString(R.string.verify_remote_wear_capability), CapabilityApi.FILTER_REACHABLE)
				.setResultCallback(new ResultCallback<com.google.android.gms.wearable.CapabilityApi.GetCapabilityResult>() {
					@Override
					public void onResult(com.google.android.gms.wearable.CapabilityApi.GetCapabilityResult result) {
						if (result.getStatus().isSuccess()) {
							Logger.logDebug("CapabilityApi " + result.getCapability().getName());
							com.google.android.gms.wearable.CapabilityInfo info = result.getCapability();
							Set<Node> installNodes = info.getNodes();
							showWearInstallSnackbar(nodes, installNodes);
						} else {
							Logger.logInfo("CapabilityApi " + result.getStatus());
						}
					}
				});
	}

	/**
	 * Example: with 3 connected nodes and 1 in installNodes, the other two nodes' n.getDisplayName() values are
	 * joined, each followed by a space, into the message. The Install action reports back through
	 * resultReceiver.
	 */
	private void showWearInstallSnackbar(final List<Node> nodes, final Set<Node> installNodes) {
		// More nodes than those with app installed
		if (!nodes.isEmpty() && (installNodes.isEmpty() || installNodes.size() < nodes.size())) {
			// The snackbar shows only when fewer nodes report the capability than are connected.
			// Example: 2 connected and 2 installed shows nothing, while 2 connected and 1
			// installed shows it.
			String missingNode = "";
			for (Node n : nodes) {
				if (!installNodes.contains(n)) {
					missingNode += (n.getDisplayName() + " ");
				}
			}
			Logger.logDebug(getString(R.string.wear_app_not_install_on_x, missingNode));
			// The last argument is a custom duration in milliseconds, so the snackbar stays 8
			// seconds unless it is dismissed.
			Snackbar.make(findViewById(R.id.coordinator),
					getString(R.string.wear_app_not_install_on_x, missingNode), 8000)
					.setAction(R.string.install, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hands over both node collections, so the prompt can target the nodes
							// that lack the app; the outcome comes back to resultReceiver.
							WearNodeHelper.sendInstallPrompt(getApplicationContext(), nodes, installNodes, resultReceiver);
						}
					}).show();
		}
	}

	/**
	 * Runs when onConnected(Bundle) is called and on every capability callback. An empty node list stops
	 * here, so no snackbar is shown.
	 */
	private void fetchWearCapabilities() {
		Wearable.NodeApi.getConnectedNodes(wearApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
				// Check if app is install on any wear node
				if (getConnectedNodesResult.getStatus().isSuccess()) {
					Logger.logDebug("CapabilityApi " + getConnectedNodesResult.getNodes().toString());
					// A failed status is only logged, and an empty list stops here, so
					// checkWearNodes runs only with at least one node.
					List<Node> nodes = getConnectedNodesResult.getNodes();
					if (!nodes.isEmpty()) {
						checkWearNodes(nodes);
					}
				} else {
					Logger.logDebug("Failed CapabilityApi: " + getConnectedNodesResult.getStatus());
				}
			}
		});
	}

	/**
	 * Maps the KEY_ANIMATION preference to a page transformer: "0" passes null, which removes any
	 * transformer, "1" zoom, "2" depth and "3" rotate. Any other value returns early and leaves
	 * the current transformer in place. The true argument makes the pager draw its pages in
	 * reverse order.
	 */
	private void applyAnimation() {
		ViewPager.PageTransformer transformer = null;
		if ("0".equals(preferences.getString("KEY_ANIMATION", getString(R.string.pref_animation_default)))) {
			transformer = null;
		} else if ("1".equals(preferences.getString("KEY_ANIMATION", getString(R.string.pref_animation_default)))) {
			transformer = new ZoomPageTransformer();
		} else if ("2".equals(preferences.getString("KEY_ANIMATION", getString(R.string.pref_animation_default)))) {
			transformer = new DepthPageTransformer();
		} else if ("3".equals(preferences.getString("KEY_ANIMATION", getString(R.string.pref_animation_default)))) {
			transformer = new RotatePageTransformer();
		} else {
			return;
		}
		viewPager.setPageTransformer(true, transformer);
	}

	private void refreshAllLists() {
		// Each call sends the same "ACTION_REFRESH_ALL_LIST" intent to whichever local receivers
		// listen for it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_REFRESH_ALL_LIST"));
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.logDebug("connection to location client suspended: " + i);
	}

	/**
	 * onPause undoes this registration by passing the same client, listener and capability name to
	 * Wearable.CapabilityApi.removeCapabilityListener before calling wearApiClient.disconnect().
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Wearable.CapabilityApi.addCapabilityListener(wearApiClient, MainActivity.this, getString(R.string.verify_remote_wear_capability));
		fetchWearCapabilities();
	}

	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
		Logger.logInfo("GoogleApi " + connectionResult);
	}

	@Override
	public void onCapabilityChanged(com.google.android.gms.wearable.CapabilityInfo capabilityInfo) {
		fetchWearCapabilities();
	}

	@Override
	protected void onLocationAvailable() {
		// Every time this callback fires, all lists are asked to refresh through the local
		// broadcast.
		refreshAllLists();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the views would
		// inflate with the default theme.
		setTheme(VilloBrusselsApplication.getThemeRes());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered here and removed only in onDestroy, so animation and theme changes are also
		// received while the activity is paused or stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(animationChangeReceiver, new IntentFilter("ACTION_CHANGE_ANIMATION"));
		LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("ACTION_CHANGE_THEME"));
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Without the extra the screen opens on tab 0; this index drives the title, the first page
		// shown and the tab tint.
		currentTab = getIntent().getIntExtra("EXTRA_TAB_INDEX", 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		pagerAdapter = new StationPagerAdapter(this, getSupportFragmentManager());
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);
		// syncState matches the toolbar's drawer indicator to the drawer's current open or closed
		// state.
		drawerToggle.syncState();
		navigationView.setNavigationItemSelectedListener(navItemListener);
		fab = (FloatingActionButton) findViewById(R.id.main_fab);
		if (fab != null) {
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the location supplied by provideLocation to the map, where launch
					// stores it as the "ARG_LOCATION" extra.
					ProximityMapActivity.launch(MainActivity.this, provideLocation());
				}
			});
		}
		if (actionBar != null) {
			// The title comes from the FilterType at the same index as the starting tab, e.g.
			// currentTab 1 uses FilterType.values()[1].
			actionBar.setTitle(FilterType.values()[currentTab].getTitleRes());
		}
		viewPager = (ViewPager) findViewById(R.id.pager);
		if (viewPager != null) {
			// Keeps two pages on each side of the visible page alive, so nearby lists are not
			// rebuilt while swiping.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(pagerAdapter);
		}
		applyAnimation();
		// Jumps to the starting tab without a scroll animation; it runs after the adapter is set,
		// since the pager needs its pages first.
		viewPager.setCurrentItem(currentTab, false);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each page change shows the FAB again, which the scroll behavior may have hidden.
				ScrollAwareFABBehavior.show(fab);
				// Change the selected tab icon's color
				highlightTab(position, tabLayout);
				/**
				 * Google Analytics screen.
				 */
				Analytics.sendScreen(MainActivity.this, pagerAdapter.getPageTitle(position));
				// The title follows the selected page through the same FilterType index as the
				// tabs.
				if (actionBar != null) {
					actionBar.setTitle(FilterType.values()[position].getTitleRes());
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		// Runs after setCurrentItem, so the accent tint lands on the starting tab.
		setupTabs(tabLayout);
		// Only on a fresh start. After recreate(), for example on a theme change, this branch is
		// skipped, so wearApiClient stays null.
		if (savedInstanceState == null) {
			Analytics.sendScreen(this, pagerAdapter.getPageTitle(0));
			if (!RatePromptBuilder.with(MainActivity.this).anchor(findViewById(R.id.coordinator)).duration(8000).debug(false).message(R.string.rate_the_app).launchThreshold(3).backoff(RatePromptBuilder.BackoffMode.EXPONENTIAL).showIfNeeded()) {
				// show tutorial only if rate prompt not displayed
				TutorialHelper.showMainTutorial(this, new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
					@Override
					public void onSequenceFinish() {
						Logger.logDebug("TEST");
					}

					@Override
					public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget step) {
						Logger.logDebug("TEST");
					}

					@Override
					public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget step, boolean completed) {
						Logger.logDebug("TEST " + step.id() + " " + completed);
						// Completing the step whose id() is 1 stores SHOW_MAIN_TUTO as false and
						// opens the proximity map through the FAB.
						if (step.id() == 1 && completed && fab != null) {
							PreferenceUtils.saveBoolean(getApplicationContext(), false, "SHOW_MAIN_TUTO");
							fab.performClick();
						}
					}
				});
			}
			// The activity is registered as both callbacks, so a successful connection runs
			// onConnected and a failed one only logs through onConnectionFailed.
			wearApiClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			wearApiClient.connect();
		}
	}

	/**
	 * Inflate the action bar menu.
	 *
	 * @param menu the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_toolbar, menu);
		progressItem = menu.findItem(R.id.action_refresh);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(animationChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stored here; onStart applies the requested tab.
		pendingIntent = intent;
	}

	/**
	 * Handle action bar menu selections.
	 *
	 * @param item the selected menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
			case R.id.action_refresh:
				Analytics.sendEvent(MainActivity.this,
						R.string.analytics_category_action,
						R.string.analytics_action_refresh,
						R.string.analytics_label_actionbar);
				// Both handled ids still fall through to super.onOptionsItemSelected below.
				onRefreshStarted();
				break;
			case R.id.action_search:
				SearchActivity.launch(MainActivity.this, provideLocation());
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// wearApiClient is null when the activity was rebuilt from saved state.
		if (wearApiClient != null && wearApiClient.isConnected()) {
			Wearable.CapabilityApi.removeCapabilityListener(wearApiClient, MainActivity.this, getString(R.string.verify_remote_wear_capability));
			wearApiClient.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Connects again what onPause disconnected; onConnected adds the listener back.
		if (wearApiClient != null && !wearApiClient.isConnected()) {
			wearApiClient.connect();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (pendingIntent != null) {
			// -1 marks a missing extra. Example: with currentTab 1 and an extra of 3, the pager
			// jumps to page 3 without animation, and onPageSelected then updates the tint and
			// title.
			int targetIndex = pendingIntent.getIntExtra("EXTRA_TAB_INDEX", -1);
			if (targetIndex != -1 && targetIndex != currentTab) {
				viewPager.setCurrentItem(targetIndex, false);
			}
			// Cleared so a later onStart does not apply the same tab again.
			pendingIntent = null;
		}
	}
}
