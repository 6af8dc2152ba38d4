/*
 * Collects static helpers used across the app. decodeText turns a Base64 string into bytes and
 * passes them to gunzip, which inflates them into text. showAlert builds a one-button dialog, and
 * openUrl falls back to it when no activity can view a link.
 */
package com.belbezo.worldwideradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class AppUtils
{
	public static String decodeText(String string)
	{
		String val = "";
		try
		{
			// Only an IOException from gunzip is caught here, and in that case the method returns
			// the initial value of val.
			byte[] binaryData = Base64.decode(string, Base64.NO_WRAP);
			val = gunzip(binaryData);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return val;
	}

	public static String gunzip(byte[] gzipped) throws IOException
	{
		ByteArrayInputStream input = new ByteArrayInputStream(gzipped);
		// The stream buffer and the read buffer are both 32 bytes. Each chunk read is turned into
		// a String with the platform default charset and appended, until read returns -1 at the
		// end of the stream.
		GZIPInputStream inflaterInputStream = new GZIPInputStream(input, 32);
		StringBuilder out = new StringBuilder();

		byte[] tmp = new byte[32];

		int available;
		while ((available = inflaterInputStream.read(tmp)) != -1)
		{
			String s = new String(tmp, 0, available);
			out.append(s);
		}

		inflaterInputStream.close();
		input.close();

		return out.toString();
	}

	
	public static void showAlert(Context context, String title, String message, int iconType, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// setCancelable(false) stops the back key from closing the dialog, so the OK button is the
		// way out. When listener is null, OK only dismisses the dialog.
		alert.setTitle(title).setCancelable(false).setIcon(iconType).setMessage(message).setPositiveButton("OK", listener).create().show();
	}	
	
	public static void openUrl(String url, Context context)
	{
		Uri webpage = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		
		// resolveActivity returns null when nothing can handle ACTION_VIEW for this URI. Checking
		// it first avoids the ActivityNotFoundException that startActivity would throw. The icon
		// argument 0 means no icon resource is set.
		if (intent.resolveActivity(context.getPackageManager()) != null)
		{
		    context.startActivity(intent);
		}
		else
		{
			AppUtils.showAlert(context, "Error", "Could not find a web browser to handle this action", 0, null);
		}
	}
}
