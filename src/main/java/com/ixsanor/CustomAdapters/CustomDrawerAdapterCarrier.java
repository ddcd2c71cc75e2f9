/*
 * Builds the carrier's side drawer as a list row: getView inflates the layout once, fills in the
 * stored user name, highlights the current section from static flags on CarrierMainActivity, and
 * attaches a click handler to every menu entry. Entries that open a carrier screen close the
 * shared static CarrierMainActivity.mDrawerLayout first and start the activity from a one-time
 * onDrawerClosed callback. The account header toggles between the main menu and an account panel
 * with change-password and logout, tracked by pageShow. Logout and the role switch each go through
 * a confirmation dialog. setLocale changes the language of the context's resources.
 */
package com.ixsanor.CustomAdapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanor.truckmandi.AboutUs;
import com.ixsanor.truckmandi.CarrierMainActivity;
import com.ixsanor.truckmandi.ChangePassword;
import com.ixsanor.truckmandi.DrawerItem;
import com.ixsanor.truckmandi.FindLoadActivity;
import com.ixsanor.truckmandi.Logout;
import com.ixsanor.truckmandi.MainActivity1;
import com.ixsanor.truckmandi.MyApp;
import com.ixsanor.truckmandi.Prefs;
import com.ixsanor.truckmandi.R;

import java.util.List;
import java.util.Locale;

/**
 * getView never reads position or the DrawerItem at that position, so every row it inflates holds
 * the same full menu built from layoutResID.
 */
public class CustomDrawerAdapterCarrier extends ArrayAdapter<DrawerItem>{

    /**
     * Used as an Activity by getView and the click handlers, which cast it for the inflater and
     * overridePendingTransition, so a non-Activity context fails with ClassCastException.
     */
    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;
    Locale myLocale;

    /**
     * Assigned in getView each time a fresh row is inflated; the listeners read these fields when
     * clicked, so after another inflation they act on that newest row's views.
     */
    private RelativeLayout logoutPanel, changePasswordPanel, aboutLayout, contactLayout, heading2, myAccountMarker, loadMenuTitle, findLoadMenu, bookingMenuTitle, changePasswordMenu, changeRole;
    private TextView personName, loadHistoryMenuItem, loadMenuItem;
    ProgressDialog pd = new ProgressDialog(getContext());
    private RelativeLayout logout, loadHistoryMenu;
    private ImageView backButton, dropDownMarker, loadMenuIcon, loadHistoryIcon;
    private FrameLayout closeDrawer, changePassLogout;
    /**
     * True while the main menu is shown and false while the account panel is open; each click on
     * changePassLogout flips it.
     */
    private boolean pageShow = true;

    /**
     * The list is also handed to ArrayAdapter, so the drawer shows one row per element, each built
     * the same way.
     */
    public CustomDrawerAdapterCarrier(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super (context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }



    /**
     * ACTION_CALL dials at once with no confirmation step and needs the CALL_PHONE permission.
     * A missing call handler or a call permission not granted is caught here, and it is shown to
     * the user as a toast.
     */
    protected void makeCall() {
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:01155501234"));
        try {
            context.startActivity(phoneIntent);
        }catch (ActivityNotFoundException | SecurityException activityException){
            Toast.makeText(getContext(),"Call failed, please try again later.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has its text, highlight and listeners, so it is returned
        // untouched.
        View view =  convertView;

        // All setup runs only on a fresh inflation; a reused view keeps the highlight chosen when
        // it was first built.
        if(view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // attachToRoot is false because the list view adds the returned row to parent itself.
            view = inflater.inflate(layoutResID, parent, false);

            personName = (TextView) view.findViewById(R.id.main_name);
            // The name is read once here; a later change to USER_NAME does not show until a new
            // row is inflated.
            personName.setText(Prefs.getStrPref(getContext(), Prefs.USER_NAME));

            aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
            contactLayout = (RelativeLayout) view.findViewById(R.id.contact_layout);

            backButton = (ImageView) view.findViewById(R.id.back_button);
            dropDownMarker = (ImageView) view.findViewById(R.id.dropdown_marker);
            closeDrawer = (FrameLayout) view.findViewById(R.id.close_drawer_click);

            changePassLogout = (FrameLayout) view.findViewById(R.id.change_password_logout);
            changePasswordPanel = (RelativeLayout) view.findViewById(R.id.change_password_panel);
            logoutPanel = (RelativeLayout) view.findViewById(R.id.logout_panel);

            myAccountMarker = (RelativeLayout) view.findViewById(R.id.myAccount);
            loadMenuTitle = (RelativeLayout) view.findViewById(R.id.load_menu_title);
            heading2 = (RelativeLayout) view.findViewById(R.id.heading2);
            loadHistoryMenu = (RelativeLayout) view.findViewById(R.id.load_history_menu);
            findLoadMenu = (RelativeLayout) view.findViewById(R.id.find_load_menu);

            loadHistoryMenuItem = (TextView) view.findViewById(R.id.load_history_menu_item);
            loadHistoryIcon = (ImageView) view.findViewById(R.id.load_history_icon);

            loadMenuItem = (TextView) view.findViewById(R.id.load_panel);
            loadMenuIcon = (ImageView) view.findViewById(R.id.load_query_icon);

            changeRole = (RelativeLayout) view.findViewById(R.id.change_role);

            if (Prefs.getBoolPref(context.getApplicationContext(), Prefs.VERIFIED_AS_BOTH, true)){
            }

            //Code which decides which option to show in highLight color.
            if(CarrierMainActivity.mainActivityRunning == true){
                // Highlighting happens only while mainActivityRunning is true: loadHistoryRunning
                // true turns the history entry green, and false turns the load-query entry green
                // instead.
                if(CarrierMainActivity.loadHistoryRunning == true) {

                    loadHistoryMenuItem.setTextColor(context.getResources().getColor(R.color.mid_green));
                    loadHistoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.history_green));

                }else {

                    loadMenuItem.setTextColor(context.getResources().getColor(R.color.mid_green));
                    loadMenuIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.queries_green));

                }
            }


            loadHistoryMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When the history screen is already running, the click just closes the drawer
                    // and starts nothing.
                    if(CarrierMainActivity.loadHistoryRunning == false) {

                        // The drawer is closed first, and the activity starts in onDrawerClosed,
                        // so the new screen opens after the closing animation ends.
                        // The listener is added beside the activity's toggle and removes itself
                        // once it has run, so a later close starts nothing.
                        CarrierMainActivity.mDrawerLayout.closeDrawers();
                        CarrierMainActivity.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

                            @Override
                            public void onDrawerSlide(View view, float v) {}

                            @Override
                            public void onDrawerOpened(View view) {}

                            @Override
                            public void onDrawerClosed(View view) {

                                CarrierMainActivity.mDrawerLayout.removeDrawerListener(this);
                                // CarrierMainActivity is started again rather than changed in
                                // place, with previousScreen set to "history-delivered".
                                Intent myIntent = new Intent(getContext(), CarrierMainActivity.class);
                                myIntent.putExtra("previousScreen", "history-delivered");
                                context.startActivity(myIntent);

                            }

                            @Override
                            public void onDrawerStateChanged(int i) {
                            }
                        });
                    }else {
                        CarrierMainActivity.mDrawerLayout.closeDrawers();
                    }

                }

            });

            // The role-switch entry is only made visible here, never hidden, so it appears when
            // the user is verified as both roles.
            if(Prefs.getBoolPref(context, Prefs.VERIFIED_AS_BOTH) == true){
                changeRole.setVisibility(View.VISIBLE);
            }

            closeDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the drawer through the static layout on CarrierMainActivity, which
                    // must be set before this click.
                    CarrierMainActivity.mDrawerLayout.closeDrawers();
                }
            });

            changePassLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opening the account panel hides every menu entry, the contact entry and the
                    // role switch, then shows the change-password and logout panels.
                    if(pageShow == true){

                        contactLayout.setVisibility(View.GONE);
                        heading2.setVisibility(View.GONE);
                        findLoadMenu.setVisibility(View.GONE);
                        loadHistoryMenu.setVisibility(View.GONE);

                        loadMenuTitle.setVisibility(View.GONE);
                        aboutLayout.setVisibility(View.GONE);
                        changeRole.setVisibility(View.GONE);

                        // While the account panel is open, the header marker and name turn mid
                        // green; the else branch sets them back to white.
                        dropDownMarker.setImageDrawable(context.getResources().getDrawable(R.drawable.triangle_green));
                        personName.setTextColor(context.getResources().getColor(R.color.mid_green));
                        myAccountMarker.setVisibility(View.VISIBLE);

                        changePasswordPanel.setVisibility(View.VISIBLE);
                        logoutPanel.setVisibility(View.VISIBLE);
                        pageShow = false;
                    }else{


                        loadMenuTitle.setVisibility(View.VISIBLE);
                        loadHistoryMenu.setVisibility(View.VISIBLE);

                        heading2.setVisibility(View.VISIBLE);
                        findLoadMenu.setVisibility(View.VISIBLE);
                        aboutLayout.setVisibility(View.VISIBLE);

                        // The role switch comes back only when VERIFIED_AS_BOTH is set, read with
                        // a false default, so collapsing the panel does not show it to a
                        // single-role user.
                        if(Prefs.getBoolPref(context.getApplicationContext(), Prefs.VERIFIED_AS_BOTH, false) == true){
                            changeRole.setVisibility(View.VISIBLE);
                        }

                        contactLayout.setVisibility(View.VISIBLE);
                        aboutLayout.setVisibility(View.VISIBLE);

                        dropDownMarker.setImageDrawable(context.getResources().getDrawable(R.drawable.triangle_white));
                        personName.setTextColor(context.getResources().getColor(R.color.white));
                        myAccountMarker.setVisibility(View.GONE);

                        changePasswordPanel.setVisibility(View.GONE);
                        logoutPanel.setVisibility(View.GONE);
                        // Resetting to true means the next click opens the account panel again.
                        pageShow = true;
                    }

                }
            });

            logoutPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Nothing is logged out until the user confirms in this dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle("Log Out");
                    alertDialog.setMessage("Are You Sure?");

                    alertDialog.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Runs only from the positive button; Cancel leaves the session as it
                            // is.
                            Logout.execute(context);

                        }
                    });

                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling just dismisses the dialog, since no cancel
                                    // listener is set on the builder.
                                    dialog.cancel();
                                }
                            });

                    alertDialog.show();

                }
            });

            loadMenuTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same close-then-start pattern as the history entry, keyed on
                    // loadQueryRunning: if the load-query screen is already showing, the drawer
                    // only closes.
                    if(CarrierMainActivity.loadQueryRunning == false) {
                        CarrierMainActivity.mDrawerLayout.closeDrawers();
                        CarrierMainActivity.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

                            @Override
                            public void onDrawerSlide(View view, float v) {

                            }

                            @Override
                            public void onDrawerOpened(View view) {

                            }

                            @Override
                            public void onDrawerClosed(View view) {

                                CarrierMainActivity.mDrawerLayout.removeDrawerListener(this);
                                Intent myIntent = new Intent(getContext(), CarrierMainActivity.class);
                                // This time CarrierMainActivity is started with previousScreen set
                                // to "query-incoming".
                                myIntent.putExtra("previousScreen", "query-incoming");
                                context.startActivity(myIntent);


                            }

                            @Override
                            public void onDrawerStateChanged(int i) {
                            }
                        });
                    }else{
                        CarrierMainActivity.mDrawerLayout.closeDrawers();
                    }
                }
            });

            // Unlike the carrier screens, Find Load starts at once without closing the drawer
            // first.
            findLoadMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(getContext(), FindLoadActivity.class));
                    ((Activity)context).overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);
                }
            });

            aboutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // About opens the same way as Find Load, with no drawer close and the same
                    // slide-up transition.
                    context.startActivity(new Intent(getContext(), AboutUs.class));
                    ((Activity)context).overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);
                }
            });

            changeRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The confirmation dialog stands between the click and the switch; nothing
                    // changes if the user cancels.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle("Are You Sure?");
                    alertDialog.setMessage("You are switching to booking panel. You can come back to load panel from sidebar anytime.");

                    alertDialog.setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The event is recorded when the user confirms, before the
                                    // drawer closes, so it is counted even if the switch screen
                                    // never starts.
                                    MyApp.getMixPanel().track("SwitchToBookingPanelConfirmClick");
                                    CarrierMainActivity.mDrawerLayout.closeDrawers();
                                    // As with the carrier entries, the listener removes itself on
                                    // the first close, so MainActivity1 starts once, after the
                                    // closing animation.
                                    CarrierMainActivity.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

                                        @Override
                                        public void onDrawerSlide(View view, float v) {
                                        }

                                        @Override
                                        public void onDrawerOpened(View view) {
                                        }

                                        @Override
                                        public void onDrawerClosed(View view) {


                                            CarrierMainActivity.mDrawerLayout.removeDrawerListener(this);
                                            // MainActivity1 is started with no extras, and this
                                            // activity is not finished here, so it stays on the
                                            // back stack.
                                            context.startActivity(new Intent(getContext(), MainActivity1.class));

                                        }

                                        @Override
                                        public void onDrawerStateChanged(int i) {
                                        }
                                    });
                                }
                            });

                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    alertDialog.show();

                }
            });

            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Contact places a phone call through makeCall, which reports a failure with a
                    // toast.
                    makeCall();

                }
            });

            changePasswordPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Change Password starts its activity with the same slide-up transition; the
                    // account panel stays open behind it.
                    context.startActivity(new Intent(getContext(), ChangePassword.class));
                    ((Activity)context).overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);
                }
            });

        }

        // A fresh row has been fully set up by this point; a recycled one comes back with the
        // state it already had.
        return view;
    }

    /**
     * The resources of this adapter's context, which the app's own strings come from, get the new
     * locale. For example, "hi" sets the language with no country.
     */
    public void setLocale(String lang) {
        // lang is taken as the language code alone; no country or variant is set on the new
        // Locale.
        myLocale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The context's own Configuration object is changed in place and then applied with the
        // current display metrics.
        conf.locale = myLocale;
        // Only strings loaded after this call use the new locale; views that already show text
        // keep it until they load their strings again.
        res.updateConfiguration(conf, dm);

    }
}
