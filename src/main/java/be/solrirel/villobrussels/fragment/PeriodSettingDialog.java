/*
 * Lets the user pick a period on a seek bar and schedules a RefreshJob for the record passed to
 * newInstance. onCreateDialog inflates the layout and wires the cancel button, the OK button and
 * the seek bar. The title shows the chosen minutes and turns red below 15, and the OK button is
 * enabled or disabled when the user stops dragging. OK schedules the job, sends an
 * "INTENT_FILTER_JOB_UPDATE" broadcast, logs analytics and dismisses the dialog. Without a record,
 * only the cancel button is wired, and the builder gets no title or view.
 */
package be.solrirel.villobrussels.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.job.RefreshJob;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.Logger;

/**
 * Dialog for choosing the period of a station watching job.
 */
public class PeriodSettingDialog extends DialogFragment {

    public static final String TAG = PeriodSettingDialog.class.getCanonicalName();
    /**
     * This field is assigned in onCreateDialog, so isValidPeriod() may only run after that.
     */
    private AppCompatSeekBar periodSeekBar;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param record The record to display
     * @return A new instance of the dialog.
     */
    public static PeriodSettingDialog newInstance(Record record) {
        PeriodSettingDialog fragment = new PeriodSettingDialog();
        Bundle args = new Bundle();
        // Fragment arguments are restored when the dialog is recreated, so the record is still
        // available to onCreateDialog after that.
        args.putParcelable("record", record);
        fragment.setArguments(args);
        return fragment;
    }

    public PeriodSettingDialog() {
        // Required empty public constructor
    }

    private boolean isValidPeriod() {
        // The minimum is 15: a progress of 14 gives false and 15 gives true. This matches the
        // red-text threshold in onProgressChanged.
        return periodSeekBar.getProgress() >= 15;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_setting_jobs, null);

        // This is null when the arguments hold no "record", which the check below handles.
        final Record record = getArguments().getParcelable("record");
        final TextView titleView = (TextView) view.findViewById(R.id.period_title_textview);
        periodSeekBar = (AppCompatSeekBar) view.findViewById(R.id.period_minute_seekBar);
        final AppCompatButton okButton = (AppCompatButton) view.findViewById(R.id.button_ok);
        View cancelButton = view.findViewById(R.id.button_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getActivity(),
                        R.string.analytics_category_action,
                        R.string.analytics_action_cancel_watching);
                getDialog().cancel();
            }
        });
        // With a null record, the OK button keeps no listener and the dialog is built without its
        // title or inflated view.
        if (record != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The seek bar progress is passed unchanged as the period. For example,
                    // progress 30 schedules with 30, and the title shows it as minutes.
                    RefreshJob.schedule(record, periodSeekBar.getProgress());
                    Intent intent = new Intent("INTENT_FILTER_JOB_UPDATE");
                    getActivity().sendBroadcast(intent);
                    Analytics.sendEvent(getActivity(),
                            R.string.analytics_category_action,
                            R.string.analytics_action_launch_watching,
                            getString(R.string.analytics_label_watching,
                                    record.getFields().getNumber(),
                                    periodSeekBar.getProgress()));
                    getDialog().dismiss();
                }
            });

            // Sets the title once for the initial progress. The red colour is applied only by
            // later progress changes.
            titleView.setText(getString(R.string.label_watcher_content,
                    getString(R.string.minutes_number, periodSeekBar.getProgress())));
            periodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // For example, progress 10 turns the text red, while 20 reapplies the Medium
                    // text appearance, which replaces the red colour.
                    if (progress < 15) {
                        titleView.setTextColor(Color.RED);
                    } else {
                        TextViewCompat.setTextAppearance(titleView,
                                R.style.TextAppearance_AppCompat_Medium);
                    }
                    titleView.setText(getString(R.string.label_watcher_content,
                            getString(R.string.minutes_number, progress)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Logger.logError("isValidPeriodic: " + isValidPeriod());
                    // The enabled state changes only when a touch ends, not on every progress
                    // change.
                    okButton.setEnabled(isValidPeriod());
                }
            });
            builder
                    .setTitle(R.string.label_watcher_title)
                    .setView(view);
        }

        return builder.create();
    }

}
