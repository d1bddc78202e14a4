/*
 * Supplies one page of an intro slider: the slider library asks it for background and button
 * colours, and onCreateView builds the page from a stored image resource and text resource.
 * setSlideValues must run before the view is created, because onCreateView only reads the stored
 * ids and both colour accessors return 0 until it runs.
 */
package com.selsalor.tools.xnotch_xoutof10.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsalor.tools.xnotch_xoutof10.R;

public final class IntroSlideFragment extends agency.tango.materialintroscreen.SlideFragment {
    private ImageView introImage;
    private TextView introText;
    private int backgroundColor;
    private int buttonsColor;
    private int imageRes;
    private int textRes;

    @Override
    public final int backgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_intro, viewGroup, false);
        introImage = (ImageView) rootView.findViewById(R.id.intro_img);
        introText = (TextView) rootView.findViewById(R.id.intro_txt);
        // The typeface is read from the app's assets each time the view is created and applied
        // only to the text view.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/UVNThayGiaoNang_R.TTF");
        introText.setTypeface(typeface);
        // The resource id is boxed to Integer so that Glide treats it as a resource id.
        Glide.with(getActivity()).load(Integer.valueOf(this.imageRes)).into(introImage);
        introText.setText(this.textRes);
        return rootView;
    }

    public final void setSlideValues(int backgroundColor, int buttonsColor, int imageRes, int textRes) {
        this.backgroundColor = backgroundColor;
        this.buttonsColor = buttonsColor;
        this.imageRes = imageRes;
        this.textRes = textRes;
    }

    @Override
    public final int buttonsColor() {
        return this.buttonsColor;
    }
}
