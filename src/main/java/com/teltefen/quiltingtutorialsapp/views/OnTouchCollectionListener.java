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
   * Every listener sees the event, whatever the earlier ones returned. The event is never
   * consumed, so the view's own click handling still runs.
   */
  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    for (View.OnTouchListener listener : listeners) {
      listener.onTouch(v, event);
    }
    return false;
  }
}
