/*
 * Starts tap-target walkthroughs for the main screen and the map, each gated by a preference flag
 * read through PreferenceUtils. Flags default to true, so a tutorial starts on every call until
 * its flag is saved as false. The main sequence highlights one view; the map sequence highlights
 * two, in order. Both end on cancel and report progress to the caller's listener, which can tell
 * steps apart by target ids 1, 2 and 3.
 */
package be.solrirel.villobrussels.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import be.solrirel.villobrussels.R;

public class TutorialHelper {

    public static void showMainTutorial(Activity activity, com.getkeepsafe.taptargetview.TapTargetSequence.Listener listener) {
        // This class never writes SHOW_MAIN_TUTO, so the tutorial repeats unless something else
        // saves it as false.
        if (PreferenceUtils.loadBoolean(activity, "SHOW_MAIN_TUTO")) {
            buildMainTutorial(activity, listener);
        }
    }

    public static void showMapTutorial(FragmentActivity activity, com.getkeepsafe.taptargetview.TapTargetSequence.Listener listener) {
        // Gated the same way, by a separate SHOW_MAP_TUTO flag, so each tutorial is tracked on its
        // own.
        if (PreferenceUtils.loadBoolean(activity, "SHOW_MAP_TUTO")) {
            buildMapTutorial(activity, listener);
        }
    }

    private static void buildMainTutorial(Activity activity, com.getkeepsafe.taptargetview.TapTargetSequence.Listener listener) {
        // continueOnCancel(false) stops the sequence when a step is cancelled.
        // considerOuterCircleCanceled(false) keeps a tap outside the outer circle from counting as
        // a cancel. main_fab is looked up right now, so it must already be in the activity's
        // layout.
        new com.getkeepsafe.taptargetview.TapTargetSequence(activity).continueOnCancel(false).considerOuterCircleCanceled(false).targets(new com.getkeepsafe.taptargetview.TapTarget[] {com.getkeepsafe.taptargetview.TapTarget
                .forView(activity.findViewById(R.id.main_fab), activity
                        .getString(R.string.main_tuto_title_step1), activity
                        .getString(R.string.main_tuto_body_step1)).drawShadow(true)
                .dimColor(R.color.black).tintTarget(true).id(1)})
                .listener(listener).start();
    }

    private static void buildMapTutorial(FragmentActivity activity, com.getkeepsafe.taptargetview.TapTargetSequence.Listener listener) {
        // The two targets run in argument order: main_distance_fab first with id 2, then
        // fab_2_5_km with id 3. Both views are looked up immediately.
        new com.getkeepsafe.taptargetview.TapTargetSequence(activity).continueOnCancel(false).considerOuterCircleCanceled(false).targets(com.getkeepsafe.taptargetview.TapTarget
                                                    .forView(activity.findViewById(R.id.main_distance_fab), activity
                                                            .getString(R.string.map_tuto_title_step1), activity
                                                            .getString(R.string.map_tuto_body_step1)).drawShadow(true)
                                                    .dimColor(R.color.black).tintTarget(true).id(2), com.getkeepsafe.taptargetview.TapTarget
                                                    .forView(activity.findViewById(R.id.fab_2_5_km), activity
                                                            .getString(R.string.map_tuto_title_step2), activity
                                                            .getString(R.string.map_tuto_body_step2)).drawShadow(true)
                                                    .dimColor(R.color.black).tintTarget(true).id(3))
                .listener(listener).start();
    }
}
