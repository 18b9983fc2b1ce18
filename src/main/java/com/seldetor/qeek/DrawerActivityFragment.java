/*
 * Fills a list from RealmClient.getHistory() and reloads it on every resume and whenever a
 * drawer-open alert arrives on the bus, so new searches and removed rows show up. A tap posts the
 * tapped name as a search event for other bus subscribers. A long press opens DrawerActivityAlert
 * for that name.
 */
package com.seldetor.qeek;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldetor.qeek.bus.BusDataAlert;
import com.seldetor.qeek.bus.BusDataAlertSearch;
import com.seldetor.qeek.bus.BusProvider;
import com.seldetor.qeek.client.RealmClient;
import com.seldetor.qeek.realm.History;
import com.squareup.otto.Subscribe;

/**
 * The drawer: the search history, newest first, with the purchase and close buttons of its layout.
 */
public class DrawerActivityFragment extends Fragment
{
	private ArrayAdapter<String> mAdapter;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_fragment_drawer, container, false);
		
		// The adapter holds only usernames, so the item at a position is the name that both
		// listeners pass on.
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView listView = (ListView)v.findViewById(R.id.drawer_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				BusDataAlertSearch alert = new BusDataAlertSearch();
				alert.search = mAdapter.getItem(position);
				BusProvider.getInstance().post(alert);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{
				Intent intent = new Intent(getActivity(), DrawerActivityAlert.class);
				intent.putExtra("username", mAdapter.getItem(position));
				startActivity(intent);
				return true;
			}
		});
		
		return v;
	}
	
	public void onResume() { super.onResume(); BusProvider.getInstance().register(this); refresh(); }
	public void onPause() { super.onPause(); BusProvider.getInstance().unregister(this); }
	
	private void refresh()
	{
		// Clearing first keeps each refresh from appending the same names a second time; the order
		// is whatever getHistory returns.
		mAdapter.clear();
		for (History history : RealmClient.getHistory())
		{
			mAdapter.add(history.realmGet$username());
		}
	}
	
	@Subscribe
	public void getNotification(BusDataAlert alert)
	{
		//Drawer was opened
		if (alert.type == BusDataAlert.typeDrawerOpen)
		{
			// Reloading when the drawer opens picks up rows added or removed since the last
			// resume, such as the search just made.
			refresh();
		}
	}
}
