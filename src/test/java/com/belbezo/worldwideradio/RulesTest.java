/*
 * Checks two app rules: HttpClient.fetch returns the reply body, or null for a 404 or a malformed
 * URL, and a Station read back from its toXml keeps id, name and URL even with XML-special
 * characters.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@After
	public void tearDown() {
		RadioHost.close();
	}

	@Test
	public void fetchGivesTheBodyOrNullOnAnyFailure() throws Exception {
		RadioHost.launch();
		assertTrue(HttpClient.fetch("http://api.dirble.com/v2/station/701?token=x").contains("smooth-jazz"));
		// Station 999 is not in the server's data, so it answers 404.
		assertNull(HttpClient.fetch("http://api.dirble.com/v2/station/999?token=x"));
		assertNull(HttpClient.fetch("not a url"));
	}

	@Test
	public void stationsRoundTripThroughTheirXml() {
		Station saved = new Station("0", "My <Radio> & Co", "http://my.example/live", "", "1", true);
		Station read = new Station(saved.toXml());
		assertEquals("0", read.getId());
		assertEquals("My <Radio> & Co", read.getName());
		assertEquals("http://my.example/live", read.getUrl());
	}
}
