/*
 * Displays the server alert that MainActivity opens once the alert_message, alert_link and
 * alert_button preferences are all stored. The text and button label come from those preferences,
 * and the link is kept for open. Both close and open first delete the three keys, so
 * MainActivity's ready check won't show the same alert again. Close then pops the card and
 * backdrop out, while open passes the stored link to Global.openLink.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldetor.qeek.custom.RoundedLinearLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivityAlertNotification extends Activity {
  private static final String TAG = "MainAlertNotification";
  
  /**
   * Holds the link read from preferences in onCreate; it stays empty if the key is missing.
   */
  private String alert_link = "";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_alert_notification);
  
    final RoundedLinearLayout container = (RoundedLinearLayout) findViewById(R.id.notification_alert_container);
    container.setCornerRadius(Global.dpToPixels(this, 4));
    container.post(new Runnable() {
      @Override
      public void run() {
        container.setVisibility(View.VISIBLE);
        Global.popViewShow(getBaseContext(), container, 0);
      }
    });

    final View background = findViewById(R.id.notification_alert_background);
    background.post(new Runnable() {
      @Override
      public void run() {
        background.setVisibility(View.VISIBLE);
        background.setAlpha(0f);
        background.animate().alpha(0.75f).setDuration(200);
      }
    });
    
    // Each value falls back to an empty string if its key is missing.
    SharedPreferences preferences = getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    TextView textView = (TextView) findViewById(R.id.notification_alert_textView);
    textView.setText(preferences.getString("alert_message", ""));

    FancyButton button = (FancyButton) findViewById(R.id.notification_alert_button);
    button.setOnTouchListener(new FancyButtonListener(this, container, background));
    button.setText(preferences.getString("alert_button", ""));

    alert_link = preferences.getString("alert_link", "");
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    close(null);
  }
  
  public void close(View view) {
    // The keys are removed whether the user dismisses the alert or follows it.
    clearAlert();
    Global.popViewHide(this, findViewById(R.id.notification_alert_container), findViewById(R.id.notification_alert_background));
  }
  
  public void open(View view) {
    clearAlert();
    // alert_link was read into the field earlier, so the link still opens after the keys are
    // cleared.
    Global.openLink(this, alert_link);
  }
  
  private void clearAlert() {
    SharedPreferences preferences = getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    
    SharedPreferences.Editor edit = preferences.edit();
    edit.remove("alert_message");
    edit.remove("alert_link");
    edit.remove("alert_button");
    // commit writes synchronously, so the keys are gone before the hide animation or the link
    // starts; its boolean result is not checked.
    edit.commit();
  }
}
