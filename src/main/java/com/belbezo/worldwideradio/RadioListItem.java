/*
 * Provides one row view for either a category or a station, with a name, a location line and a
 * play icon, plus the URL and station data behind them. The category constructor shows the given
 * location and hides the icon. The station constructor shows the country in the location line and
 * colors the name red when the status is not "1". showPlaying and markStopped set the playing flag
 * along with the row's colors and icon.
 */
package com.belbezo.worldwideradio;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadioListItem extends LinearLayout {

	private boolean userAdded = false;
	private boolean playing = false;
	
	private TextView nameView;
	private ImageView playIcon;
	private TextView locationView;
	private String url;
	private String stationId = "";
	private String country = "";
	
	/**
	 * The category form leaves stationId and country empty and userAdded false.
	 */
	public RadioListItem(Context context, String radioName, String location, String url) {
		super(context);		
		inflate(context, R.layout.list_item, this);
		
		this.playIcon = (ImageView)findViewById(R.id.isPlay);	
		this.locationView = (TextView)findViewById(R.id.radioListLocation);
		this.locationView.setText(location);		 
		this.nameView = (TextView)findViewById(R.id.radioListName);		
		this.nameView.setText(radioName);
		this.url = url;
		
		// GONE frees the icon's space; markStopped uses INVISIBLE, which keeps it.
		this.playIcon.setVisibility(GONE);
	}
		
	
	/**
	 * The location argument is not displayed; the country is, and the icon keeps its layout
	 * default.
	 */
	public RadioListItem(Context context, String radioName, String location, String url, String stationId, String country, String status, boolean userAdded) {
		super(context);		
		inflate(context, R.layout.list_item, this);
		
		this.playIcon = (ImageView)findViewById(R.id.isPlay);
		this.locationView = (TextView)findViewById(R.id.radioListLocation);
		this.locationView.setText(country);		 
		this.nameView = (TextView)findViewById(R.id.radioListName);		
		this.nameView.setText(radioName);
		this.url = url;
		this.stationId = stationId;
		this.country = country;
		
		// Status must not be null; any value other than "1", such as "0", turns the name red.
		if (!status.equals("1")) {
			this.nameView.setTextColor(Color.RED);
		}
		this.userAdded = userAdded;
	}
	
	public void resetNameColor() {
		this.nameView.setTextColor(Color.WHITE);
	}
	
	public void showPlaying() {
		this.nameView.setTextColor(Color.WHITE);	
		this.playIcon.setVisibility(VISIBLE);
		this.playing = true;	
	}
	
	public void setDimmed() {
		// Only the color changes; the icon and playing flag stay as they are.
		this.nameView.setTextColor(Color.parseColor("#92798f"));
	}
	
	public void markStopped() {
		this.nameView.setTextColor(Color.parseColor("#92798f"));	
		this.playIcon.setVisibility(INVISIBLE);
		this.playing = false;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public boolean isUserAdded() {
		return this.userAdded;
	}
	
	public String getCountry() {
		return this.country;
	}
	
	/**
	 * Reads the displayed text, so station rows return their country here.
	 */
	public String getLocation() {
		return this.locationView.getText().toString();
	}
	
	/**
	 * Returns the displayed name, which CategoryListView compares against the player's name view.
	 */
	public String getName() {
		return this.nameView.getText().toString();
	}	
	
	public String getStationId() {
		return this.stationId;
	}		

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}	
}
