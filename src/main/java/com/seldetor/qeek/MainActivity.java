/*
 * Runs the app's main screen: a search fragment and a discover fragment share one container and
 * are shown one at a time, and a drawer fragment sits in its own container that slides in from the
 * left. onCreate builds the fragments, makes sure a local account and settings exist in Realm,
 * starts push-token registration when no token is stored, and reports a fresh install once. It
 * then either schedules a search from an incoming profile link or checks whether to show the
 * welcome alert. The three bottom buttons call openMenu, openSearch and openDiscover, which mark
 * the pressed button and swap or slide views; each drawer animation's end callback then works out
 * the selected button again from what is showing. Bus events reach the @Subscribe methods only
 * between onResume and onPause.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldetor.qeek.bus.BusDataAlert;
import com.seldetor.qeek.bus.BusDataAlertFocus;
import com.seldetor.qeek.bus.BusDataAlertNotification;
import com.seldetor.qeek.bus.BusDataAlertPermissions;
import com.seldetor.qeek.bus.BusDataAlertSearch;
import com.seldetor.qeek.bus.BusDataAlertToken;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.bus.MainThreadBus;
import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.client.ServerClient;
import com.seldetor.qeek.gcm.GcmRegistrationIntentService;
import com.seldetor.qeek.realm.Account;
import com.seldetor.qeek.realm.Settings;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.squareup.otto.Subscribe;

import in.workarounds.typography.FontLoader;

import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivity extends FragmentActivity {
  /**
   * Tags under which the fragments are added and later looked up. Each fragment is created only
   * when its tag is not already present, so a recreated activity reuses the restored instances.
   */
  private static final String kTagTypeSearch     = "SearchActivityFragment";
  private static final String kTagTypeDiscover   = "DiscoverActivityFragment";
  private static final String kTagTypeDrawer     = "DrawerActivityFragment";
  
  /**
   * Values returned by visibleFragment. Anything other than a shown search fragment counts as
   * discover.
   */
  private static final int kTypeSearch        = 0;
  private static final int kTypeDiscover      = 1;
  
  private static final String TAG = "MainActivity";
  
  private int distance = 0;
  
  @Override
  public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 111 is handled, and only the first result is checked. A grant is posted on
    // the bus with this activity attached; a denial or an empty result shows a long toast instead.
    if (requestCode == 111) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        BusDataAlertPermissions data = new BusDataAlertPermissions();
        data.type = BusDataAlertPermissions.kPermissionTypeWriteExternalAllow;
        data.activity = this;
        BusProvider.getInstance().post(data);
      } else {
        Toast toast = Toast.makeText(getApplicationContext(), "Please go to Settings to allow Qeek permission to save images", Toast.LENGTH_LONG);
        toast.setMargin(50, 50);
        toast.show();
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    
    // The default font is set on a separate thread, so onCreate goes on without waiting for it.
    new Thread(new Runnable() {
      @Override
      public void run() {
        FontLoader.setDefaultFont("Roboto", "Regular");
        new FancyButton(getBaseContext());
      }
    }).start();
  
    // Slide the drawer out of view once it has been measured
    final FrameLayout layout = (FrameLayout) findViewById(R.id.drawer_container);
    layout.post(new Runnable() {
      @Override
      public void run() {
        // Example: a drawer 240 pixels wide animates from 0 to -240 over 150 ms, and because the
        // target is negative the end callback sets it GONE.
        int width = layout.getMeasuredWidth();
        translateLayoutDrawer(layout, 0, -width, 150);
      }
    });
    
    Button menu = (Button) findViewById(R.id.menu);
    menu.setOnTouchListener(new FancyButtonListener());
    
    Button search = (Button) findViewById(R.id.search);
    search.setOnTouchListener(new FancyButtonListener());
    // Search starts selected, matching the transaction below, which leaves the search fragment as
    // the one shown.
    search.setSelected(true);
    
    Button discover = (Button) findViewById(R.id.discover);
    discover.setOnTouchListener(new FancyButtonListener());
  
    FragmentManager fragmentManager = getFragmentManager();
    // All adds, hides and shows go into this one transaction, so they take effect together on
    // commit.
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
  
    Fragment fragment = fragmentManager.findFragmentByTag(kTagTypeSearch);
    // A missing tag means a fresh start; after recreation the restored fragment is kept rather
    // than adding a duplicate.
    if (fragment == null) {
      fragment = new SearchActivityFragment();
      fragmentTransaction.add(R.id.main_container, fragment, kTagTypeSearch);
    }
    fragment = fragmentManager.findFragmentByTag(kTagTypeDiscover);
    if (fragment == null) {
      fragment = new DiscoverActivityFragmentTemp();
      fragmentTransaction.add(R.id.main_container, fragment, kTagTypeDiscover);
      // Discover is added hidden so that search is the one shown.
      fragmentTransaction.hide(fragment);
    } else {
      // Restored with discover showing: back to search, as the selected button says.
      fragmentTransaction.hide(fragment);
      fragmentTransaction.show(fragmentManager.findFragmentByTag(kTagTypeSearch));
    }
    fragment = fragmentManager.findFragmentByTag(kTagTypeDrawer);
    if (fragment == null) {
      fragment = new DrawerActivityFragment();
      fragmentTransaction.add(R.id.drawer_container, fragment, kTagTypeDrawer);
    }
    fragmentTransaction.commit();
    
    Account account = null;
    // If the account lookup throws IllegalStateException, Realm is initialized with this activity
    // and the lookup is retried once; a second exception propagates out of onCreate.
    try {
      account = RealmClient.getAccount();
    } catch (IllegalStateException e) {
      Realm.init(this);
      account = RealmClient.getAccount();
    }
    // With no stored account, this seeds an account with id "1" and an empty token, and settings
    // with both alert flags false and version "0", then requests a push token. checkPops relies on
    // these settings existing.
    if (account == null) {
      Bundle bundle = new Bundle();
      bundle.putString("id", "1");
      bundle.putString("token", "");
      RealmClient.addAccount(bundle);
  
      bundle = new Bundle();
      bundle.putString("id", "1");
      bundle.putBoolean("welcome", false);
      bundle.putBoolean("quickTip1", false);
      bundle.putString("version", "0");
      RealmClient.addSettings(bundle);
      
      registerToken();
    } else if (account.realmGet$token() == null || account.realmGet$token().length() == 0) {
      // An existing account with a null or empty token also requests registration; a stored token
      // skips it.
      registerToken();
    }
    
    // Report the install only once, on a fresh install
    SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    // The "install" key is written at most once. While it is missing, this check runs again on
    // every onCreate.
    if (!prefs.contains("install")) {
      try {
        PackageInfo current = getPackageManager().getPackageInfo(getPackageName(), 0);
        // Equal install and update times mean the app has not been updated since it was installed,
        // so the launch counts as a new install. After an update the times differ, and nothing is
        // sent or stored.
        if (current.firstInstallTime == current.lastUpdateTime) {
          SharedPreferences.Editor edit = prefs.edit();
          edit.putBoolean("install", true);
          edit.apply();
  
          ServerClient.sendInstall(getBaseContext());
        }
      } catch (PackageManager.NameNotFoundException e) {
        // If the package info can't be read, the key is written without reporting, so the lookup
        // is not tried again.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("install", true);
        edit.apply();
      }
    }
  
    Intent intent = getIntent();
    if (intent != null) {
      final Uri data = intent.getData();
      // Only a hierarchical URI whose string contains the profile-link prefix is treated as a
      // profile link; anything else falls through to checkPops.
      if (data != null && data.isHierarchical()) {
        String url = intent.getDataString();
        if (url.contains("https://instadp.com/profile/")) {
          // The prefix and every slash are removed, so the prefix followed by "name/" gives
          // "name". An empty result is ignored.
          final String profile = url.replace("https://instadp.com/profile/", "").replace("/", "");
          if (profile.length() > 0) {
            // The search is posted once, 1000 ms later on the timer's own thread, and the timer is
            // then cancelled so the task runs a single time.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                BusDataAlertSearch data = new BusDataAlertSearch();
                data.search = profile;
                MainThreadBus mainBus = new MainThreadBus();
                mainBus.post(data);
                timer.cancel();
              }
            }, 1000);
            // Returning here skips checkPops, so a launch from a profile link shows no welcome
            // alert.
            return;
          }
        }
      }
    }
  
    checkPops();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    finish();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Registration lasts only while the activity is resumed, so the @Subscribe methods below get
    // no events while it is paused. Each register is matched by the unregister in onPause.
    BusProvider.getInstance().register(this);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The SDK string is parsed as an integer. Above 5, the first back press (not its key repeats)
    // goes to onBackPressed and the event is consumed; other keys and repeats keep the default
    // handling.
    if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onBackPressed() {
    // Back unwinds in order: an open drawer closes first, then discover returns to search, and
    // only when search is showing does the search fragment's state decide what happens.
    if (isOpenMenu()) {
      closeMenu(null);
    } else if (visibleFragment() != kTypeSearch) {
      Button search = (Button) findViewById(R.id.search);
      openSearch(search);
    } else {
      SearchActivityFragment fragment = (SearchActivityFragment) getFragmentManager().findFragmentByTag(kTagTypeSearch);
      // The search fragment's visible state decides what back does. While a search is active
      // nothing happens, at home the activity finishes, and otherwise a home alert is posted.
      if (fragment.visibleFragment() != SearchActivityFragment.kTypeActive) {
        if (fragment.visibleFragment() != SearchActivityFragment.kTypeHome) {
          BusDataAlert data = new BusDataAlert();
          data.type = BusDataAlert.typeSearchHome;
          BusProvider.getInstance().post(data);
        } else {
          finish();
        }
      }
    }
  }
  
  private void registerToken() {
    Intent intent = new Intent(this, GcmRegistrationIntentService.class);
    startService(intent);
  }

  public void checkPops() {
    // Settings must already exist, as onCreate seeds them for a new account. The welcome alert
    // opens for as long as the welcome flag is false.
    Settings settings = RealmClient.getSettings();
    if (!settings.realmGet$welcome()) {
      Global.openWelcomeAlert(this);
    }
  }
  
  public void openAlert(String message) {
    // MainActivityAlert reads the text back from the "message" extra.
    Intent intent = new Intent(this, MainActivityAlert.class);
    intent.putExtra("message", message);
    startActivity(intent);
  }
  
  public void openZoom(Bundle bundle) {
    Intent intent = new Intent(this, SearchZoomActivity.class);
    // The whole bundle travels as one extra under the key "account".
    intent.putExtra("account", bundle);
    startActivity(intent);
  }
  
  public void openMenu(View view) {
    selectButton(view);
    
    final FrameLayout layout = (FrameLayout) findViewById(R.id.drawer_container);
    // This acts only when the drawer is GONE, so a tap while the drawer is open or sliding in does
    // nothing.
    if (layout.getVisibility() == View.GONE) {
      int width = layout.getMeasuredWidth();
      
      // The drawer is made visible before animating so the slide from -width to 0 is drawn. A
      // target of 0 is not negative, so the end callback leaves it visible, and setActiveButton
      // then selects the menu button.
      layout.setVisibility(View.VISIBLE);
      layout.setAlpha(1f);
      
      // The main content moves right by 240 dp while the drawer moves from one width off-screen to
      // 0; both moves take 150 ms.
      translateLayoutMain(0, Global.dpToPixels(this, 240), 150);
      translateLayoutDrawer(layout, -width, 0, 150);
      
      // getNotification(BusDataAlert) in this class ignores this type.
      BusDataAlert data = new BusDataAlert();
      data.type = BusDataAlert.typeDrawerOpen;
      BusProvider.getInstance().post(data);
    }
  }
  
  public void openPurchase(View view) {
    Bundle bundle = new Bundle();
    Global.openBilling(this, bundle);
  }
  
  public void closeMenu(View view) {
    // The view argument is not read, so null is accepted, as onBackPressed passes it.
    final FrameLayout layout = (FrameLayout) findViewById(R.id.drawer_container);
    // This acts only while the drawer is VISIBLE. The end of the slide to -width sets it GONE,
    // after which setActiveButton selects search or discover again.
    if (layout.getVisibility() == View.VISIBLE) {
      int width = layout.getMeasuredWidth();
      
      translateLayoutMain(Global.dpToPixels(this, 240), 0, 150);
      translateLayoutDrawer(layout, 0, -width, 150);
      
      BusDataAlert data = new BusDataAlert();
      data.type = BusDataAlert.typeDrawerClosed;
      BusProvider.getInstance().post(data);
    }
  }
  
  public void openSearch(View view) {
    // The pressed button is selected even when search is already showing.
    selectButton(view);
  
    // The swap happens only from discover, so repeated taps don't commit empty transactions.
    if (visibleFragment() == kTypeDiscover) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      
      Fragment fragment = fragmentManager.findFragmentByTag(kTagTypeDiscover);
      fragmentTransaction.hide(fragment);
      
      fragment = fragmentManager.findFragmentByTag(kTagTypeSearch);
      fragmentTransaction.show(fragment);
      
      fragmentTransaction.commit();
    }
  }
  
  public void openDiscover(View view) {
    selectButton(view);
  
    // As in openSearch, the swap runs only when the other fragment is showing.
    if (visibleFragment() == kTypeSearch) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    
      Fragment fragment = fragmentManager.findFragmentByTag(kTagTypeSearch);
      fragmentTransaction.hide(fragment);
    
      fragment = fragmentManager.findFragmentByTag(kTagTypeDiscover);
      fragmentTransaction.show(fragment);
    
      fragmentTransaction.commit();
    }
  }
  
  /**
   * Clears all three bottom buttons, then selects the given view, so only that view stays selected
   * among them. The view must not be null.
   */
  private void selectButton(View view) {
    Button menu = (Button) findViewById(R.id.menu);
    menu.setSelected(false);
    
    Button search = (Button) findViewById(R.id.search);
    search.setSelected(false);
  
    Button discover = (Button) findViewById(R.id.discover);
    discover.setSelected(false);
    
    view.setSelected(true);
  }
  
  private int visibleFragment() {
    FragmentManager fragmentManager = getFragmentManager();
  
    Fragment fragment = fragmentManager.findFragmentByTag(kTagTypeSearch);
    // A missing search fragment counts as discover, since only a present, unhidden search fragment
    // returns kTypeSearch.
    return (fragment != null && !fragment.isHidden()) ? kTypeSearch : kTypeDiscover;
  }
  
  private boolean isOpenMenu() {
    FrameLayout layout = (FrameLayout) findViewById(R.id.drawer_container);
    // The drawer stays VISIBLE during its slide-out until the end callback sets it GONE, so this
    // reports open until then.
    return (layout.getVisibility() == View.VISIBLE);
  }
  
  private void setActiveButton() {
    // Rebuilds the selection from the current state: an open drawer wins, otherwise the shown
    // fragment picks search or discover. It is called at the end of each drawer slide.
    int type = visibleFragment();
  
    Button button = null;
    if (isOpenMenu()) {
      button = (Button) findViewById(R.id.menu);
    } else if (type != kTypeDiscover) {
      button = (Button) findViewById(R.id.search);
    } else {
      button = (Button) findViewById(R.id.discover);
    }
    selectButton(button);
  }
  
  private void translateLayoutDrawer(final FrameLayout layout, final int fromX, final int toX, int duration) {
    // A hardware layer is used for the slide and removed in the end callback.
    layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
  
    TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
    animation.setDuration(duration);
    // Fill-after holds the end position until the end callback clears the animation.
    // TranslateAnimation moves only what is drawn, not the layout position.
    animation.setFillAfter(true);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}
    
      @Override
      public void onAnimationEnd(Animation animation) {
        layout.setLayerType(View.LAYER_TYPE_NONE, null);
  
        // Sliding out of view hides the drawer
        if (toX < 0) {
          // A zero width gives a target of 0, which is not negative, so the drawer then stays
          // visible.
          layout.setVisibility(View.GONE);
        }
        
        // Clearing drops the held transform, leaving the drawer at its layout position after
        // sliding in, or GONE after sliding out.
        layout.clearAnimation();
  
        setActiveButton();
      }
    
      @Override
      public void onAnimationRepeat(Animation animation) {}
    });
    layout.startAnimation(animation);
  }
  
  /**
   * The main layout's animation is never cleared, so fill-after keeps it shifted 240 dp while the
   * drawer is open, until closeMenu animates it back to 0.
   */
  private void translateLayoutMain(final int fromX, final int toX, int duration) {
    final LinearLayout layout = (LinearLayout) findViewById(R.id.main);
    
    layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
  
    TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
    animation.setDuration(duration);
    animation.setFillAfter(true);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}
    
      @Override
      public void onAnimationEnd(Animation animation) {
        layout.setLayerType(View.LAYER_TYPE_NONE, null);
      }
    
      @Override
      public void onAnimationRepeat(Animation animation) {}
    });
    layout.startAnimation(animation);
  }
  
  @Subscribe
  public void getNotification(BusDataAlert data) {
    // Only a search starting closes the menu. The home and drawer types are posted by this class
    // itself and are ignored here.
    if (data.type == BusDataAlert.typeSearchActive) {
      closeMenu(null);
    }
  }
  
  @Subscribe
  public void getNotification(BusDataAlertNotification data) {
    // When the event is not ready, alerts are requested from the server. When it is ready, the
    // alert opens only if all three alert keys are stored. MainActivityAlertNotification removes
    // those keys when dismissed, so the same alert is not shown again.
    if (!data.ready) {
      ServerClient.getAlerts(this);
    } else {
      SharedPreferences preferences = getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
      if (preferences.contains("alert_message") && preferences.contains("alert_link") && preferences.contains("alert_button")) {
        Global.openNotificationAlert(this);
      }
    }
  }
  
  @Subscribe
  public void getNotification(BusDataAlertToken data) {
    // The token carried by the event is passed to the server client together with this activity.
    ServerClient.sendPushNotification(this, data.token);
  }

  @Subscribe
  public void getNotification(BusDataAlertFocus data) {
    // Gaining focus collapses the navigation group and losing focus expands it. The isExpanded
    // checks stop a repeated event from replaying the 200 ms animation.
    if (data.hasFocus) {
      ExpandableRelativeLayout layout = (ExpandableRelativeLayout) findViewById(R.id.navGroup);
      if (layout.isExpanded()) {
        layout.collapse();
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_navigation);
        animation.setFillAfter(true);
        animation.setDuration(200);
        layout.startAnimation(animation);
      }
    } else {
      ExpandableRelativeLayout layout = (ExpandableRelativeLayout) findViewById(R.id.navGroup);
      if (!layout.isExpanded()) {
        layout.expand();
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_navigation);
        animation.setFillAfter(true);
        animation.setDuration(200);
        layout.startAnimation(animation);
      }
    }
  }
}
