/*
 * Gives every test a fresh Realm and a running Backend. It wraps Robolectric so tests can start,
 * pause, resume, recreate and destroy activities by the instance they hold. Each started
 * activity's controller is remembered in start order; the lifecycle helpers use it to find the
 * controller, and @After uses it to close activities newest first. Time moves only when the
 * helpers idle the main looper, so waits and animations advance in 50 ms steps.
 */
package com.seldetor.qeek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import standin.Backend;

/** Starts each test on an empty store with the stand-in servers up, and closes what it opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        Backend.start();
    }

    @After
    public void closeActivities() {
        // Runs backwards, so the last-started activity, which sits on top, closes before the ones
        // under it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app itself
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // activity is ready for clicks; idle then runs whatever it posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Compared by identity. After recreate, callers must use the new instance, which the
            // same controller now holds.
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Activities that the app starts on its own are not tracked until start is called with
        // their intent.
        throw new AssertionError(activity + " was not started by the test");
    }

    /** Another screen came over the activity. */
    protected void pause(Activity activity) {
        controllerOf(activity).pause();
    }

    /** The activity is recreated, as on rotation; gives the new one. */
    protected <T extends Activity> T recreate(T activity) {
        @SuppressWarnings("unchecked")
        ActivityController<T> controller = (ActivityController<T>) controllerOf(activity);
        // The controller now holds a fresh instance, and the old one is destroyed.
        controller.recreate();
        idle();
        return controller.get();
    }

    /** The user left the activity and Android destroyed it. */
    protected void destroy(Activity activity) {
        controllerOf(activity).pause().stop().destroy();
    }

    /** The screen over the activity went away. */
    protected void resume(Activity activity) {
        controllerOf(activity).resume();
        idle();
    }

    protected MainActivity startMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The next activity of that type that the app asked Android to start, or null; others asked for before it are passed over. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        do {
            // Each call removes one intent from Robolectric's record, so skipped intents of other
            // types are gone for later calls. Implicit intents have no component and are always
            // skipped.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    /** Starts, as Android would, the activity of that type that the app asked for. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = nextStarted(type);
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return start(type, intent);
    }

    /** A finger down and up on the view, so touch listeners and clicks both run. */
    protected static void tap(View view) {
        // Both events land at (1, 1), and the up comes 10 ms after the down, so it reads as a tap
        // rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static void idle() {
        // Runs every main-looper task due within the next 50 ms of looper time and moves that
        // clock forward, which lets animations and delayed posts finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (and the stand-in servers' answers) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15 s limit is wall-clock time. Each loop moves the looper 50 ms and sleeps 10 ms so
        // that background threads can deliver their answers.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives the stand-in servers time to answer whatever was asked, then runs the answers. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 700;
        // At least 700 ms of real time pass. With a 10 ms sleep per loop that is at most about 70
        // loops, so the looper clock may move up to about 3.5 s.
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    protected static SearchActivityFragment searchScreen(MainActivity activity) {
        // Returns null when no fragment has that tag; a ClassCastException is thrown if a fragment
        // of another type holds it.
        return (SearchActivityFragment) activity.getFragmentManager().findFragmentByTag("SearchActivityFragment");
    }

    /** Types the name into the search field and presses the keyboard's search key. */
    protected static void search(MainActivity activity, String name) {
        EditText editText = (EditText) activity.findViewById(R.id.editText);
        editText.requestFocus();
        editText.setText(name);
        // Fires the field's editor action as the keyboard's search key would, without needing a
        // real keyboard.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Waits for the search to end on the success screen with its picture shown. */
    protected static ImageView awaitSuccess(MainActivity activity) {
        waitFor("the success screen", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeSuccess
                && shown(activity, R.id.imageViewSuccessGroup));
        return (ImageView) activity.findViewById(R.id.imageViewSuccess);
    }

    protected static String text(Activity activity, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is true only when the view and all its ancestors are visible and the view is
        // attached to a window.
        return view != null && view.isShown();
    }
}
