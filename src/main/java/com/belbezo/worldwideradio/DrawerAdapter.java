/*
 * Binds DrawerItem objects to drawer rows built from one layout holding three sections, of which
 * each item shows exactly one: a plain header, a titled section heading, or a named entry with an
 * icon. Row views are recycled through a holder stored as the view's tag. Each branch of getView
 * therefore sets the visibility of all three sections and clears the title, so a recycled row
 * never shows parts left from another item.
 */
package com.belbezo.worldwideradio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
	
	Context context;
	int layoutResId;
	List<DrawerItem> items;

	public DrawerAdapter(Context context, int layoutResId, List<DrawerItem> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.items = items;
		this.layoutResId = layoutResId;
	}
	
	@Override
	public boolean areAllItemsEnabled() {	
		// False makes the list ask isEnabled for each position instead of treating every row as
		// clickable.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows with a title cannot be clicked; named entries and header items, whose title is
		// null, can.
		return items.get(position).getTitle() == null;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DrawerViewHolder holder = null;
		
		// A new row is inflated and its holder filled only when there is no view to reuse; the
		// context must be an Activity for the cast.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			holder = new DrawerViewHolder();
			
			view = inflater.inflate(layoutResId, parent, false);
			holder.itemNameView = (TextView)view.findViewById(R.id.drawer_itemName);			
			holder.titleView = (TextView)view.findViewById(R.id.drawerTitle);
			holder.headerLayout = (LinearLayout)view.findViewById(R.id.headerLayout);
			holder.itemLayout = (LinearLayout)view.findViewById(R.id.itemLayout);
			holder.header1Layout = (RelativeLayout)view.findViewById(R.id.header1);
		
			view.setTag(holder);	
			
		} else {
			holder = (DrawerViewHolder)view.getTag();
		}

		DrawerItem item = items.get(position);
		
		// The header check comes first because header items also have a null title and would
		// otherwise fall into the entry branch.
		if (item.isHeader()) {
			
			holder.headerLayout.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.GONE);
			holder.header1Layout.setVisibility(View.VISIBLE);
			// Cleared because a recycled view may still carry a section title.
			holder.titleView.setText(null);
		}
		else if (item.getTitle() != null) {		
			holder.headerLayout.setVisibility(View.VISIBLE);		
			holder.itemLayout.setVisibility(View.GONE);
			holder.header1Layout.setVisibility(View.GONE);
			holder.titleView.setText(item.getTitle());
		} else {
			
			holder.headerLayout.setVisibility(View.GONE);
			holder.header1Layout.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			
			holder.itemNameView.setText(item.getName());
			// The icon is placed on the left of the name; a resource id of 0 shows no icon.
			holder.itemNameView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 
					0, 0, 0);	
			
			holder.titleView.setText(null);
		}
			
		return view;		
	}	
	
	/**
	 * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
	 */
	private static class DrawerViewHolder {
		TextView itemNameView;	
		TextView titleView;
		LinearLayout headerLayout;
		LinearLayout itemLayout;
		RelativeLayout header1Layout;
	}
}
