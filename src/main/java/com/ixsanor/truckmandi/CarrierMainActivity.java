/*
 * Hosts the carrier's main screen: a toolbar with a navigation drawer, a two-tab pager of load
 * lists, and a floating search card that opens the load search screen. The "previousScreen" intent
 * extra picks one of two modes when the screen is created. History mode shows delivered and
 * rejected tabs, and query mode shows incoming and active tabs. The mode is kept in two static
 * flags that onStop reads to cancel queued Volley requests by tag. A listener on the app bar's
 * scroll offset shrinks and hides the search card as the bar collapses and grows it back as the
 * bar expands.
 */
package com.ixsanor.truckmandi;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsanor.CustomAdapters.CustomDrawerAdapterCarrier;
import com.ixsanor.CustomAdapters.SectionsPagerAdapter;
import com.ixsanor.cardView.carrier.CarrierFragment;
import com.ixsanor.volley.VolleyRequestQueue;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

public class CarrierMainActivity extends AppCompatActivity{

    private ViewPager mViewPager;
    Toolbar toolbar;
    private TabLayout mTabLayout;
    /**
     * Public and static, so other classes can reach the drawer without holding a reference to this
     * activity.
     */
    public static DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * True from onStart until the next onPause; static so other code can check whether this screen
     * is in the foreground.
     */
    public static boolean mainActivityRunning = false;
    /**
     * Exactly one of this flag and loadQueryRunning is set to true in onCreate, depending on the
     * launch mode; onStop uses them to choose which request tags to cancel.
     */
    public static boolean loadHistoryRunning=false;
    public static boolean loadQueryRunning=false;
    Context context;
    CustomDrawerAdapterCarrier adapter;
    List<DrawerItem> dataList;
    GoogleCloudMessaging gcm;
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    private static final String TAG = CarrierMainActivity.class.getSimpleName();
    CardView button;
    AppBarLayout appbarLayout;
    ProgressDialog pd;
    CarrierFragment carrierFragment = new CarrierFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_main);

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        appbarLayout = (AppBarLayout)findViewById(R.id.app_bar_main);
        setSupportActionBar(toolbar);
        overridePendingTransition(0, 0);

        button = (CardView) findViewById(R.id.search_truck_button);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        getSupportActionBar().setTitle("Load");
        pd=new ProgressDialog(this);


        dataList = new ArrayList<DrawerItem>();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The drawer list holds this single item, so the adapter renders one fixed drawer layout
        // rather than a list of entries.
        dataList.add(new DrawerItem(true));

        adapter = new CustomDrawerAdapterCarrier(this, R.layout.carrier_drawer_adapter,
                dataList);

        mDrawerList.setAdapter(adapter);

        // The toggle wires the toolbar's navigation icon to the drawer, and syncState below makes
        // the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                toolbar,             /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,               /* "open drawer" description */
                R.string.drawer_close               /* "close drawer" description */
        );


        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.syncState();

        // Item clicks are ignored; the single drawer item handles its own interactions inside the
        // adapter layout.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long id) {
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarrierMainActivity.this, FindLoadActivity.class);
                startActivity(intent);
                // The slide-up transition is paired with a no-op exit animation, so this screen
                // stays still while the search screen covers it.
                overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);
            }
        });

     // Any value starting with "history" selects history mode. Within that mode,
     // "history-delivered" opens tab 0 and "history-rejected" opens tab 1, and any other history
     // value leaves the pager on its default page.
     if(getIntent().getStringExtra("previousScreen")!=null && getIntent().getStringExtra("previousScreen").startsWith("history")) {
            Log.i(TAG,getIntent().getStringExtra("previousScreen"));
            getSupportActionBar().setTitle("History");
            loadHistoryRunning=true;
            loadQueryRunning=false;
            setUpHistoryViewPager(mViewPager);
            // The tab layout is bound only after the pager has its adapter, because
            // setupWithViewPager builds the tabs from the adapter's page titles.
            mTabLayout = (TabLayout) findViewById(R.id.nav_tabs);
            mTabLayout.setupWithViewPager(mViewPager);

            if((getIntent().getStringExtra("previousScreen")).equals("history-delivered")){
                mViewPager.setCurrentItem(0,false);
            }
            else if((getIntent().getStringExtra("previousScreen")).equals("history-rejected")){
                mViewPager.setCurrentItem(1,false);
            }
        }
        else{
            getSupportActionBar().setTitle("Loads");
            loadQueryRunning=true;
            loadHistoryRunning=false;
            setUpViewPager(mViewPager);
            mTabLayout = (TabLayout) findViewById(R.id.nav_tabs);
            mTabLayout.setupWithViewPager(mViewPager);

            // In query mode, "query-incoming" selects tab 0, "query-active" selects tab 1, and a
            // missing extra also falls back to tab 0.
            if(getIntent().getStringExtra("previousScreen")!=null) {
                Log.i(TAG, getIntent().getStringExtra("previousScreen"));

                if ((getIntent().getStringExtra("previousScreen")).equals("query-incoming")) {
                    mViewPager.setCurrentItem(0, false);
                }else if((getIntent().getStringExtra("previousScreen")).equals("query-active")){
                    mViewPager.setCurrentItem(1,false);
                }
            }
            else {
                mViewPager.setCurrentItem(0, false);
            }
        }

    // shouldAnimate starts true and alternates so that each direction runs once per crossing of
    // the -50 threshold. For example, an offset of -10 grows the card and clears the flag, a later
    // offset of -80 shrinks it and sets the flag, and a return to -20 grows it again. An offset of
    // exactly -50 matches neither branch.
    appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
        boolean shouldAnimate = true;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if(verticalOffset>-50 && shouldAnimate) {
                //expanded
                button
                        .animate()
                        .scaleY(1)
                        .scaleX(1)
                        .setDuration(200)
                        .setListener(new Animator.AnimatorListener() {
                            @Override public void onAnimationCancel(Animator animator) {}
                            @Override public void onAnimationRepeat(Animator animator) {}
                            @Override public void onAnimationEnd(Animator animator) {}
                            // Clearing the flag when the grow animation starts stops repeated
                            // offset callbacks from restarting it. The card is made visible first
                            // because the shrink branch leaves it GONE.
                            @Override public void onAnimationStart(Animator animator) {
                                shouldAnimate=false;
                                if(button.getVisibility()==View.GONE) {
                                    button.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
            else if(verticalOffset<-50 && !shouldAnimate) {
                //collapsed
                Log.i(TAG, "InIfChangeOffset");
                button
                        .animate()
                        .scaleY(0)
                        .scaleX(0)
                        .setDuration(200)
                        .setListener(new Animator.AnimatorListener() {
                            @Override public void onAnimationCancel(Animator animator) {}
                            @Override public void onAnimationRepeat(Animator animator) {}
                            // The card is hidden only after the shrink animation finishes, so the
                            // animation itself stays visible.
                            @Override public void onAnimationEnd(Animator animator) {
                                if(button.getVisibility()==View.VISIBLE) {
                                    button.setVisibility(View.GONE);
                                }
                            }
                            @Override public void onAnimationStart(Animator animator) {
                                shouldAnimate=true;
                            }
                        });
            }
        }
    });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Snapping the app bar open without animation pushes the offset to 0, which lets
                // the offset listener bring back the search card if it was shrunk on the previous
                // tab.
                appbarLayout.setExpanded(true, false);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });


    }
    /**
     * Both tabs are CarrierFragment pages, and their second argument (for example "INCOMING_LOAD")
     * matches the request tags that onStop cancels. With only two pages, an offscreen limit of 2
     * keeps both fragments alive while the user swipes.
     */
    private void setUpViewPager(ViewPager mViewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(CarrierFragment.newInstance("incoming", "INCOMING_LOAD"), "Incoming");
        adapter.addFragment(CarrierFragment.newInstance("active", "ACTIVE_LOAD"), "Active");
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Same layout as setUpViewPager, but for past loads; "DELIVERED_LOAD" and "REJECTED_LOAD" are
     * also tags cancelled in onStop.
     */
    private void setUpHistoryViewPager(ViewPager mViewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(CarrierFragment.newInstance("delivered", "DELIVERED_LOAD"), "Delivered");
        adapter.addFragment(CarrierFragment.newInstance("rejected", "REJECTED_LOAD"), "Rejected");
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Intent relaunch = new Intent(getBaseContext(), MainActivity1.class);
        startActivity(relaunch);

    }

    @Override
    public void onBackPressed() {
        if(mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mDrawerLayout.closeDrawers();
        }
        else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Confirm Exit");
            alertDialog.setMessage(getString(R.string.messageexit));
            alertDialog.setPositiveButton(R.string.ha, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent a = new Intent(Intent.ACTION_MAIN);
                    a.addCategory(Intent.CATEGORY_HOME);
                    // CLEAR_TASK only takes effect together with NEW_TASK, which is why the two
                    // flags are combined here.
                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(a);
                }
            });
            alertDialog.setNegativeButton(R.string.nahi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainActivityRunning = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mainActivityRunning = true;
    }

    @Override
    protected void onStop() {
        // The queue is null-checked before any cancelAll call. Which pair of tags is cancelled
        // depends on whichever mode flag onCreate set.
        super.onStop();
        if (VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue() != null) {
            if(loadHistoryRunning) {
                VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll("INCOMING_LOAD");
                VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll("ACTIVE_LOAD");
            }
            if(loadQueryRunning){
                VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll("DELIVERED_LOAD");
                VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll("REJECTED_LOAD");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Queued analytics events are flushed before the activity is torn down, so they are not
        // held until the next session.
        MyApp.getMixPanel().flush();
        super.onDestroy();
    }
}
