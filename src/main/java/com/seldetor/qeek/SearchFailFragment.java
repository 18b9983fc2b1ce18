/*
 * Shows the failed-search screen: after first layout it fades a background view to 17% opacity
 * over 200 ms, pops in an image button, and 50 ms later pops in the content group. Its button
 * posts a search-active alert, which SearchActivityFragment answers by searching again with the
 * text still in its field. Each resume sends a screen-view hit to the analytics tracker. The
 * activity reference comes from onAttach, which runs before onCreateView reads the tracker through
 * it.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldetor.qeek.bus.BusDataAlert;
import com.seldetor.qeek.bus.BusProvider;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class SearchFailFragment extends Fragment {

    protected FragmentActivity mActivity;
    private Tracker mTracker;

    public SearchFailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_fail, container, false);

        // onAttach has already set mActivity by this point; the tracker comes from the application
        // object.
        mTracker = ((MyApplication) mActivity.getApplication()).getDefaultTracker();

        final View background = rootView.findViewById(R.id.backgroundFailView);
        background.post(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.VISIBLE);
                background.setAlpha(0);
                // Alpha is reset to 0 first, so the fade always runs from fully transparent up to
                // 0.17.
                background.animate().alpha(0.17f).setDuration(200);
            }
        });

        final FancyButton backgroundImageView = (FancyButton) rootView.findViewById(R.id.backgroundFailImageView);
        backgroundImageView.post(new Runnable() {
            @Override
            public void run() {
                backgroundImageView.setVisibility(View.VISIBLE);
                Global.popViewShow(mActivity, backgroundImageView,0);
            }
        });

        final LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.contentFailGroup);
        final Handler handler = new Handler();
        // Waits for the content's first layout and then 50 ms more, so it appears just after the
        // image button.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setVisibility(View.VISIBLE);
                        Global.popViewShow(mActivity, contentView,0);
                    }
                }, 50);

            }
        });

        FancyButton button = (FancyButton) rootView.findViewById(R.id.buttonFail);
        button.setOnTouchListener(new FancyButtonListener());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same alert a typed search produces, so the retry repeats the whole active
                // sequence: lock the field, show the active screen, call the client.
                BusDataAlert alert = new BusDataAlert();
                alert.type = BusDataAlert.typeSearchActive;
                BusProvider.getInstance().post(alert);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
        mTracker = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only on the first display.
        mTracker.setScreenName("Search: Completed (Android)");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
