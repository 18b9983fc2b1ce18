/*
 * Shows the idle search screen and keeps its central image sized to the available height: after
 * first layout it records the view's height, then on each later layout change scales the image by
 * the new bottom divided by that height. With the window in resize mode, a keyboard that shrinks a
 * 1000-pixel view to 600 gives a scale of 0.6. Each resume sends a screen-view hit to the
 * analytics tracker.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pkmmte.view.CircularImageView;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchHomeFragment extends Fragment {

    private static final String TAG = "SearchHomeFragment";

    private Tracker mTracker;

    private int originalHeight = 0;

    public SearchHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_home, container, false);

        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();

        view.post(new Runnable() {
            @Override
            public void run() {
                // Read inside post so the view has been laid out and the height is real; the
                // listener is added only after this value is set.
                originalHeight = view.getHeight();
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        float scale = (float) bottom / originalHeight;

                        CircularImageView imageView = (CircularImageView) view.findViewById(R.id.search_home_imageView);
                        // Zero duration applies the new scale immediately on each layout pass.
                        imageView.animate().scaleX(scale).scaleY(scale).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mTracker = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is the same on both branches.
        if (Global.getInstance().isAccountPurchased()) {
            mTracker.setScreenName("Search (Android)");
        } else {
            mTracker.setScreenName("Search (Android)");
        }
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
