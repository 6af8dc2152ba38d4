/*
 * Turns parsed category and station maps into RadioListItem rows and hands them to
 * CategoryListView or StationListView, which fill the given table. Each add method clears the
 * table before populating, so new rows replace old ones instead of being appended.
 */
package com.belbezo.worldwideradio;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioListBuilder {

	private Context context;
	private String category;
	
	public RadioListBuilder(Context c, String category) {
		this.context = c;
		this.category = category;
	}

	public void addCategories(TableLayout table, ArrayList<HashMap<String, String>> categories, TextView nameView, TextView locView) {
		
		ArrayList<RadioListItem> catListItems = new ArrayList<RadioListItem>();
		
		for (int i = 0; i < categories.size(); i++) {			
			// Category rows show the word "Category" in the location slot and have an empty URL;
			// only the "title" key is read.
			catListItems.add(new RadioListItem(context, categories.get(i).get("title"), "Category", "")); // Add category
		}
		
		table.removeAllViews();			
	
		CategoryListView catListView = new CategoryListView(context, catListItems, table); // Set up category items			
		catListView.populate(nameView, locView); // Populate the category table
	}
	
	public void addRadios(TableLayout table, HashMap<String, List<HashMap<String, String>>> stations, String category, TextView nameView, TextView locView) {
		ArrayList<RadioListItem> items = new ArrayList<RadioListItem>();
		// A category with no entry in the map gives a null list, which leaves the table empty but
		// still cleared.
		List<HashMap<String, String>> list = stations.get(category);
		
		if (list != null) {			
			for (int i = 0; i < list.size(); i++) {			
				// Boolean.valueOf is true only for "true" in any case, so a missing or other
				// "user" value means not user-added; each map needs a "status" value, as
				// RadioListItem compares it.
				items.add(new RadioListItem(context, list.get(i).get("name"), list.get(i).get("genre"), list.get(i).get("url"), list.get(i).get("id"), list.get(i).get("country"), list.get(i).get("status"), Boolean.valueOf(list.get(i).get("user")).booleanValue()));
			}
		}	

		table.removeAllViews(); // Clear the table
		StationListView listView = new StationListView(context, items, table); // Set up radio items
		listView.populate(nameView, locView); // Populate with radio items		
	}
}
