/*
 * Callbacks for a tap, long press or menu tap on a list item, by position.
 */
package be.solrirel.villobrussels.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);

    void onItemMenuClick(View v, int position);
}
