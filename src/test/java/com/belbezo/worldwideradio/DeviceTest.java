/*
 * Robolectric tests of how the app reacts to the device: the about screen, headset plug
 * broadcasts, phone call states, and starting without a network. The helpers send a broadcast and
 * then run RadioHost.idle, read which drawable a toast icon was built from, and pick the offline
 * dialog out of all shown dialogs by its retry button. The offline tests set the active network to
 * null and keep the real NetworkInfo so it can be put back.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@After
	public void tearDown() {
		RadioHost.close();
	}

	@Test
	public void aboutActivityShowsTheTextAndATapClosesIt() {
		// setup drives the activity through create, start and resume, so its views exist before
		// they are looked up.
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		TextView text = (TextView) about.get().findViewById(R.id.ettext);
		assertTrue(text.getText().toString().contains("Dirble database"));
		text.performClick();
		assertTrue(about.get().isFinishing());
	}

	private static void headset(int state) {
		// The state extra is 1 for plugged and 0 for unplugged. Running idle afterwards lets the
		// broadcast be delivered before the caller asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		RadioHost.idle();
	}

	private static int toastIcon() {
		// The toast view must be a LinearLayout whose first child is the icon, and
		// getCreatedFromResId gives the drawable resource it was loaded from.
		ImageView icon = (ImageView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void headsetChangesAfterTheFirstBroadcastShowToastsWithIcons() throws Exception {
		MainActivity activity = RadioHost.launch();
		// The first headset broadcast shows no toast, even though it reports a plugged headset.
		headset(1);
		assertEquals(0, ShadowToast.shownToastCount());

		headset(1);
		assertEquals("Headset plugged", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.headphones, toastIcon());
		RadioHost.openCategory("News");
		// A station is playing when the headset is pulled, so afterwards the play button must show
		// the play image again.
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "World News Desk"));
		headset(0);
		assertEquals("Headset unplugged", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.volume_muted_light, toastIcon());
		ImageView button = (ImageView) activity.findViewById(R.id.start_or_stop_btn);
		assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void callsMuteTheMusicAndIdleRestoresIt() throws Exception {
		MainActivity activity = RadioHost.launch();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Volume 6 is the value expected back once the call ends.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off hook and then idle must restore the 6 saved before the call, not leave the
		// stream at 0.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static Dialog offlineDialog() {
		Dialog offline = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			offline = dialog.findViewById(R.id.retry) != null ? dialog : offline;
		return offline;
	}

	@Test
	public void favoritesSavedBeforeAnOfflineStartShowAfterRetry() throws Exception {
		// Two user stations are stored as XML under user_0 and user_1 with user_stations_max 1,
		// and both are expected in the favorites at the end.
		RuntimeEnvironment.getApplication().getSharedPreferences("StationCategories", 0).edit()
				.putString("user_0", new Station("0", "Harbor Beat", "http://harbor.bars.example/beat.mp3", "", "1", true).toXml())
				.putString("user_1", new Station("0", "Kitchen Radio", "http://kitchen.bars.example/radio.aac", "", "1", true).toXml())
				.putInt("user_stations_max", 1).commit();
		// Online once, so the category list is cached, then a new process starts offline.
		RadioHost.launch();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored before retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = RadioHost.launch();

		shadowOf(cm).setActiveNetworkInfo(network);
		// Retrying once the network is back loads the data that the offline start skipped.
		offlineDialog().findViewById(R.id.retry).performClick();
		RadioHost.idle();
		RadioHost.openCategory("User / Favorites");
		// Both stored stations appear only if the favorites are read after the successful retry.
		assertEquals(2, ((TableLayout) activity.findViewById(R.id.stationsListUi)).getChildCount());
	}

	@Test
	public void offlineStartShowsTheDialogRetryLoadsOnceOnlineQuitFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = RadioHost.launch();
		Dialog offline = offlineDialog();
		assertTrue(offline.isShowing());

		offline.findViewById(R.id.retry).performClick();
		// Retry while still offline leaves the dialog open.
		assertTrue(offline.isShowing());
		shadowOf(cm).setActiveNetworkInfo(network);
		offline.findViewById(R.id.retry).performClick();
		RadioHost.idle();
		assertFalse(offline.isShowing());
		// After a successful retry the category table has the five fetched categories plus
		// favorites, 6 rows.
		assertEquals(6, ((TableLayout) activity.findViewById(R.id.radioListUi)).getChildCount());

		shadowOf(cm).setActiveNetworkInfo(null);
		activity = RadioHost.relaunch();
		// Quit finishes the activity.
		offlineDialog().findViewById(R.id.quit).performClick();
		assertTrue(activity.isFinishing());
	}
}
