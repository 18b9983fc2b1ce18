/*
 * Runs one purchase per launch. onCreate picks the SKU, buys it with a fresh payload and hands the
 * receipt to ServerClient. The outcome comes back later as a bus event, which opens
 * MainActivityAlert with its message and closes this screen. That event is received only between
 * onResume and onPause, while the activity is registered on the shared bus.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldetor.qeek.bus.BusDataAlertPurchase;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.client.ServerClient;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import standin.AppStore;

/**
 * Buys a product from the app store, has the backend verify the purchase and shows its result.
 * An unpaid purchase just returns to the screen before.
 */
public class BillingActivity extends Activity {
  /**
   * Bought when the launching intent has no "SKU" extra, for example when Global.openBilling is
   * given an empty bundle.
   */
  private static final String kSkuPremium = "com.seldetor.qeek.premium";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    String sku = getIntent().getStringExtra("SKU");
    // A new random payload for each purchase; the same string goes to the store and to the
    // verification call, so the two can be matched.
    String payload = UUID.randomUUID().toString();
    String receipt = AppStore.purchase(sku != null ? sku : kSkuPremium, payload);
    // A null receipt means nothing was paid, so the activity closes at once and no verification is
    // sent.
    if (receipt == null) {
      finish();
      return;
    }
    ServerClient.verifyPurchase(this, receipt, payload);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    BusProvider.getInstance().unregister(this);
  }
  
  @Subscribe
  public void getNotification(BusDataAlertPurchase data) {
    Intent intent = new Intent(this, MainActivityAlert.class);
    intent.putExtra("message", data.message);
    startActivity(intent);
    finish();
  }
}
