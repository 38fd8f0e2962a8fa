package com.teltefen.quiltingtutorialsapp.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every touch event to each of its listeners in order, so one view can carry several.
 */
public class OnTouchCollectionListener implements View.OnTouchListener {
  private final View.OnTouchListener[] listeners;

  public OnTouchCollectionListener(final View.OnTouchListener... listeners) {
    this.listeners = listeners;
  }

  /**
   * Every listener sees the event even when an earlier one consumed it. The event counts as
   * consumed when any of them consumed it.
   */
  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    boolean consumed = false;
    for (View.OnTouchListener listener : listeners) {
      consumed |= listener.onTouch(v, event);
    }
    return consumed;
  }
}
