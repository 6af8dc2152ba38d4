/*
 * Robolectric tests for the category list. Launching fills the category table sorted with the
 * favorites entry first and saves the list in the StationCategories preferences. The list is
 * fetched again only after seven days, and a new list wipes StationData. An offline start falls
 * back to the saved list. A category's stations are fetched once, then served from memory or from
 * the activity's preferences. Each test counts paths on RadioHost.dirble to tell a fetch from a
 * cache hit.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
	@After
	public void tearDown() {
		// Runs after every test, because the tests share static state such as
		// MainActivity.categories and the recorded requests.
		RadioHost.close();
	}

	private static List<String> names(MainActivity activity, int tableId) {
		// Every row of the table is expected to be a RadioListItem, and names are returned in row
		// order.
		TableLayout table = (TableLayout) activity.findViewById(tableId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++)
			names.add(((RadioListItem) table.getChildAt(i)).getName());
		return names;
	}

	private static int requests(String path) {
		int count = 0;
		// Counts exact path matches among all requests so far, so callers compare a count taken
		// before an action with one taken after it.
		for (String request : RadioHost.dirble.getRequests())
			count += request.equals(path) ? 1 : 0;
		return count;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void categoriesAreLoadedSortedWithFavoritesFirst() throws Exception {
		MainActivity activity = RadioHost.launch();
		// The expected order ignores case: lower-case "jazz" sits between Classical and News, and
		// the favorites entry leads regardless of its letters.
		assertEquals("[User / Favorites, Blues, Classical, jazz, News, Rock]",
				names(activity, R.id.radioListUi).toString());
		assertTrue(prefs("StationCategories").getString("list_json", "").contains("Classical"));
	}

	@Test
	public void categoryListIsCachedForSevenDaysAndNewDataClearsStationData() throws Exception {
		RadioHost.launch();
		// This is the baseline count, since the launch itself has already fetched the list.
		int fetched = requests("/v2/categories");
		// This is a marker entry for station 1401. It must survive a cache hit and disappear only
		// when a fresh list arrives.
		prefs("StationData").edit().putString("1401", "{}").commit();

		MainActivity activity = RadioHost.relaunch();
		// The count is unchanged after relaunch because the list, saved less than seven days ago,
		// is reused.
		assertEquals(fetched, requests("/v2/categories"));
		assertTrue(prefs("StationData").contains("1401"));
		assertEquals(6, names(activity, R.id.radioListUi).size());

		// 8 days is 8 * 24 * 3600 * 1000 = 691,200,000 ms. Moving last_update that far back passes
		// the seven-day limit, so the next launch fetches again.
		long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
		prefs("StationCategories").edit().putLong("last_update", eightDaysAgo).commit();
		RadioHost.relaunch();
		assertEquals(fetched + 1, requests("/v2/categories"));
		assertFalse(prefs("StationData").contains("1401"));
	}

	@Test
	public void offlineStartUsesTheCachedList() throws Exception {
		RadioHost.launch();
		RadioHost.close();
		// The static list is emptied so the six categories asserted below can only come from the
		// saved preferences.
		MainActivity.categories.clear();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the test makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		RadioHost.relaunch();
		assertEquals(6, MainActivity.categories.size());
		assertEquals("User / Favorites", MainActivity.categories.get(0).get("title"));
	}

	@Test
	public void openingACategoryShowsItsStationsAndReusesThem() throws Exception {
		MainActivity activity = RadioHost.launch();
		// Rock's stations come from this path, and the count before opening the category is the
		// baseline.
		int fetched = requests("/v2/category/14/stations");
		RadioHost.openCategory("Rock");

		// Opening a category moves the pager to page 2, the station list, and puts the category
		// name in the title.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Rock", ((TextView) activity.findViewById(R.id.radioTitle)).getText().toString());
		assertEquals("[Rock Antenne Test, Classic Rock Loop, Garage Nights]",
				names(activity, R.id.stationsListUi).toString());
		assertEquals("DE", RadioHost.row(R.id.stationsListUi, "Rock Antenne Test").getLocation());
		assertEquals(fetched + 1, requests("/v2/category/14/stations"));

		// From memory, then after a new process from the activity's own cache: no fetch.
		RadioHost.openCategory("Rock");
		// stationsByCategory is static, so emptying it imitates a new process inside the same test
		// VM.
		MainActivity.stationsByCategory.clear();
		RadioHost.openCategory("Rock");
		assertEquals(3, names(activity, R.id.stationsListUi).size());
		assertEquals(fetched + 1, requests("/v2/category/14/stations"));
	}
}
