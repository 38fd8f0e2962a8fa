package com.teltefen.quiltingtutorialsapp.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Allows for one item to be selected at a time.
 * Useful for star buttons, vote buttons, etc.
 */
public class SingleSelectTouchListener implements View.OnTouchListener {
  private View currentlySelected;

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The first view pressed owns the selection until its own up or cancel. Presses on other
        // views meanwhile leave the owner unchanged.
        if (currentlySelected == null) {
          // we have ownership if we have no owner
          currentlySelected = v;
        }
        // we DON'T consume the event to allow it to pass through to the listener in the view
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // If this is the owner, then we release ownership.
        // Again, we do NOT consume this event so the listener in the view will kick in.
        if (currentlySelected != null && currentlySelected.equals(v)) {
          currentlySelected = null;
        }
        break;
    }
    return false;
  }

  /**
   * True when nothing is pressed or when v is the view that owns the current press.
   */
  public boolean canClick(final View v) {
    return currentlySelected == null ? true : currentlySelected.equals(v);
  }
}
