/*
 * Passes each touch on to an anchor view: the touched view handles the event first, then the same
 * event is moved to the centre of the anchor and replayed there.
 */
package be.solrirel.villobrussels.listener;

import android.view.MotionEvent;
import android.view.View;

public class ForwardingTouchListener implements View.OnTouchListener {
    private View anchor;

    public ForwardingTouchListener(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.onTouchEvent(motionEvent);

        // forward the touch to the centre of the anchor
        motionEvent.setLocation(anchor.getWidth() / 2, anchor.getHeight() / 2);
        anchor.onTouchEvent(motionEvent);
        return true;
    }
}
