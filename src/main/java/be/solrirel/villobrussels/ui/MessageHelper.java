package be.solrirel.villobrussels.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.loader.ErrorDisplay;

public class MessageHelper {
    /**
     * Bound to the main looper, so these helpers can be called from any thread while view work
     * runs on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Loaders without ErrorDisplay are ignored.
     */
    private static void showEmptyState(final View view, final Loader<?> listener) {
        if (!(listener instanceof ErrorDisplay)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String errorMessage = ((ErrorDisplay) listener).getErrorMessage();
                Drawable errorIcon = ((ErrorDisplay) listener).getErrorIcon();
                Analytics.sendErrorEvent(view.getContext(),
                                         ((ErrorDisplay) listener).getAnalyticsErrorMessage());
                // The view must contain a TextView with id empty, otherwise setText throws.
                TextView textView = (TextView) view.findViewById(R.id.empty);
                textView.setText(errorMessage);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, errorIcon, null, null);
            }
        });

    }

    /**
     * Display the error message associated to the ErrorDisplay interface of a Loader fragment and
     * refresh the fragment.
     *
     * @param root        the Loader root view
     * @param listener    the Loader in needs of update
     * @param wasEmpty    it it displayed the emptyView or a new list
     * @param isEmpty     is there any element relative to the fragment in the list ?
     * @return the wasEmpty boolean
     */
    public static boolean updateView(View root, Loader<?> listener, boolean wasEmpty, boolean isEmpty) {
        // Both steps may run. They are posted in order, so the refresh runs before the snackbar.
        if (isEmpty) {
            refreshFragment(root, listener);
        }
        if (!wasEmpty) {
            showSnackbar(root, listener);
        }
        // Returns the argument unchanged.
        return wasEmpty;
    }

    /**
     * Similar to updateView method, but select if you want to display the error message in a
     * snakbar or in the emptyView.
     *
     * @param root        the Loader root view
     * @param listener    the Loader in needs of update
     * @param wasEmpty    it it displayed the emptyView or a new list
     * @param isEmpty     is there any element relative to the fragment in the list ?
     * @param displayInSnackBar display the error in a snackbar or in the emptyView
     * @return the wasEmpty boolean
     */
    private static boolean updateViewDetailed(View root, Loader<?> listener, boolean wasEmpty,
                                              boolean isEmpty,
                                              boolean displayInSnackBar) {
        if (isEmpty) {
            refreshFragment(root, listener);
        }
        // The error appears only if the previous state was not empty.
        if (!wasEmpty) {
            if (displayInSnackBar) {
                showSnackbar(root, listener);
            } else {
                showEmptyState(root, listener);
            }
        }
        return wasEmpty;
    }

    private static void showSnackbar(final View view, final Loader<?> listener) {
        if (!(listener instanceof ErrorDisplay)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                //Send analytics event of the error in the Loader
                Analytics.sendErrorEvent(view.getContext(),
                                         ((ErrorDisplay) listener).getAnalyticsErrorMessage());
                //Display the error Message as a Snackbar
                if (((ErrorDisplay) listener).getErrorMessage() != null) {
                    Snackbar snack = Snackbar
                            .make(view, ((ErrorDisplay) listener).getErrorMessage(),
                               Snackbar.LENGTH_LONG);
                    TextView tv = (TextView) snack.getView()
                            .findViewById(R.id.snackbar_text);
                    tv.setTextColor(ContextCompat
                                            .getColor(view.getContext(), R.color.red_villo));
                    snack.show();
                }
            }
        });

    }

    /**
     * Refresh the Loader fragment
     *
     * @param view
     * @param listener
     */
    private static void refreshFragment(final View view, final Loader<?> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view's context must be a FragmentActivity, otherwise the cast throws.
                FragmentActivity context = (FragmentActivity) view.getContext();
                context.getSupportLoaderManager().destroyLoader(listener.getId());
            }
        });
    }

    /**
     * isEmpty is always false here, so the fragment is never refreshed and only the error display
     * applies.
     */
    public static boolean updateViewForEmpty(View root, Loader<?> listener, boolean wasEmpty, boolean displayInSnackBar) {
        return updateViewDetailed(root, listener, wasEmpty, false, displayInSnackBar);
    }
}
