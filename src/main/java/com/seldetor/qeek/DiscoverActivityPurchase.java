/*
 * Frame that holds the search panel and, after a submit, the results panel, growing and shrinking
 * in response to BusDataAlertDiscover steps. frameHeight, in dp, is the shared state: 50
 * collapsed, 300 for search and 450 with results. Each handler first compares it with the target
 * so a repeated step does nothing, then sets it and calls resizeHeight, which animates the frame
 * to that height. A click on the collapsed frame posts kStepSearchOpen, which expands the frame
 * and fades in a tint, and kStepSearchResultsOpen adds the results fragment to this fragment's
 * child manager.
 */
package com.seldetor.qeek;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;

import com.seldetor.qeek.bus.BusDataAlertDiscover;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.custom.ResizeHeightAnimation;
import com.seldetor.qeek.custom.RoundedFrameLayout;
import com.squareup.otto.Subscribe;

public class DiscoverActivityPurchase extends Fragment
{
	private View view;
	private int frameHeight;
	
	final static int kTypeSearch = 1;
	final static String kTagTypeSearch = "DiscoverSearchFragment";
	
	final static int kTypeSearchResults = 2;
	final static String kTagTypeSearchResults = "DiscoverSearchResultsFragment";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.activity_discover_purchase, container, false);
		
		RoundedFrameLayout frame = (RoundedFrameLayout)view.findViewById(R.id.discover_purchase_container);

		// frameHeight starts at the collapsed 50 dp each time the view is made; no resize runs
		// here, so the layout's own height stands until the first step arrives.
		frameHeight = 50;
		frame.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { clickFrame(); }
		});
		
		// The children live in this fragment's own manager, so they go when it is replaced.
		FragmentManager fragmentManager = getChildFragmentManager();
		// The search fragment is added only while the container is empty, so a restored child
		// manager is not given a second one.
		if (fragmentManager.findFragmentById(R.id.discover_purchase_container) == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.discover_purchase_container, new DiscoverActivityPurchaseSearch(), kTagTypeSearch);
			fragmentTransaction.commit();
		}
		
		bounce(frame);
		
		return view;
	}
	
	public void onResume() { super.onResume(); BusProvider.getInstance().register(this); }
	public void onPause() { super.onPause(); BusProvider.getInstance().unregister(this); }
	
	private void clickFrame()
	{
		//If we are not searching
		if (frameHeight != 300)
		{
			// Posting the step rather than expanding directly lets DiscoverActivityPurchaseSearch
			// hear it too and show its close button.
			BusDataAlertDiscover alert = new BusDataAlertDiscover();
			alert.step = BusDataAlertDiscover.kStepSearchOpen;
			BusProvider.getInstance().post(alert);
		}
	}
	
	private void bounce(final View target)
	{
		// The frame is shifted down 65 dp at once, then after layout the posted runnable moves it
		// back up by 65 dp with an overshoot over 200 ms. The two relative moves cancel out, so
		// the frame bounces up into its layout position.
		target.animate().translationYBy(Global.dpToPixels(getActivity(), 65)).setDuration(0).start();
		target.post(new Runnable()
		{
			public void run() 
			{
				target.setVisibility(View.VISIBLE);
				target.animate().translationYBy(-Global.dpToPixels(getActivity(), 65)).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(200).start();
			}
	    });
	}
	
	private void hideTint()
	{
		final View tint = view.findViewById(R.id.discover_purchase_background);
		tint.post(new Runnable()
		{
			public void run() 
			{
				// The tint turns invisible only once the fade ends, then the listener detaches
				// itself so later animations on the same view don't run it again.
				tint.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator animation) { }
					public void onAnimationEnd(Animator animation) 
					{
						tint.setVisibility(View.INVISIBLE);
						tint.animate().setListener(null);
					}
					public void onAnimationRepeat(Animator animation) { }
					public void onAnimationStart(Animator animation) { }
				}).start();
			}
	    });
	}
	private void showTint()
	{
		final View tint = view.findViewById(R.id.discover_purchase_background);
		tint.post(new Runnable()
		{
			public void run()
			{
				tint.setVisibility(View.VISIBLE);
				tint.setAlpha(0);
				// A hide cut short leaves its listener, which would hide the tint at this fade's end.
				tint.animate().setListener(null).alpha(0.75f).setDuration(200).start();
			}
	    });
	}
	
	private void resizeHeight(int duration)
	{
		RoundedFrameLayout frame = (RoundedFrameLayout)view.findViewById(R.id.discover_purchase_container);
		// The target height is read from frameHeight, so callers set frameHeight first; a duration
		// of 0 makes the change immediate.
		ResizeHeightAnimation anim = new ResizeHeightAnimation(frame, Global.dpToPixels(getActivity(), frameHeight));
		anim.setDuration(duration);
		frame.startAnimation(anim);
	}
	
	@Subscribe
	public void getNotification(BusDataAlertDiscover alert)
	{
		//Close button was clicked
		if (alert.step == BusDataAlertDiscover.kStepSearchClose)
		{
			// The frame collapses only when expanded, which keeps repeated closes from re-running the
			// tint fade.
			if (frameHeight != 50)
			{
				hideTint();
				frameHeight = 50;
				resizeHeight(200);
			}
		}
		//Frame was clicked
		else if (alert.step == BusDataAlertDiscover.kStepSearchOpen)
		{
			if (frameHeight != 300)
			{
				showTint();
				frameHeight = 300;
				resizeHeight(200);
			}
		}
		//Results were closed
		else if (alert.step == BusDataAlertDiscover.kStepSearchResultsClose)
		{
			// The frame returns to search height with no tint change, since the tint stayed shown
			// while results were open. The 200 ms delay lets the results panel slide out first,
			// and the activity check skips the resize if the fragment was detached meanwhile.
			if (frameHeight != 300)
			{
				frameHeight = 300;
				new Handler().postDelayed(new Runnable()
				{
					public void run() { if (getActivity() != null) resizeHeight(0); }
				}, 200);
			}
		}
		//A search was submitted
		else if (alert.step == BusDataAlertDiscover.kStepSearchResultsOpen)
		{
			if (frameHeight != 450)
			{
				// The jump to 450 dp is instant, so the frame is already tall when the results
				// panel slides in.
				frameHeight = 450;
				resizeHeight(0);
				
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.discover_purchase_container, new DiscoverActivityPurchaseSearchResults(), kTagTypeSearchResults);
				fragmentTransaction.commit();
			}
		}
	}
}
