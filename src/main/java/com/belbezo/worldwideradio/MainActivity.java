/*
 * Drives a streaming-radio client across three pager pages: page 0 is the player, page 1 lists
 * categories and page 2 lists one category's stations, with a side drawer for recently played
 * stations, adding a station and an about box. Category JSON is downloaded by LoadCategoriesTask
 * into the "StationCategories" preferences and parsed by loadCategoryList into the static
 * categories list. A category's stations are fetched by FetchStationsTask, cached in the
 * activity's own preferences and kept in stationsByCategory, and playStation resolves a stream
 * from the "StationData" cache or through StationStreamTask before handing it to RadioPlayer. User
 * stations and up to maxLatestStations recent stations live in static lists persisted as numbered
 * "user_" and "latest_" keys. Each AsyncTask subclass delegates doInBackground and onPostExecute
 * to named helpers, and most views and lists are static so other classes reach them through this
 * activity's public and static methods.
 */
package com.belbezo.worldwideradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	/**
	 * Created lazily by playStation and by the drawer's recent-station click, and set back to null
	 * when the action button quits or the activity is destroyed.
	 */
	private static RadioPlayer player;
	/**
	 * Built in onCreate and used to fill both tables with category and station rows.
	 */
	private static RadioListBuilder stationListRenderer;
	/**
	 * Looked up on the first window focus, so this and stationsListTable are null before then; the
	 * render paths check them before use.
	 */
	private static TableLayout radioListTable;
	private static TableLayout stationsListTable;
	private static ViewPager pager;
	/**
	 * Guards the one-time setup in onWindowFocusChanged, which needs laid-out views and measured
	 * sizes.
	 */
	private boolean firstFocus = true;
	private static ImageView loadingImage;
	private static ImageView speakerIcon;
	private static ImageView startStopButton;
	private static ImageView fabButton;
	private static LoadingAnimator loadingAnimator;
	private static AudioManager audioManager;
	private ImageView nextButton;
	private ImageView previousButton;
	/**
	 * Stays null until startWallpaperScroll runs; onPause clears the running animation and
	 * onResume restarts this one when it exists.
	 */
	private TranslateAnimation wallpaperAnimation = null;
	private BroadcastReceiver headsetReceiver = null;
	private TelephonyManager telephonyManager = null;
	private CallVolumeListener phoneListener = null;
	private ImageView navButton;
	private ImageView actionButton;
	private ImageView volumeButton;
	private LinearLayout volumeBar;
	/**
	 * Volume level remembered when the speaker icon mutes; the next tap while muted restores it.
	 * Starts at 0.
	 */
	private int savedVolume;
	private static TextView locationText;
	private static TextView nameText;
	private static TextView titleText;
	/**
	 * Set to this activity in onCreate before any task starts; tasks use it for progress dialogs
	 * and toasts.
	 */
	private static Context appContext = null;
	private Typeface typeface;
	/**
	 * Each entry maps "title" and "id"; after loadCategoryList, index 0 is the "User / Favorites"
	 * entry with id "-1" and the rest are sorted by title.
	 */
	static ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
	/**
	 * Keyed by category title; each station map carries id, name, url, country, status, bitrate,
	 * logo and user. Removing a title makes showCategory rebuild or reload that list.
	 */
	static HashMap<String, List<HashMap<String, String>>> stationsByCategory = new HashMap<String, List<HashMap<String, String>>>();
	private ProgressDialog progressDialog;
	/**
	 * Title shown on page 2, set by selectPage; addLatestStation and the refresh button look
	 * stations up under it, and an empty value means none was chosen.
	 */
	private static String currentCategory = "";
	public static boolean stationsLoaded = false;
	public static boolean loadOnStart = true;
	/**
	 * Capacity of the recent list; drawer positions 2 to maxLatestStations + 1 show these entries.
	 */
	private static int maxLatestStations = 6;
	/**
	 * Ordered oldest first; addLatestStation appends and drops index 0 when full, while the drawer
	 * shows the newest at position 2.
	 */
	private static final ArrayList<Station> latestStations = new ArrayList<Station>(maxLatestStations);
	/**
	 * Loaded from "user_N" preference keys and changed by SaveStationTask and DeleteStationTask;
	 * showCategory(0) builds the favorites list from it.
	 */
	private static final ArrayList<Station> userStations = new ArrayList<Station>();

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * Built in onCreate as a header, "Last Played", "Options", "Add Station" and "About"; recent
	 * stations are inserted at position 2, between "Last Played" and "Options".
	 */
	List<DrawerItem> drawerItems;
	DrawerAdapter drawerAdapter;

	private Tracker tracker = null;
	private InterstitialAd interstitialAd = null;
	private AdView adView;

	private static final String TAG = "Radio";

	/**
	 * Opens a borderless dialog sized to 80% by 40% of mainLayout, so mainLayout must already be
	 * laid out. Entered stations are saved through PlaylistUrlTask or SaveStationTask with id "0".
	 */
	private void showAddStationDialog() {
		// Show new station add dialog
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_radio_dialog);

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);

		dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8),
				(int) (mainLayout.getHeight() * 0.4));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText nameEdit = (EditText) dialog.getWindow()
				.findViewById(R.id.dialogradioListName);
		final EditText urlEdit = (EditText) dialog.getWindow().findViewById(
				R.id.dialogRadioUrl);

		TextView dialogTitle = (TextView) dialog.getWindow().findViewById(
				R.id.dialogTitle);
		Button buttonOK = (Button) dialog.getWindow().findViewById(
				R.id.confirm);
		Button buttonCancel = (Button) dialog.getWindow().findViewById(
				R.id.cancel);

		dialogTitle.setTypeface(typeface);
		nameEdit.setTypeface(typeface);
		urlEdit.setTypeface(typeface);
		buttonOK.setTypeface(typeface);
		buttonCancel.setTypeface(typeface);

		urlEdit.addTextChangedListener(new TextWatcher() {
			// Set while this watcher rewrites the text, because setText calls afterTextChanged
			// again and would otherwise recurse.
			private boolean updating;

			@Override
			public void afterTextChanged(Editable s) {
				if (!updating) {
					updating = true;

					if (urlEdit.getText().toString().length() == 1) {
						urlEdit.setText("http://" + s.toString());
						urlEdit.setSelection(urlEdit.getText().length());
					} else if (urlEdit.getText().toString().length() < 7) {
						urlEdit.setText("http://");
						urlEdit.setSelection(urlEdit.getText().length());
					} else if (!urlEdit.getText().toString()
							.contains("http://")) {
						urlEdit.setText("http://" + s.toString());
						urlEdit.setSelection(urlEdit.getText().length());
					} else if (urlEdit.getText().toString().contains("http://")) {
						if (urlEdit.getText().toString().split("http://").length > 2) {
							urlEdit.setText("http://"
									+ urlEdit.getText().toString()
											.replace("http://", ""));
							urlEdit.setSelection(urlEdit.getText().length());
						}
					}

					// Clears the red colour set for an .asx URL as soon as the user edits the
					// field.
					if (urlEdit.getCurrentTextColor() == Color.RED)
						urlEdit.setTextColor(Color.parseColor("#FFAAAAAA"));

					updating = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save the station once both name and URL are filled in;
				// playlist URLs are resolved first, .asx URLs are rejected
				if (nameEdit.getText().length() != 0
						&& urlEdit.getText().length() != 0) {
					// Playlist URLs are resolved to a stream before saving. PlaylistUrlTask reads the
					// playlist in the background and saves the station once it has the stream.
					if (urlEdit.getText().toString().endsWith(".pls")
							|| urlEdit.getText().toString().endsWith(".m3u")) {
						try {
							new PlaylistUrlTask().execute(
									urlEdit.getText().toString(), nameEdit.getText().toString());
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (urlEdit.getText().toString().endsWith(".asx")) {
						// The red text marks the URL as refused; the dialog stays open so it can
						// be corrected.
						urlEdit.setTextColor(Color.RED);
					} else {
						// Id "0" marks a station that carries its own URL, which playStation plays
						// directly without a stream lookup.
						new SaveStationTask().execute("0", nameEdit.getText()
								.toString(), urlEdit.getText().toString());
						dialog.dismiss();
					}
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Slides the wallpaper left by its width minus the screen width over 30 seconds, then back,
	 * repeating forever. Example: a 1600 px wallpaper on a 1080 px screen moves to -520 px. It
	 * reads measured widths, so it runs from the first focus change rather than onCreate.
	 */
	private void startWallpaperScroll() {
		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth(); // deprecated
			size.y = display.getHeight(); // deprecated
		}

		LinearLayout wallpaper = (LinearLayout) findViewById(R.id.wallpaper);
		wallpaperAnimation = new TranslateAnimation(0, 0
				- (wallpaper.getWidth() - size.x), 0, 0);
		wallpaperAnimation.setInterpolator(new LinearInterpolator());
		wallpaperAnimation.setDuration(30000L);
		wallpaperAnimation.setFillAfter(true);
		wallpaperAnimation.setRepeatMode(TranslateAnimation.REVERSE);
		wallpaperAnimation.setRepeatCount(Animation.INFINITE);

		wallpaper.startAnimation(wallpaperAnimation);
	}

	/**
	 * Shows a dialog at 80% of the display's width and height with HTML about text; its OK button
	 * dismisses it and then opens the rate dialog.
	 */
	private void showAboutDialog(final Context context) {
		final Dialog about = new Dialog(context);

		String appVersion = "";
		about.setContentView(R.layout.dialog);
		about.setCancelable(true);

		try {
			appVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// When the package lookup fails, appVersion stays empty and the title reads "About ".
		about.setTitle("About " + appVersion);

		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();

		int width = 0;
		int height = 0;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = (int) (display.getWidth() * 0.8);
			height = (int) (display.getHeight() * 0.8);
		} else {
			Point size = new Point();
			display.getSize(size);
			width = (int) (size.x * 0.8);
			height = (int) (size.y * 0.8);
		}

		WindowManager.LayoutParams lp = about.getWindow().getAttributes();
		lp.width = width;
		lp.height = height;

		TextView aboutText = (TextView) about.findViewById(R.id.ettext);
		Button ok = (Button) about.findViewById(R.id.dialogButtonOK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			aboutText.setBackground(new ColorDrawable(Color.WHITE));
		}

		aboutText.setBackgroundColor(Color.WHITE);
		aboutText.setTextColor(Color.BLACK);
		aboutText.setText(Html
				.fromHtml("<!DOCTYPE HTML> <html><head><meta charset=\"utf-8\" /></head><body style=\"color:#000000\"><div><p>World Wide Radio is your gateway to truly thousands of online streaming radio stations. Station data are received from the Dirble database.</p><p>Enjoy.</p><p>You can find more applications at <a style=\"color: #aaaaaa\" href=\"http://www.radioapps.example/android/\" target=\"_blank\">http://www.radioapps.example/android/</a></p><p>If you have any suggestions for this application we would love to hear them. You may contact us through www.radioapps.example</p><p></p></div></body></html>"));

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				about.dismiss();
				showRateDialog(context);
			}
		});

		about.show();

		// The width and height written into lp take effect when the attributes are set back on the
		// window, here after show().
		about.getWindow().setAttributes(lp);
	}

	/**
	 * Offers to open this package's store page through a market: URI; "Later" has no listener and
	 * just closes the dialog.
	 */
	private void showRateDialog(final Context context) {
		final String appPackageName = context.getPackageName();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("Please Rate "
				+ context.getString(R.string.app_name));
		dialog.setCancelable(true);
		dialog.setPositiveButton("Rate Now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String str = "market://details?id="
								+ appPackageName;
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(str)));
					}
				});
		dialog.setNeutralButton("Later", null);
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Index 0 first gets its favorites list built from userStations when absent. Then a list
	 * already in stationsByCategory is rendered, else the JSON cached in this activity's
	 * preferences is parsed, stored and rendered, else FetchStationsTask downloads it. Indexes at
	 * or beyond categories.size() reach the fetch task, which fetches nothing for them.
	 */
	private void showCategory(int index) {
		// Show category's station list
		if (categories.size() > index && index == 0) {
			// Load user stations
			if (!stationsByCategory
					.containsKey(categories.get(index).get("title"))) {
				List<HashMap<String, String>> radiosList = new ArrayList<HashMap<String, String>>();

				// User stations keep their own URL and are marked "user" "true"; country and logo
				// are left empty.
				for (int i = 0; i < userStations.size(); i++) {
					HashMap<String, String> station = new HashMap<String, String>();
					station.put("id", userStations.get(i).getId());
					station.put("name", userStations.get(i).getName());
					station.put("url", userStations.get(i).getUrl());
					station.put("country", "");
					station.put("status", "1");
					station.put("bitrate", "Unknown bitrate");
					station.put("logo", "");
					station.put("user", "true");

					radiosList.add(station);

				}

				stationsByCategory.put(categories.get(index).get("title"),
						radiosList);
			}
		}

		if (categories.size() > index
				&& stationsByCategory.containsKey(categories.get(index).get(
						"title"))) {
			if (stationsListTable != null)
				stationListRenderer.addRadios(stationsListTable,
						stationsByCategory, categories.get(index).get("title"),
						nameText, locationText);
		} else {
			// getPreferences is this activity's own file, the same one FetchStationsTask writes
			// to.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			// A title key here holds raw station JSON written by FetchStationsTask, so reopening a
			// category avoids the network.
			if (categories.size() > index
					&& settings
							.contains(categories.get(index).get("title"))) {
				List<HashMap<String, String>> radiosList = new ArrayList<HashMap<String, String>>();
				String fetched = settings.getString(categories.get(index).get(
						"title"), "");

				try {
					JSONArray jsonArray = new JSONArray(fetched);

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> station = new HashMap<String, String>();
						station.put("id",
								jsonArray.getJSONObject(i).getString("id"));
						station.put("name",
								jsonArray.getJSONObject(i).getString("name"));
						// The url is left empty; playStation resolves the stream from the station
						// id when the station is played.
						station.put("url", "");
						station.put("country", jsonArray.getJSONObject(i)
								.getString("country"));
						station.put("status", "1");
						station.put("bitrate", "Unknown bitrate");
						station.put("logo", "");
						// Stored as "true" or "false" depending on whether the JSON object has a
						// "user" key.
						station.put("user", String.valueOf(jsonArray
								.getJSONObject(i).has("user")));

						radiosList.add(station);
					}
				} catch (JSONException e) {
					// Stations parsed before a JSON error are kept, and that partial list is still
					// stored and rendered below.
					e.printStackTrace();
				}

				stationsByCategory.put(categories.get(index).get("title"),
						radiosList);

				if (stationsListTable != null)
					stationListRenderer.addRadios(stationsListTable,
							stationsByCategory, categories.get(index).get(
									"title"), nameText, locationText);
			} else {
				// Not in memory or preferences: FetchStationsTask downloads, caches and renders
				// the list.
				new FetchStationsTask().execute(index);
			}
		}

	}

	/**
	 * Converts density-independent pixels to pixels for this display, truncating; at density 2.0,
	 * 32 dp gives 64 px.
	 */
	private int dpToPx(int dp) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}

	/**
	 * Static access for other classes; null until onCreate has run.
	 */
	public static ImageView getStartStopButton() {
		return startStopButton;
	}

	/**
	 * Switches the static pager to the categories page with animation; requires onCreate to have
	 * set pager.
	 */
	public static void showCategoriesPage() {
		pager.setCurrentItem(1, true);
	}

	/**
	 * Reloads saved recent and user stations, re-downloads the category JSON when it is missing or
	 * stale, then on the UI thread parses and renders it and adds recent stations to the drawer.
	 * Executing with true forces a download and skips the station reload.
	 */
	private class LoadCategoriesTask extends
			AsyncTask<Boolean, Void, Void> {

		boolean forceRefresh = false;

		protected Void loadCategories(Boolean... refresh) {
			if (isOnline()) {
				// The optional first argument sets forceRefresh; with no argument it stays false.
				if (refresh.length > 0)
					forceRefresh = refresh[0];

				SharedPreferences settings = getSharedPreferences(
						"StationCategories", MODE_PRIVATE);
				String fetched = "";
				long currentDate = System.currentTimeMillis();

				if (!forceRefresh) {
					// Reads latest_0 to latest_5; missing or empty keys are skipped, so the list
					// keeps its saved order, oldest first.
					for (int i = 0; i < maxLatestStations; i++) {
						if (settings.contains("latest_" + i)) {
							fetched = settings.getString("latest_" + i, "");

							if (!fetched.equals(""))
								latestStations.add(new Station(fetched));
						}
					}

					// Reads user_0 through user_stations_max inclusive, skipping gaps left by
					// missing or empty keys.
					for (int i = 0; i <= settings
							.getInt("user_stations_max", 0); i++) {
						if (settings.contains("user_" + i)) {
							fetched = settings.getString("user_" + i, "");

							if (!fetched.equals(""))
								userStations.add(new Station(fetched));
						}
					}

					// Drops a favorites list built before the user stations were read, so that
					// showCategory(0) rebuilds it from userStations.
					stationsByCategory.remove("User / Favorites");
				}

				// 604800000 ms is seven days. A missing last_update defaults to now, giving a
				// difference of 0, so age alone never triggers a download then; a missing or empty
				// list_json does.
				if (forceRefresh
						|| !settings.contains("list_json")
						|| settings.getString("list_json", "").equals("")
						|| currentDate
								- settings.getLong("last_update", currentDate) >= 604800000) {
					String url = "http://api.dirble.com/v2/categories?token=YOUR_DIRBLE_TOKEN";

					String jsonString = HttpClient.fetch(url);
					// Only a non-empty reply replaces the cache, so a failed download leaves the
					// old list_json and last_update in place.
					if (jsonString != null && !jsonString.equals("")) {
						Editor edit = settings.edit();
						edit.putString("list_json", jsonString);
						edit.putLong("last_update", currentDate);
						edit.commit();

						// Cached per-station JSON is cleared whenever a fresh category list is
						// saved, so streams are looked up again on the next play.
						SharedPreferences stationData = getSharedPreferences(
								"StationData", MODE_PRIVATE);
						Editor editStationData = stationData.edit();
						editStationData.clear();
						editStationData.commit();
					}
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread after the background step: parses list_json into categories and
		 * renders them.
		 */
		protected void onCategoriesLoaded(Void result) {
			super.onPostExecute(result);

			loadCategoryList();

			showCategories();

			// Inserting each recent station at position 2 reverses the order: for [A, B, C] the
			// drawer shows C, B, A, newest first. A forced refresh skips this because the stations
			// were not reloaded and are already in the drawer.
			if (latestStations.size() > 0 && !forceRefresh) {
				for (int i = 0; i < latestStations.size(); i++) {
					drawerItems.add(2, new DrawerItem(latestStations.get(i)
							.getName(), R.drawable.ic_action_play));
				}

				drawerAdapter.notifyDataSetChanged();
			}

			if (forceRefresh)
				Toast.makeText(appContext, "Categories Refreshed",
						Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Boolean... refresh) {
			return loadCategories(refresh);
		}

		@Override
		protected void onPostExecute(Void result) {
			onCategoriesLoaded(result);
		}

	}

	/**
	 * Parses the cached category JSON into categories, sorted by title ignoring case, with "User /
	 * Favorites" (id "-1") inserted at index 0. Without a list_json key nothing changes, and a
	 * string that is not a JSON array leaves the previous list because clear() runs only after the
	 * array parses.
	 */
	private void loadCategoryList() {
		SharedPreferences settings = getSharedPreferences("StationCategories",
				MODE_PRIVATE);
		String fetched = "";

		if (settings.contains("list_json")) {
			fetched = settings.getString("list_json", "");
			try {
				JSONArray jsonArray = new JSONArray(fetched);
				categories.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> category = new HashMap<String, String>();
					category.put("title",
							jsonArray.getJSONObject(i).getString("title"));
					// getInt throws a JSONException for an id that cannot be read as an integer;
					// the value is kept as a string like every other map field.
					category.put("id", String.valueOf(jsonArray.getJSONObject(i)
							.getInt("id")));

					categories.add(category);
				}

				Collections.sort(categories,
						new Comparator<HashMap<String, String>>() {
							// Example: "jazz" sorts before "Pop" because case is ignored.
							public int compareByTitle(
									HashMap<String, String> left,
									HashMap<String, String> right) {
								return left.get("title").compareToIgnoreCase(
										right.get("title"));
							}

							@Override
							public int compare(HashMap<String, String> left,
									HashMap<String, String> right) {
								return compareByTitle(left, right);
							}
						});

				// Push the User / Favorites category to the top of the list
				HashMap<String, String> category = new HashMap<String, String>();
				category.put("title", "User / Favorites");
				category.put("id", "-1");

				// Added after sorting so favorites stays first whatever its title.
				categories.add(0, category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders categories into the page 1 table once onWindowFocusChanged has found it.
	 */
	public void showCategories() {
		if (radioListTable != null)
			stationListRenderer.addCategories(radioListTable, categories,
					nameText, locationText);
	}

	/**
	 * Clears the previous category's rows before showCategory renders or fetches the new list.
	 */
	public void openCategory(int index) {
		if (stationsListTable != null) {
			// remove old list
			stationsListTable.removeAllViews();
		}

		showCategory(index);
	}

	/**
	 * Posts to the UI thread, so callers on any thread may use it. Out-of-range indexes leave the
	 * page unchanged; for page 2 a non-null category becomes the header and currentCategory, while
	 * null shows "Stations" and keeps currentCategory.
	 */
	public void selectPage(final int index, final String category) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (index >= 0 && index < pager.getAdapter().getCount()) {
					pager.setCurrentItem(index, true);
				}

				if (index == 2) {
					if (category != null) {
						titleText.setText(category);
						currentCategory = category;
					} else
						titleText.setText("Stations");
				}
			}
		});
	}

	/**
	 * Places the volume knob to match the music stream: x = (bar width − knob width) / max volume
	 * × volume. Example: bar 300, knob 40, max 15, volume 6 gives 260 / 15 × 6 = 104. A knob at 0
	 * shows the muted icon.
	 */
	public void updateVolumeSlider(AudioManager am, LinearLayout v,
			ImageView img) {
		float streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamMaxVolume = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		float maxWindowWidth = v.getWidth() - img.getWidth();

		// View.setX exists from API 11; older releases position the knob through its left margin
		// and reset its size to 32 dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			img.setX(maxWindowWidth / streamMaxVolume * streamVolume);
			if (img.getX() == 0) {
				speakerIcon.setImageResource(R.drawable.volume_muted);
			} else
				speakerIcon.setImageResource(R.drawable.volume_on);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
					.getLayoutParams();
			lp.leftMargin = (int) (streamVolume * (maxWindowWidth / streamMaxVolume));
			lp.width = dpToPx(32);
			lp.height = dpToPx(32);
			img.setLayoutParams(lp);
			if (((LinearLayout.LayoutParams) img
					.getLayoutParams()).leftMargin == 0) {
				speakerIcon.setImageResource(R.drawable.volume_muted);
			} else
				speakerIcon.setImageResource(R.drawable.volume_on);
		}
	}

	/**
	 * Lets the user drag along the bar: the knob is centred under the finger and volume = knob x /
	 * (track width / max volume), truncated. Example: track 260, max 15, touch at 124 with a 40 px
	 * knob gives x 104 and volume 6. At or left of 0 the knob snaps to 0 and the stream is muted.
	 */
	public void bindVolumeSlider(final LinearLayout v, final ImageView img,
			final AudioManager am) {
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				float streamMaxVolume = am
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				float maxWindowWidth = v.getWidth()
						- img.getWidth();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					img.setX(event.getX() - img.getWidth() / 2);
					if (img.getX() >= 0) {
						int newStreamVolume = (int) (img.getX() / (maxWindowWidth / streamMaxVolume));
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								newStreamVolume, 0);
					}

					// The knob is then kept inside the track so it stays on the bar.
					if (img.getX() >= maxWindowWidth) {
						img.setX(maxWindowWidth);
					}

					if (img.getX() <= 0) {
						img.setX(0);

						am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

						speakerIcon.setImageResource(R.drawable.volume_muted);
					} else
						speakerIcon.setImageResource(R.drawable.volume_on);
				} else {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
							.getLayoutParams();

					lp.leftMargin = (int) (event.getX() - img.getWidth() / 2);
					lp.width = dpToPx(32);
					lp.height = dpToPx(32);

					img.setLayoutParams(lp);

					if (lp.leftMargin >= 0) {
						int newStreamVolume = (int) (lp.leftMargin / (maxWindowWidth / streamMaxVolume));
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								newStreamVolume, 0);
					}

					if (lp.leftMargin >= maxWindowWidth) {
						lp.leftMargin = (int) maxWindowWidth;

						img.setLayoutParams(lp);
					}

					if (lp.leftMargin <= 0) {
						lp.leftMargin = 0;

						img.setLayoutParams(lp);

						am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

						speakerIcon.setImageResource(R.drawable.volume_muted);
					} else
						speakerIcon.setImageResource(R.drawable.volume_on);
				}

				// Returning true consumes the down event, which keeps the move events of the drag
				// coming to this listener.
				return true;
			}
		});
	}

	/**
	 * Plays a station item: id "0" uses its own URL, other ids take the first stream from JSON
	 * cached in "StationData", or start StationStreamTask when that entry is missing or empty. The
	 * player is created first so the task can use it.
	 */
	public void playStation(RadioListItem data) {
		if (player == null)
			player = new RadioPlayer(this);

		// Stations with id "0" carry their own URL; others are looked up in StationData
		if (data.getStationId().equals("0")) {
			player.playUrl(data.getUrl(), data.getStationId());
		} else {
			SharedPreferences stationData = getSharedPreferences("StationData",
					MODE_PRIVATE);
			String response = "";

			if (stationData.contains(data.getStationId())) {
				response = stationData.getString(data.getStationId(), "");

				if (response.equals(""))
					new StationStreamTask().execute(data);
				else {
					// Have stored JSON data, get stream
					String stream = "";

					try {
						JSONObject jObject = new JSONObject(response);
						JSONArray jArray = jObject.getJSONArray("streams");

						if (jArray != null && jArray.length() > 0) {
							// The loop breaks after the first element, so the first stream entry
							// is the one used.
							for (int i = 0; i < jArray.length(); i++) {
								stream = jArray.getJSONObject(i).optString("stream", "");
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// When the cached JSON lists no streams, stream stays empty and nothing is
					// played.
					if (!stream.equals("")) {
						// The resolved stream is stored on the item as well as played.
						data.setUrl(stream);
						player.playUrl(stream, data.getStationId());
					}
				}
			} else {
				// Missing JSON data, retrieve them before attempting playback
				new StationStreamTask().execute(data);
			}
		}
	}

	/**
	 * Resolves a .pls or .m3u playlist to a stream URL in the background, then saves it as a user
	 * station. Execute with the playlist URL and the station name.
	 */
	public class PlaylistUrlTask extends AsyncTask<String, Void, String> {
		private String stationName;

		protected String fetchPlaylistUrl(String... url) {
			String radioUrl = "empty";
			stationName = url[1];

			try {
				URL plsUrl;

				plsUrl = new URL(url[0]);
				URLConnection urlConnection = plsUrl.openConnection();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()));

				String inputLine;

				while ((inputLine = bufferedReader.readLine()) != null) {
					System.out.println(inputLine);
					if (inputLine.contains("http://")) {
						String[] parts = inputLine.split("http://");
						radioUrl = "http://" + parts[1];
						break;
					}
				}

				bufferedReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return radioUrl;
		}

		/**
		 * Saves the station with id "0" unless no stream URL was found.
		 */
		protected void onPlaylistResolved(String url) {
			if (!url.equals("empty"))
				new SaveStationTask().execute("0", stationName, url);

			super.onPostExecute(url);
		}

		@Override
		protected String doInBackground(String... url) {
			return fetchPlaylistUrl(url);
		}

		@Override
		protected void onPostExecute(String url) {
			onPlaylistResolved(url);
		}

	}

	/**
	 * Appends a user station, persists it and invalidates the cached favorites list. Execute with
	 * id, name and URL; fewer than three inputs do nothing.
	 */
	private class SaveStationTask extends AsyncTask<String, Void, Void> {

		protected Void saveStation(String... inputs) {
			if (inputs.length >= 3) {
				String stationId = inputs[0];
				String stationName = inputs[1];
				String stationUrl = inputs[2];

				SharedPreferences settings = getSharedPreferences(
						"StationCategories", MODE_PRIVATE);
				Editor edit = settings.edit();
				int countUserStations = 0;

				// Country is empty, status "1" and the user flag true.
				Station station = new Station(stationId, stationName, stationUrl,
						"", "1", true);

				if (!station.toXml().equals("")) {
					// Takes the first free slot from user_0 up: with user_0 and user_1 present it
					// writes user_2 and sets user_stations_max to 2, the last index used.
					while (settings.contains("user_" + countUserStations)) {
						countUserStations++;
					}

					edit.putString("user_" + countUserStations, station.toXml());
					edit.putInt("user_stations_max", countUserStations);

					userStations.add(station);

					// Removing index 0's title makes the next showCategory(0) rebuild favorites
					// from userStations; categories must already be loaded.
					stationsByCategory.remove(categories.get(0).get("title"));
				}

				// commit writes synchronously, which this background thread can afford.
				edit.commit();
			}

			return null;
		}

		protected void onSaved(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... input) {
			return saveStation(input);
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaved(result);
		}

	}

	/**
	 * Writes the recent stations to latest_0 upward so LoadCategoriesTask restores them in the
	 * same oldest-first order.
	 */
	private class SaveLatestTask extends AsyncTask<Void, Void, Void> {

		protected Void saveLatest(Void... data) {
			SharedPreferences settings = getSharedPreferences(
					"StationCategories", MODE_PRIVATE);
			Editor edit = settings.edit();

			for (int i = 0; i < latestStations.size(); i++) {
				// Entries whose XML is empty are skipped, leaving whatever that key held before.
				if (!latestStations.get(i).toXml().equals(""))
					edit.putString("latest_" + i, latestStations.get(i).toXml());
			}

			edit.commit();

			return null;
		}

		protected void onLatestSaved(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... input) {
			return saveLatest(input);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLatestSaved(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Removes the user station at the given index, rewrites the user_ keys compactly, then reopens
	 * the favorites list on the UI thread.
	 */
	private class DeleteStationTask extends AsyncTask<Integer, Void, Void> {

		protected Void deleteStation(Integer... indexes) {
			if (indexes.length != 0) {
				int index = indexes[0];

				// An index at or beyond the list size removes nothing, but the keys are still
				// rewritten from the current list.
				if (index < userStations.size()) {
					Log.d(TAG, "Deleting idx="+index+", id="+ userStations.get(index).getId() + ", name=" + userStations.get(index).getName() + ", url=" + userStations.get(index).getUrl());
					userStations.remove(index);
				}

				SharedPreferences settings = getSharedPreferences(
						"StationCategories", MODE_PRIVATE);
				Editor edit = settings.edit();
				// Old keys up to the stored maximum are removed before rewriting, so no stale
				// entry remains past the new end.
				int countUserStations = settings.getInt("user_stations_max", 0);

				// Clear entries
				for (int i = 0; i <= countUserStations; i++) {
					if (settings.contains("user_" + i)) {
						edit.remove("user_" + i);
					}
				}

				// Add all entries from userStations
				for (int i = 0; i < userStations.size(); i++) {
					// Example: with three stations, deleting index 1 leaves user_0 and user_1 and
					// stores user_stations_max 2, the count; readers scan inclusively and skip the
					// missing user_2.
					edit.putString("user_" + i, userStations.get(i).toXml());
				}

				edit.putInt("user_stations_max", userStations.size());

				// Drops the cached favorites list so openCategory(0) after the task rebuilds it.
				stationsByCategory.remove(categories.get(0).get("title"));

				edit.commit();
			}

			return null;
		}

		protected void refreshAfterDelete(Void result) {
			super.onPostExecute(result);

			openCategory(0);
		}

		@Override
		protected Void doInBackground(Integer... indexes) {
			return deleteStation(indexes);
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshAfterDelete(result);
		}

	}

	/**
	 * Downloads the station list for a category index, caches the raw JSON in this activity's
	 * preferences under the category title and renders it, behind a non-cancelable progress
	 * dialog. A second execute argument of any value adds a "List refreshed" toast.
	 */
	private class FetchStationsTask extends
			AsyncTask<Integer, Void, Void> {
		int index = 0;
		boolean showRefreshedToast = false;
		String categoryTitle = "";

		protected Void fetchCategoryStations(Integer... input) {
			if (input.length >= 1) {
				index = input[0];
				if (index < categories.size()) {
					if (input.length > 1)
						showRefreshedToast = true;

					String categoryId = categories.get(index).get("id");
					List<HashMap<String, String>> radiosList = new ArrayList<HashMap<String, String>>();

					// The favorites entry (id "-1") has no remote list and is skipped;
					// categoryTitle then stays empty.
					if (!categoryId.equals("-1")) {
						String url = "http://api.dirble.com/v2/category/"
								+ categoryId
								+ "/stations?all=1&token=YOUR_DIRBLE_TOKEN";

						String jsonString = HttpClient.fetch(url);

						// On a null reply nothing is parsed or cached and categoryTitle stays
						// empty.
						if (jsonString != null) {
							try {
								JSONArray jsonArray = new JSONArray(jsonString);

								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> station = new HashMap<String, String>();
									station.put("id",
											jsonArray.getJSONObject(i)
													.getString("id"));
									station.put("name",
											jsonArray.getJSONObject(i)
													.getString("name"));
									station.put("url", "");
									station.put("country",
											jsonArray.getJSONObject(i)
													.getString("country"));
									station.put("status", "1");
									station.put("bitrate", "Unknown bitrate");
									station.put("logo", "");
									station.put("user", String.valueOf(jsonArray
											.getJSONObject(i).has("user")));

									radiosList.add(station);
									// Checks for cancellation after each station so a cancelled
									// task stops parsing early.
									if (isCancelled()) {
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							categoryTitle = categories.get(index).get("title");

							// The raw reply is cached even when parsing stopped early, and
							// showCategory reads it back under the same title.
							Editor edit = getPreferences(MODE_PRIVATE).edit();
							edit.putString(categoryTitle, jsonString);
							edit.commit();

							stationsByCategory.put(categoryTitle, radiosList);
						}
					}
				}
			}

			return null;
		}

		/**
		 * Dismisses the progress dialog shown in onPreExecute and renders the list stored under
		 * categoryTitle.
		 */
		protected void showFetchedStations(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			stationListRenderer.addRadios(stationsListTable,
					stationsByCategory, categoryTitle, nameText, locationText);

			if (showRefreshedToast)
				Toast.makeText(getApplicationContext(), "List refreshed",
						Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Integer... input) {
			return fetchCategoryStations(input);
		}

		@Override
		protected void onPostExecute(Void result) {
			showFetchedStations(result);
		}

		/**
		 * The dialog is built on appContext, which onCreate sets to this activity.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(
					appContext);
			progressDialog.setMessage("Fetching data. Please wait ..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Fetches one station's JSON, plays its first stream and caches the JSON in "StationData"
	 * under the numeric id, behind a non-cancelable progress dialog.
	 */
	private class StationStreamTask extends
			AsyncTask<RadioListItem, Void, Void> {
		int id = 0;

		String stream = "";

		protected Void loadStream(RadioListItem... input) {
			if (input.length >= 1) {
				// The item's id must parse as an integer; ids of 0 or below skip the request
				// entirely.
				id = Integer.parseInt(input[0].getStationId());

				if (id > 0) {
					String url = "http://api.dirble.com/v2/station/" + id
							+ "?token=YOUR_DIRBLE_TOKEN";

					String response = HttpClient.fetch(url);
					JSONObject jObject = null;
					try {
						// A failed fetch gives null and is handled as a reply without streams.
						if (response == null)
							throw new JSONException("No station data for id " + id);
						jObject = new JSONObject(response);

						JSONArray jArray = jObject.getJSONArray("streams");

						// As in playStation, the loop stops after the first element, so the first
						// stream entry wins.
						if (jArray != null && jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								stream = jArray.getJSONObject(i).optString("stream", "");
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					input[0].setUrl(stream);

					// Playback is posted to the UI thread with the stream found, which is empty
					// when the reply listed none; player was created by playStation before this
					// task started.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							player.playUrl(stream, String.valueOf(id));
						}
					});

					SharedPreferences settings = getSharedPreferences(
							"StationData", MODE_PRIVATE);
					Editor edit = settings.edit();

					// The "categories" and "station_songs" arrays are dropped before caching, so
					// playStation reads a smaller entry; a failed reply stores nothing.
					if (jObject != null) {
						jObject.remove("categories");
						jObject.remove("station_songs");
						edit.putString(Integer.toString(id), jObject.toString());
					}

					edit.commit();
				}
			}
			return null;
		}

		/**
		 * Closes the dialog from onPreExecute once the background step has finished.
		 */
		protected void hideProgress(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(RadioListItem... input) {
			return loadStream(input);
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(
					appContext);
			progressDialog
					.setMessage("Connecting to stream. Please wait ..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Records a just-played stream in the recent list and the drawer, then persists the list. URLs
	 * already in the list are ignored, and nothing is added unless a category is selected and
	 * contains the station.
	 */
	public void addLatestStation(String url, String stationId) {
		Station station = null;

		for (int i = 0; i < latestStations.size(); i++) {
			if (latestStations.get(i).getUrl().equals(url))
				return;
		}

		// Requires a selected category. The station is looked up there by id, and id "0" stations
		// by their URL too, so its name, country and status can be copied.
		if (!currentCategory.equals("")) {
			List<HashMap<String, String>> stations = stationsByCategory
					.get(currentCategory);

			for (int i = 0; i < stations.size(); i++) {
				// Ids are compared trimmed; for id "0" the URL must also match, because stations
				// added through the dialog all share that id.
				if (stations.get(i).get("id").equals(stationId.trim())
						&& (!stationId.trim().equals("0") || url.equals(stations.get(i).get("url")))) {
					// A missing "user" key means false; otherwise the string is parsed, so "true"
					// gives true.
					if (stations.get(i).get("user") == null)
						station = new Station(stations.get(i).get("id"),
								stations.get(i).get("name"), url,
								stations.get(i).get("country"),
								stations.get(i).get("status"), false);
					else
						station = new Station(stations.get(i).get("id"),
								stations.get(i).get("name"), url,
								stations.get(i).get("country"),
								stations.get(i).get("status"), Boolean
										.valueOf(stations.get(i).get("user")));

					break;
				}
			}

			if (station != null) {
				// Full at six entries: the oldest (index 0) leaves the list, and so does its
				// drawer row at position maxLatestStations + 1, which holds the oldest because the
				// newest sits at position 2.
				if (latestStations.size() > maxLatestStations - 1) {
					latestStations.remove(0);

					drawerItems.remove(maxLatestStations + 1);

					latestStations.add(station);
				} else
					latestStations.add(station);

				drawerItems.add(2, new DrawerItem(station.getName(),
						R.drawable.ic_action_play));

				// The adapter is notified through the UI thread so the drawer redraws with the
				// changed items.
				runOnUiThread(new Runnable() {
					public void run() {
						drawerAdapter.notifyDataSetChanged();
					}
				});

				new SaveLatestTask().execute();
			}
		}

	}

	/**
	 * Expects id, name and URL; shorter arrays are ignored.
	 */
	public void saveUserStation(String[] args) {
		if (args.length >= 3)
			new SaveStationTask().execute(args);
	}

	public int getUserStationCount() {
		return userStations.size();
	}

	/**
	 * Switches page with animation when index is valid for the pager adapter; other values are
	 * ignored.
	 */
	public void goToPage(int index) {
		if (index >= 0 && index < pager.getAdapter().getCount()) {
			pager.setCurrentItem(index, true);
		}
	}

	/**
	 * Starts a fresh loading animation on the main page's image from the UI thread;
	 * releasePlayerControls stops the animator created here, so this must run first.
	 */
	public void initPlayerControls() {
		// start the loading animation on the main page image

		runOnUiThread(new Runnable() {
			public void run() {
				loadingImage = MainFragment.getLoadingImage();
				loadingAnimator = new LoadingAnimator(loadingImage);
				loadingAnimator.startAnimation();
			}
		});

	}

	public void deleteUserStation(int index) {
		new DeleteStationTask().execute(index);
	}

	public void releasePlayerControls() {
		// stop the loading animation
		runOnUiThread(new Runnable() {
			public void run() {
				loadingImage = MainFragment.getLoadingImage();
				loadingAnimator.stopAnimation();
			}
		});

	}

	/**
	 * True when there is an active network that reports connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Blocks use with a non-cancelable dialog sized from mainLayout; Retry closes it only once a
	 * connection exists and then loads categories, and Quit finishes the activity.
	 */
	public void showNoInternetDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.without_internet);
		dialog.setCancelable(false);

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);

		dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8),
				(int) (mainLayout.getHeight() * 0.45));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button retry = (Button) dialog.getWindow().findViewById(R.id.retry);
		Button quit = (Button) dialog.getWindow().findViewById(R.id.quit);

		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOnline()) {
					dialog.dismiss();
					new LoadCategoriesTask().execute();
				}
			}
		});

		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Closes an open drawer first; otherwise back falls through to the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");

		if (drawerLayout.isDrawerOpen(drawerList)) {
			Log.d(TAG, "drawer is OPEN");
			drawerLayout.closeDrawer(drawerList);
		} else {
			Log.d(TAG, "drawer is CLOSED");
			super.onBackPressed();
		}
	}

	/**
	 * Builds the drawer, pager, buttons, volume controls and ads and starts category loading;
	 * views needing measured sizes are set up later in onWindowFocusChanged.
	 */
	@SuppressLint("InlinedApi")@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// The interstitial is requested now and shown after drawer taps once it has loaded.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AppUtils
				.decodeText("H4sIAAAAAAAAAEtO1E0sKNAtKE3StTAzszQzMTAwMjQ2Njc3MtM3MzO3MDE2NjW0BABj2HotJgAAAA=="));
		AdRequest.Builder adReqBuilder = new AdRequest.Builder();
		interstitialAd.loadAd(adReqBuilder.build());

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// Position 0 is a header item; recent stations are later inserted at position 2, and taps
		// map back to them by position.
		drawerItems = new ArrayList<DrawerItem>();

		drawerItems.add(new DrawerItem(true));
		drawerItems.add(new DrawerItem("Last Played"));
		drawerItems.add(new DrawerItem("Options"));
		drawerItems
				.add(new DrawerItem("Add Station", R.drawable.ic_action_new));
		drawerItems.add(new DrawerItem("About", R.drawable.ic_action_about));

		drawerAdapter = new DrawerAdapter(this,
				R.layout.custom_drawer_item, drawerItems);

		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerClickListener());

		// Set before the first task starts, since task dialogs and toasts use it.
		appContext = this;

		// Offline, the cached category JSON is parsed directly; the no-internet dialog follows on
		// first focus.
		if (isOnline()) {
			new LoadCategoriesTask().execute();
		} else {
			loadCategoryList();
		}

		// Created after LoadCategoriesTask starts, which still works because that task's
		// onPostExecute runs on this thread after onCreate returns.
		stationListRenderer = new RadioListBuilder(this, "user_radio");
		typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");

		titleText = (TextView) findViewById(R.id.radioTitle);

		titleText.setTypeface(typeface);

		fabButton = (ImageView) findViewById(R.id.fab);
		fabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(1, null);
				v.setVisibility(View.INVISIBLE);
			}
		});

		actionButton = (ImageView) findViewById(R.id.plus);
		// Acts per page: page 2 refreshes the shown category, page 1 forces a category download,
		// and page 0 stops playback, releases the players and finishes.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pager.getCurrentItem() == 2) {
					int index = -1;
					for (int i = 0; i < categories.size(); i++) {
						if (categories.get(i).get("title")
								.equals(currentCategory)) {
							index = i;
							break;
						}
					}

					// Favorites are rebuilt locally from userStations; other categories are
					// downloaded again, the second argument 1 adding the refresh toast. No match
					// (index -1) does nothing.
					if (index == 0)
						openCategory(0);
					else if (index >= 0) {
						new FetchStationsTask().execute(index, 1);
					}
				} else if (pager.getCurrentItem() == 1) {
					new LoadCategoriesTask().execute(true);
				} else if (pager.getCurrentItem() == 0) {
					RadioPlayer.stopPlayback();
					RadioPlayer.releasePlayers();
					player = null;
					finish();
				}
			}
		});

		MainPagerAdapter adapter = new MainPagerAdapter(
				getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Keeps up to two pages on each side alive, so pages 0 to 2 and the tables found on first
		// focus stay created while another page is shown.
		pager.setOffscreenPageLimit(2);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int scrollState) {

			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			// Updates the header text and colour, button icons and banner per page; the banner is
			// resumed on page 0 and paused elsewhere, and the fab shows on page 0 while nothing
			// plays.
			public void onPageSelected(int position) {
				if (pager.getCurrentItem() == 0) {
					titleText.setText(getString(R.string.app_name));
					titleText.setTextColor(Color.parseColor("#ffee9d53"));
					actionButton.setImageResource(R.drawable.exit);
					// navButton is assigned further down in onCreate; this callback runs on later
					// page changes.
					navButton.setImageResource(R.drawable.switch_page);
					if (adView!=null) {
						if (adView.getVisibility()==View.INVISIBLE) {
							adView.setVisibility(View.VISIBLE);
							adView.resume();
						}
					}

					if (!RadioPlayer.isPlaying()) {
						fabButton.setVisibility(View.VISIBLE);
					}
				} else if (pager.getCurrentItem() == 1) {
					titleText.setText("Categories");
					titleText.setTextColor(Color.parseColor("#ffe51998"));
					actionButton.setImageResource(R.drawable.refresh);
					navButton.setImageResource(R.drawable.back);
					if (adView!=null) {
						if (adView.getVisibility()==View.VISIBLE) {
							adView.pause();
							adView.setVisibility(View.INVISIBLE);
						}
					}
					fabButton.setVisibility(View.INVISIBLE);
				} else {
					if (currentCategory.equals(""))
						titleText.setText("User / Favorites");
					else
						titleText.setText(currentCategory);

					titleText.setTextColor(Color.parseColor("#ffe51998"));
					actionButton.setImageResource(R.drawable.refresh);
					navButton.setImageResource(R.drawable.back);
					if (adView!=null) {
						if (adView.getVisibility()==View.VISIBLE) {
							adView.pause();
							adView.setVisibility(View.INVISIBLE);
						}
					}
					fabButton.setVisibility(View.INVISIBLE);
				}
			}

		});

		navButton = (ImageView) findViewById(R.id.nextScreen);
		// On page 0 opens the drawer; on pages 1 and 2 steps one page back.
		navButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pager.getCurrentItem() == 0) {
					if (!drawerLayout.isDrawerOpen(drawerList)) {
						drawerLayout.openDrawer(drawerList);
					}
				}else
					 if (pager.getCurrentItem() == 1) {
					pager.setCurrentItem(0, true);
				} else if (pager.getCurrentItem() == 2) {
					pager.setCurrentItem(1, true);
				}
			}
		});

		speakerIcon = (ImageView) findViewById(R.id.speaker);
		// Toggles mute: at volume 0 it restores savedVolume, which is 0 until a mute has saved a
		// level; otherwise it saves the level and sets 0. Returning false leaves the event to
		// other handlers.
		speakerIcon.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							savedVolume, 0);
					updateVolumeSlider(audioManager, volumeBar, volumeButton);
				} else {
					savedVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);
					updateVolumeSlider(audioManager, volumeBar, volumeButton);
				}
				return false;
			}
		});

		volumeBar = (LinearLayout) findViewById(R.id.linearLayout_t);
		volumeButton = (ImageView) findViewById(R.id.button_t);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		previousButton = (ImageView) findViewById(R.id.previous_btn);
		nextButton = (ImageView) findViewById(R.id.next_btn);
		startStopButton = (ImageView) findViewById(R.id.start_or_stop_btn);

		// Banner and analytics are set up from API 9; below that adView stays null, and the
		// lifecycle and page handlers check it for null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AppUtils
					.decodeText("H4sIAAAAAAAAAEtO1E0sKNAtKE3StTAzszQzMTAwMjQ2Njc3MtM3MzU2NjA3tjQ0AACwG22MJgAAAA=="));
			FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);

			// The banner sits 108 dp below the top of mainLayout.
			params.topMargin = dpToPx(108);

			mainLayout.addView(adView, params);

			adView.loadAd(adRequestBuilder.build());
			// analytics
			tracker = GoogleAnalytics.getInstance(this).newTracker(AppUtils.decodeText("H4sIAAAAAAAAAAt11DUyNjUxMjLSNQMA/PPhVQwAAAA="));

			tracker.setScreenName("Radio App/Dashboard");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} else {
			adView = null;
		}
	}

	/**
	 * Releases the banner, phone listener and players, and empties the static station lists so the
	 * next onCreate reloads them from preferences instead of appending duplicates.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		
		if (telephonyManager!=null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}

			RadioPlayer.releasePlayers();
			player = null;

			latestStations.clear();
			userStations.clear();

		super.onDestroy();
	}

	/**
	 * Unregisters the headset receiver registered in onResume, pauses the banner and stops the
	 * wallpaper animation; onResume restarts each of these.
	 */
	@Override
	protected void onPause() {
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
		}
		if (adView != null)
			adView.pause();

		findViewById(R.id.wallpaper).clearAnimation();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is created once and registered again on every resume, matching the
		// unregister in onPause.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver(getApplicationContext());
		}
		registerReceiver(headsetReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));

		// The call-state listener is registered once and stays active until onDestroy stops it.
		if (telephonyManager==null) {
			telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			phoneListener = new CallVolumeListener(audioManager);
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		if (adView != null)
			adView.resume();

		// Restarts the scroll once startWallpaperScroll has created it on first focus.
		if (wallpaperAnimation != null)
			findViewById(R.id.wallpaper).startAnimation(wallpaperAnimation);
	}

	/**
	 * Volume keys refresh the slider here and again in onKeyUp, so it also reflects the level
	 * after the key was handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			updateVolumeSlider(audioManager, volumeBar, volumeButton);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			updateVolumeSlider(audioManager, volumeBar, volumeButton);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			updateVolumeSlider(audioManager, volumeBar, volumeButton);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			updateVolumeSlider(audioManager, volumeBar, volumeButton);
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * On the first focus, when views are laid out, finds the tables and texts, starts the
	 * wallpaper, binds the slider and player controls, shows categories or the no-internet dialog,
	 * creates the delete and favorite dialogs at 80% by 30% of mainLayout and opens favorites.
	 * Every focus change then re-syncs the slider with the current volume.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstFocus) {
			radioListTable = (TableLayout) findViewById(R.id.radioListUi);
			stationsListTable = (TableLayout) findViewById(R.id.stationsListUi);

			nameText = (TextView) findViewById(R.id.mainRadioName);
			locationText = (TextView) findViewById(R.id.mainRadioLocation);

			startWallpaperScroll();

			bindVolumeSlider(volumeBar, volumeButton, audioManager);

			PlayerControls playerControls = new PlayerControls(previousButton,
					startStopButton, nextButton, locationText, nameText);
			playerControls.bindListeners();

			if (!isOnline())
				showNoInternetDialog();
			else {
				showCategories();
			}

			FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);

			StationListView.createDeleteDialog(this,
					(int) (mainLayout.getWidth() * 0.8),
					(int) (mainLayout.getHeight() * 0.3));

			StationListView.createFavoriteDialog(this,
					(int) (mainLayout.getWidth() * 0.8),
					(int) (mainLayout.getHeight() * 0.3));

			firstFocus = false;

			// Page 2 starts with the favorites list built from userStations.
			openCategory(0);
		}

		updateVolumeSlider(audioManager, volumeBar, volumeButton);
	}

	/**
	 * Handles drawer taps: position 0 opens a web page, positions 2 up to maxLatestStations + 1
	 * replay recent stations, and the add and about items are recognised by their icon. Each tap
	 * then shows the interstitial if one has loaded.
	 */
	public class DrawerClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DrawerItem item = (DrawerItem) parent.getAdapter()
					.getItem(position);

			int icon = item.getIconResId();

			if (position == 0)
				AppUtils.openUrl("http://www.radioapps.example/", appContext);
			else if (position >= 2
					&& position <= maxLatestStations + 1
					&& latestStations.size() > position - 2) {
				// Position 2 is the newest: index = size − (position − 2) − 1, so with four
				// stations position 2 gives index 3 and position 5 gives index 0.
				Station station = latestStations.get(latestStations.size()
						- (position - 2) - 1);

				if (player == null)
					player = new RadioPlayer(appContext);

				nameText.setText(station.getName());
				locationText.setText(station.getCountry());

				// Recent stations play their saved URL directly, with no stream lookup.
				player.playUrl(station.getUrl(), station.getId());

				drawerLayout.closeDrawer(drawerList);
			} else if (icon == R.drawable.ic_action_new) {
				showAddStationDialog();
			} else if (icon == R.drawable.ic_action_about) {
				showAboutDialog(appContext);
			}

			if (interstitialAd.isLoaded())
				interstitialAd.show();
		}
	}
}
