/*
 * Shows the about screen from the aboutusf layout and, on back, closes it with a slide-down exit.
 */
package com.ixsanor.truckmandi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("About Us");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutusf);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
        // Runs after finish so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.nothing, R.anim.slide_down_out);
    }
}
