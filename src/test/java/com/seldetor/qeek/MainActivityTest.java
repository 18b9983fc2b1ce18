/*
 * Drives MainActivity through first and later launches and checks what a first run stores and
 * which steps happen only once: the welcome alert, push registration, the install report and a
 * server alert fetched after a push message. Each test launches a second time within the same test
 * to prove the one-time step is not repeated, so the stored account and settings carry over
 * between those launches. Backend's token list and install count show what reached the server.
 */
package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.gcm.GcmMessageListenerService;
import com.seldetor.qeek.gcm.GcmRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

public class MainActivityTest extends AppTestCase {
    @Test
    public void firstRunShowsHomeAndStoresAccountAndSettings() {
        MainActivity activity = startMain();

        // The search screen is found by its fragment tag, and on a first run it must show the home
        // view with the discover button hidden.
        SearchActivityFragment search = (SearchActivityFragment) activity.getFragmentManager().findFragmentByTag("SearchActivityFragment");
        assertEquals(SearchActivityFragment.kTypeHome, search.visibleFragment());
        assertTrue(shown(activity, R.id.search_home_imageView));
        assertFalse(shown(activity, R.id.discover_button_view));
        // A first run creates account id "1" and settings with the quick tip unseen and alert
        // version "0"; the push test later raises that version to "1".
        assertEquals("1", RealmClient.getAccount().realmGet$id());
        assertFalse(RealmClient.getSettings().realmGet$quickTip1());
        assertEquals("0", RealmClient.getSettings().realmGet$version());
    }

    @Test
    public void welcomeAlertShowsOnce() {
        startMain();
        MainActivityAlert alert = startNext(MainActivityAlert.class);
        assertEquals(alert.getString(R.string.welcome), text(alert, R.id.main_alert_text));
        assertTrue(RealmClient.getSettings().realmGet$welcome());

        // The second launch finds welcome already true in settings, so no alert is started.
        startMain();
        assertNull(nextStarted(MainActivityAlert.class));
    }

    @Test
    public void pushTokenIsSentToTheBackendAndKeptOnTheAccount() {
        startMain();
        // Robolectric only records started services, so the test runs the registration service
        // itself with the recorded intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildIntentService(GcmRegistrationIntentService.class, service).create().startCommand(0, 1);

        // Polled rather than asserted at once, as the token may reach the account after
        // startCommand returns.
        waitFor("the token on the account", () -> RealmClient.getAccount().realmGet$token() != null && RealmClient.getAccount().realmGet$token().length() > 0);
        String token = RealmClient.getAccount().realmGet$token();
        assertTrue(Backend.tokens().contains(token));

        // With a token already on the account, a later launch starts no registration service.
        startMain();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void installIsReportedOnce() {
        int before = Backend.installs();
        startMain();
        waitFor("the install report", () -> RealmClient.getAccount().realmGet$sentInstall());
        // The install is reported before any token exists, so the account token is still the empty
        // string.
        assertEquals("", RealmClient.getAccount().realmGet$token());
        assertEquals(before + 1, Backend.installs());

        // An install count still at before + 1 after settle shows the second launch sent no
        // report.
        startMain();
        settle();
        assertEquals(before + 1, Backend.installs());
    }

    @Test
    public void pushMessageFetchesAndShowsTheServersAlertOnce() {
        startMain();
        // A push whose "from" extra is "backend" makes the app fetch the server's alert; settings
        // version moving from "0" to "1" marks that it arrived.
        Robolectric.buildService(GcmMessageListenerService.class, new Intent().putExtra("from", "backend")).create().startCommand(0, 1);

        waitFor("the alert", () -> "1".equals(RealmClient.getSettings().realmGet$version()));
        MainActivityAlertNotification alert = startNext(MainActivityAlertNotification.class);
        assertEquals("Zoom in on any profile picture with the new zoom screen.", text(alert, R.id.notification_alert_textView));
        assertEquals("See how", text(alert, R.id.notification_alert_button));

        tap(alert.findViewById(R.id.notification_alert_button));
        Intent link = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/zoom", link.getDataString());
        // Tapping the button opens the alert's link and removes the pending alert_message
        // preference before the alert closes.
        SharedPreferences preferences = alert.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        assertFalse(preferences.contains("alert_message"));
        waitFor("the alert to close", alert::isFinishing);

        // A second push, with no extras, must not show the alert again.
        Robolectric.buildService(GcmMessageListenerService.class, new Intent()).create().startCommand(0, 1);
        settle();
        assertNull(nextStarted(MainActivityAlertNotification.class));
    }
}
