/*
 * Modal user card shown over the discover grid. On creation a dim background fades to 0.75 and the
 * card grows from 10% scale to full size, both started from posted runnables once the view is
 * attached. Its close button reverses both, and once the card has shrunk it posts kStepUserClose
 * so DiscoverActivityFragment replaces it with the purchase fragment.
 */
package com.seldetor.qeek;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seldetor.qeek.bus.BusDataAlertDiscover;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.custom.RoundedLinearLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class DiscoverActivityUser extends Fragment
{
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_discover_user, container, false);
		
		final View background = view.findViewById(R.id.discover_user_background);
		background.post(new Runnable()
		{
			public void run()
			{
				background.setVisibility(View.VISIBLE);
				background.setAlpha(0);
				background.animate().alpha(0.75f).setDuration(200).start();
			}
	    });
		
		final RoundedLinearLayout parent = (RoundedLinearLayout)view.findViewById(R.id.discover_user_parent);
		parent.setCornerRadius(Global.dpToPixels(getActivity(), 4));
		// Duration 0 applies the 10% scale before the first draw, so the card doesn't show at full
		// size before the posted runnable grows it.
		parent.animate().scaleX(0.1f).scaleY(0.1f).setDuration(0).start();
		parent.post(new Runnable()
		{
			public void run()
			{
				parent.setVisibility(View.VISIBLE);
				parent.animate().scaleX(1).scaleY(1).setDuration(150).start();
			}
	    });
		
		FancyButton submitButton = (FancyButton)view.findViewById(R.id.discover_user_submit);
		submitButton.setOnTouchListener(new FancyButtonListener());
		
		Button close = (Button)view.findViewById(R.id.discover_user_close);
		close.setOnTouchListener(new FancyButtonListener());
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The background fade is not waited on; at 200 ms it outlasts the 150 ms shrink,
				// so the fragment swap can happen before the fade finishes.
				background.animate().alpha(0).setDuration(200).start();
				
				// kStepUserClose is posted only after the shrink ends, so the parent swaps fragments
				// after the animation is done.
				parent.animate().scaleX(0.1f).scaleY(0.1f).setDuration(150).setListener(new Animator.AnimatorListener()
				{				
					public void onAnimationCancel(Animator animation) { }
					public void onAnimationEnd(Animator animation)
					{ 
						BusDataAlertDiscover alert = new BusDataAlertDiscover();
						alert.step = BusDataAlertDiscover.kStepUserClose;
						BusProvider.getInstance().post(alert);
					}
					public void onAnimationRepeat(Animator animation) { }
					public void onAnimationStart(Animator animation) { }
				}).start();
			}
		});

		return view;
	}
}
