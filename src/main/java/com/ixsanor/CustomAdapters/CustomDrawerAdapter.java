/*
 * Builds the navigation drawer's content as a single adapter row and wires each menu entry to its
 * action: opening screens, placing a call, confirming logout or a role switch, and toggling
 * between the main menu and an account panel. On inflation it reads the user name and the
 * both-roles flag from Prefs, and highlights the current screen from MainActivity1's static
 * running flags. Navigation to another MainActivity1 screen or to the carrier screen first closes
 * the shared MainActivity1.mDrawerLayout, then starts the activity from a one-shot drawer
 * listener. View references live in fields that the click listeners read when they are clicked.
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
import com.ixsanor.truckmandi.Logout;
import com.ixsanor.truckmandi.MainActivity1;
import com.ixsanor.truckmandi.MyApp;
import com.ixsanor.truckmandi.Prefs;
import com.ixsanor.truckmandi.R;
import com.ixsanor.truckmandi.SearchActivity;

import java.util.List;
import java.util.Locale;

/**
 * Adapter whose rows ignore their DrawerItem and position: every newly inflated row is the same
 * full drawer layout with its own listeners.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Kept because getView and the click handlers cast it to Activity for the inflater and for
     * overridePendingTransition, so it must be an Activity.
     */
    Context context;
    /**
     * Stored here but never read in this class; the adapter's items come through the superclass.
     */
    List<DrawerItem> drawerItemList;
    /**
     * Layout inflated for each new row; it must contain every view id looked up in getView.
     */
    int layoutResID;
    /**
     * Set only by setLocale, and holds the last language requested.
     */
    Locale myLocale;

    /**
     * These fields are reassigned on every inflation, and the listeners read them when clicked, so
     * clicks act on the views of the most recently inflated row.
     */
    private RelativeLayout bookingMenuTitle;
    private TextView bookingMenuItem;
    private ImageView bookingMenuIcon;
    private RelativeLayout aboutLayout;
    private RelativeLayout bookingHistoryMenu;
    private ImageView bookingHistoryIcon;
    private TextView bookingHistoryMenuItem;
    private RelativeLayout bookTruckMenu;
    private RelativeLayout contactLayout;
    private ImageView backButton;
    private FrameLayout closeDrawer;
    private ImageView dropDownMarker;
    private FrameLayout changePassLogout;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed to the constructor here.
     */
    ProgressDialog pd = new ProgressDialog(getContext());
    private RelativeLayout bookingHeading;
    private RelativeLayout myAccountMarker;
    private RelativeLayout changeRole;
    private RelativeLayout changePasswordMenu;

    private RelativeLayout changePasswordPanel;
    private RelativeLayout logoutPanel;

    /**
     * True while the main menu is shown, false while the account panel (change password and
     * logout) is shown; changePassLogout flips it on each tap.
     */
    private boolean pageShow = true;
    private TextView personName;
    private RelativeLayout logout;

    /**
     * The context passed here must be an Activity, because getView casts it.
     */
    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    /**
     * Starts a direct call with ACTION_CALL. A missing call handler or a call permission not granted
     * is caught, and it is shown as a short toast.
     */
    protected void makeCall() {
        // ACTION_CALL dials straight away without a confirmation screen, which is why the
        // SecurityException below is caught alongside a missing handler.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:0000000000"));
        try{
            context.startActivity(phoneIntent);
        } catch (android.content.ActivityNotFoundException | SecurityException ex){
            Toast.makeText(getContext(), "Call failed, please try again later.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A recycled convertView is returned untouched, so its name text, highlight and listeners stay
     * as they were set when it was first inflated.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)    {
        View view = convertView;

        // The drawer content is built and wired only when a new row is inflated
        if (convertView == null) {
            // Throws ClassCastException if the adapter was built with a non-Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // attachToRoot is false because the list view attaches the returned row itself.
            view = inflater.inflate(layoutResID, parent, false);
            personName= (TextView)view.findViewById(R.id.main_name);
            // The name is read from Prefs once per inflation; a later change to USER_NAME shows
            // only in a newly inflated row.
            personName.setText(Prefs.getStrPref(getContext(),Prefs.USER_NAME));
            bookingMenuTitle  = (RelativeLayout)view.findViewById(R.id.booking_Menu_title);
            bookingMenuIcon= (ImageView)view.findViewById(R.id.booking_query_icon);
            bookingMenuItem = (TextView)view.findViewById(R.id.booking_panel);
            aboutLayout = (RelativeLayout)view.findViewById(R.id.about_layout);
            bookingHistoryMenu= (RelativeLayout) view.findViewById(R.id.booking_history_menu);
            bookingHistoryIcon= (ImageView) view.findViewById(R.id.booking_history_icon);
            bookingHistoryMenuItem = (TextView)view.findViewById(R.id.booking_history_menu_item);
            bookTruckMenu= (RelativeLayout)view.findViewById(R.id.book_truck_menu);
            contactLayout= (RelativeLayout)view.findViewById(R.id.contact_layout);
            backButton = (ImageView)view.findViewById(R.id.back_button);
            dropDownMarker= (ImageView)view.findViewById(R.id.dropdown_marker);
            closeDrawer= (FrameLayout)view.findViewById(R.id.close_drawer_click);
            changePassLogout = (FrameLayout)view.findViewById(R.id.change_password_logout);
            changePasswordPanel = (RelativeLayout)view.findViewById(R.id.change_password_panel);
            logoutPanel = (RelativeLayout)view.findViewById(R.id.logout_panel);
            bookingHeading = (RelativeLayout)view.findViewById(R.id.heading1);
            myAccountMarker = (RelativeLayout)view.findViewById(R.id.myAccount);
            changeRole = (RelativeLayout)view.findViewById(R.id.change_role);

            // Highlights the current entry only while MainActivity1 is running. For example, with
            // mainActivityRunning true and bookingHistoryRunning false, the booking-queries text
            // and icon turn green and history keeps its layout colours.
            if(MainActivity1.mainActivityRunning){
                if(MainActivity1.bookingHistoryRunning){
                    bookingHistoryMenuItem.setTextColor(context.getResources().getColor(R.color.mid_green));
                    bookingHistoryIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.history_green));
                }
                else {
                    bookingMenuItem.setTextColor(context.getResources().getColor(R.color.mid_green));
                    bookingMenuIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.queries_green));
                }
            }

            bookingHistoryMenu.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          // If history is already on screen, the tap only
                                                          // closes the drawer and starts nothing.
                                                          if (!MainActivity1.bookingHistoryRunning) {
                                                              MainActivity1.mDrawerLayout.closeDrawers();
                                                              // closeDrawers only starts the close animation. The
                                                              // listener added right after it fires onDrawerClosed
                                                              // when the animation ends, so the next screen opens
                                                              // only once the drawer is fully shut. It is added
                                                              // beside the activity's toggle and removes itself
                                                              // once it has run.
                                                              MainActivity1.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                                                                  @Override
                                                                  public void onDrawerSlide(View drawerView, float slideOffset) {
                                                                      // Respond when the drawer's position changes
                                                                  }

                                                                  @Override
                                                                  public void onDrawerOpened(View drawerView) {
                                                                      // Respond when the drawer is opened
                                                                  }

                                                                  @Override
                                                                  public void onDrawerClosed(View drawerView) {
                                                                      // Respond when the drawer is closed
                                                                      MainActivity1.mDrawerLayout.removeDrawerListener(this);
                                                                      Intent myIntent = new Intent(getContext(), MainActivity1.class);
                                                                      // The previousScreen value separates this path from
                                                                      // the booking-queries entry, which sends
                                                                      // query-pending to the same activity.
                                                                      myIntent.putExtra("previousScreen", "history-delivered");
                                                                      context.startActivity(myIntent);
                                                                  }

                                                                  @Override
                                                                  public void onDrawerStateChanged(int newState) {
                                                                      // Respond when the drawer motion state changes
                                                                  }
                                                              });

                                                          } else {
                                                              // No listener is added on this branch, so closing
                                                              // the drawer leads to no navigation.
                                                              MainActivity1.mDrawerLayout.closeDrawers();
                                                          }
                                                      }
                                                  }
            );


            // The role switch starts with the layout's own visibility and is shown only when the
            // user is verified for both roles.
            if (Prefs.getBoolPref(context,Prefs.VERIFIED_AS_BOTH)){
                changeRole.setVisibility(View.VISIBLE);
            }


            // Closes the drawer without navigating anywhere.
            closeDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity1.mDrawerLayout.closeDrawers();

                }
            });
            // Each tap swaps between the two views. Starting from pageShow true, a tap hides the
            // six menu groups and the role switch, shows the account panels and marker, turns the
            // name and triangle green, and sets pageShow false; the next tap reverses all of it.
            changePassLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pageShow){
                        bookingMenuTitle.setVisibility(View.GONE);
                        aboutLayout.setVisibility(View.GONE);
                        bookingHeading.setVisibility(View.GONE);
                        bookingHistoryMenu.setVisibility(View.GONE);
                        bookTruckMenu.setVisibility(View.GONE);
                        contactLayout.setVisibility(View.GONE);
                        dropDownMarker.setImageDrawable(context.getResources().getDrawable(R.drawable.triangle_green));
                        personName.setTextColor(context.getResources().getColor(R.color.mid_green));
                        changePasswordPanel.setVisibility(View.VISIBLE);
                        logoutPanel.setVisibility(View.VISIBLE);
                        myAccountMarker.setVisibility(View.VISIBLE);
                        // Hidden in the account view whatever the both-roles flag says; the
                        // restore branch checks the flag again before showing it.
                        changeRole.setVisibility(View.GONE);
                        pageShow=false;
                    }else{
                        bookingMenuTitle.setVisibility(View.VISIBLE);
                        bookingHistoryMenu.setVisibility(View.VISIBLE);
                        bookTruckMenu.setVisibility(View.VISIBLE);
                        bookingHeading.setVisibility(View.VISIBLE);
                        // Restoring the menu reads VERIFIED_AS_BOTH with a default of false, as the
                        // initial setup does.
                        if (Prefs.getBoolPref(context.getApplicationContext(), Prefs.VERIFIED_AS_BOTH, false)) {
                            changeRole.setVisibility(View.VISIBLE);
                        }
                        contactLayout.setVisibility(View.VISIBLE);
                        aboutLayout.setVisibility(View.VISIBLE);
                        dropDownMarker.setImageDrawable(context.getResources().getDrawable(R.drawable.triangle_white));
                        personName.setTextColor(context.getResources().getColor(R.color.white));
                        myAccountMarker.setVisibility(View.GONE);
                        changePasswordPanel.setVisibility(View.GONE);
                        logoutPanel.setVisibility(View.GONE);
                        pageShow=true;
                    }

                }
            });

            // Logout runs only from the dialog's positive button; a tap on the panel alone only
            // shows the confirmation.
            logoutPanel.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle("Log Out");
                    alertDialog.setMessage("Are You Sure?");
                    alertDialog.setPositiveButton("Log Out",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The adapter's context is passed so the logout logic runs
                                    // against the hosting activity.
                                    Logout.execute(context);
                                }
                            });
                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only dismisses the dialog; nothing else changes.
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();


                }
            });

            // Same close-then-navigate pattern as the history entry, skipped with only a drawer
            // close when the booking-query screen is already running.
            bookingMenuTitle.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (!MainActivity1.bookingQueryRunning) {
                                                            MainActivity1.mDrawerLayout.closeDrawers();
                                                            MainActivity1.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                                                                @Override
                                                                public void onDrawerSlide(View drawerView, float slideOffset) {
                                                                    // Respond when the drawer's position changes
                                                                }

                                                                @Override
                                                                public void onDrawerOpened(View drawerView) {
                                                                    // Respond when the drawer is opened
                                                                }

                                                                @Override
                                                                public void onDrawerClosed(View drawerView) {
                                                                    // Respond when the drawer is closed
                                                                    MainActivity1.mDrawerLayout.removeDrawerListener(this);
                                                                    Intent myIntent = new Intent(getContext(), MainActivity1.class);
                                                                    // Opens MainActivity1 again with query-pending as
                                                                    // the previousScreen extra, as opposed to
                                                                    // history-delivered from the history entry.
                                                                    myIntent.putExtra("previousScreen", "query-pending");
                                                                    context.startActivity(myIntent);
                                                                }

                                                                @Override
                                                                public void onDrawerStateChanged(int newState) {
                                                                    // Respond when the drawer motion state changes
                                                                }
                                                            });

                                                        } else {
                                                            MainActivity1.mDrawerLayout.closeDrawers();
                                                        }
                                                    }
                                                }
            );
            // Unlike the MainActivity1 entries, this starts SearchActivity at once without closing
            // the drawer first.
            bookTruckMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // overridePendingTransition has to follow startActivity to apply to this
                    // transition: slide up in, with the current screen left as it is.
                    context.startActivity(new Intent(getContext(), SearchActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);

                }
            });
            // Switching roles needs confirmation; Cancel leaves the drawer open and the screen
            // unchanged.
            changeRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                    alertDialog.setTitle("Are You Sure?");
                    alertDialog.setMessage("You are switching to load panel. You can come back to booking panel from sidebar anytime.");
                    alertDialog.setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The analytics event is tracked only on confirmation, before
                                    // the drawer starts closing.
                                    MyApp.getMixPanel().track("SwitchToLoadPanelConfirmClick");
                                    MainActivity1.mDrawerLayout.closeDrawers();
                                    // Added after closeDrawers, so CarrierMainActivity opens only
                                    // once the close animation has ended.
                                    MainActivity1.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                                        @Override
                                        public void onDrawerSlide(View drawerView, float slideOffset) {
                                            // Respond when the drawer's position changes
                                        }

                                        @Override
                                        public void onDrawerOpened(View drawerView) {
                                            // Respond when the drawer is opened
                                        }
                                        @Override
                                        public void onDrawerClosed(View drawerView) {
                                            // Removing itself first keeps a later drawer close
                                            // from starting the carrier screen a second time.
                                            MainActivity1.mDrawerLayout.removeDrawerListener(this);
                                            // The current activity is not finished here, so it
                                            // stays on the back stack beneath the carrier screen.
                                            context.startActivity(new Intent(getContext(), CarrierMainActivity.class));
                                        }

                                        @Override
                                        public void onDrawerStateChanged(int newState) {
                                            // Respond when the drawer motion state changes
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

            // Opens AboutUs immediately with the same slide-up transition as the other overlay
            // screens.
            aboutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(getContext(), AboutUs.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);

                }
            });
            // Delegates to makeCall, which reports failure as a toast instead of throwing.
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall();
                }
            });

            // Opens ChangePassword from the account panel, which is visible only while pageShow is
            // false.
            changePasswordPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(getContext(), ChangePassword.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_up_in, R.anim.nothing);
                }
            });




        }


        // Either the freshly wired row or the recycled view as it was passed in.
        return view;


    }

    /**
     * The new locale is applied to this adapter's context resources, which the app's strings and
     * layouts are read from. myLocale keeps the last language requested.
     */
    public void setLocale(String lang) {
        // For example, "hi" builds a Locale with only a language and no country.
        myLocale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The configuration object from the resources is changed in place and then pushed back
        // with updateConfiguration.
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Resources read after this call use the new locale; views already on screen keep their
        // text until they are inflated again.
        res.updateConfiguration(conf, dm);
    }


}
