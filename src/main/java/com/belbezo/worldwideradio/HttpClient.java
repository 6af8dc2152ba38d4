/*
 * Opens one HttpURLConnection per call and reads the body line by line into a single string. The
 * connection is released in the finally block whatever the outcome. Connect and read each wait at
 * most 15 seconds, and a timeout is one of the exceptions that become null.
 */
package com.belbezo.worldwideradio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the Dirble requests. Any failure, an error status included, gives null.
 */
public final class HttpClient
{
	public static String fetch(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null)
			{
				// Each line gets a '\n', so a non-empty body always ends with one and CR LF line
				// endings come back as LF.
				body.append(line).append('\n');
			}

			reader.close();
			return body.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// connection is still null here only if the URL could not be parsed or opened.
			if (connection != null)
				connection.disconnect();
		}
	}
}
