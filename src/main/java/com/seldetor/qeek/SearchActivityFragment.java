/*
 * Runs the search screen: a text field with a clear button above a container holding one of four
 * child fragments (home, active, success, fail) at a time, chosen by event-bus alerts. Every
 * search request (keyboard search key, pending search on resume, accepted clipboard link) is
 * posted as a BusDataAlertSearch, which this fragment receives, locks the field and posts an
 * active alert. That alert shows the active screen and, 150 ms later, calls InstagramClient.search
 * with the field text. Success, fail and home alerts then swap the container, removing all four
 * tagged children first. Handlers run only while the fragment is resumed and registered on the
 * bus.
 */
package com.seldetor.qeek;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldetor.qeek.bus.BusDataAlert;
import com.seldetor.qeek.bus.BusDataAlertFocus;
import com.seldetor.qeek.bus.BusDataAlertSearch;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.client.InstagramClient;
import com.squareup.otto.Subscribe;

/**
 * Hosts the search text field and swaps one of four child fragments (home, active, success, fail)
 * into R.id.search_container. Bus events move it between those states.
 */
public class SearchActivityFragment extends Fragment {

    private EditText editText;
    private Button clearButton;
    /**
     * True only while openSuccess is waiting on the ad gate; set back to false once the success
     * screen is shown.
     */
    private boolean isActive;
    private boolean videoAdCompleted;
    /**
     * Gate for openSuccess: while neither this nor the purchased flag is true, the success screen
     * waits. openActive sets it.
     */
    private boolean adCompleted;
    /**
     * When true, a waiting openSuccess stops polling and returns to home; openActive resets it to
     * false.
     */
    private boolean adCancelled;
    /**
     * True while the clipboard-link dialog is up, so onResume does not open a second one; each
     * dialog button sets it back to false.
     */
    private boolean clipboardPop;
    protected FragmentActivity mActivity;

    static final String kTagTypeHome = "SearchHomeFragment";
    static final String kTagTypeActive = "SearchActiveFragment";
    static final String kTagTypeSuccess = "SearchSuccessFragment";
    static final String kTagTypeFail = "SearchFailFragment";
    /**
     * These are the values visibleFragment returns; it returns -1 when none of the four tags is
     * found.
     */
    static final int kTypeHome = 0;
    static final int kTypeActive = 1;
    static final int kTypeSuccess = 2;
    static final int kTypeFail = 3;

    static final String TAG = "SearchActivityFragment";

    public SearchActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search_fragment, container, false);

        // Kept for use by later callbacks; onDestroy sets it to null, and the delayed runnables in
        // openFail and the active case test for that.
        mActivity = (FragmentActivity) getActivity();
        // Resize mode lets the keyboard shrink the home screen, which SearchHomeFragment answers
        // by scaling its image; the active, success and fail states switch to ADJUST_NOTHING.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        clipboardPop = false;
        isActive = false;

        // The home screen is placed at once so the container starts filled; its tag is what
        // visibleFragment looks for.
        FragmentManager fm = mActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SearchHomeFragment fragment = new SearchHomeFragment();
        ft.replace(R.id.search_container, fragment, kTagTypeHome);
        ft.commit();

        clearButton = (Button) rootView.findViewById(R.id.clear);
        Drawable background = clearButton.getBackground();
        // Multiply blends the button background with light grey, darkening it toward that tint.
        background.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY));
        clearButton.setBackground(background);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edittext = (EditText) rootView.findViewById(R.id.editText);
                edittext.setText("");

                hideClear();
                hideKeyboard();

                BusDataAlertFocus alertFocus = new BusDataAlertFocus();
                alertFocus.hasFocus = false;
                BusProvider.getInstance().post(alertFocus);

                // When a result or error screen is showing, a home alert is posted.
                // getNotification maps it to openHome, which resets the screen to its start state.
                if (visibleFragment() != kTypeHome) {
                    BusDataAlert alert = new BusDataAlert();
                    alert.type = BusDataAlert.typeSearchHome;
                    BusProvider.getInstance().post(alert);
                }
            }
        });

        editText = (EditText) rootView.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed first, so whitespace-only input such as "  " hides the clear
                // button.
                if (editText.getText().toString().trim().length() > 0) {
                    showClear();
                } else {
                    hideClear();
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focused text aligns to the start for typing and centers again when focus leaves,
                // which hideKeyboard triggers by clearing focus. Other bus listeners learn of the
                // new focus from the posted alert.
                if (hasFocus) {
                    editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    showClear();

                    BusDataAlertFocus alert = new BusDataAlertFocus();
                    alert.hasFocus = true;
                    BusProvider.getInstance().post(alert);

                } else {
                    editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String search = v.getText().toString().trim();

                // Only the search key submits; sendSearch posts a BusDataAlertSearch that this
                // same fragment receives in getNotification. Any other action just refreshes the
                // clear button and returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    sendSearch(search);
                    return true;
                }

                if (search.length() > 0) {
                    showClear();
                } else {
                    hideClear();
                }

                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means bus events reach this fragment only
        // while it is resumed.
        BusProvider.getInstance().register(this);

        // A queued search takes priority: it is reset to empty so it runs once, and the clipboard
        // check is skipped for this resume.
        String pending = Global.getInstance().getPendingSearch();
        if (pending.length() > 0) {
            Global.getInstance().setPendingSearch("");
            sendSearch(pending);
            return;
        }

        // Prevents a second dialog from stacking if the fragment resumes while one is still open.
        if (!clipboardPop) {
            checkClipboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);

        hideKeyboard();
    }

    /**
     * Empties the clipboard after either dialog answer, so the same link is not offered again on
     * the next resume. Uses ClipboardManager from Honeycomb on and the older text clipboard below
     * it; a NullPointerException only prints a stack trace.
     */
    @SuppressWarnings("deprecation")
    private void clearClipboard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void checkClipboard() {
        // No clipboard prompt while a search is running.
        if (visibleFragment() == kTypeActive) return;

        String clipboardText = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    // Reads the last item of the primary clip; an item without text leaves
                    // clipboardText empty and nothing is shown.
                    ClipData.Item item = clip.getItemAt(clip.getItemCount() - 1);
                    if (item.getText() != null) clipboardText = item.getText().toString();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            try {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.getText() != null) clipboardText = clipboard.getText().toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (clipboardText.length() > 0) {
            // Takes what follows the first "instagram.com/" and cuts at the next slash: for
            // trailing text abc?x=1/def the piece is abc?x=1, and stripping the query gives abc.
            // Text without the marker splits into one part and is ignored.
            String[] parts = clipboardText.split("instagram.com/");
            if (parts.length > 1) {
                String[] subParts = parts[1].split("/");
                String username = subParts[0];

                // strip query parameters
                if (username.contains("?")) {
                    String[] usernameComponents = username.split("\\?");
                    username = usernameComponents[0];
                }

                // get rid of anything that is not part of the username
                username = username.replace("/", "");

                // ignore Instagram posts
                if (username.equals("p")) return;

                final String linkUsername = username;

                // Set before the dialog is built; because it cannot be cancelled, one of the two
                // buttons always runs, resetting the flag and clearing the clipboard.
                clipboardPop = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(linkUsername);
                builder.setMessage(R.string.instagram_link);
                builder.setCancelable(false);
                // Yes searches the username through the same BusDataAlertSearch path as a typed
                // search.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clipboardPop = false;
                        clearClipboard();

                        BusDataAlertSearch alert = new BusDataAlertSearch();
                        alert.search = linkUsername;
                        BusProvider.getInstance().post(alert);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clipboardPop = false;
                        clearClipboard();
                    }
                });

                AlertDialog alert = builder.create();
                if (clipboardPop) alert.show();
            }
        }
    }

    /**
     * Checks the four tags in a fixed order and keeps the last match, so if several are present
     * home beats active, active beats success, and success beats fail. Returns -1 when none is
     * attached.
     */
    public int visibleFragment() {
        int vf = -1;

        FragmentManager fm = getFragmentManager();
        Fragment searchFailFragment = fm.findFragmentByTag(kTagTypeFail);
        if (searchFailFragment != null) vf = kTypeFail;

        Fragment searchSuccessFragment = fm.findFragmentByTag(kTagTypeSuccess);
        if (searchSuccessFragment != null) vf = kTypeSuccess;

        Fragment searchActiveFragment = fm.findFragmentByTag(kTagTypeActive);
        if (searchActiveFragment != null) vf = kTypeActive;

        Fragment searchHomeFragment = fm.findFragmentByTag(kTagTypeHome);
        if (searchHomeFragment != null) vf = kTypeHome;

        return vf;
    }

    /**
     * Clearing focus also fires the focus listener, which centers the text again.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    /**
     * The null checks here and in the clear-button helpers let bus events and delayed runnables
     * call them before the view is created.
     */
    private void enableEditText() {
        if (editText == null) return;
        editText.setEnabled(true);
    }

    private void disableEditText() {
        if (editText == null) return;
        editText.setEnabled(false);
    }

    private void hideClear() {
        if (clearButton == null) return;
        clearButton.setEnabled(false);
        clearButton.setVisibility(View.GONE);
    }

    private void showClear() {
        if (clearButton == null) return;
        clearButton.setEnabled(true);
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every tagged child inside the caller's transaction, so after the replace that
     * follows the container holds only the new fragment.
     */
    private void clearFragments(FragmentManager fm, FragmentTransaction ft) {
        Fragment activeFragment = fm.findFragmentByTag(kTagTypeActive);
        if (activeFragment != null) ft.remove(activeFragment);

        Fragment successFragment = fm.findFragmentByTag(kTagTypeSuccess);
        if (successFragment != null) ft.remove(successFragment);

        Fragment failFragment = fm.findFragmentByTag(kTagTypeFail);
        if (failFragment != null) ft.remove(failFragment);

        Fragment homeFragment = fm.findFragmentByTag(kTagTypeHome);
        if (homeFragment != null) ft.remove(homeFragment);
    }

    private void openActive() {
        // adCompleted ends up true on either branch, so a success alert after this goes straight
        // to the success screen without the polling wait.
        adCancelled = false;

        if (!Global.getInstance().isAccountPurchased()) {
            adCompleted = true;
        } else {
            adCompleted = true;
        }

        // Fixed layout while searching, so the keyboard no longer resizes the container.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        clearFragments(fm,ft);
        SearchActiveFragment fragment = new SearchActiveFragment();
        ft.replace(R.id.search_container, fragment, kTagTypeActive);
        ft.commit();
    }

    private void openSuccess(final Bundle bundle, final int retry) {
        // Shows success only once adCompleted or the purchase flag is true. Otherwise, unless
        // cancelled, it re-checks every 500 ms with retry one higher each pass; if cancelled it
        // returns home with the field unlocked.
        if (!( adCompleted || Global.getInstance().isAccountPurchased() )) {
            if (!adCancelled) {
                isActive = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSuccess(bundle,retry+1);
                    }
                },500);
            } else {
                openHome();

                hideClear();
                enableEditText();
            }
        } else {
            isActive = false;

            // The field stays locked with its text and the clear button is shown, so the clear
            // button is the way back to home.
            showClear();
            disableEditText();
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // The transaction runs in a later main-thread message, not inside the bus callback
            // that called this.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    clearFragments(fm, ft);
                    SearchSuccessFragment fragment = SearchSuccessFragment.newInstance(bundle);
                    ft.replace(R.id.search_container, fragment, kTagTypeSuccess);
                    ft.commit();
                }
            });

        }
    }

    private void openFail() {
        // Two posted steps: the first returns early if the fragment was destroyed and sets the
        // input mode, the second swaps in the fail screen.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) return;
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        clearFragments(fm, ft);
                        SearchFailFragment fragment = new SearchFailFragment();
                        ft.replace(R.id.search_container, fragment, kTagTypeFail);
                        ft.commit();
                    }
                });
            }
        });
    }

    private void openHome() {
        // Restores resize mode so the home image scales with the keyboard again.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                clearFragments(fm, ft);
                SearchHomeFragment fragment = new SearchHomeFragment();
                ft.replace(R.id.search_container, fragment, kTagTypeHome);
                ft.commit();
            }
        });
    }

    /**
     * Posts rather than calling search directly, so the request reaches getNotification by the
     * same route as an accepted clipboard link.
     */
    private void sendSearch(String search) {
        BusDataAlertSearch alert = new BusDataAlertSearch();
        alert.search = search;
        BusProvider.getInstance().post(alert);
    }

    /**
     * An empty search only clears the field. Non-empty text locks the field and posts an
     * active-type alert, and that alert starts the search.
     */
    private void search(String search) {
        editText.setText(search);
        if (search.length() > 0) {
            disableEditText();
            BusDataAlert alert = new BusDataAlert();
            alert.type = BusDataAlert.typeSearchActive;
            BusProvider.getInstance().post(alert);
        }
    }

    @Subscribe
    public void getNotification(BusDataAlertSearch notification) {
        // Receives every search request, including those this fragment posts itself.
        search(notification.search);
    }

    @Subscribe
    public void getNotification(BusDataAlert alert) {
        // An alert whose bundle holds zoom set to true is ignored entirely, before its type is
        // examined.
        if (alert.bundle != null) {
            if (alert.bundle.containsKey("zoom")) {
                boolean zoom = alert.bundle.getBoolean("zoom");
                if (zoom) return;
            }
        }

        // In this switch, each alert type moves the screen to its state. Active starts a search,
        // success shows the result, fail shows the fail screen, and home returns to home.
        switch (alert.type) {
            case BusDataAlert.typeSearchActive:
                // The keyboard is hidden and the field locked before the request runs; the focus
                // alert tells other listeners the field lost focus.
                hideKeyboard();

                openActive();

                hideClear();
                disableEditText();

                BusDataAlertFocus alertFocus = new BusDataAlertFocus();
                alertFocus.hasFocus = false;
                BusProvider.getInstance().post(alertFocus);

                // The 150 ms delay lets openActive take effect before the client call. If the
                // fragment was destroyed or its view is gone by then, it goes to the fail screen
                // instead, which a destroyed fragment no longer shows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || editText == null) {
                            openFail();
                            showClear();
                            disableEditText();
                            return;
                        }
                        // Sends the trimmed text that search placed in the field; a retry from the
                        // fail screen reuses whatever text is still in the locked field.
                        String username = editText.getText().toString().trim();
                        InstagramClient.search(mActivity,username, false, Global.getInstance().isAccountPurchased());
                    }
                }, 150);
                break;
            case BusDataAlert.typeSearchSuccess:
                // retry starts at 0 and grows with each 500 ms wait inside openSuccess.
                openSuccess(alert.bundle, 0);
                break;
            case BusDataAlert.typeSearchFail:
                openFail();

                // The field keeps its text but stays locked; the clear button leads home, and the
                // fail screen's button posts another active alert.
                showClear();
                disableEditText();
                break;
            case BusDataAlert.typeSearchHome:
                // Clearing the text also makes the watcher hide the clear button, which hideClear
                // below repeats.
                editText.setText("");

                openHome();

                hideClear();
                enableEditText();
                break;
            // A closed drawer re-enables input only when the home screen is showing.
            case BusDataAlert.typeDrawerClosed:
                if (visibleFragment() == SearchActivityFragment.kTypeHome) {
                    enableEditText();
                    hideClear();
                }
                break;
            // An open drawer falls through into default, which only breaks.
            case BusDataAlert.typeDrawerOpen:
                disableEditText();
                hideKeyboard();
            default:
                break;
        }
    }
}
