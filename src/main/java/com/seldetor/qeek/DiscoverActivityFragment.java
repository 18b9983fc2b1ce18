/*
 * Hosts the discover grid and swaps the child shown in discover_container between a purchase
 * fragment and a user fragment, driven by BusDataAlertDiscover events on the shared bus. A grid
 * click posts kStepUserOpen, and the handler replaces the container with the user fragment;
 * kStepUserClose swaps a purchase fragment back in. The handler hears events only between onResume
 * and onPause, when the fragment is registered. visibleFragment tells which one is showing by
 * looking up the user fragment's tag, so a swap is skipped when the wanted fragment is already
 * there.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seldetor.qeek.bus.BusDataAlertDiscover;
import com.seldetor.qeek.bus.BusProvider;
import com.squareup.otto.Subscribe;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class DiscoverActivityFragment extends Fragment
{
	/**
	 * Type codes returned by visibleFragment; each pairs with the tag its fragment is added under.
	 */
	final static int kTypePurchase = 0;
	final static String kTagTypePurchase = "DiscoverPurchaseFragment";
	
	final static int kTypeUser = 10;
	final static String kTagTypeUser = "DiscoverUserFragment";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_discover_fragment, container, false);
		
		GridView gridView = (GridView)v.findViewById(R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				BusDataAlertDiscover alert = new BusDataAlertDiscover();
				// getNotification here swaps in the user fragment.
				alert.step = BusDataAlertDiscover.kStepUserOpen;
				BusProvider.getInstance().post(alert);
			}
		});
		// Passing null results makes the adapter show its six placeholder cells.
		gridView.setAdapter(new DiscoverActivityAdapter(null, getActivity()));
		OverScrollDecoratorHelper.setUpOverScroll(gridView);
		
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		// The purchase fragment is the default child while no user fragment is showing. It is added
		// only while the container holds neither, since after a restore the manager already does.
		if (fragmentManager.findFragmentById(R.id.discover_container) == null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.discover_container, new DiscoverActivityPurchase(), kTagTypePurchase);
			fragmentTransaction.commit();
		}
		
		return v;
	}
	
	/**
	 * Registration ties event delivery to the resumed state, so steps posted while this fragment
	 * is paused are not handled by it.
	 */
	public void onResume() { super.onResume(); BusProvider.getInstance().register(this); }
	public void onPause() { super.onPause(); BusProvider.getInstance().unregister(this); }
	
	/**
	 * Only the user tag is checked, so any other state, including an empty container, reports the
	 * purchase type.
	 */
	public int visibleFragment()
	{
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(kTagTypeUser);
		if (fragment != null) { return kTypeUser; }
		
		return kTypePurchase;
	}
	
	@Subscribe
	public void getNotification(BusDataAlertDiscover alert)
	{
		//User view was closed
		if (alert.step == BusDataAlertDiscover.kStepUserClose)
		{
			// kStepUserClose is posted by DiscoverActivityUser once its close animation ends.
			if (visibleFragment() != kTypePurchase)
			{
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// A new purchase fragment is built on each swap back, so its frame starts again at
				// the collapsed 50 dp.
				fragmentTransaction.replace(R.id.discover_container, new DiscoverActivityPurchase(), kTagTypePurchase);
				fragmentTransaction.commit();
			}
		}
		//Grid View was clicked
		else if (alert.step == BusDataAlertDiscover.kStepUserOpen)
		{
			if (visibleFragment() != kTypeUser)
			{
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.discover_container, new DiscoverActivityUser(), kTagTypeUser);
				fragmentTransaction.commit();
			}
		}
	}
}
