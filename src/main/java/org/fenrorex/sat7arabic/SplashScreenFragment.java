/*
 * Fragment that only inflates the splash layout, without attaching it to the container.
 * MainActivity adds it over the content and removes it after a delay.
 */
package org.fenrorex.sat7arabic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Simple splash screen fragment
 * 
 */
public class SplashScreenFragment extends Fragment
{

	public SplashScreenFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Delay in milliseconds that MainActivity waits before it removes the splash, so 3000 is three
	 * seconds.
	 */
	public static final int SPLASH_DISPLAY_LENGTH = 3000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.splash, container, false);
	}

}
