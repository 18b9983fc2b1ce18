/*
 * Shows a searched picture full screen in a zoomable view and lets the user switch between a
 * low-quality and a premium high-quality version of it. onCreate loads the picture URL from the
 * intent's "account" bundle with Picasso, then enables zoom gestures and fills the two option
 * thumbnails. Choosing a quality puts the view into a half-transparent loading state and starts a
 * search through the client, whose result comes back as a BusDataAlert on the Otto bus. The
 * activity is registered on the bus only between onResume and onPause. mUnlocked and
 * mPurchaseClick carry the purchase state across the trip to the billing screen and back.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seldetor.qeek.bus.BusDataAlert;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.client.InstagramClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import net.alhazmy13.imagefilter.ImageFilter;

import ooo.oxo.library.widget.TouchImageView;

public class SearchZoomActivity extends Activity {
	/**
	 * Set to this in onCreate so the anonymous callbacks and static helpers below can be given the
	 * activity.
	 */
	private SearchZoomActivity mActivity;
	private Tracker mTracker;
	/**
	 * True only between purchase() and the next onResume, which then checks whether billing
	 * succeeded and resets it.
	 */
	private Boolean mPurchaseClick;
	/**
	 * Whether the high option may be chosen without buying: true when the account is purchased or
	 * the first loaded picture is at least 640 pixels wide.
	 */
	private Boolean mUnlocked;
	private Boolean mAlertClosed;
	
	/**
	 * Called only while registered, between onResume and onPause. Success and failure both undo
	 * the loading state set by loadBigPicture or loadSmallPicture and load the bundle's "picture"
	 * URL into the zoom view. Only success stores that URL, and only failure opens the alert
	 * activity.
	 */
	@Subscribe
    public void getNotification(BusDataAlert dataAlert) {
		ProgressBar progressBar;
		TouchImageView imageView;
		View optionsViewHigh;
		View optionsViewLow;
		
		switch (dataAlert.type) {
			case BusDataAlert.typeSearchSuccess:
                Log.w("TAG","typeSearchSuccess");
				progressBar = (ProgressBar) findViewById(R.id.image_view_progress);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				imageView = (TouchImageView) findViewById(R.id.image_view_zoom);
				if (imageView != null) {
					Picasso.with(mActivity).load(dataAlert.bundle.getString("picture")).into(imageView);
					imageView.setAlpha(1.0f);
				}
                optionsViewHigh = findViewById(R.id.options_view_high);
				if (optionsViewHigh != null)
					optionsViewHigh.setClickable(true);
				optionsViewLow = findViewById(R.id.options_view_low);
				if (optionsViewLow != null)
					optionsViewLow.setClickable(true);

				//Save to Preferences
                if (mActivity != null) {
                    // commit writes synchronously and replaces any earlier "SearchZoomPicture"
                    // value.
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("SearchZoomPicture", dataAlert.bundle.getString("picture"));
                    editor.commit();
                }
				break;
			case BusDataAlert.typeSearchFail:
                Log.w("TAG","typeSearchFail");
                progressBar = (ProgressBar) findViewById(R.id.image_view_progress);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                imageView = (TouchImageView) findViewById(R.id.image_view_zoom);
                if (imageView != null) {
                    Picasso.with(mActivity).load(dataAlert.bundle.getString("picture")).into(imageView);
                    imageView.setAlpha(1.0f);
                }
                optionsViewHigh = findViewById(R.id.options_view_high);
                if (optionsViewHigh != null)
                    optionsViewHigh.setClickable(true);
                optionsViewLow = findViewById(R.id.options_view_low);
                if (optionsViewLow != null)
                    optionsViewLow.setClickable(true);

                Intent intent = new Intent(mActivity, MainActivityAlert.class);
                intent.putExtra("message", "Unable to load image, try again later");
                mActivity.startActivity(intent);
                break;
			default:
				break;
		}
    }
	
	/**
	 * Shows the spinner, dims the image to half alpha and makes both options unclickable, so
	 * onClickLow and onClickHigh ignore taps until the bus result restores them. The "zoom" and
	 * "premium" flags are written into the bundle passed in, which callers take from the intent's
	 * "account" extra.
	 */
	private void loadBigPicture(Bundle bundle) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.image_view_progress);
        if (progressBar != null)
        	progressBar.setVisibility(View.VISIBLE);
		TouchImageView imageView = (TouchImageView) findViewById(R.id.image_view_zoom);
		if (imageView != null)
			imageView.setAlpha(0.5f);
        View optionsViewHigh = findViewById(R.id.options_view_high);
        if (optionsViewHigh != null)
        	optionsViewHigh.setClickable(false);
        View optionsViewLow = findViewById(R.id.options_view_low);
        if (optionsViewLow != null)
        	optionsViewLow.setClickable(false);

		//Request the premium (high quality) picture
        bundle.putBoolean("zoom", true);
		bundle.putBoolean("premium", true);
		InstagramClient.searchPremium(mActivity, bundle,true);
	}
	
	/**
	 * Enters the same loading state as loadBigPicture, then starts a plain search by username with
	 * no premium flag.
	 */
	private void loadSmallPicture(String username) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.image_view_progress);
        if (progressBar != null)
        	progressBar.setVisibility(View.VISIBLE);
		TouchImageView imageView = (TouchImageView) findViewById(R.id.image_view_zoom);
		if (imageView != null)
			imageView.setAlpha(0.5f);
        View optionsViewHigh = findViewById(R.id.options_view_high);
        if (optionsViewHigh != null)
        	optionsViewHigh.setClickable(false);
        View optionsViewLow = findViewById(R.id.options_view_low);
        if (optionsViewLow != null)
        	optionsViewLow.setClickable(false);

		InstagramClient.search(mActivity, username, true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_search_zoom);
	    mActivity = this;
	    mPurchaseClick = false;
	    mUnlocked = Global.getInstance().isAccountPurchased();
		mAlertClosed = false;

		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getApplication();
		// Must be set before the bundle check below, because close() sends a screen view through
		// this tracker.
		mTracker = application.getDefaultTracker();

		//Retrieve picture
        Bundle bundle = getIntent().getBundleExtra("account");
        final String picture;
        // With no "account" bundle, bundle is null and getString throws, so the screen closes
        // before anything is loaded.
        try {
        	picture = bundle.getString("picture");
        }
        catch (NullPointerException e) {
			close(null);

        	return;
        }

		final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.search_zoom_container);

		//Background
		final View background = findViewById(R.id.search_zoom_background);
		// Posted so the fade from alpha 0 to 1 over 200 ms starts after the view is attached.
		background.post(new Runnable() {
			@Override
			public void run() {
				background.setVisibility(View.VISIBLE);
				background.setAlpha(0.0f);
				background.animate().alpha(1.0f).setDuration(200);
			}
		});

		// Purchased accounts start with the high option marked as selected.
		if (Global.getInstance().isAccountPurchased()) {
			mUnlocked = true;
			setQualityHigh();
		}

		final RelativeLayout optionsView = (RelativeLayout) findViewById(R.id.options_view);
	    final TouchImageView imageView = (TouchImageView) findViewById(R.id.image_view_zoom);
        // All gestures stay off until Picasso reports the picture loaded, so the user cannot zoom
        // an empty view.
        imageView.setScaleEnabled(false);
		imageView.setScrollEnabled(false);
		imageView.setQuickScaleEnabled(false);
		imageView.setDoubleTapEnabled(false);
		imageView.setLongClickable(false);
		imageView.setClickable(false);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch with two or more pointers is a pinch: at scale up to 1.2 the options
				// show, past it they hide. Returning false lets the view still handle the touch
				// itself.
				if (event.getPointerCount() > 1) {
					if (imageView.getScale() <= 1.2f)
						showOptionsView();
					else
						dismissOptionsView();
				}
				return false;
			}
		});
		imageView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
			@Override
			public void onDoubleTap() {
				// The reverse of the pinch rule: at scale 1.0 a double tap hides the options, at
				// 2.0 it shows them.
				if (imageView.getScale() <= 1.2f)
					dismissOptionsView();
				else
					showOptionsView();
			}
		});

		//After imageView is loaded
		final Handler handler = new Handler();
		Picasso.with(mActivity).load(Uri.parse(picture)).into(imageView,new Callback() {
			@Override
			public void onSuccess() {
				// Runs 150 ms after the load succeeds, then turns on the gestures disabled in
				// onCreate.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//Init
						imageView.setScaleEnabled(true);
						imageView.setScrollEnabled(true);
						imageView.setQuickScaleEnabled(true);
						imageView.setDoubleTapEnabled(true);
						imageView.setLongClickable(true);
						imageView.setClickable(true);
						// A picture already at least 640 pixels wide unlocks the high option
						// without a purchase; a width of 640 unlocks it, 639 does not.
						if (!mUnlocked && imageView.getDrawable().getIntrinsicWidth() >= 640) {
							mUnlocked = true;
							setQualityHigh();
						}

						//Load pixelated images
						BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
						RoundedImageView optionsImageViewLow = (RoundedImageView) findViewById(R.id.options_view_image_low);
						// The low thumbnail is a pixelated copy made with filter value 40 when
						// unlocked and 20 otherwise.
						if (mUnlocked)
							optionsImageViewLow.setImageBitmap(ImageFilter.applyFilter(drawable.getBitmap(), ImageFilter.Filter.PIXELATE, 40));
						else
							optionsImageViewLow.setImageBitmap(ImageFilter.applyFilter(drawable.getBitmap(), ImageFilter.Filter.PIXELATE, 20));
						RoundedImageView optionsImageViewHigh = (RoundedImageView) findViewById(R.id.options_view_image_high);
						// The high thumbnail shows the same drawable as the zoom view.
						optionsImageViewHigh.setImageDrawable(imageView.getDrawable());
						optionsView.setVisibility(View.VISIBLE);

						//Open
						Global.popViewShow(getBaseContext(), relativeLayout, 0);
					}
				}, 150);
			}

			@Override
			public void onError() {
				// On failure only the alert is shown. Gestures stay disabled and the options stay
				// hidden.
				Intent intent = new Intent(mActivity, MainActivityAlert.class);
				intent.putExtra("message", "Unable to load image, try again later");
				mActivity.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        mTracker = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Paired with register in onResume, so search results are not delivered while paused.
        BusProvider.getInstance().unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        BusProvider.getInstance().register(this);
        
        //If on purchase, check to see if purchase went through
        if (mPurchaseClick) {
        	if (!Global.getInstance().isAccountPurchased()) {
        		mUnlocked = false;
        		setQualityLow();
        	}
        	else {
        		mUnlocked = true;
        		setQualityHigh();

        		loadBigPicture(getIntent().getExtras().getBundle("account"));
        	}
        }
        // Reset on every resume, so later resumes do not check the purchase again.
        mPurchaseClick = false;

		// Set screen name.
		// Where path is a String representing the screen name.
		mTracker.setScreenName("Search: Zoom (Android)");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Build.VERSION.SDK is a string, so it is parsed before the comparison. A repeat count of
	    // 0 limits this to the first key-down of a held key, so onBackPressed runs once per press.
	    if ((Integer.parseInt(Build.VERSION.SDK) > 5)
	            && (keyCode == KeyEvent.KEYCODE_BACK)
	            && (event.getRepeatCount() == 0)) {
	        onBackPressed();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the first alert, then the second, and closes the screen only when
		// neither was visible.
		if (this.dismissOptionsViewAlert(null))
			return;
		if (this.dismissOptionsViewAlert2(null))
			return;
		close(null);
	}

	/**
	 * The selected quality is read from the high selector's visibility, which setQualityLow and
	 * setQualityHigh always set opposite to the low selector.
	 */
	public boolean isQualityHigh() {
    	return (findViewById(R.id.options_view_image_high_selector).getVisibility() == View.VISIBLE);
    }
	
	/**
	 * Marks low as selected: blue border and visible selector on low, transparent border and
	 * hidden selector on high.
	 */
	public void setQualityLow() {
		RoundedImageView lowImageView = (RoundedImageView) findViewById(R.id.options_view_image_low);
		lowImageView.setBorderColor(getResources().getColor(R.color.colorBlue));
		findViewById(R.id.options_view_image_low_selector).setVisibility(View.VISIBLE);
		RoundedImageView highImageView = (RoundedImageView) findViewById(R.id.options_view_image_high);
		highImageView.setBorderColor(getResources().getColor(android.R.color.transparent));
		findViewById(R.id.options_view_image_high_selector).setVisibility(View.GONE);
    }
	
	/**
	 * The mirror of setQualityLow, marking high as selected.
	 */
	public void setQualityHigh() {
    	RoundedImageView lowImageView = (RoundedImageView) findViewById(R.id.options_view_image_low);
		lowImageView.setBorderColor(getResources().getColor(android.R.color.transparent));
		findViewById(R.id.options_view_image_low_selector).setVisibility(View.GONE);
		RoundedImageView highImageView = (RoundedImageView) findViewById(R.id.options_view_image_high);
		highImageView.setBorderColor(getResources().getColor(R.color.colorBlue));
		findViewById(R.id.options_view_image_high_selector).setVisibility(View.VISIBLE);
    }
	
	public void onClickLow(View view) {
		// view is null when called from code, which skips the clickability check. During loading
		// the options are unclickable, so taps are ignored.
		if (view != null) {
			if (!view.isClickable())
				return;
		}

    	// Acts only when high is selected, so tapping low while low is selected does nothing.
    	if (this.isQualityHigh()) {
        	loadSmallPicture(getIntent().getExtras().getBundle("account").getString("username"));
        	setQualityLow();
    	}
    }
    
    public void onClickHigh(View view) {
		if (view != null) {
			if (!view.isClickable())
				return;
		}

    	if (!this.isQualityHigh()) {
    		// Locked users are sent to purchase instead of loading the premium picture.
    		if (mUnlocked) {
    			loadBigPicture(getIntent().getExtras().getBundle("account"));
    			setQualityHigh();
    		}
    		else
    			this.onClickPurchase(null);
    	}
    }
    
    public void onClickVideoCancel(View view) {
    	dismissOptionsViewAlert(null);
    }
    
    public void onClickVideoSubmit(View view) {
		Log.w("SearchZoomActivity", "onClickVideoSubmit");
    	dismissOptionsViewAlert(null);
		dismissOptionsViewAlert2(null);
    	// Disabled after submitting, so this button cannot be pressed again on this screen.
    	View videoButton = findViewById(R.id.zoom_alert_video_button);
    	if (videoButton != null) {
    		videoButton.setEnabled(false);
    	}
    }

    public void onClickPurchase(View view) {
    	// Does nothing when high is already selected. If unlocked, it loads the premium picture
    	// directly, the same as onClickHigh.
    	if (!this.isQualityHigh()) {
    		//Purchase the app
    		if (!mUnlocked)
    			this.purchase();
    		else {
    			loadBigPicture(getIntent().getExtras().getBundle("account"));
    			setQualityHigh();
    		}
    	}
    }
    
    private void purchase() {

        // Set before billing opens, so the onResume that follows the return checks whether the
        // purchase went through.
        mPurchaseClick = true;

		Global.openBilling(mActivity, new Bundle());
    }
    
    private void open(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("SKU", "com.seldetor.qeek.premium");
        Global.openBilling(this, bundle);
    }
    
    private void showOptionsView() {
    	View optionsView = findViewById(R.id.options_view);
		optionsView.setVisibility(View.VISIBLE);
    }
    
    private void dismissOptionsView() {
    	View optionsView = findViewById(R.id.options_view);
		optionsView.setVisibility(View.GONE);
    }

	private void showOptionsViewAlert2() {
		View optionsViewAlert = findViewById(R.id.options_view_alert_2);
		optionsViewAlert.setVisibility(View.VISIBLE);
	}

	public boolean dismissOptionsViewAlert2(View view) {
		View optionsViewAlert = findViewById(R.id.options_view_alert_2);

		// Returns whether the alert was visible and is now hidden, so onBackPressed knows when
		// back was used up.
		if (optionsViewAlert.getVisibility() == View.GONE) {
			return false;
		}
		optionsViewAlert.setVisibility(View.GONE);
		return true;
	}

    private void showOptionsViewAlert() {
    	View optionsViewAlert2 = findViewById(R.id.options_view_alert_2);
        // The first alert is shown only while the second is hidden, so the two are never visible
        // together.
        if (optionsViewAlert2.getVisibility() == View.GONE) {
            View optionsViewAlert = findViewById(R.id.options_view_alert);
            optionsViewAlert.setVisibility(View.VISIBLE);
        }
    }
    
    public boolean dismissOptionsViewAlert(View view) {
    	View optionsViewAlert = findViewById(R.id.options_view_alert);

    	if (optionsViewAlert.getVisibility() == View.GONE) {
    		return false;
    	}

		// Recorded before hiding; the return value mirrors dismissOptionsViewAlert2.
		mAlertClosed = true;
    	optionsViewAlert.setVisibility(View.GONE);
    	return true;
    }

	public void close(View view) {
		// Set screen name.
		// Where path is a String representing the screen name.
		mTracker.setScreenName("Search: Completed (Android)");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		//Hide button
		//Hide optionsView
		Button button = (Button) findViewById(R.id.button);
		// The button and options are hidden before the pop-hide of the container and background,
		// so they do not stay on screen during it.
		button.setVisibility(View.INVISIBLE);
		RelativeLayout optionsView = (RelativeLayout) findViewById(R.id.options_view);
		optionsView.setVisibility(View.GONE);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.search_zoom_container);
		View background = findViewById(R.id.search_zoom_background);

		//pop
		Global.popViewHide(this, relativeLayout, background);
	}
}
