/*
 * A single JUnit test drives the whole launch through the AppTestCase helpers. Each optional step
 * runs only when the app asked for it: the registration service, the welcome alert and the search.
 */
package com.seldetor.qeek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldetor.qeek.gcm.GcmRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric plays Android, with the stand-in servers up. It launches
 * MainActivity, runs the services and screens that it starts, prints what the screen shows and,
 * given -Dusername=NAME, types that name, presses search and prints the result.
 */
public class Start extends AppTestCase {
    /**
     * Only fragments added under these tags are named in the printout, and only while they are
     * visible.
     */
    private static final String[] kFragments = {"SearchActivityFragment", "DiscoverActivityFragment",
            "SearchHomeFragment", "SearchActiveFragment", "SearchSuccessFragment", "SearchFailFragment"};

    @Test
    public void start() {
        MainActivity activity = startMain();
        // Robolectric records started services instead of running them, so the first recorded one
        // is run here as the registration service; startCommand passes no flags and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(GcmRegistrationIntentService.class, service).create().startCommand(0, 1);
        }
        // Lets answers to the calls made at launch arrive before the screen is read.
        settle();
        Intent welcome = nextStarted(MainActivityAlert.class);
        if (welcome != null) {
            // Pausing first mirrors Android placing the alert over MainActivity. Resuming after
            // the alert closes lets MainActivity react as it would on a real return.
            pause(activity);
            MainActivityAlert alert = start(MainActivityAlert.class, welcome);
            print(alert);
            alert.onBackPressed();
            waitFor("the alert to close", alert::isFinishing);
            resume(activity);
        }
        print(activity);

        String username = System.getProperty("username", "");
        if (username.length() > 0) {
            System.out.println("> search: " + username);
            search(activity, username);
            // A failed search ends on the fail screen alone; a successful one also waits for the
            // picture group to be shown.
            waitFor("the search to end", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeFail
                    || (searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeSuccess && shown(activity, R.id.imageViewSuccessGroup)));
            print(activity);
            Fragment success = activity.getFragmentManager().findFragmentByTag("SearchSuccessFragment");
            if (success != null) {
                // printTexts prints only text views, so the picture is reported through the
                // success fragment's argument.
                System.out.println("picture: " + success.getArguments().getString("picture"));
            }
        }
    }

    private static void print(Activity activity) {
        StringBuilder fragments = new StringBuilder();
        for (String tag : kFragments) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                fragments.append(" ").append(fragment.getClass().getSimpleName());
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + fragments);
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint in parentheses, so an empty box with the hint Name
            // prints (Name). With no hint either, the text is (null) and nothing is printed.
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(" + textView.getHint() + ")";
            if (!text.equals("(null)")) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
