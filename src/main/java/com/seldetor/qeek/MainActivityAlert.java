/*
 * Shows a message sent by MainActivity.openAlert. Once laid out, it pops the rounded card in and
 * fades the backdrop to 75% opacity over 200 ms, and back or close pops both out through
 * Global.popViewHide.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldetor.qeek.custom.RoundedLinearLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivityAlert extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_alert);

    final RoundedLinearLayout container = (RoundedLinearLayout) findViewById(R.id.main_alert_container);
    container.setCornerRadius(Global.dpToPixels(this, 4));
    // Posting waits until the views are attached and laid out before they are made visible and
    // animated.
    container.post(new Runnable() {
      @Override
      public void run() {
        container.setVisibility(View.VISIBLE);
        Global.popViewShow(getBaseContext(), container, 0);
      }
    });
    
    final View background = findViewById(R.id.main_alert_background);
    background.post(new Runnable() {
      @Override
      public void run() {
        background.setVisibility(View.VISIBLE);
        background.setAlpha(0f);
        background.animate().alpha(0.75f).setDuration(200);
      }
    });
    
    TextView textView = (TextView) findViewById(R.id.main_alert_text);
    // The activity must be started with extras holding "message", as MainActivity.openAlert does.
    textView.setText(getIntent().getExtras().getString("message"));
    
    FancyButton okButton = (FancyButton) findViewById(R.id.main_alert_button);
    okButton.setOnTouchListener(new FancyButtonListener(this, container, background));
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Same back-key handling as MainActivity: the first back press goes to onBackPressed, which
    // closes the alert.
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
    Global.popViewHide(this, findViewById(R.id.main_alert_container), findViewById(R.id.main_alert_background));
  }
}
