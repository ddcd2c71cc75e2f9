/*
 * Shows three intro slides in a pager and offers two ways forward. The sign-up button opens
 * Register1, tagging the intent with this class's simple name, and the login frame opens Login1;
 * both use a fade-in transition. onCreate binds the views, fills the pager through
 * setUpSlideViewPager, then wires the listeners. Back asks for confirmation and, on yes, sends the
 * user to the home screen instead of finishing this activity.
 */
package com.ixsanor.truckmandi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixsanor.CustomAdapters.SectionsPagerAdapter;

public class SlideIntroScreen extends AppCompatActivity {

    private ViewPager mViewPager;
    private AppCompatButton signup;
    private TextView login;
    private FrameLayout loginOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);

        mViewPager = (ViewPager)findViewById(R.id.slide_pager);
        signup = (AppCompatButton) findViewById(R.id.sign_up_button);
        login = (TextView)findViewById(R.id.login);
        loginOpen = (FrameLayout)findViewById(R.id.loginOpen);

      setUpSlideViewPager(mViewPager);


        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SlideIntroScreen.this,Register1.class);
                // Passes SlideIntroScreen under the key calling activity, so the receiving screen
                // can tell which screen started it.
                i.putExtra("calling activity",SlideIntroScreen.this.getClass().getSimpleName());
                SlideIntroScreen.this.startActivity(i);
                // Must follow startActivity so that it applies to this transition rather than a
                // later one.
                SlideIntroScreen.this.overridePendingTransition(R.anim.fade_in_simple,R.anim.nothing);
            }
        });

        loginOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SlideIntroScreen.this,Login1.class);
              SlideIntroScreen.this.startActivity(i);
                SlideIntroScreen.this.overridePendingTransition(R.anim.fade_in_simple,R.anim.nothing);
            }
        });
    }


    /**
     * Replaces the default back behaviour, so back never finishes this screen directly; the dialog
     * decides.
     */
    @Override
    public void onBackPressed()
    {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SlideIntroScreen.this);
		alertDialog.setTitle("Confirm Exit");
		alertDialog.setMessage(getString(R.string.messageexit));

		alertDialog.setPositiveButton(R.string.ha,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// Yes opens the launcher home screen. This activity is not finished, so
						// returning to the app shows it again.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);

					}
				});
		alertDialog.setNegativeButton(R.string.nahi,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No only closes the dialog and leaves the user on the intro screen.
						dialog.cancel();
					}
				});
		alertDialog.show();
    }

    //Adds the intro slides to the pager
    private void setUpSlideViewPager(ViewPager viewPager)
    {
        // Slides appear in the order they are added, each paired with the title one, two or three.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new SlideIntroScreenOne(), "one");
        adapter.addFragment(new SlideIntroScreenTwo(), "two");
        adapter.addFragment(new SlideIntroScreenThree(), "three");

        viewPager.setAdapter(adapter);
    }

}
