/*
 * Robolectric tests for playback: tapping a station reads its details, caches them in StationData
 * and plays the stream. They also cover failed lookups and stream errors, the next, previous and
 * play buttons, the Last Played list, and the plus button on each page. State is read back from
 * the play button's image, the shown station name, RadioPlayer.isPlaying and the drawer rows.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@After
	public void tearDown() {
		RadioHost.close();
	}

	private static int buttonImage(MainActivity activity) {
		ImageView button = (ImageView) activity.findViewById(R.id.start_or_stop_btn);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static String shownName(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.mainRadioName)).getText().toString();
	}

	@Test
	public void tappingAStationReadsItsStreamAndPlaysIt() throws Exception {
		MainActivity activity = RadioHost.launch();
		RadioHost.openCategory("Rock");
		RadioListItem row = RadioHost.row(R.id.stationsListUi, "Classic Rock Loop");
		RadioHost.tap(row);

		// Details are cached under the station ID, 1402 here, with the streams kept and the
		// categories field dropped.
		JSONObject cached = new JSONObject(RuntimeEnvironment.getApplication()
				.getSharedPreferences("StationData", 0).getString("1402", "{}"));
		assertEquals("http://streams.radio.example/classic-rock.aac",
				cached.getJSONArray("streams").getJSONObject(0).getString("stream"));
		assertFalse(cached.has("categories"));
		assertTrue(RadioPlayer.isPlaying());
		assertEquals(R.drawable.pause, buttonImage(activity));
		// The tapped row is marked as playing, its name shows on the player, and the pager returns
		// to page 0.
		assertTrue(row.isPlaying());
		assertEquals("Classic Rock Loop", shownName(activity));
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

		// Turning the device destroys the activity, which releases the player.
		RadioHost.controller.recreate();
		assertFalse(RadioPlayer.isPlaying());
	}

	@Test
	public void aFailedLookupDoesNotCrashAndAStreamErrorFreesTheControls() throws Exception {
		MainActivity activity = RadioHost.launch();
		ShadowMediaPlayer[] device = new ShadowMediaPlayer[1];
		// The listener keeps the shadow of the latest MediaPlayer so the test can raise an error
		// on it later.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> device[0] = shadow);
		// A station the cached list still names, which Dirble no longer has (404).
		activity.getPreferences(0).edit().putString("Blues", "[{\"id\":999,\"name\":\"Gone\",\"country\":\"US\"}]").commit();
		RadioHost.openCategory("Blues");
		// Station 999 gets a 404. The tap must not crash, since the rest of the test carries on.
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Gone"));

		// A stream whose server fails while it is being prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, -1));
		RadioHost.openCategory("News");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "World News Desk"));
		// The loading image animates while the stream prepares. The error must stop it, reset the
		// button to play and stop the player.
		assertNotNull(MainFragment.getLoadingImage().getAnimation());
		device[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		RadioHost.idle();
		assertNull(MainFragment.getLoadingImage().getAnimation());
		assertEquals(R.drawable.play, buttonImage(activity));
		assertFalse(RadioPlayer.isPlaying());
	}

	private static void release(MainActivity activity, int buttonId) {
		// Only ACTION_UP is sent, so these buttons act on release.
		activity.findViewById(buttonId).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void playerControlsStepStopReplayAndCancel() throws Exception {
		MainActivity activity = RadioHost.launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected WiFi network makes the player take a wifi lock, which is counted after
		// stopping.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Nothing selected: play opens the categories.
		activity.findViewById(R.id.start_or_stop_btn).performClick();
		RadioHost.idle();
		assertEquals(1, pager.getCurrentItem());

		RadioHost.openCategory("Rock");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Rock Antenne Test"));
		// Next plays the following row in the open category and marks it as playing. Previous goes
		// back to the first row.
		release(activity, R.id.next_btn);
		RadioHost.idle();
		assertEquals("Classic Rock Loop", shownName(activity));
		assertTrue(RadioHost.row(R.id.stationsListUi, "Classic Rock Loop").isPlaying());
		assertTrue(RadioPlayer.isPlaying());
		release(activity, R.id.previous_btn);
		RadioHost.idle();
		assertEquals("Rock Antenne Test", shownName(activity));
		assertTrue(RadioPlayer.isPlaying());

		activity.findViewById(R.id.start_or_stop_btn).performClick();
		assertFalse(RadioPlayer.isPlaying());
		assertEquals(R.drawable.play, buttonImage(activity));
		// On WiFi each station held the lock; stopping lets it go.
		assertEquals(0, shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
		// Play after stop restarts the last station and shows pause.
		activity.findViewById(R.id.start_or_stop_btn).performClick();
		RadioHost.idle();
		assertTrue(RadioPlayer.isPlaying());
		assertEquals(R.drawable.pause, buttonImage(activity));

		// Play while the next station is still loading cancels it.
		release(activity, R.id.next_btn);
		activity.findViewById(R.id.start_or_stop_btn).performClick();
		RadioHost.idle();
		assertFalse(RadioPlayer.isPlaying());
		assertEquals(R.drawable.play, buttonImage(activity));
	}

	private static String drawerRows(MainActivity activity) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		StringBuilder rows = new StringBuilder();
		// Skips the header and Last Played title and the last three rows (Options, Add Station,
		// About), leaving only the Last Played names.
		for (int i = 2; i < drawer.getAdapter().getCount() - 3; i++)
			rows.append(((DrawerItem) drawer.getAdapter().getItem(i)).getName()).append(';');
		return rows.toString();
	}

	@Test
	public void lastPlayedStationsAreListedNewestFirstSavedAndPlayable() throws Exception {
		MainActivity activity = RadioHost.launch();
		RadioHost.openCategory("Rock");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Rock Antenne Test"));
		RadioHost.openCategory("jazz");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Bebop Corner"));
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Smooth Jazz Sample"));
		// Replaying Bebop Corner does not move it to the top either: Smooth Jazz Sample stays
		// first.
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Bebop Corner"));
		// A station already listed is not added again.
		assertEquals("Smooth Jazz Sample;Bebop Corner;Rock Antenne Test;", drawerRows(activity));

		activity = RadioHost.relaunch();
		// The same list after relaunch shows it is read back from the preferences.
		assertEquals("Smooth Jazz Sample;Bebop Corner;Rock Antenne Test;", drawerRows(activity));
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Position 4 is the third Last Played row, Rock Antenne Test, and clicking it plays that
		// station.
		drawer.performItemClick(null, 4, 4);
		RadioHost.idle();
		assertEquals("Rock Antenne Test", shownName(activity));
		assertTrue(RadioPlayer.isPlaying());
	}

	@Test
	public void lastPlayedKeepsTheSixNewest() throws Exception {
		MainActivity activity = RadioHost.launch();
		RadioHost.openCategory("Classical");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Baroque Hours"));
		release(activity, R.id.next_btn);
		RadioHost.idle();
		RadioHost.openCategory("Rock");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Rock Antenne Test"));
		for (int i = 0; i < 2; i++) {
			release(activity, R.id.next_btn);
			RadioHost.idle();
		}
		RadioHost.openCategory("jazz");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Smooth Jazz Sample"));
		release(activity, R.id.next_btn);
		RadioHost.idle();
		// Seven stations play in order: Baroque Hours, Opera Hall, Rock Antenne Test, Classic Rock
		// Loop, Garage Nights, Smooth Jazz Sample and Bebop Corner. Only the newest six are kept,
		// so Baroque Hours drops out.
		assertEquals("Bebop Corner;Smooth Jazz Sample;Garage Nights;Classic Rock Loop;Rock Antenne Test;Opera Hall;",
				drawerRows(activity));
		// The preferences hold the list oldest first, so the newest, Bebop Corner, is at latest_5,
		// the reverse of the drawer order.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("StationCategories", 0)
				.getString("latest_5", "").contains("Bebop Corner"));
	}

	@Test
	public void actionButtonRefreshesTheListTheCategoriesOrExits() throws Exception {
		MainActivity activity = RadioHost.launch();
		RadioHost.openCategory("Rock");
		// On the stations page plus refreshes the open category and keeps its three rows.
		activity.findViewById(R.id.plus).performClick();
		RadioHost.idle();
		assertEquals("List refreshed", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((TableLayout) activity.findViewById(R.id.stationsListUi)).getChildCount());

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// On the categories page plus reloads the category list.
		activity.findViewById(R.id.plus).performClick();
		RadioHost.idle();
		assertEquals("Categories Refreshed", ShadowToast.getTextOfLatestToast());
		assertEquals(6, ((TableLayout) activity.findViewById(R.id.radioListUi)).getChildCount());

		RadioHost.openCategory("News");
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "World News Desk"));
		// The tap returned the pager to page 0, where plus stops the player and finishes the
		// activity.
		activity.findViewById(R.id.plus).performClick();
		assertFalse(RadioPlayer.isPlaying());
		assertTrue(activity.isFinishing());
	}
}
