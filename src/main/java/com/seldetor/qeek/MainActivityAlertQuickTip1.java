/*
 * Shows the first quick tip as a card that pops in over a backdrop fading to 75% opacity, and
 * records in the Realm settings that the tip was seen. Back pops the views out and then calls
 * close, which writes the settings again with quickTip1 set to true and the id, welcome flag and
 * version copied from the stored record.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.custom.RoundedLinearLayout;
import com.seldetor.qeek.realm.Settings;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivityAlertQuickTip1 extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_alert_quick_tip1);

    final RoundedLinearLayout container = (RoundedLinearLayout) findViewById(R.id.quick_tip1_alert_container);
    container.setCornerRadius(Global.dpToPixels(this, 4));
    container.post(new Runnable() {
      @Override
      public void run() {
        Global.popViewShow(getBaseContext(), container, 0);
      }
    });

    final View background = findViewById(R.id.quick_tip1_alert_background);
    background.post(new Runnable() {
      @Override
      public void run() {
        background.setVisibility(View.VISIBLE);
        background.setAlpha(0f);
        background.animate().alpha(0.75f).setDuration(200);
      }
    });

    FancyButton okButton = (FancyButton) findViewById(R.id.quick_tip1_alert_button);
    okButton.setOnTouchListener(new FancyButtonListener(this, container, background));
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
    // The hide animation starts before the settings write, so back both dismisses the tip and
    // marks it seen.
    Global.popViewHide(this, findViewById(R.id.quick_tip1_alert_container), findViewById(R.id.quick_tip1_alert_background));
    
    close(null);
  }

  // Marks the quick tip as seen, keeping the other settings
  public void close(View view) {
    // Settings must already exist; MainActivity seeds them for a new account.
    Settings settings = RealmClient.getSettings();

    Bundle bundle = new Bundle();
    // Copying the stored id, welcome flag and version means quickTip1 is the only value that
    // differs in what is written. close itself does not hide the views.
    bundle.putString("id", settings.realmGet$id());
    bundle.putBoolean("welcome", settings.realmGet$welcome());
    bundle.putBoolean("quickTip1", true);
    bundle.putString("version", settings.realmGet$version());
    RealmClient.addSettings(bundle);
  }
}
