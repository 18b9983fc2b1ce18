/*
 * Search panel inside the purchase frame, with a text field, a submit button and a close button.
 * Submit posts kStepSearchResultsOpen and close posts kStepSearchClose. The panel reacts on the
 * same bus to these and to kStepSearchOpen and kStepSearchResultsClose by showing or hiding its
 * close button, pinning itself to the top or bottom of its FrameLayout parent, and sliding out to
 * the left or back in. The keyboard is dismissed on a search-key press and on close.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldetor.qeek.bus.BusDataAlertDiscover;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.custom.RoundedLinearLayout;
import com.squareup.otto.Subscribe;

import mehdi.sakout.fancybuttons.FancyButton;

public class DiscoverActivityPurchaseSearch extends Fragment
{
	private View view;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.activity_discover_purchase_search, container, false);
	
		RoundedLinearLayout parent = (RoundedLinearLayout)view.findViewById(R.id.discover_purchase_search_parent);
		parent.setCornerRadius(Global.dpToPixels(getActivity(), 4));
		
		// Starts pinned to the top of its parent; kStepSearchOpen later moves it to the bottom.
		setGravityTop();
		
		FancyButton submitButton = (FancyButton)view.findViewById(R.id.discover_purchase_search_submit);
		submitButton.setOnTouchListener(new FancyButtonListener());
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				BusDataAlertDiscover alert = new BusDataAlertDiscover();
				// Handled by DiscoverActivityPurchase, which grows the frame and adds results, and by
				// this fragment, which slides out.
				alert.step = BusDataAlertDiscover.kStepSearchResultsOpen;
				BusProvider.getInstance().post(alert);
			}
		});
		
		EditText searchText = (EditText)view.findViewById(R.id.discover_purchase_search_editText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
	    {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	        {
	            // Only the search action key is acted on.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) 
	            { 
	            	// The search key only closes the keyboard and posts no step, so results open
	            	// only from the submit button.
	            	hideKeyboard(); 
	            	
	            	return true;
	            }
	            return false;
	        }
	    });
		
		Button closeButton = (Button)view.findViewById(R.id.discover_purchase_search_close);
		closeButton.setOnTouchListener(new FancyButtonListener());
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Gravity goes back to top at once, before the frame starts shrinking, which
				// undoes the bottom pinning set on open.
				setGravityTop();
				
				BusDataAlertDiscover alert = new BusDataAlertDiscover();
				alert.step = BusDataAlertDiscover.kStepSearchClose;
				BusProvider.getInstance().post(alert);
			}
		});
		
		return view;
	}
	
	public void onResume() { super.onResume(); BusProvider.getInstance().register(this); }
	public void onPause() { super.onPause(); BusProvider.getInstance().unregister(this); }
	
	@Subscribe
	public void getNotification(BusDataAlertDiscover alert)
	{
		//Close button was clicked
		if (alert.step == BusDataAlertDiscover.kStepSearchClose)
		{
			hideKeyboard();
			
			// INVISIBLE rather than GONE, so the button keeps its space in the layout.
			view.findViewById(R.id.discover_purchase_search_close).setVisibility(View.INVISIBLE);
		}
		//Frame was clicked
		else if (alert.step == BusDataAlertDiscover.kStepSearchOpen)
		{
			view.findViewById(R.id.discover_purchase_search_close).setVisibility(View.VISIBLE);
			
			// The move to the bottom waits 200 ms, the time the frame takes to grow, so the panel
			// is not pinned to the bottom of a frame still at 50 dp.
			new Handler().postDelayed(new Runnable()
				{
					public void run() { setGravityBottom(); }
				}, 200);
		}
		//A search was submitted
		else if (alert.step == BusDataAlertDiscover.kStepSearchResultsOpen)
		{
			hide();
		}
		//Results were closed
		else if (alert.step == BusDataAlertDiscover.kStepSearchResultsClose)
		{
			show();
		}
	}
	
	private void show()
	{
		// show resets the alpha and scale that hide lowered to 0.75 at once, and animates only the
		// slide back.
		View parent = view.findViewById(R.id.discover_purchase_search_parent);
		parent.setAlpha(1);
		parent.setScaleX(1);
		parent.setScaleY(1);
		parent.animate().translationX(0).setDuration(200).start();
	}
	private void hide()
	{
		View parent = view.findViewById(R.id.discover_purchase_search_parent);
		// Slides left by one full screen width, leaving the panel off-screen, while fading to 0.75
		// and shrinking to 75%.
		parent.animate().translationX(-Global.screenSize(getActivity()).x).alpha(0.75f).scaleX(0.75f).scaleY(0.75f).setDuration(200).start();
	}
	
	private void setGravityTop()
	{
		View parent = view.findViewById(R.id.discover_purchase_search_parent);
		FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams)parent.getLayoutParams();
		parentParams.gravity = Gravity.TOP;
		parent.setLayoutParams(parentParams);
	}
	
	private void setGravityBottom()
	{
		View parent = view.findViewById(R.id.discover_purchase_search_parent);
		FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams)parent.getLayoutParams();
		parentParams.gravity = Gravity.BOTTOM;
		parent.setLayoutParams(parentParams);
	}
	
	private void hideKeyboard()
	{
		EditText searchText = (EditText)view.findViewById(R.id.discover_purchase_search_editText);
		// Needs the fragment attached, since getActivity supplies the input method service.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		searchText.clearFocus();
		
	}
}
