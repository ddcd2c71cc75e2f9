/*
 * Builds the customer home screen: a toolbar with a one-row navigation drawer, a button that opens
 * SearchActivity, and a two-tab pager of CustomerFragment lists picked from the "previousScreen"
 * extra. Static fields expose the drawer, a foreground flag and which of history or bookings is
 * shown. Back closes an open drawer first; otherwise it asks before sending the user to the device
 * home screen.
 */
package com.ixsanor.truckmandi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.ixsanor.CustomAdapters.CustomDrawerAdapter;
import com.ixsanor.CustomAdapters.SectionsPagerAdapter;
import com.ixsanor.cardview.CustomerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer home screen, the twin of CarrierMainActivity. The "previousScreen" extra picks the
 * Pending/Confirmed queries or, when it starts with "history", the Delivered/Cancelled history.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Being static, it holds the drawer of the most recently created instance, and onBackPressed
     * reads it through this field.
     */
    public static DrawerLayout mDrawerLayout;
    /** True only while this screen is in the foreground. */
    public static boolean mainActivityRunning = false;
    /**
     * After onCreate exactly one of these two flags is true, since both are set from the same
     * previousScreen test.
     */
    public static boolean bookingHistoryRunning = false;
    public static boolean bookingQueryRunning = false;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the carrier main layout, so every id looked up below comes from that layout.
        setContentView(R.layout.activity_carrier_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Passing 0 for both arguments turns off the enter and exit animations for this launch.
        overridePendingTransition(0, 0);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        List<DrawerItem> dataList = new ArrayList<DrawerItem>();
        // A single item with showMenu true gives the drawer list exactly one row.
        dataList.add(new DrawerItem(true));
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new CustomDrawerAdapter(this, R.layout.customer_drawer_adapter, dataList));

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // syncState runs after the listener is set so the toolbar icon matches the drawer's
        // current open or closed state.
        mDrawerToggle.syncState();

        findViewById(R.id.search_truck_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity1.this, SearchActivity.class));
                overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);
            }
        });

        String previousScreen = getIntent().getStringExtra("previousScreen");
        // A null extra means bookings. Any value starting with "history", such as
        // "history-cancelled", picks the history tabs, because only the prefix is checked.
        bookingHistoryRunning = previousScreen != null && previousScreen.startsWith("history");
        bookingQueryRunning = !bookingHistoryRunning;
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        if (bookingHistoryRunning) {
            getSupportActionBar().setTitle("History");
            adapter.addFragment(CustomerFragment.newInstance("delivered", "DELIVERED_QUERY"), "Delivered");
            adapter.addFragment(CustomerFragment.newInstance("cancelled", "CANCELLED_QUERY"), "Cancelled");
        } else {
            getSupportActionBar().setTitle("Bookings");
            adapter.addFragment(CustomerFragment.newInstance("pending", "PENDING_QUERY"), "Pending");
            adapter.addFragment(CustomerFragment.newInstance("confirmed", "CONFIRMED_QUERY"), "Confirmed");
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.nav_tabs)).setupWithViewPager(mViewPager);
        // "query-confirmed" and "history-cancelled" open the second tab.
        if ("query-confirmed".equals(previousScreen) || "history-cancelled".equals(previousScreen)) {
            // false skips the scroll animation, so the second tab is already selected when the
            // screen first appears.
            mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the Back press, and no exit dialog is shown.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm Exit");
        alertDialog.setMessage(getString(R.string.messageexit));
        alertDialog.setPositiveButton(R.string.ha, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes starts the device home screen in a new task instead of finishing this
                // activity.
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(a);
            }
        });
        alertDialog.setNegativeButton(R.string.nahi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // No only dismisses the dialog and the screen stays as it was.
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is raised here in onStart and lowered in onPause.
        mainActivityRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainActivityRunning = false;
    }

    @Override
    protected void onDestroy() {
        // Mixpanel's flush sends any queued events before the screen goes away.
        MyApp.getMixPanel().flush();
        super.onDestroy();
    }
}
