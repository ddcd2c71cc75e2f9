/*
 * A fragment for the third intro page. It only inflates slide_intro_three and does not attach it
 * to the container, leaving that to the fragment manager.
 */
package com.ixsanor.truckmandi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Intro slide 3 of SlideIntroScreen.
 */
public class SlideIntroScreenThree extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slide_intro_three, container, false);
    }
}
