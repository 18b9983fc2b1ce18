/*
 * Grid adapter that inflates one item layout per cell and always labels it with the same fixed
 * text, so the History results it holds only decide how many cells there are.
 */
package com.seldetor.qeek;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldetor.qeek.realm.History;

import in.workarounds.typography.TextView;

import io.realm.RealmResults;

public class DiscoverActivityAdapter extends BaseAdapter
{
	RealmResults<History> mData;
	Context mContext;
	LayoutInflater mLayoutInflater;
	
	public DiscoverActivityAdapter(RealmResults<History> data, Context context)
	{
		mData = data;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount()
	{
		// With no results set, the grid shows six placeholder cells; refresh swaps the results and
		// tells the grid to redraw.
		if (mData == null) return 6;
		return mData.size();
	}
	public Object getItem(int position)
	{
		return null;
	}
	public long getItemId(int position)
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused, so each call inflates a new cell.
		View v = mLayoutInflater.inflate(R.layout.activity_discover_list_item, parent, false);
		TextView textView = (TextView)v.findViewById(R.id.discover_grid_textview);
		textView.setText("sampleuser");
		return v;
	}
	public void refresh(RealmResults<History> data)
	{
		mData = data;
		notifyDataSetChanged();
	}
}
