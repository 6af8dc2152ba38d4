/*
 * Lays out the station rows in a table and tracks which one is playing, using static state shared
 * by every instance: the station list, the context cast to MainActivity, the last touched index
 * and name, and two dialogs. populate attaches a touch listener to each row; a tap marks that row
 * playing, updates the name and location labels and asks MainActivity to play it. navigate steps
 * to the previous or next row from the one marked playing. The dialog fields are read in
 * showSelectedDialog and in the touch listener, so createDeleteDialog and createFavoriteDialog
 * must have run before rows are touched.
 */
package com.belbezo.worldwideradio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class StationListView extends LinearLayout
{
	/**
	 * Each row passes its touches to this detector only after selectedIndex and selectedName have
	 * been set.
	 */
	private GestureDetector gestureDetector;
	private TableLayout table;
	/**
	 * Because this is static, the most recently constructed instance's context is the one every
	 * static method uses.
	 */
	private static Context context;

	/**
	 * Holds the caller's list itself, and each construction replaces it.
	 */
	private static ArrayList<RadioListItem> stations;

	/**
	 * Set on every touch of a row; the dialogs act on this index and name.
	 */
	private static int selectedIndex;
	private static String selectedName;

	private static Dialog deleteDialog;
	private static Dialog favoriteDialog;

	public StationListView(Context context,
			ArrayList<RadioListItem> radioListItems, TableLayout table)
	{
		super(context);
		// Overwrites the static fields, so a second instance redirects all static methods to its
		// own context and list.
		StationListView.context = context;
		View.inflate(context, R.layout.fragment_stations, this);

		stations = radioListItems;
		this.table = table;

		gestureDetector = new GestureDetector(context, new RadioGestureListener());
	}

	
	// button: -1 = previous station, 0 = play current, 1 = next station
	public static void navigate(int button, TextView name, TextView location)
	{
		// After the loop, prevSelected holds the last row that reports playing, or -1 when none
		// does.
		int prevSelected = -1;

		for (RadioListItem radioItem : stations)
		{
			if (radioItem.isPlaying())
				prevSelected = stations.indexOf(radioItem);
		}

		switch (button)
		{

		// Previous: if row 3 is playing, row 2 is marked, the labels are set and it is played.
		// From index 0, or with nothing playing (-1 becomes -2), nothing happens.
		case -1:
			prevSelected = prevSelected - 1;

			if (prevSelected >= 0)
			{
				// stopPlaying runs first so that only the new row ends up marked playing.
				stopPlaying();
				stations.get(prevSelected).showPlaying();
				name.setText(stations.get(prevSelected).getName());
				location.setText(stations.get(prevSelected).getLocation());
				((MainActivity) context).playStation(stations.get(prevSelected));
			}

			break;

		// Next: with nothing playing, -1 becomes 0 and the first station starts. From the last
		// index, the new value equals size() and nothing happens.
		case 1:
			prevSelected = prevSelected + 1;

			if (prevSelected < stations.size())
			{
				stopPlaying();
				stations.get(prevSelected).showPlaying();
				name.setText(stations.get(prevSelected).getName());
				location.setText(stations.get(prevSelected).getLocation());
				((MainActivity) context).playStation(stations.get(prevSelected));
			}

			break;

		// Replays the marked station, or opens the categories page when no row is marked.
		case 0:
			if (prevSelected != -1)
			{
				((MainActivity) context).playStation(stations.get(prevSelected));
			}
			else
			{
				MainActivity.showCategoriesPage();
			}
			break;
		}
	}
		
	public static void selectStation(TextView name)
	{
		// Takes the last row whose name equals the label text. With no match, matchIndex stays -1
		// and get throws; populate catches that.
		int matchIndex = -1;
		for (RadioListItem item : stations)
		{
			if (item.getName().equals(name.getText()))
				matchIndex = stations.indexOf(item);
		}

		stations.get(matchIndex).showPlaying();
	}

	public static void stopPlaying()
	{
		for (RadioListItem item : stations)
		{
			// Clears every row that reports playing, not only the first one.
			if (item.isPlaying())
				item.markStopped();
		}
	}

	public static String getPlayingName()
	{
		// Returns the name of the first playing row, or null when none is playing.
		for (RadioListItem item : stations)
		{
			if (item.isPlaying())
				return item.getName();
		}

		return null;
	}
	
	public static void showSelectedDialog()
	{
		// The bounds check covers an index left over after the list has shrunk. User-added rows
		// get the delete dialog; other rows get the favorite dialog, with the station name as its
		// question.
		if(selectedIndex < stations.size())
		{
			if(stations.get(selectedIndex).isUserAdded())
			{
				deleteDialog.show();
			}
			else
			{
				TextView question = (TextView)favoriteDialog.getWindow().findViewById(R.id.dialogQuestion);
				question.setText(selectedName);
				favoriteDialog.show();
			}
				
		}
	}

	public void populate(final TextView name, final TextView location)
	{
		// Removing the old rows first keeps repeated calls from adding duplicate rows.
		table.removeAllViews();

		for (final RadioListItem station : stations)
		{
			station.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					// Recorded before the gesture detector sees the event, so its listener and the
					// dialogs act on this row.
					selectedIndex = stations.indexOf(station);
					selectedName = station.getName();

					gestureDetector.onTouchEvent(event);

					// A press on a row that is not playing, with neither dialog open, resets that
					// row's name color.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& !station.isPlaying() && !deleteDialog.isShowing() && !favoriteDialog.isShowing())
					{
						station.resetNameColor();
					}

					else if (event.getAction() == MotionEvent.ACTION_UP
							&& !station.isPlaying() && !deleteDialog.isShowing() && !favoriteDialog.isShowing())
					{
						// A release on a row that is not playing, with no dialog open, selects it:
						// other rows are stopped, this one is marked and the labels are updated.
						// Touches on the playing row do nothing here.
						stopPlaying();

						station.showPlaying();
						name.setText(station.getName());
						location.setText(station.getLocation());

						// The simple class name is compared with MainActivity's before casting, so
						// a different host context skips playback.
						if (context != null
								&& context.getClass()
										.getSimpleName()
										.equals(MainActivity.class
												.getSimpleName()))
						{
							((MainActivity) context)
									.playStation(station);
						}

						// On API 9 and above, sends an analytics event with category "Station" and
						// the station name as the action.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
							Tracker tracker = GoogleAnalytics.getInstance(
									context).newTracker(
									AppUtils.decodeText(""));

							tracker.setScreenName("Radio App/Stations/");
							tracker
									.send(new HitBuilders.EventBuilder("Station", station.getName())
											.build());

						}
					}
					else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						// A cancelled gesture dims the row unless it is the one playing.
						if (!station.isPlaying())
						{
							station.setDimmed();
						}
					}

					// Returning true consumes every event, so the row keeps receiving the rest of
					// the gesture after the press.
					return true;
				}

			});
			
			
			table.addView(station);
		}

		// Re-marks the row whose name equals the name label, so the playing mark survives a
		// rebuild. Any exception, such as when no row matches, is swallowed.
		try
		{
			selectStation(name);
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	@SuppressWarnings("deprecation")
	public static void createDeleteDialog(Context context, int dialogWidth,
			int dialogHeight)
	{
		// Inside the callbacks below, context is this method's parameter, which shadows the static
		// field.
		deleteDialog = new Dialog(context);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_radio_dialog);
		// The transparent window background leaves only the layout's own drawing visible at the
		// given size.
		deleteDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.otf");

        TextView dialogTitle = (TextView)deleteDialog.getWindow().findViewById(R.id.dialogTitle);
        TextView dialogQuestion = (TextView)deleteDialog.getWindow().findViewById(R.id.dialogQuestion);
		Button btnCancel = (Button)deleteDialog.getWindow().findViewById(R.id.cancel);
        Button btnDelete = (Button)deleteDialog.getWindow().findViewById(R.id.confirm);
        
        dialogTitle.setTypeface(iconTypeface);
        dialogQuestion.setTypeface(iconTypeface);
        
        btnCancel.setTypeface(iconTypeface);
        btnDelete.setTypeface(iconTypeface);
		
		
		//SET CALLBACKS
		btnDelete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Deletes the row at selectedIndex, which is the row touched last.
				if(context != null && context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName()))
				{
					((MainActivity) context)
					.deleteUserStation(selectedIndex);
				}
					
				deleteDialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel dims the selected row unless it is the one playing. The match is by name,
				// so every row sharing the selected name is dimmed.
				for(RadioListItem radio : stations)
				{
					if(!radio.getName().equals(getPlayingName()))
					{
						if(radio.getName().equals(selectedName))
						{
							radio.setDimmed();
						}
					}
				}
					
				deleteDialog.dismiss();
			}
		});
		
		
		// Runs when the dialog is cancelled rather than dismissed, for example with the back key,
		// and applies the same dimming as the Cancel button.
		deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				for(RadioListItem radio : stations)
				{
					if(!radio.getName().equals(getPlayingName()))
					{
						if(radio.getName().equals(selectedName))
						{
							radio.setDimmed();
						}
					}
				}
					
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public static void createFavoriteDialog(Context context, int dialogWidth,
			int dialogHeight)
	{
		// Reuses the delete dialog's layout; the title and confirm button are relabelled below
		// with the favorite strings.
		favoriteDialog = new Dialog(context);
		favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		favoriteDialog.setContentView(R.layout.delete_radio_dialog);
		favoriteDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		favoriteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Typeface iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.otf");

        TextView dialogTitle = (TextView)favoriteDialog.getWindow().findViewById(R.id.dialogTitle);
        TextView dialogQuestion = (TextView)favoriteDialog.getWindow().findViewById(R.id.dialogQuestion);
		Button btnCancel = (Button)favoriteDialog.getWindow().findViewById(R.id.cancel);
        Button btnFave = (Button)favoriteDialog.getWindow().findViewById(R.id.confirm);
        
        dialogTitle.setTypeface(iconTypeface);
        dialogQuestion.setTypeface(iconTypeface);
        
        btnCancel.setTypeface(iconTypeface);
        btnFave.setTypeface(iconTypeface);
        
        dialogTitle.setText(context.getString(R.string.favorite_dialog_title));
        btnFave.setText(context.getString(R.string.dialog_ok));
        
		//SET CALLBACKS
		btnFave.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(context != null && context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName()))
				{
					// Rechecks that the index is still inside the list, then passes id, name and
					// url, in that order, to saveUserStation.
					if(selectedIndex < stations.size())
					{
						String id = stations.get(selectedIndex).getStationId();
						String name = stations.get(selectedIndex).getName();
						String url = stations.get(selectedIndex).getUrl();
						
						String[] tag = new String[]{id, name, url};
						 
						((MainActivity) context)
						.saveUserStation(tag);
					}
				}
					
				favoriteDialog.dismiss();
			}
		});
		
		// Applies the same dimming as the delete dialog's Cancel button.
		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				for(RadioListItem radio : stations)
				{
					if(!radio.getName().equals(getPlayingName()))
					{
						if(radio.getName().equals(selectedName))
						{
							radio.setDimmed();
						}
					}
				}
					
				favoriteDialog.dismiss();
			}
		});
		
		
		// Runs on cancellation of the favorite dialog and applies the same name-based dimming.
		favoriteDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				for(RadioListItem radio : stations)
				{
					if(!radio.getName().equals(getPlayingName()))
					{
						if(radio.getName().equals(selectedName))
						{
							radio.setDimmed();
						}
					}
				}
					
			}
		});
	}
}
