/*
 * Down sets the view's alpha to 0.5, and up or cancel sets it back to 1. Only up goes on to
 * Global.popViewHide, which animates the dialog away and then finishes its activity.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while it is pressed. Built with a dialog's activity, container and background, it
 * also closes that dialog on release. It never consumes the touch, so clicks still arrive.
 */
public class FancyButtonListener implements View.OnTouchListener {
  private Activity activity;
  private View container;
  private View background;
  
  /**
   * Leaves activity null, so a release only restores the alpha and closes nothing.
   */
  public FancyButtonListener() {
  }
  
  public FancyButtonListener(Activity activity, View container, View background) {
    this.activity = activity;
    this.container = container;
    this.background = background;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        view.setAlpha(0.5f);
        break;
      case MotionEvent.ACTION_UP:
        view.setAlpha(1f);
        if (activity != null) {
          Global.popViewHide(activity, container, background);
        }
        break;
      // A cancelled gesture, such as one taken over by a scrolling parent, undoes the dimming
      // without closing anything.
      case MotionEvent.ACTION_CANCEL:
        view.setAlpha(1f);
        break;
    }
    return false;
  }
}
