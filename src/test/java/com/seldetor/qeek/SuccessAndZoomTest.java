/*
 * Covers what follows a successful search: opening the profile link, saving the picture with and
 * without the storage permission, the zoom screen and its quality options, and the quick tip and
 * review prompts tied to use counts. found runs a search to its success view, zoom opens
 * SearchZoomActivity from there and waits for its options, and closeZoom backs out and resumes
 * MainActivity, keeping the pause, start, resume order of a covering activity. Picture widths tell
 * sizes apart, e.g. 1080 for the high-quality picture.
 */
package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seldetor.qeek.client.RealmClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SuccessAndZoomTest extends AppTestCase {
    /**
     * The only permission the save button checks; tests grant it on the application or pass it to
     * onRequestPermissionsResult.
     */
    private static final String[] kStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity found(String name) {
        MainActivity activity = startMain();
        search(activity, name);
        awaitSuccess(activity);
        return activity;
    }

    /** Opens the zoom screen from the success screen and waits for its picture and options. */
    private SearchZoomActivity zoom(MainActivity activity) {
        activity.findViewById(R.id.buttonSuccessFullscreen).performClick();
        // Pausing before reading the started zoom screen matches the order Android follows when it
        // covers MainActivity.
        pause(activity);
        SearchZoomActivity zoom = startNext(SearchZoomActivity.class);
        waitFor("the zoom options", () -> shown(zoom, R.id.options_view));
        return zoom;
    }

    private void closeZoom(MainActivity activity, SearchZoomActivity zoom) {
        zoom.onBackPressed();
        waitFor("the zoom screen to close", zoom::isFinishing);
        resume(activity);
    }

    @Test
    public void viewProfileOpensTheProfileLink() {
        MainActivity activity = found("alice");
        activity.findViewById(R.id.search_success_view_button).performClick();

        // View profile starts a view intent for the found username's profile page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.instagram.com/alice/", intent.getDataString());
    }

    @Test
    public void successScreenLeftBeforeItsPictureLoadsEndsQuietly() {
        MainActivity activity = startMain();
        // The picture URL gets a query that differs on each run, and the fragment is removed right
        // after it is added, before the picture can arrive.
        Bundle bundle = new Bundle();
        bundle.putString("username", "carol");
        bundle.putString("picture", System.getProperty("qeek.profile.host") + "pic/carol/640.png?late=" + System.nanoTime());
        SearchSuccessFragment fragment = SearchSuccessFragment.newInstance(bundle);
        activity.getFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitNow();
        ImageView picture = (ImageView) fragment.getView().findViewById(R.id.imageViewSuccess);
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();

        // The picture is still set on the removed fragment's view; the test passes if that and
        // idle run without an error.
        waitFor("the picture", () -> picture.getDrawable() != null);
        idle();
    }

    @Test
    public void saveWithPermissionHeldStoresThePicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(kStorage);
        MainActivity activity = found("alice");

        activity.findViewById(R.id.buttonSuccessSave).performClick();

        assertEquals("Picture saved to gallery!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForThePermissionAndSavesOnceGranted() {
        MainActivity activity = found("alice");

        activity.findViewById(R.id.buttonSuccessSave).performClick();
        // Without the permission, save asks with request code 111; a denial shows a toast pointing
        // to Settings, and a later grant saves.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(111, kStorage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please go to Settings to allow Qeek permission to save images", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(kStorage);
        activity.onRequestPermissionsResult(111, kStorage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Picture saved to gallery!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smallPictureShowsAnAlertInsteadOfZoom() {
        // bob's picture is too small to zoom, so fullscreen starts an alert and no zoom screen.
        MainActivity activity = found("bob");
        activity.findViewById(R.id.buttonSuccessFullscreen).performClick();

        MainActivityAlert alert = startNext(MainActivityAlert.class);
        assertEquals(activity.getString(R.string.larger_profile_picture_unavailable), text(alert, R.id.main_alert_text));
        assertNull(nextStarted(SearchZoomActivity.class));
        tap(alert.findViewById(R.id.main_alert_button));
        waitFor("the alert to close", alert::isFinishing);
    }

    @Test
    public void zoomOpenedWithoutAPictureCloses() {
        // Started with no picture, the zoom screen finishes by itself.
        SearchZoomActivity zoom = start(SearchZoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchZoomActivity.class));
        waitFor("the zoom screen to close", zoom::isFinishing);
    }

    @Test
    public void unlockedHighQualityLoadsTheBetterPictureAndKeepsItForTheSuccessScreen() {
        MainActivity activity = found("carol");
        SearchZoomActivity zoom = zoom(activity);
        // For carol the high option is unlocked and starts selected.
        assertTrue(zoom.isQualityHigh());

        zoom.onClickLow(zoom.findViewById(R.id.options_view_low));
        assertFalse(zoom.isQualityHigh());
        // After switching to low, high becomes clickable again only once the plain picture has
        // loaded, so the test waits before tapping it.
        waitFor("the plain picture", () -> zoom.findViewById(R.id.options_view_high).isClickable());
        zoom.onClickHigh(zoom.findViewById(R.id.options_view_high));
        assertTrue(zoom.isQualityHigh());
        SharedPreferences preferences = zoom.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // The better picture's URL goes back through the SearchZoomPicture preference; after
        // closing, the success view loads the 1080 picture and the key is removed.
        waitFor("the better picture", () -> preferences.getString("SearchZoomPicture", "").endsWith("/pic/carol/1080.png"));

        closeZoom(activity, zoom);
        ImageView picture = (ImageView) activity.findViewById(R.id.imageViewSuccess);
        waitFor("the better picture on the success screen", () -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 1080);
        assertFalse(preferences.contains("SearchZoomPicture"));
    }

    @Test
    public void lockedHighQualityGoesToThePurchaseAndStaysLockedUnpaid() {
        MainActivity activity = found("alice");
        SearchZoomActivity zoom = zoom(activity);
        // For alice high quality is locked: low stays selected, and tapping high opens billing,
        // which finishes at once with no purchase set.
        assertFalse(zoom.isQualityHigh());
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.options_view_image_low_selector).getVisibility());

        zoom.onClickHigh(zoom.findViewById(R.id.options_view_high));
        pause(zoom);
        BillingActivity billing = startNext(BillingActivity.class);
        assertTrue(billing.isFinishing());
        resume(zoom);

        assertFalse(zoom.isQualityHigh());
        assertFalse(Global.getInstance().isAccountPurchased());
    }

    @Test
    public void quickTipOpensAfterTheFirstZoomOnly() {
        MainActivity activity = found("alice");
        // The first zoom opens the quick tip, and leaving it with back marks quickTip1 seen, so
        // the second zoom starts no tip.
        closeZoom(activity, zoom(activity));

        MainActivityAlertQuickTip1 tip = startNext(MainActivityAlertQuickTip1.class);
        tip.onBackPressed();
        assertTrue(RealmClient.getSettings().realmGet$quickTip1());
        waitFor("the tip to close", tip::isFinishing);

        closeZoom(activity, zoom(activity));
        assertNull(nextStarted(MainActivityAlertQuickTip1.class));
    }

    @Test
    public void reviewIsAskedAtTheThirdAndEighthSuccessOnly() {
        MainActivity activity = startMain();
        // Nine searches in a row; comparing the dialog count before and after each success shows a
        // new dialog at success 3 and 8 only, which is the review request.
        for (int success = 1; success <= 9; success++) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            search(activity, "alice");
            awaitSuccess(activity);
            boolean asked = ShadowDialog.getShownDialogs().size() > dialogs;
            assertEquals("review asked at success " + success, success == 3 || success == 8, asked);
            activity.findViewById(R.id.clear).performClick();
            waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
        }
    }
}
