/*
 * Shows a fixed about text as HTML in one text view, forced to black on white, and closes the
 * screen when that text is tapped. onCreate inflates the layout, finds the view, sets its colors,
 * renders the markup and attaches the click listener that calls finish.
 */
package com.belbezo.worldwideradio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends Activity {

	TextView aboutText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		aboutText = (TextView)findViewById(R.id.ettext);
		
		// View.setBackground exists only from API 16, hence the version check; the
		// setBackgroundColor call below sets the same white on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			aboutText.setBackground(new ColorDrawable(Color.WHITE));	
		}
		aboutText.setBackgroundColor(Color.WHITE);		
		aboutText.setTextColor(Color.BLACK);
		// Html.fromHtml turns the markup into styled text inside the TextView rather than showing
		// a web page.
		aboutText.setText(Html.fromHtml("<!DOCTYPE HTML> <html><head><meta charset=\"utf-8\" /></head><body style=\"color:#000000\">"
				+ "<h2>About</h2>"
				+ "<div>"
				+	"<p>World Wide Radio is your gateway to truly thousands of online streaming radio stations. Station data are received from the Dirble database.</p>"
				+ "<p>Enjoy.</p>"
				+	"<p>You can find more applications at "
				+	"<a style=\"color: #aaaaaa\" href=\"http://www.radio-apps.example/android/\" "
				+	"target=\"_blank\">http://www.radio-apps.example/android/</a></p>"
				+ "<p>If you have any suggestions for this application we would love to hear them. "
				+ "You may contact us through www.radio-apps.example</p>"
				+ "<p></p></div>"
				+ "</body></html>"));	
		
		// A tap anywhere on the text ends this activity and returns to the screen that started it.
		aboutText.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();				
			}
		});	
	}	
}
