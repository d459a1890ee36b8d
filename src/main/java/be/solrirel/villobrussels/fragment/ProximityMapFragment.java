/*
 * Shows Villo stations as markers on a Google map, filtered by a distance label, the favorites
 * list, or all stations. onCreate reads the start location argument and theme colours.
 * onViewCreated wires the distance menu and the map-style toggle, then requests the map; once it
 * is ready, setupMap configures it and loader 0 starts with the label saved in shared preferences.
 * The loader callbacks pick a favorites, all-stations or nearby loader, then store the result,
 * draw markers whose snippet is their index in records, and fit the camera. Distance buttons save
 * a label and ask the host activity to refresh, and setLocation restarts the loader with that
 * label.
 */
package be.solrirel.villobrussels.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.activity.BaseLocationActivity;
import be.solrirel.villobrussels.activity.ProximityMapActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.loader.AllRecordsLoader;
import be.solrirel.villobrussels.loader.FavoritesLoader;
import be.solrirel.villobrussels.loader.NearbyRecordsLoader;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.Villo;
import be.solrirel.villobrussels.library.util.DateUtils;
import be.solrirel.villobrussels.library.util.DistanceLabels;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.library.util.MapUtils;
import be.solrirel.villobrussels.ui.MessageHelper;
import be.solrirel.villobrussels.ui.PreferenceUtils;
import be.solrirel.villobrussels.ui.TutorialHelper;
import be.solrirel.villobrussels.widget.FloatingActionMenu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Map fragment showing the Villo stations around the user location
 */
public class ProximityMapFragment extends Fragment
		implements ProximityMapActivity.LocationListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMarkerClickListener {

	public static final String TAG = ProximityMapFragment.class.getCanonicalName();
	/**
	 * Holds the options of every marker drawn by addMarkers, plus one extra entry at the user
	 * position. MapUtils.zoomToMarkers fits the camera to this list, and clearMarkers empties it
	 * together with the map.
	 */
	@NonNull
	private final List<com.google.android.gms.maps.model.MarkerOptions> markers = new ArrayList<>();
	/**
	 * Set in onCreate. It keeps the chosen distance label under KEY_MAP_LABEL_VALUE and the map
	 * type under KEY_MAP_TYPE_VALUE.
	 */
	private SharedPreferences preferences;
	/**
	 * Stays null until onMapReady. clearMarkers and addMarkers check for null, but setupMap and
	 * the style button use it directly.
	 */
	private GoogleMap map = null;
	/**
	 * Comes from the ARG_LOCATION argument in onCreate and is replaced by setLocation. Null means
	 * no known position, so onCreateLoader loads all stations instead of a radius.
	 */
	private Location userLocation;
	private int transparentColor;
	/**
	 * Resolved from the theme in onCreate; it tints the distance button that matches the current
	 * label.
	 */
	private int accentColor;
	private FloatingActionMenu distanceMenu;
	/**
	 * refreshItem, rotateAnimation and progressView together show a spinning view in place of the
	 * refresh action while a load runs.
	 */
	private MenuItem refreshItem;
	private Animation rotateAnimation;
	private ImageView progressView;
	/**
	 * The last non-empty loader result. Marker snippets are indexes into this list, so it must be
	 * the same list that was passed to addMarkers.
	 */
	@Nullable
	private ArrayList<Record> records = null;
	/**
	 * Shared by initLoader in onMapReady and restartLoader in selectDistance; both use id 0 and a
	 * bundle carrying ARG_CURRENT_DIST.
	 */
	private final LoaderManager.LoaderCallbacks<ArrayList<Record>> loaderCallbacks =
			new LoaderManager.LoaderCallbacks<ArrayList<Record>>() {
				@Override
				public android.support.v4.content.Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args) {
					showRefreshProgress();
					// args must not be null; both callers in this class pass a bundle that holds
					// the label.
					String currentLabel = args.getString("ARG_CURRENT_DIST");

					// Favorites are checked before the location, so they load even when no
					// position is known.
					if (getString(R.string.label_favorites).equals(currentLabel))
						return new FavoritesLoader(getActivity());

					// With no position no radius can be applied, so all stations load and the all
					// button is highlighted to match. The saved label in preferences is left
					// unchanged.
					if (userLocation == null) {
						highlightSelectedDistance(getString(R.string.dist_all));
						return new AllRecordsLoader(getActivity());
					}

					// DistanceLabels turns the displayed label, such as the 1 km one, into the
					// radius value that NearbyRecordsLoader applies around userLocation.
					return new NearbyRecordsLoader(getActivity(), userLocation,
							DistanceLabels.getInstance(getContext())
									.getValueForLabel(currentLabel));
				}

				@Override
				public void onLoaderReset(android.support.v4.content.Loader<ArrayList<Record>> loader) {

				}

				@Override
				public void onLoadFinished(android.support.v4.content.Loader<ArrayList<Record>> loader,
							  ArrayList<Record> data) {
					// Runs for every finished load, so the spinner stops whether data arrived or
					// not.
					hideRefreshProgress();
					// MessageHelper.updateView gets the root view, the loader and whether data is
					// non-null. Markers are touched only when it returns true.
					if (MessageHelper
							.updateView(getView(), loader, data != null, false)) {
						// A null or empty result keeps the previous records and switches to the
						// all-stations label, which restarts loader 0 with the widest set.
						if (data != null && !data.isEmpty()) {
							records = data;
							addMarkers(records);
							// The camera fit includes the user-position entry added last in
							// addMarkers, when a location is known.
							MapUtils.zoomToMarkers(getActivity(), markers, map);
						} else
							selectDistance(getString(R.string.dist_all));
					}
				}
			};
	/**
	 * Maps the clicked button id to its label. An id not listed keeps the 1 km default.
	 */
	private View.OnClickListener distanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String label = getString(R.string.dist_1_km);
			switch (view.getId()) {
				case R.id.fab_500_m:
					label = getString(R.string.dist_500_m);
					break;
				case R.id.fab_1_km:
					label = getString(R.string.dist_1_km);
					break;
				case R.id.fab_2_5_km:
					label = getString(R.string.dist_2_5_km);
					break;
				case R.id.fab_5_km:
					label = getString(R.string.dist_5_km);
					break;
				case R.id.fab_all:
					label = getString(R.string.dist_all);
					break;
			}

			if (!view.isSelected()) {
				// The label is saved before the refresh starts, so setLocation reads the new
				// choice from KEY_MAP_LABEL_VALUE.
				preferences.edit()
						.putString("KEY_MAP_LABEL_VALUE", label)
						.apply();

				((BaseLocationActivity) getActivity()).onRefreshStarted();
				// Closes the menu once a new distance has been chosen.
				distanceMenu.collapse();
			}
		}
	};

	/**
	 * Finds views inside the map fragment by fixed numeric ids. When both are found, it pins the
	 * second one to the bottom-right corner with an 80 dp end margin. If any lookup returns null,
	 * the method simply returns.
	 */
	@SuppressLint("WrongViewCast")
	private void adjustMyLocationButton(SupportMapFragment mapFragment) {
		if (mapFragment == null)
			return;
		View mapView = mapFragment.getView();

		if (mapView != null) {
			View btnMyLocation = mapView
					.findViewById(Integer.parseInt("1"));
			if (btnMyLocation != null) {
				View myLocationParent = (View) btnMyLocation
						.getParent();
				View btnMyLocationButton = myLocationParent
						.findViewById(Integer.parseInt("4"));

				if (btnMyLocationButton != null) {
					RelativeLayout.LayoutParams myLocButtonParams =
							(RelativeLayout.LayoutParams) btnMyLocationButton.getLayoutParams();
					myLocButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					myLocButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);

					// On API 24 and newer only the end margin is set. Older versions set a right
					// margin of 80 dp and a bottom margin of 20 dp, each converted to pixels.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						myLocButtonParams
								.setMarginEnd((int) MapUtils.dpToPx(80, getContext()));
					} else
						myLocButtonParams.setMargins(0, 0, (int) MapUtils.dpToPx(80, getContext()),
								(int) MapUtils.dpToPx(20, getContext()));
				}
			}
		}
	}

	/**
	 * Does nothing unless records is non-empty and the map exists, so an empty list leaves the
	 * previous markers on screen.
	 */
	private void addMarkers(ArrayList<Record> records) {
		if (records != null && !records.isEmpty() && map != null) {
			// Clearing first restarts the marker list at index 0, so snippet indexes line up with
			// the new records list.
			clearMarkers();

			com.google.android.gms.maps.model.MarkerOptions marker;
			Record record;
			for (int i = 0; i < records.size(); i++) {
				record = records.get(i);
				marker = new com.google.android.gms.maps.model.MarkerOptions()
						.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory
								.fromResource(record.getFields().getIcon()))
						.position(new LatLng(record.getFields().getLocation().getLatitude(),
								record.getFields().getLocation().getLongitude()))
						.title(record.getFields().getName())
						.snippet(String.valueOf(i));

				// The index i, as text, is the marker's link back to its record: marker clicks and
				// the info window turn getSnippet() into an index into records, so it must match the
				// position in the list also stored in records.
				markers.add(marker);
				map.addMarker(marker);
			}

			// Added after the loop so that station entries keep positions 0 to n-1. For example, 3
			// records give snippets "0", "1" and "2", and markers ends with 4 entries.
			if (userLocation != null) {
				marker = new com.google.android.gms.maps.model.MarkerOptions()
						.position(new LatLng(userLocation.getLatitude(),
								userLocation.getLongitude())
						);

				// The user location is only used to fit the camera, it is not added to the map
				markers.add(marker);
			}
		}
	}

	/**
	 * Called from onMapReady once map is set. The map type is read from preferences, so a
	 * satellite choice made earlier is restored.
	 */
	private void setupMap() {
		enableMyLocation();

		com.google.android.gms.maps.UiSettings mapUiSettings = map.getUiSettings();
		mapUiSettings.setRotateGesturesEnabled(true);
		mapUiSettings.setMapToolbarEnabled(true);
		mapUiSettings.setZoomControlsEnabled(true);
		mapUiSettings.setZoomGesturesEnabled(true);

		map.setMapType(preferences.getInt("KEY_MAP_TYPE_VALUE", GoogleMap.MAP_TYPE_NORMAL));

		map.setInfoWindowAdapter(new InfoWindowAdapter());
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
	}

	/**
	 * The cached options and the drawn markers are reset together, and only when a map exists.
	 */
	private void clearMarkers() {
		if (map != null) {
			markers.clear();
			map.clear();
		}
	}

	@SuppressWarnings("MissingPermission")
	private void enableMyLocation() {
		if (android.support.v4.app.ActivityCompat
				.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				// Below zoom 16 the camera steps in by 2, so 12 becomes 14; at 16 or above it
				// steps out by 3, so 17 becomes 14. The camera is then centred on userLocation
				// with no tilt or bearing.
				@Override
				public boolean onMyLocationButtonClick() {
					// Zoom in or out depending on the current state
					float zoom = map.getCameraPosition().zoom < 16 ? map.getCameraPosition().zoom + 2 :
							map.getCameraPosition().zoom - 3;
					// Move the camera
					map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
							new CameraPosition(new LatLng(
											userLocation.getLatitude(),
											userLocation.getLongitude()),
									zoom,        // zoom
									0,        // tilt
									0        // bearing
							)));
					// Returning true consumes the click, so the map's default recentring does not
					// run after this move.
					return true;
				}
			});
		}
		// Only enabled when the user location is known
		map.getUiSettings().setMyLocationButtonEnabled(userLocation != null);
	}

	/**
	 * The location is stored in the fragment arguments so onCreate can read it back, including
	 * after the fragment is recreated.
	 */
	public static ProximityMapFragment newInstance(Location location) {
		Bundle args = new Bundle();
		args.putParcelable("ARG_LOCATION", location);

		ProximityMapFragment fragment = new ProximityMapFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private void setupDistanceButtons(View rootView) {
		rootView.findViewById(R.id.fab_500_m)
				.setOnClickListener(distanceClickListener);
		rootView.findViewById(R.id.fab_1_km)
				.setOnClickListener(distanceClickListener);
		rootView.findViewById(R.id.fab_2_5_km)
				.setOnClickListener(distanceClickListener);
		rootView.findViewById(R.id.fab_5_km)
				.setOnClickListener(distanceClickListener);
		rootView.findViewById(R.id.fab_all)
				.setOnClickListener(distanceClickListener);

		// The favorites button is created only if at least one favorite is stored when the view is
		// built. Its content description is the favorites label, which highlightSelectedDistance
		// and onCreateLoader both compare against.
		if (FavoritesStore.getFavoritesCount(getContext()) > 0) {
			// Favorites button
			FloatingActionButton favoritesFab = new FloatingActionButton(getContext());
			favoritesFab.setContentDescription(getString(R.string.label_favorites));
			favoritesFab.setSize(FloatingActionButton.SIZE_MINI);
			favoritesFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!view.isSelected()) {
						// Saves the favorites label, taken from the content description, so the
						// next load takes the favorites path in onCreateLoader.
						preferences.edit()
								.putString("KEY_MAP_LABEL_VALUE",
										view.getContentDescription().toString())
								.apply();
						((BaseLocationActivity) getActivity()).onRefreshStarted();
						distanceMenu.collapse();
					}
				}
			});
			distanceMenu.addButton(favoritesFab);
		}
	}

	/**
	 * Compares each button's content description with the label. The matching button gets the
	 * accent tint and stops being clickable; every other button turns white and clickable.
	 * Children that are not floating buttons, or that have no description, are skipped.
	 */
	private void highlightSelectedDistance(String labelSelected) {
		for (int i = 0; i < distanceMenu.getChildCount(); i++) {
			if (distanceMenu.getChildAt(i) instanceof FloatingActionButton) {
				FloatingActionButton fab =
						(FloatingActionButton) distanceMenu.getChildAt(i);

				if (fab.getContentDescription() != null) {
					fab.setClickable(!fab.getContentDescription().toString().equals(labelSelected));
					fab.setBackgroundTintList(ColorStateList
							.valueOf(fab.getContentDescription().toString()
									.equals(labelSelected) ?
									accentColor :
									Color.WHITE
							));
				}
			}
		}
	}

	/**
	 * restartLoader drops any running load with id 0 and starts a fresh one with the new label;
	 * initLoader would instead reuse an existing loader.
	 */
	private void selectDistance(String label) {
		highlightSelectedDistance(label);

		Bundle data = new Bundle();
		data.putString("ARG_CURRENT_DIST", label);
		getLoaderManager().restartLoader(0, data, loaderCallbacks);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	/**
	 * Callback from the host activity. It stores the position and reloads using the saved label,
	 * which defaults to 1 km.
	 */
	@Override
	public void setLocation(Location userLocation) {
		this.userLocation = userLocation;

		if (userLocation != null)
			enableMyLocation();

		selectDistance(preferences.getString("KEY_MAP_LABEL_VALUE",
				getString(R.string.dist_1_km)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before any click, loader or map callback, since all of them read or write
		// these preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Without this, onCreateOptionsMenu is not called and refreshItem stays null, which turns
		// the spinner methods into no-ops.
		setHasOptionsMenu(true);

		if (getArguments() != null && getArguments()
				.containsKey("ARG_LOCATION"))
			userLocation = getArguments()
					.getParcelable("ARG_LOCATION");

		// One TypedValue is reused for both lookups; each result is read right away, before the
		// next resolveAttribute overwrites it.
		TypedValue typedValue = new TypedValue();
		getContext().getTheme()
				.resolveAttribute(R.attr.colorAccent,
						typedValue, true);
		accentColor = typedValue.data;

		getContext().getTheme()
				.resolveAttribute(R.attr.transparent_primary,
						typedValue, true);
		transparentColor = typedValue.data;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.map, menu);
		refreshItem = menu.findItem(R.id.action_refresh);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Inflated without a parent so it can be attached later as the refresh item's action view.
		progressView = (ImageView) View
				.inflate(getActivity(), R.layout.action_progress, null);
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

		distanceMenu = (FloatingActionMenu) view.findViewById(R.id.distance_menu_fab);
		distanceMenu.setDimmingView(view.findViewById(R.id.dimming_view), transparentColor);

		setupDistanceButtons(view);

		ImageButton styleButton = (ImageButton) view.findViewById(R.id.map_style);
		// The selected state reflects the saved map type, so it matches the map that setupMap will
		// configure.
		styleButton.setSelected(
				preferences.getInt("KEY_MAP_TYPE_VALUE", GoogleMap.MAP_TYPE_NORMAL) == GoogleMap.MAP_TYPE_SATELLITE);

		styleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggle between the normal (1) and satellite (2) map types
				if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}

				view.setSelected(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);

				preferences.edit()
						.putInt("KEY_MAP_TYPE_VALUE",
								map.getMapType())
						.apply();
			}
		});

		// The map lives in a child fragment of this layout, so it is looked up through the child
		// fragment manager.
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragment_map);

		adjustMyLocationButton(mapFragment);

		mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				setupMap();

				// initLoader reuses an existing loader 0 with its last result when one exists, and
				// otherwise starts one with the saved label.
				Bundle data = new Bundle();
				data.putString("ARG_CURRENT_DIST",
						preferences.getString("KEY_MAP_LABEL_VALUE",
								getString(R.string.dist_1_km)));
				getLoaderManager().initLoader(0, data, loaderCallbacks);

				// Waits 600 ms after the map is ready before showing the map tutorial.
				new Handler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								TutorialHelper.showMapTutorial(getActivity(),
										new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
											@Override
											public void onSequenceFinish() {

											}

											@Override
											public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget step) {

											}

											@Override
											public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget step,
														  boolean completed) {
												// Chain the map tutorial steps
												if (step.id() == 2
														&& completed)
													distanceMenu.expand();

												if (step.id() == 3
														&& completed
														&& getView() != null) {
													getView()
															.findViewById(R.id.fab_2_5_km)
															.performClick();
													PreferenceUtils.saveBoolean(getContext(), false,
															"SHOW_MAP_TUTO");
												}
											}
										}
								);
							}
						}, 600);
			}
		});
	}

	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		// Only markers with a snippet are station markers; the snippet is parsed as an index into
		// records to open that station's detail screen.
		if (!TextUtils.isEmpty(marker.getSnippet())) {
			Record record = records.get(Integer.valueOf(marker.getSnippet()));
			StationDetailActivity.start(getActivity(), record);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_refresh:
				((BaseLocationActivity) getActivity()).onRefreshStarted();
				break;
			case android.R.id.home:
				// Ends the activity and runs its exit transition where the platform supports it.
				android.support.v4.app.ActivityCompat.finishAfterTransition(getActivity());
				break;
		}

		// The super result is returned even for items handled above.
		return super.onOptionsItemSelected(menuItem);
	}

	public void showRefreshProgress() {
		// The spinner is swapped in only when no action view is set yet, so repeated calls during
		// a load do not restart it.
		if (refreshItem != null && refreshItem.getActionView() == null) {
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			progressView.startAnimation(rotateAnimation);

			refreshItem.setActionView(progressView);
		}
	}

	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
		// Returning false lets the map run its default behaviour, which opens the info window.
		return false;    // display the default marker
	}

	public void hideRefreshProgress() {
		// Setting the repeat count to zero lets the current turn finish. onAnimationEnd then
		// removes the spinner and detaches its own listener.
		if (refreshItem != null && refreshItem.getActionView() != null &&
				rotateAnimation != null) {

			rotateAnimation.setRepeatCount(0);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					refreshItem.setActionView(null);
					animation.setAnimationListener(null);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	/**
	 * One view is inflated once and refilled for each marker. Returning null from getInfoWindow
	 * keeps the default frame around these contents.
	 */
	private class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View infoView;

		InfoWindowAdapter() {
			infoView = View.inflate(getContext(), R.layout.custom_info_contents, null);
		}

		private void fillInfoWindow(com.google.android.gms.maps.model.Marker marker, View view) {
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView lastUpdate = (TextView) view.findViewById(R.id.villo_last_update);
			TextView available = (TextView) view.findViewById(R.id.villo_available);
			TextView parking = (TextView) view.findViewById(R.id.parking_available);
			TextView distance = (TextView) view.findViewById(R.id.distance);

			Record record = null;
			// The snippet holds the marker's index in records; a marker without a snippet shows
			// the view unchanged.
			if (!TextUtils.isEmpty(marker.getSnippet()))
				record = records.get(Integer.valueOf(marker.getSnippet()));

			if (record != null) {
				Villo station = record.getFields();

				title.setText(marker.getTitle());
				title.setTextColor(station.getStatusColor(getContext()));

				// Bonus stations get an icon on the right side, tinted with the theme's primary
				// colour. mutate keeps the tint from reaching other users of the same drawable.
				if (station.getBonus()) {
					title.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.ic_bonus_24dp, 0);

					TypedValue typedValue = new TypedValue();
					getContext().getTheme()
							.resolveAttribute(R.attr.colorPrimary, typedValue, true);

					title.getCompoundDrawables()[2]
							.mutate()
							.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
				} else
					title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				if (userLocation != null) {
					// The distance in metres from the station to the user, passed through
					// MapUtils.formatDistance into the distance label.
					double meters = station.getLocation().distanceTo(userLocation);
					distance.setText(String.format(Locale.US,
							getString(R.string.label_distance),
							MapUtils.formatDistance(meters)));

					distance.setVisibility(View.VISIBLE);
				} else
					distance.setVisibility(View.GONE);

				lastUpdate.setText(String.format(view.getContext()
								.getString(R.string.label_last_update),

						DateUtils.getTimeAgo(getActivity(), station.getLast_update())));

				// The colour depends on how long ago the station was last updated, as decided by
				// DateUtils.
				lastUpdate.setTextColor(
						DateUtils.getTimeAgoColor(getContext(), station.getLast_update()));

				int bikeColor = android.support.v4.content.ContextCompat.getColor(getContext(), station.getAvailableBikeColor());

				available.setTextColor(bikeColor);
				available.setText(String.valueOf(station.getAvailable_bikes()));
				// The left compound drawable is mutated before tinting, so the colour for this
				// station's count does not spread to other views.
				available.getCompoundDrawables()[0]
						.mutate()
						.setColorFilter(bikeColor, PorterDuff.Mode.SRC_IN);

				int standColor = android.support.v4.content.ContextCompat.getColor(getContext(), station.getAvailableParkingColor());

				parking.setTextColor(standColor);
				parking.setText(String.valueOf(station.getAvailable_bike_stands()));
				parking.getCompoundDrawables()[0]
						.mutate()
						.setColorFilter(standColor, PorterDuff.Mode.SRC_IN);
			}
		}

		@Override
		public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
			fillInfoWindow(marker, infoView);
			return infoView;
		}
	}

}
