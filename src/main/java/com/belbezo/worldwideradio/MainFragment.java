/*
 * Inflates the main player screen, applies a font from assets to the station name and location,
 * and keeps the loading image in a static field. Other classes reach that image through
 * getLoadingImage.
 */
package com.belbezo.worldwideradio;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MainFragment extends Fragment {
    /**
     * Set on each onCreateView, so it is null until the first view is created and points at the
     * latest inflated view after that.
     */
    private static ImageView loadingImage;
    private static TextView radioNameView;
    private TextView radioLocationView;
    

	public static ImageView getLoadingImage() {
		return loadingImage;
	}    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {      
        View rootView = inflater.inflate(R.layout.main_main, root, false);

        loadingImage = (ImageView)rootView.findViewById(R.id.loading);
        radioNameView = (TextView) rootView.findViewById(R.id.mainRadioName);
        radioLocationView = (TextView)rootView.findViewById(R.id.mainRadioLocation);
        
        // The font is loaded from assets on every view creation; Typeface.createFromAsset throws
        // if the file is absent.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.otf");     
        radioNameView.setTypeface(font);
        radioLocationView.setTypeface(font);
        
        return rootView;
    }
}
