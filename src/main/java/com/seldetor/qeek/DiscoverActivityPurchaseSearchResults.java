/*
 * Results panel that slides in from the right when created. When its done button is pressed it
 * posts kStepSearchResultsClose, so the search panel and the frame return, then slides back out
 * and removes itself through its fragment manager. DiscoverActivityPurchase adds it to its child
 * manager, so that manager is the one it is removed from.
 */
package com.seldetor.qeek;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seldetor.qeek.bus.BusDataAlertDiscover;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.custom.RoundedLinearLayout;

public class DiscoverActivityPurchaseSearchResults extends Fragment
{
	private View view;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.activity_discover_purchase_search_results, container, false);
		
		RoundedLinearLayout parent = (RoundedLinearLayout)view.findViewById(R.id.discover_purchase_search_results_parent);
		parent.setCornerRadius(Global.dpToPixels(getActivity(), 4));
		// setX places the panel a screen width from its parent's left edge, off to the right; show
		// then animates translationX to 0, which brings it back to its layout position.
		parent.setX(Global.screenSize(getActivity()).x);
		
		Button doneButton = (Button)view.findViewById(R.id.discover_purchase_search_results_close);
		doneButton.setOnTouchListener(new FancyButtonListener());
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hide();
				
				// The close step is posted at once, not at the end of the slide, so the search
				// panel slides back in while this panel leaves.
				BusDataAlertDiscover alert = new BusDataAlertDiscover();
				alert.step = BusDataAlertDiscover.kStepSearchResultsClose;
				BusProvider.getInstance().post(alert);
			}
		});
		
		show();
		
		return view;
	}
	
	public void show()
	{
		View parent = view.findViewById(R.id.discover_purchase_search_results_parent);
		parent.setAlpha(1);
		parent.setScaleX(1);
		parent.setScaleY(1);
		parent.setVisibility(View.VISIBLE);
		parent.animate().translationX(0).setDuration(200).start();
	}
	
	public void hide()
	{
		final View parent = view.findViewById(R.id.discover_purchase_search_results_parent);
		// Slides right by the parent's current width. At the end the listener detaches itself,
		// then removes the fragment.
		parent.animate().translationX(((View)parent.getParent()).getWidth()).setDuration(200).alpha(0.75f).scaleX(0.75f).scaleY(0.75f).setListener(new Animator.AnimatorListener()
		{
			public void onAnimationCancel(Animator animation) { }
			public void onAnimationEnd(Animator animation) 
			{ 
				parent.animate().setListener(null);
				remove();
			}
			public void onAnimationRepeat(Animator animation) { }
			public void onAnimationStart(Animator animation) { }
			
		}).start();
	}
	
	public void remove() 
	{ 
		Log.w(getTag(), ":" + getActivity()); 
		Log.w(getTag(), ":" + getActivity().getFragmentManager()); 
		Log.w(getTag(), ":" + getFragmentManager()); 
		
		// Needs the fragment still attached, since its manager is dereferenced here.
		getFragmentManager().beginTransaction().remove(this).commit();
	}
}
