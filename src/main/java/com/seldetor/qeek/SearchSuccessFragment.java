/*
 * Shows a found profile picture with buttons to open the profile, zoom and save it to the gallery.
 * onCreateView reads the "picture" and "username" arguments, registers for bus events and loads
 * the picture with Picasso, and the controls are revealed only once a load succeeds. A zoom
 * request sets a flag that onResume consumes on return: it reloads any replacement picture left in
 * shared preferences and may show a quick tip. Saving checks storage permission first, and if it
 * is missing the save resumes when an allow event arrives over the bus.
 */
package com.seldetor.qeek;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldetor.qeek.bus.BusDataAlertPermissions;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.custom.ResizeWidthAnimation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import mehdi.sakout.fancybuttons.FancyButton;

public class SearchSuccessFragment extends Fragment {
    private static final String TAG = "SearchSuccessFragment";

    /**
     * Set in onCreateView and cleared in onDestroy; the delayed and asynchronous callbacks test it
     * for null so that they do nothing after the fragment is destroyed.
     */
    protected FragmentActivity mActivity;
    private View view;
    /**
     * Raised only when a zoom is actually opened, and consumed and reset by the next onResume.
     */
    private boolean openZoom;
    private String mUsername;
    /**
     * Intrinsic pixel width of the loaded drawable, and zero until a load succeeds. Widths of 150
     * or less count as too small to zoom, both here and when deciding whether to reveal the zoom
     * button.
     */
    private int imageViewWidth;
    private Tracker mTracker;

    /**
     * The bundle becomes the fragment's arguments, and onCreateView expects the "picture" URI
     * string and "username" keys in it.
     */
    public static SearchSuccessFragment newInstance(Bundle bundle) {
        SearchSuccessFragment fragment = new SearchSuccessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivered over the Otto bus. An allowed write resumes the save the user asked for before
     * storage permission was granted, using the activity carried in the event.
     */
    @Subscribe
    public void getNotification(BusDataAlertPermissions res) {
        // Other permission event types are ignored, so a denied request saves nothing.
        if (res.type == BusDataAlertPermissions.kPermissionTypeWriteExternalAllow) {
            saveImage(res.activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
        // Balances the registration made in onCreateView, so a destroyed fragment stops receiving
        // permission events.
        BusProvider.getInstance().unregister(this);
    }

    private void saveImage(Activity activity) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewSuccess);
        Toast toast = Toast.makeText(activity.getApplicationContext(), "Saving..", Toast.LENGTH_SHORT);
        toast.setMargin(50, 50);
        toast.show();
        // Takes whatever bitmap the image view currently shows, which may be the replacement
        // picture that onResume loaded after a zoom.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        String url = CapturePhotoUtils.insertImage(activity.getContentResolver(), bitmap, mUsername, "Downloaded with Qeek App");

        // A null URL from the insert is the only failure signal; both outcomes are reported with a
        // toast after the earlier "Saving.." one.
        if (url == null) {
            toast = Toast.makeText(activity.getApplicationContext(), "Failed to save picture", Toast.LENGTH_SHORT);
            toast.setMargin(50, 50);
            toast.show();
        } else {
            toast = Toast.makeText(activity.getApplicationContext(), "Picture saved to gallery!", Toast.LENGTH_SHORT);
            toast.setMargin(50, 50);
            toast.show();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search_success, container, false);

        mActivity = (FragmentActivity) getActivity();

        // The tracker is kept so that onResume can report a screen view on every resume.
        mTracker = ((MyApplication) mActivity.getApplication()).getDefaultTracker();

        openZoom = false;
        Bundle bundle = this.getArguments();
        String picture = bundle.getString("picture");
        mUsername = bundle.getString("username");

        BusProvider.getInstance().register(this);

        final FancyButton button = (FancyButton) view.findViewById(R.id.search_success_view_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        button.setOnTouchListener(new FancyButtonListener());

        final View viewGroup = view.findViewById(R.id.imageViewSuccessGroup);

        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZoom();
            }
        });

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageViewSuccess);

        final Button imageViewSuccessButtonZoom = (Button) view.findViewById(R.id.imageViewSuccessButtonZoom);
        imageViewSuccessButtonZoom.setOnTouchListener(new FancyButtonListener());
        imageViewSuccessButtonZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZoom();
            }
        });

        // The controls stay as the layout leaves them until this load succeeds, because show is
        // called only from the success paths.
        Picasso.with(mActivity).load(Uri.parse(picture)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                imageViewWidth = imageView.getDrawable().getIntrinsicWidth();
                // For a drawable 400 px wide the zoom button fades in 750 ms after the load; at
                // 150 px or less it is never revealed here.
                if (imageViewWidth > 150) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (imageViewSuccessButtonZoom != null && mActivity != null) {
                                imageViewSuccessButtonZoom.setVisibility(View.VISIBLE);
                                try {
                                    Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.translate_alpha);
                                    a.setDuration(400);
                                    imageViewSuccessButtonZoom.startAnimation(a);
                                } catch (NullPointerException exception) {
                                    imageViewSuccessButtonZoom.setAlpha(1.0f);
                                }
                            }
                        }
                    }, 750);
                }
                show(viewGroup, button, view);
            }

            @Override
            public void onError() {
                // A first failure triggers one retry of the same URI. On success the width is read
                // inside a runnable posted to the view group, then show runs, but the zoom button
                // is not revealed on this path. A second failure only logs a warning.
                Picasso.with(mActivity).load(Uri.parse(picture)).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewGroup.post(new Runnable() {
                            @Override
                            public void run() {
                                imageViewWidth = imageView.getDrawable().getIntrinsicWidth();
                                show(viewGroup, button, view);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        Log.w(TAG, "ERROR loading image:" + picture);
                    }
                });
            }
        });

        FancyButton zoom = (FancyButton) view.findViewById(R.id.buttonSuccessFullscreen);

        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZoom();
            }
        });

        zoom.setOnTouchListener(new FancyButtonListener());

        FancyButton save = (FancyButton) view.findViewById(R.id.buttonSuccessSave);
        save.setOnTouchListener(new FancyButtonListener());

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a return of 1 saves directly. Any other value requests write permission
                // with code 111, and the save then waits for the allow event handled in
                // getNotification.
                if (Global.checkPermission(mActivity) == 1) {
                    saveImage(mActivity);
                } else {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            111);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Search: Completed (Android)");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    
        // The flag is reset before use, so the reload and the quick-tip check run once per opened
        // zoom.
        if (openZoom) {
            openZoom = false;
            if (mActivity != null) {
                SharedPreferences preferences = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

                if (preferences.contains("SearchZoomPicture")) {
                    String picture = preferences.getString("SearchZoomPicture", "");
                    // An empty stored value is ignored, and so is a missing arguments bundle.
                    // Otherwise the arguments are updated so that a later zoom or save works on
                    // the new picture, and the key is removed so that it applies once.
                    if (picture.length() > 0 && this.getArguments() != null) {
                        this.getArguments().putString("picture", picture);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("SearchZoomPicture");
                        editor.apply();

                        if (view != null) {
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewSuccess);
                            if (imageView != null) {
                                Picasso.with(mActivity).load(Uri.parse(picture)).into(imageView);
                            }
                        }
                    }
                }
            }

            // The quick tip is offered only on returning from a zoom, and only while the stored
            // settings flag is false.
            if (!RealmClient.getSettings().realmGet$quickTip1()) {
                Global.openQuickTip1(mActivity);
            }
        }
    }

    private void openZoom() {
        Button b = (Button) view.findViewById(R.id.imageViewSuccessButtonZoom);
        // The floating zoom button is hidden on any zoom attempt, including one refused for a
        // small picture.
        b.setVisibility(View.INVISIBLE);
        // The same 150-pixel threshold as the load callback applies here: for a picture of width
        // 120 an alert is shown and the flag stays false, so onResume does nothing extra.
        if (imageViewWidth <= 150) {
            ((MainActivity) mActivity).openAlert(getResources().getString(R.string.larger_profile_picture_unavailable));
        } else {
            openZoom = true;
            try {
                ((MainActivity) mActivity).openZoom(getArguments());
            } catch (NullPointerException e) {
                // If the zoom cannot open with these arguments, the user gets the same alert as
                // for a small picture, but the flag is already set.
                e.printStackTrace();
                ((MainActivity) mActivity).openAlert(getResources().getString(R.string.larger_profile_picture_unavailable));
            }
        }
    }

    private void show(View viewGroup, FancyButton button, View view) {
        // The picture can arrive after the user has left; there is nothing to show then.
        if (mActivity == null) return;
        viewGroup.setVisibility(View.VISIBLE);

        Global.popViewShow(mActivity, viewGroup, 0);

        button.setVisibility(View.VISIBLE);

        try {
            Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.translate_alpha);
            a.setDuration(200);
            button.startAnimation(a);
        } catch (NullPointerException e) {
            button.setAlpha(1.0f);
        }

        View contentSuccessGroup = view.findViewById(R.id.contentSuccessGroup);

        View buttonsSuccessGroup = view.findViewById(R.id.buttonsSuccessGroup);
        buttonsSuccessGroup.setVisibility(View.VISIBLE);
        // The button row is animated from its current width to 295 dp converted to pixels for this
        // device.
        int dp295 = Global.dpToPixels(mActivity, 295);

        ResizeWidthAnimation anim = new ResizeWidthAnimation(buttonsSuccessGroup, dp295);
        anim.setDuration(200);
        buttonsSuccessGroup.startAnimation(anim);

        SharedPreferences preferences = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.contains("rate")) {
            int value = preferences.getInt("rate", 0);
            // The counter counts successful displays. Starting with no entry, it stores 1, then 2.
            // When the stored value is 2, the next value would be 3, so the review prompt opens
            // and nothing is written; the same happens at a stored 7. Values of 8 and above are
            // left unchanged.
            if (value + 1 == 3 || value + 1 == 8) {
                Global.openReview(mActivity);
            } else if (value + 1 < 8) {
                editor.putInt("rate", value + 1);
            }
        } else {
            editor.putInt("rate", 1);
        }

        // The edit is committed synchronously on the calling thread, unlike the apply used in
        // onResume.
        editor.commit();
    }

    private void open() {
        // Uses the username taken from the arguments in onCreateView.
        Global.openInstagram(mActivity, mUsername);
    }
}
