package be.solrirel.villobrussels.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import be.solrirel.villobrussels.R;

public class TutorialHelper {

    /**
     * Shown while the SHOW_MAIN_TUTO flag reads true. An unset flag reads true, so it appears
     * until false is saved.
     */
    public static void showMainTutorial(Activity activity, com.a.a.c_2.a_2 listener) {
        if (PreferenceUtils.loadBoolean(activity, "SHOW_MAIN_TUTO")) {
            buildMainTutorial(activity, listener);
        }
    }

    /**
     * Same rule as the main tutorial, using the SHOW_MAP_TUTO flag.
     */
    public static void showMapTutorial(FragmentActivity activity, com.a.a.c_2.a_2 listener) {
        if (PreferenceUtils.loadBoolean(activity, "SHOW_MAP_TUTO")) {
            buildMapTutorial(activity, listener);
        }
    }

    private static void buildMainTutorial(Activity activity, com.a.a.c_2.a_2 listener) {
        // A single step on main_fab. The view is looked up at call time, so the layout must
        // already be inflated or findViewById returns null.
        new com.a.a.c_2(activity).a(false).b(false).a(new com.a.a.b_2[] {com.a.a.b_2
                .a(activity.findViewById(R.id.main_fab), activity
                        .getString(R.string.main_tuto_title_step1), activity
                        .getString(R.string.main_tuto_body_step1)).a(true)
                .a(R.color.black).b(true).b(1)})
                .a(listener).a();
    }

    private static void buildMapTutorial(FragmentActivity activity, com.a.a.c_2.a_2 listener) {
        // Two steps: the distance button first, then the 2.5 km button. Both views must already be
        // in the activity's layout.
        new com.a.a.c_2(activity).a(false).b(false).a(com.a.a.b_2
                                                    .a(activity.findViewById(R.id.main_distance_fab), activity
                                                            .getString(R.string.map_tuto_title_step1), activity
                                                            .getString(R.string.map_tuto_body_step1)).a(true)
                                                    .a(R.color.black).b(true).b(2), com.a.a.b_2
                                                    .a(activity.findViewById(R.id.fab_2_5_km), activity
                                                            .getString(R.string.map_tuto_title_step2), activity
                                                            .getString(R.string.map_tuto_body_step2)).a(true)
                                                    .a(R.color.black).b(true).b(3))
                .a(listener).a();
    }
}
