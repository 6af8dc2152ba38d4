/*
 * Launches the app once against the Dirble server, prints the title and each category row with its
 * location, then draws the decor view into an ARGB bitmap and writes it as a PNG before closing
 * the activity and stopping the server.
 */
package com.belbezo.worldwideradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the Dirble stand-in, MainActivity under Robolectric, then prints the
 * screen and writes target/start-app.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = RadioHost.launch();

		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.radioTitle)).getText());
		TableLayout categories = (TableLayout) activity.findViewById(R.id.radioListUi);
		for (int i = 0; i < categories.getChildCount(); i++) {
			RadioListItem row = (RadioListItem) categories.getChildAt(i);
			System.out.println("Category: " + row.getName() + " (" + row.getLocation() + ")");
		}

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode is what makes this draw real pixels rather than leave the bitmap
		// blank.
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist there.
		FileOutputStream out = new FileOutputStream("target/start-app.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Window: target/start-app.png");
		RadioHost.close();
		RadioHost.dirble.stop();
	}
}
