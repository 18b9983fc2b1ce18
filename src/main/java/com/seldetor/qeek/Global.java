/*
 * Holds one eagerly built instance for the pending search text and the purchase check. Static
 * helpers convert sizes, check the storage permission, run the pop-in and pop-out animations, and
 * start the alert, review, link and billing screens. State that must outlive a screen lives either
 * in the singleton or in Realm through RealmClient.
 */
package com.seldetor.qeek;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.realm.Settings;

/**
 * Shared state and the helpers that open the app's dialogs, links and the purchase.
 */
public class Global {
  /**
   * Built when the class loads and never replaced, so every caller shares one pendingSearch.
   */
  private static final Global instance = new Global();
  
  private String pendingSearch = "";
  
  public static Global getInstance() {
    return instance;
  }
  
  public String getPendingSearch() {
    return pendingSearch;
  }
  
  public void setPendingSearch(String search) {
    pendingSearch = search;
  }
  
  public boolean isAccountPurchased() {
    // Any stored Purchase row counts; the contents of the rows are not checked.
    return RealmClient.getPurchases().size() > 0;
  }
  
  public static int dpToPixels(Context context, int dp) {
    // The result is rounded toward zero: at density 1.5, 25 dp gives 37.5, and 37 is returned.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
  
  public static Point screenSize(Activity activity) {
    Point size = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(size);
    return size;
  }
  
  public static int checkPermission(Context context) {
    // Returns 1 when write access to external storage is granted and 0 otherwise, not a
    // PackageManager constant.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
  }
  
  public static void popViewShow(Context context, View view, int delay) {
    // The view is made visible at a tenth of its size. After the given delay in milliseconds it
    // grows to full size over 200 ms. The context is not used.
    view.setVisibility(View.VISIBLE);
    view.setScaleX(0.1f);
    view.setScaleY(0.1f);
    view.animate().scaleX(1f).scaleY(1f).setStartDelay(delay).setDuration(200).start();
  }
  
  public static void popViewHide(final Activity activity, View container, View background) {
    background.animate().alpha(0f).setDuration(200).start();
    // The activity finishes only when the container's 200 ms shrink-and-fade ends, so the dialog
    // is seen leaving first; the background fades at the same time without a listener.
    container.animate().scaleX(0.1f).scaleY(0.1f).alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        activity.finish();
      }
    }).start();
  }
  
  public static void openWelcomeAlert(Activity activity) {
    Settings settings = RealmClient.getSettings();
    
    // Copies id, quickTip1 and version from the current settings and sets welcome to true, so the
    // bundle given to addSettings changes only the welcome flag. The alert itself opens on every
    // call.
    Bundle bundle = new Bundle();
    bundle.putString("id", settings.realmGet$id());
    bundle.putBoolean("welcome", true);
    bundle.putBoolean("quickTip1", settings.realmGet$quickTip1());
    bundle.putString("version", settings.realmGet$version());
    RealmClient.addSettings(bundle);
    
    Intent intent = new Intent(activity, MainActivityAlert.class);
    intent.putExtra("message", activity.getString(R.string.welcome));
    activity.startActivity(intent);
  }
  
  public static void openNotificationAlert(Activity activity) {
    activity.startActivity(new Intent(activity, MainActivityAlertNotification.class));
  }
  
  public static void openQuickTip1(Activity activity) {
    activity.startActivity(new Intent(activity, MainActivityAlertQuickTip1.class));
  }
  
  // Moves the stored "rate" count on, so the success screen asks again only at the next step.
  public static void openReview(final Activity activity) {
    SharedPreferences preferences = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    // commit writes synchronously. On the first call the missing key reads as 0, so 1 is stored.
    preferences.edit().putInt("rate", preferences.getInt("rate", 0) + 1).commit();
    
    new AlertDialog.Builder(activity)
        .setTitle(R.string.review_title)
        .setMessage(R.string.review_message)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // The market scheme asks whichever app handles it to show this package's store
            // listing; No just closes the dialog.
            openLink(activity, "market://details?id=" + activity.getPackageName());
          }
        })
        .setNegativeButton(R.string.no, null)
        .show();
  }
  
  public static void openInstagram(Activity activity, String username) {
    openLink(activity, "https://www.instagram.com/" + username + "/");
  }
  
  public static void openLink(Activity activity, String link) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
  }
  
  public static void openBilling(Activity activity, Bundle bundle) {
    Intent intent = new Intent(activity, BillingActivity.class);
    // Every extra in the bundle, such as SKU, is copied onto the intent for BillingActivity to
    // read.
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }
}
