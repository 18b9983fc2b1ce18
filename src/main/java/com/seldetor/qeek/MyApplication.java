/*
 * Builds the analytics tracker on the first request and returns that same tracker afterwards;
 * synchronized, so two threads cannot each create one.
 */
package com.seldetor.qeek;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
  private Tracker mTracker;
  
  public synchronized Tracker getDefaultTracker() {
    if (mTracker == null) {
      mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
    }
    return mTracker;
  }
}
