/*
 * Fills a table with category rows and wires each row to send an analytics event and open that
 * category in MainActivity. The row list is kept in a static field, so the most recently built
 * view decides what highlightRadio searches. populate must run after construction: it adds every
 * row to the table, then tries to mark the row named by the given text view as playing.
 */
package com.belbezo.worldwideradio;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class CategoryListView extends LinearLayout {

	private TableLayout table;
	/**
	 * Static, shared by all instances and replaced on each construction.
	 */
	private static ArrayList<RadioListItem> categories;
	
	private Context context = null;
	
	public CategoryListView(Context context, ArrayList<RadioListItem> items, TableLayout table) {
		super(context);
		this.context = context;
		inflate(context, R.layout.fragment_radios, this);	
		
		CategoryListView.categories = items;		
		this.table = table;
	}

	public static void highlightRadio(TextView nameView) {
		
		// Stays -1 when no row matches, so get(-1) throws; populate catches that.
		int matchIndex = -1;
		
		// The loop never stops early, so with duplicate names the last matching row wins.
		for (RadioListItem category : categories) {
		    matchIndex = category.getName().equals(nameView.getText()) ? categories.indexOf(category) : matchIndex;
		}
		CategoryListView.categories.get(matchIndex).showPlaying();
	}
	
	
	public void populate(TextView nameView, TextView locView) {
	
		for (final RadioListItem category : CategoryListView.categories) {		
			category.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Events are sent only on Gingerbread and later, through a new tracker built
					// on each click.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
						Tracker tracker = GoogleAnalytics.getInstance(
									context).newTracker(
									AppUtils.decodeText("H4sIAAAAAAAAAAt11DUyNjUxMjLSNQMA/PPhVQwAAAA="));
						tracker.setScreenName("Radio App/Categories/");						
						tracker.send(new HitBuilders.EventBuilder("Category", category.getName()).build());
					}					
					
					// The context is cast only when its class has MainActivity's simple name;
					// otherwise a click does nothing beyond analytics.
					if (context != null && context.getClass().getSimpleName().equals(
							MainActivity.class.getSimpleName())) {		
					  	
						((MainActivity)context).selectPage(2, category.getName());				
						((MainActivity)context).openCategory(categories.indexOf(category));
						
						// Example: clicking row 0 while the user has 0 saved stations shows the
						// hint on adding favorites.
						if (categories.indexOf(category) == 0 // Selected first category with no user stations
								&& ((MainActivity)context).getUserStationCount() == 0) {
							AppUtils.showAlert(context, "Add to Favorites", "Click and hold on a station to add to favorites. Click and hold to delete.", 0, null);
						}						
					}						
				}
			});
			table.addView(category);
		}		
		// With no match or no rows, highlightRadio throws; the exception is swallowed so the
		// filled table still stands.
		try {
			highlightRadio(nameView);
		} catch (Exception e) {
			e.getMessage();
		}
	}	
}
