/*
 * Shows a list dialog of contact options from the contact_option array. Choosing an option logs an
 * analytics event and opens the hotline in the dialer, the FAQ web page, the Facebook page or the
 * Twitter profile. The position of an item in the array selects the switch case, so the array
 * order must match cases 0 to 3.
 */
package be.solrirel.villobrussels.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ExternalIntents;

public class ContactDialogFragment extends DialogFragment{
    /**
     * The fully qualified class name, for use as the fragment tag when the dialog is shown.
     */
    public static final String TAG=ContactDialogFragment.class.getCanonicalName();

    public static ContactDialogFragment newInstance(){

        return new ContactDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

        // Each branch sends its analytics event before it launches the external app, so the event
        // is sent even if the launch fails.
        builder.setItems(R.array.contact_option,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which){
                switch(which){
                    case 0:
                        Analytics.sendEvent(getActivity(),R.string.analytics_category_action,R.string.analytics_action_launch_dialer,R.string.analytics_label_hotline);
                        ExternalIntents.dial(getActivity(),Uri.parse(getString(R.string.faq_hotline)));
                        break;
                    case 1:
                        Analytics.sendEvent(getActivity(),R.string.analytics_category_action,R.string.analytics_action_launch_web,R.string.analytics_label_villo);
                        // The web page opens through a plain ACTION_VIEW intent, while the other
                        // options go through ExternalIntents helpers.
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.faq_url))));
                        break;
                    case 2:
                        Analytics.sendEvent(getActivity(),R.string.analytics_category_action,R.string.analytics_action_launch_facebook,R.string.analytics_label_villo);
                        ExternalIntents.openFacebookPage(getActivity(),getString(R.string.faq_facebook_page));
                        break;
                    case 3:
                        Analytics.sendEvent(getActivity(),R.string.analytics_category_action,R.string.analytics_action_launch_twitter,R.string.analytics_label_villo);
                        ExternalIntents.openTwitterProfile(getActivity(),getString(R.string.faq_twitter_name));
                        break;
                    // Positions beyond 3, for example extra array entries, do nothing.
                    default:
                        break;
                }
            }
        });

        // An AlertDialog built with setItems closes once an item is picked.
        return builder.create();
    }
}
