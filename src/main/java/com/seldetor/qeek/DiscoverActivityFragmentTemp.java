/*
 * Fragment with one button that opens an Instagram profile through Global.openInstagram, and that
 * sends a screen view to the application's analytics tracker when it is unhidden.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldetor.qeek.bus.BusProvider;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mehdi.sakout.fancybuttons.FancyButton;

public class DiscoverActivityFragmentTemp extends Fragment
{
	private Tracker mTracker;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_discover_fragment_temp, container, false);
		
		mTracker = ((MyApplication)getActivity().getApplication()).getDefaultTracker();
		
		FancyButton button = (FancyButton)v.findViewById(R.id.discover_button_view);
		button.setOnTouchListener(new FancyButtonListener());
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Global.openInstagram(getActivity(), "sampleaccount");
			}
		});
		
		return v;
	}
	
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// onHiddenChanged runs when the hidden state changes, not on first display, so a screen
		// view goes out only when the fragment comes back from hidden; the null check covers calls
		// after onDestroy has cleared the tracker.
		if (hidden == false && mTracker != null) 
		{
			mTracker.setScreenName("Discover (Android)");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public void onResume() { super.onResume(); BusProvider.getInstance().register(this); }
	public void onPause() { super.onPause(); BusProvider.getInstance().unregister(this); }
	public void onDestroy()
	{
		super.onDestroy();
		mTracker = null;
	}
}
