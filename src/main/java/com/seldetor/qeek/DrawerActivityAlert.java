/*
 * Activity showing the username passed in the "username" intent extra, with buttons to open that
 * profile on Instagram, remove it from the stored history, or close. Once the views are laid out,
 * the card pops in and the background fades to 0.75. Back and close both pass the card and
 * background to Global.popViewHide, and openInstagram, remove and close all work from mUsername or
 * the same two views.
 */
package com.seldetor.qeek;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.custom.RoundedLinearLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class DrawerActivityAlert extends Activity
{
	private String mUsername;
	private static final String TAG = "DrawerActivityAlert";
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_drawer_alert);
		
		mUsername = getIntent().getStringExtra("username");
		
		final RoundedLinearLayout layout = (RoundedLinearLayout)findViewById(R.id.drawer_alert_container);
		layout.setCornerRadius(Global.dpToPixels(this, 4));
		layout.post(new Runnable()
		{
			public void run() 
			{
				layout.setVisibility(View.VISIBLE);
				Global.popViewShow(getBaseContext(), layout, 0);
			}
	    });
		
		((TextView)findViewById(R.id.drawer_alert_textView)).setText(mUsername);
		
		final View background = findViewById(R.id.drawer_alert_background);
		background.post(new Runnable()
		{
			public void run() 
			{
				background.setVisibility(View.VISIBLE);
				background.setAlpha(0);
				// ViewPropertyAnimator starts on its own at the next frame, so the fade runs even
				// without start().
				background.animate().alpha(0.75f).setDuration(200);
			}
	    });
		
		FancyButton button;
		
		button = (FancyButton)findViewById(R.id.drawer_alert_button_view);
		button.setOnTouchListener(new FancyButtonListener());
		
		button = (FancyButton)findViewById(R.id.drawer_alert_button_remove);
		button.setOnTouchListener(new FancyButtonListener(this, layout, background));
	}
	
	public boolean onKeyDown( int keyCode, KeyEvent event) 
	{ 
	    // Build.VERSION.SDK is the API level as a string. Above 5, a first back press goes through
	    // onBackPressed, so the card animates out through close, and held-down repeats fall
	    // through to the default handling.
	    if(Integer.parseInt(Build.VERSION.SDK) > 5) 
	    { 
	    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
	        { 
	            onBackPressed();
	            
	            return true;
	        } 
	    } 
	    
	    return super.onKeyDown(keyCode, event); 
	}
	public void onBackPressed()
	{
		close(null);
	}
	
	public void openInstagram(View v)
	{
		Global.openInstagram(this, mUsername);
	}
	
	public void remove(View v)
	{
		// Clears this user's history entries but leaves the alert open.
		RealmClient.clearHistoryUser(mUsername);
	}
	
	public void close(View v)
	{
		final RoundedLinearLayout layout = (RoundedLinearLayout)findViewById(R.id.drawer_alert_container);
		final View background = findViewById(R.id.drawer_alert_background);
		
		Global.popViewHide(this, layout, background);
	}
}
