/*
 * Shows a splash screen for 1.5 seconds, then either reveals a no-network panel with a call button
 * or sends the user to the next screen based on stored verification flags. All routing happens in
 * the delayed runnable, which uses views captured as finals in onCreate. Each onward route starts
 * one activity and then finishes this one, so the splash is not left on the back stack.
 */
package com.ixsanor.truckmandi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixsanor.dto.app.LocalVariable;

public class IntroScreen extends Activity {

	private ConnectionDetector connectionDetector;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);
		connectionDetector = new ConnectionDetector(IntroScreen.this);
		final RelativeLayout noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network);
		final Button callus = (Button) findViewById(R.id.call_us_button);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);
		
		
		// A Handler created here posts to this thread's looper, so the runnable can change views
		// directly.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				// Back finished the splash during the wait: the user left, so nothing opens.
				if (isFinishing()) return;
				
				// When offline, the screen stays open and the progress bar is swapped for the
				// no-network panel; nothing repeats the connectivity check.
				if(!connectionDetector.isConnectedToInternet()){
					noNetworkLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					callus.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							makeCall();
							finish();
						}
					});
				}
				
				else{
				if (Prefs.getBoolPref(MyApp.getAppContext(), LocalVariable.user_verified)) {
						// Users verified as both go to CarrierMainActivity; every other verified
						// user goes to MainActivity1.
						if (Prefs.getBoolPref(MyApp.getAppContext(),	Prefs.VERIFIED_AS_BOTH)) {
							
								startActivity(new Intent(IntroScreen.this, CarrierMainActivity.class));
						} else {
						startActivity(new Intent(IntroScreen.this, MainActivity1.class));
							}
				} else {
					// Unverified users go to the slide intro, which fades in while this screen
					// does not animate out.
					startActivity(new Intent(IntroScreen.this, SlideIntroScreen.class));
					overridePendingTransition(R.anim.fade_in_simple,
							R.anim.nothing);
						}
				finish();
				}
			}
		}, 1500);
				
	}

	protected void makeCall() {
		// ACTION_CALL places the call directly instead of opening the dialer.
		Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:01100000000"));
        try {
            startActivity(call);
            finish();
        } catch (ActivityNotFoundException ex) {
        	// If no app can handle the call, a short toast appears and this screen stays open.
        	Toast.makeText(IntroScreen.this, "Call failed, please try again later.",
                    Toast.LENGTH_SHORT).show();	
        }
	}

}
