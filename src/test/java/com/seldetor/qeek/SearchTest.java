package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.seldetor.qeek.client.RealmClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestCase {
    @Test
    public void foundProfileIsSavedAndShownWithItsPicture() {
        MainActivity activity = startMain();
        search(activity, "alice");

        ImageView picture = awaitSuccess(activity);
        assertEquals(320, picture.getDrawable().getIntrinsicWidth());
        assertEquals("alice", RealmClient.getHistory().first().realmGet$username());
        assertTrue(RealmClient.getHistory().first().realmGet$picture().endsWith("/pic/alice/320.png"));

        activity.onBackPressed();
        waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void unknownProfileShowsFailScreenWhoseButtonSearchesAgainAndClearReturnsHome() {
        MainActivity activity = startMain();
        search(activity, "nobody");
        waitFor("the fail screen", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeFail);
        assertEquals(0, RealmClient.getHistory().size());

        activity.findViewById(R.id.buttonFail).performClick();
        idle();
        assertEquals(SearchActivityFragment.kTypeActive, searchScreen(activity).visibleFragment());
        waitFor("the fail screen again", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeFail);

        activity.findViewById(R.id.clear).performClick();
        waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
    }

    @Test
    public void emptyTextSearchesNothingAndFocusHidesTheTabBar() {
        MainActivity activity = startMain();
        ExpandableRelativeLayout navGroup = (ExpandableRelativeLayout) activity.findViewById(R.id.navGroup);
        search(activity, "   ");
        assertFalse(navGroup.isExpanded());
        settle();
        assertEquals(SearchActivityFragment.kTypeHome, searchScreen(activity).visibleFragment());

        activity.findViewById(R.id.editText).clearFocus();
        activity.findViewById(R.id.clear).performClick();
        idle();
        assertTrue(navGroup.isExpanded());
    }

    @Test
    public void premiumAccountGetsTheBackendsHighQualityPicture() {
        Bundle purchase = new Bundle();
        purchase.putLong("timeCreated", 1L);
        purchase.putString("transaction", "order-1");
        purchase.putString("payload", "payload-1");
        RealmClient.addPurchases(purchase);
        MainActivity activity = startMain();

        search(activity, "carol");

        assertEquals(1080, awaitSuccess(activity).getDrawable().getIntrinsicWidth());
        assertTrue(RealmClient.getHistory().first().realmGet$picture().endsWith("/pic/carol/1080.png"));
    }

    @Test
    public void profileLinkOpensASearchAfterOneSecond() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instadp.com/profile/alice"));
        MainActivity activity = start(MainActivity.class, intent);

        awaitSuccess(activity);
        assertEquals("alice", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void copiedProfileLinkOffersASearch() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/alice/?hl=en"));
        MainActivity activity = startMain();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("alice", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        awaitSuccess(activity);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
