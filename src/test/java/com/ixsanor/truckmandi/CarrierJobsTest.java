/*
 * Robolectric tests of the carrier side. A carrier is signed in either through the login screen or
 * by writing the session preferences directly with AppDriver, and loads, quotes and bookings are
 * seeded by direct HTTP calls to the web service. The tests then build CarrierMainActivity,
 * FindLoadActivity or CarrierQueryDetail and check card views, dialogs, the intents the app starts
 * and the request bodies it queues. FindLoadActivity and its two step screens keep form state and
 * views in static fields, so the tests reset some of them first and reach the form through them.
 * Network answers arrive off the main thread, so every check that depends on one goes through
 * AppDriver.waitUntil.
 */
package com.ixsanor.truckmandi;

import static com.ixsanor.truckmandi.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsanor.CustomAdapters.PopulateCardsAdapterCarrier;
import com.ixsanor.CustomAdapters.SectionsPagerAdapter;
import com.ixsanor.dto.carrier.CarrierPanelCardDTO;
import com.ixsanor.dto.customer.CustomerPanelQueryDetailDTO;
import com.ixsanor.dto.customer.OwnerResponseForCustomerDTO;
import com.ixsanor.volley.VolleyRequestQueue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 to 19: the carrier's home and drawer, posting a truck, the load detail. */
@RunWith(RobolectricTestRunner.class)
public class CarrierJobsTest {

    /**
     * Runs before every test. The static form fields live as long as the JVM, not as long as an
     * activity, so without this a source, destination or date from an earlier test could leak into
     * this one.
     */
    @Before
    public void forgetFormsOfEarlierTests() { // as their screens would when destroyed
        FindLoadActivity.source = FindLoadActivity.destination = FindLoadActivity.dateValue = null;
        // pick() is followed by waits on sourceLat and destinationLat becoming non-null, so they
        // must start null for those waits to prove a fresh selection.
        FindLoadActivity.sourceLat = FindLoadActivity.destinationLat = null;
    }

    @Test
    public void carrierSeesIncomingLoadsAndOpensThem() {
        // The load exists before the carrier's home screen asks for its incoming cards. postLoad
        // returns the booking id as a string, which card() matches against the card text "#" + id.
        String load = postLoad(newSession("ROLE_CUSTOMER"));
        String phone = newPhone();
        // Unlike signIn, this only registers the carrier; the session comes from the real login
        // screen below.
        registerUser(phone, "secret1", "ROLE_CARRIER");
        click(launch(), R.id.loginOpen);
        Login1 login = next();
        type(login, R.id.email, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        // next() is generic, so the assignment casts whatever screen the app started to
        // CarrierMainActivity and fails with ClassCastException if login routed elsewhere.
        CarrierMainActivity home = next();
        // Tab 0 holds incoming loads; shown keeps idling until the card appears, since the list
        // fills from a network answer.
        View card = shown(home, 0, load);
        // The pickup-time view also carries the truck type name, which corresponds to
        // truckType.id=2 sent by postLoad.
        assertEquals("Pune Nagpur 20 Dec 2025 10:30, Container",
                text(card, R.id.from_place) + " " + text(card, R.id.to_place) + " " + text(card, R.id.truck_pickuptime_info));
        assertTrue(visible(card, R.id.rubbish_query));
        // Tapping the card view must start CarrierQueryDetail carrying the booking id as the
        // queryId extra.
        card.findViewById(R.id.cv).performClick();
        assertEquals(load, started(CarrierQueryDetail.class).getStringExtra("queryId"));
        // started() takes intents in the order the app started them, so the detail intent has to
        // be consumed before this one is checked.
        click(home, R.id.search_truck_button);
        started(FindLoadActivity.class);
    }

    @Test
    public void rubbishIconRemovesAnIncomingLoadOnlyWhenConfirmed() {
        String load = postLoad(newSession("ROLE_CUSTOMER"));
        String carrier = signIn("ROLE_CARRIER");
        CarrierMainActivity home = home();
        // First tap and cancel: the negative button must leave the card in place, which the next
        // shown call waits for.
        shown(home, 0, load).findViewById(R.id.rubbish_query).performClick();
        assertEquals("Are you sure you want to remove this query?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        shown(home, 0, load).findViewById(R.id.rubbish_query).performClick();
        confirm();
        // The toast comes from the answer of the remove request, so it is awaited before the list
        // is checked.
        waitUntil(() -> "Query has been Removed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> card(home, 0, load) == null);
        // Also checks the server side. The pattern ends in a comma so that, for load 12, an entry
        // "…Id":123, does not count as a match.
        assertFalse(call("GET", "carrier/getCarrierPanelCards?panelName=incoming", null, carrier).contains("Id\":" + load + ","));
    }

    @Test
    public void drawerOpensEachCarrierScreen() {
        signIn("ROLE_CARRIER");
        CarrierMainActivity home = home();
        openDrawer(home);
        // performClick fires a view's listener whether or not the drawer has finished sliding, so
        // entries can be clicked in a row while the drawer stays open.
        click(home, R.id.find_load_menu);
        started(FindLoadActivity.class);
        click(home, R.id.about_layout);
        started(AboutUs.class);
        click(home, R.id.contact_layout);
        // Only the data URI of the dial intent is compared, not its action.
        assertEquals("tel:01155501234", nextIntent().getDataString());
        click(home, R.id.change_password_logout); // the account panel
        // The change-password entry is clickable once the account panel above has been expanded.
        click(home, R.id.change_password_panel);
        started(ChangePassword.class);
        click(home, R.id.change_password_logout);
        // Changing role asks for confirmation first; after it the drawer needs frames to close
        // before MainActivity1's intent is found.
        click(home, R.id.change_role);
        confirm();
        frames(home);
        started(MainActivity1.class);
        openDrawer(home);
        click(home, R.id.load_history_menu);
        frames(home);
        // The history entry starts another CarrierMainActivity; next() builds it with that intent
        // so it opens in history mode.
        CarrierMainActivity history = next();
        ViewPager pager = history.findViewById(R.id.pager);
        // The history screen's title and its two page titles are checked in one string.
        assertEquals("History: Delivered, Rejected", history.getSupportActionBar().getTitle() + ": "
                + pager.getAdapter().getPageTitle(0) + ", " + pager.getAdapter().getPageTitle(1));
        openDrawer(history);
        click(history, R.id.load_menu_title);
        frames(history);
        // Going back to loads from history must ask for the incoming view through the
        // previousScreen extra.
        assertEquals("query-incoming", started(CarrierMainActivity.class).getStringExtra("previousScreen"));
    }

    @Test
    public void carrierPostsATruckWithAFixedDestination() {
        // The listener is attached before any screen exists so that it records the single
        // postATruck request this test expects.
        List<String> sent = sent();
        FindLoadActivity post = findLoad();
        pick(FindLoadScreenOne.atoText_post1, "Pun");
        // The coordinates are set after the pick rather than at it, so the test waits for them
        // before choosing the destination.
        waitUntil(() -> FindLoadActivity.sourceLat != null);
        // Choosing a fixed destination is what makes the second place box count.
        click(post, R.id.fixed);
        pick(FindLoadScreenOne.atoText_post2, "Mum");
        waitUntil(() -> FindLoadActivity.destinationLat != null);
        type(post, R.id.expected_price, "15000");
        click(post, R.id.float_next_button);
        stepTwo(post);
        // The second next press on step two is the one that sends the post.
        click(post, R.id.float_next_button);
        assertEquals("Your truck has been posted successfully. We are actively looking for loads.", alert());
        confirm();
        assertEquals("query-incoming", started(CarrierMainActivity.class).getStringExtra("previousScreen"));
        // The body is form-encoded, so the comma and space in the place name appear as %2C+. Only
        // the start of the latitude is checked, so any further digits still pass.
        assertTrue(sent.get(0), sent.get(0).contains("destType=FIXED") && sent.get(0).contains("destination.lat=19.076")
                && sent.get(0).contains("destination.name=Mumbai%2C+Maharashtra%2C+India") && sent.get(0).contains("expectedRate=15000"));
    }

    @Test
    public void aTruckPostedForAnyDestinationSendsNoDestination() {
        List<String> sent = sent();
        // The fixed choice is made on one screen; a second FindLoadActivity built directly must
        // start from the any-destination default.
        click(findLoad(), R.id.fixed); // then the carrier leaves, and opens the screen again
        FindLoadActivity post = Robolectric.buildActivity(FindLoadActivity.class).setup().get();
        pick(FindLoadScreenOne.atoText_post1, "Nag");
        waitUntil(() -> FindLoadActivity.sourceLat != null);
        click(post, R.id.float_next_button);
        stepTwo(post);
        click(post, R.id.float_next_button);
        // With any destination no key starting with "destination." may be sent at all, and an
        // empty expected price goes out as 0.0.
        assertTrue(sent.get(0), sent.get(0).contains("destType=ALL") && !sent.get(0).contains("destination.")
                && sent.get(0).contains("expectedRate=0.0"));
        assertEquals("Your truck has been posted successfully. We are actively looking for loads.", alert());
    }

    @Test
    public void findLoadStepsKeepTheUserUntilEachRequiredFieldIsGiven() {
        List<String> sent = sent();
        FindLoadActivity post = findLoad();
        // Next with no source keeps step one and sets an error on the source box.
        click(post, R.id.float_next_button);
        assertEquals("Select A Source", FindLoadScreenOne.atoText_post1.getError());
        pick(FindLoadScreenOne.atoText_post1, "Pun");
        waitUntil(() -> FindLoadActivity.sourceLat != null);
        click(post, R.id.fixed);
        click(post, R.id.float_next_button);
        assertEquals("Select A Destination", FindLoadScreenOne.atoText_post2.getError());
        // A fixed destination left empty blocks the move to step two, which stays on page 0.
        assertEquals(0, FindLoadActivity.mViewPager.getCurrentItem());
        click(post, R.id.any);
        click(post, R.id.float_next_button);
        // Switching to any destination removes the need for a destination, so the same next press
        // reaches page 1.
        assertEquals(1, FindLoadActivity.mViewPager.getCurrentItem());
        // pale_red is the colour both the missing date text and the truck type underline are
        // expected to turn.
        int red = post.getResources().getColor(R.color.pale_red);
        FindLoadScreenTwo.selectTruckType.setSelection(2);
        type(post, R.id.truck_number, "MH12AB1234");
        click(post, R.id.float_next_button); // no date
        assertEquals(red, FindLoadScreenTwo.date.getCurrentTextColor());
        // Fills every step-two field, so the checks below each test one field missing at a time.
        stepTwo(post);
        type(post, R.id.truck_number, "");
        click(post, R.id.float_next_button);
        assertEquals("Enter Truck Registration No.", FindLoadScreenTwo.truckRegistrationNo.getError());
        type(post, R.id.truck_number, "MH12AB1234");
        // Position 0 of the truck type spinner counts as no type chosen.
        FindLoadScreenTwo.selectTruckType.setSelection(0);
        click(post, R.id.float_next_button);
        assertEquals(red, ((ColorDrawable) FindLoadScreenTwo.selectTruckTypeUnd.getBackground()).getColor());
        // None of the rejected presses may have queued a postATruck request.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void carrierCardsAreStyledByStatusAndPanel() {
        signIn("ROLE_CARRIER");
        CarrierMainActivity home = home();
        // status, panel, label ("" hidden), header colour (0 unchecked), shown: Remove, Action, Sub-status
        Object[][] cases = {{"PENDING_NORESPONSE", "incoming", "", 0, "R"}, {"PENDING_WITHRESPONSE", "incoming", "", 0, "R"},
                {"PENDING_WITHRESPONSE", "active", "Quote Placed", R.color.pale_white, ""},
                {"CUSTOMER_SELECTION_MADE", "active", "Booking Confirmed", R.color.mid_green, "A"},
                {"PENDING_WITHCOMPLETERESPONSE", "active", "Booking Confirmed", R.color.pale_white, "S"},
                {"IN_TRANSIT", "active", "In Transit", R.color.cornflower_blue, ""},
                {"DELIVERED", "delivered", "Delivered", R.color.warm_grey, ""},
                {"CANCELLED", "delivered", "Cancelled", R.color.warm_grey, ""},
                {"IN_TRANSIT", "rejected", "Lost Bid", R.color.brick, null}};
        // Gson parses leniently by default, so the unquoted keys and enum names in this string
        // still deserialise.
        for (Object[] c : cases) {
            CarrierPanelCardDTO dto = new Gson().fromJson("{bookingQueryId:5,status:" + c[0] + ",queryType:" + c[1] + "}",
                    CarrierPanelCardDTO.class);
            PopulateCardsAdapterCarrier adapter = new PopulateCardsAdapterCarrier(home, List.of(dto));
            // The holder is created with the home screen's list as parent and bound directly,
            // without putting the card on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(home.findViewById(R.id.confirmed_list), adapter.getItemViewType(0));
            adapter.bindViewHolder(holder, 0);
            View card = holder.itemView;
            String what = c[0] + " in " + c[1];
            assertEquals(what, c[2], visible(card, R.id.booking_status) ? text(card, R.id.booking_status) : "");
            // A colour of 0 in the table means the header colour is not checked for that row.
            if ((int) c[3] != 0) {
                assertEquals(what, home.getResources().getColor((int) c[3]),
                        ((ColorDrawable) card.findViewById(R.id.status_id_info).getBackground()).getColor());
            }
            // A null shown value skips the check; otherwise the letters are built in the fixed
            // order R, A, S, so "R" means only the remove icon is visible.
            if (c[4] != null) {
                assertEquals(what, c[4], (visible(card, R.id.rubbish_query) ? "R" : "")
                        + (visible(card, R.id.card_action_holder) ? "A" : "") + (visible(card, R.id.booking_substatus) ? "S" : ""));
            }
        }
    }

    @Test
    public void carrierQuotesAndGivesDriverDetailsOnceBooked() {
        String customer = newSession("ROLE_CUSTOMER");
        String load = postLoad(customer);
        String carrier = signIn("ROLE_CARRIER");
        shown(home(), 0, load).findViewById(R.id.cv).performClick();
        CarrierQueryDetail detail = next();
        // The quote form appears only after the detail has loaded from the web service.
        waitUntil(() -> visible(detail, R.id.quote_form));
        type(detail, R.id.price_quote, "18000");
        type(detail, R.id.quote_comment, "Truck ready today");
        click(detail, R.id.place_quote_button);
        // Placing the quote starts a home screen; next() builds it, and tab 1 holds active loads.
        assertEquals("Quote Placed", text(shown(next(), 1, load), R.id.booking_status));
        // asCustomer replaces the stored session, so everything after this point runs as the
        // customer until the carrier's session is written back below.
        Activity quotes = asCustomer(customer, load);
        waitUntil(() -> quotes.findViewById(R.id.select_transporter_price_quote_id) != null);
        // The customer's screen shows the price with digit grouping, while the carrier's own
        // detail shows it plain.
        assertEquals("Rs 18,000", text(quotes, R.id.select_transporter_price_quote_id));
        book(customer, load, 18000);
        // The carrier's session goes back into the preferences before its detail screen is built,
        // or it would load as the customer.
        Prefs.setStrPref(RuntimeEnvironment.getApplication(), Prefs.JSESSION_ID, carrier);
        CarrierQueryDetail booked = detail(load, false);
        waitUntil(() -> visible(booked, R.id.driver_form));
        // Once booked, the carrier's message carries the pickup and drop contacts sent in book().
        assertTrue(text(booked, R.id.carrier_query_message), text(booked, R.id.carrier_query_message)
                .contains("Pick up: Asha (9811111111)\nPlot 4, Pune\n\nDrop: Ravi (9833333333)\nDepot 2, Nagpur"));
        type(booked, R.id.driver_name, "Ramesh");
        type(booked, R.id.driver_phone, "9822222222");
        type(booked, R.id.truck_license_no, "MH12AB1234");
        click(booked, R.id.update_driver_button);
        View card = shown(next(), 1, load);
        assertEquals("Booking Confirmed", text(card, R.id.booking_status));
        // After the driver details are given the card gains the sub-status line.
        assertTrue(visible(card, R.id.booking_substatus));
        Activity driver = asCustomer(customer, load);
        waitUntil(() -> text(driver, R.id.query_detail_message).contains("Driver: Ramesh (9822222222)\nTruck No: MH12AB1234"));
    }

    @Test
    public void loadDetailShowsTheQuotePlacedTheLostBidAndTheDriverForm() {
        String customer = newSession("ROLE_CUSTOMER");
        String load = postLoad(customer);
        String winner = newSession("ROLE_CARRIER");
        // A second carrier quotes lower straight at the web service, so it will win the booking
        // made below.
        call("POST", "carrier/placeQuote", "priceQuote=17000&comment=&bookingQueryId=" + load, winner);
        signIn("ROLE_CARRIER");
        CarrierQueryDetail open = detail(load, false);
        waitUntil(() -> visible(open, R.id.quote_form));
        click(open, R.id.place_quote_button);
        // Placing an empty quote leaves an error on the price box instead of sending.
        assertEquals("Please enter your quote", ((TextView) open.findViewById(R.id.price_quote)).getError());
        // The quote is sent with the session signIn stored, so it belongs to the carrier whose
        // screens are under test.
        call("POST", "carrier/placeQuote", "priceQuote=18000&comment=Truck+ready+today&bookingQueryId=" + load,
                Prefs.getStrPref(open, Prefs.JSESSION_ID));
        CarrierQueryDetail placed = detail(load, false);
        waitUntil(() -> "Quote Placed\nYour quote: Rs 18000\nTruck ready today".equals(text(placed, R.id.carrier_query_message)));
        // The customer books the 17000 quote, which makes the signed-in carrier's 18000 quote a
        // lost bid.
        book(customer, load, 17000);
        CarrierQueryDetail lost = detail(load, false);
        waitUntil(() -> "Lost Bid\nYour quote: Rs 18000\nWinning quote: Rs 17000".equals(text(lost, R.id.carrier_query_message)));
        assertFalse(visible(lost, R.id.driver_form) || visible(lost, R.id.quote_form));
        // From here the screens run as the winning carrier, who is expected to see the driver
        // form.
        Prefs.setStrPref(RuntimeEnvironment.getApplication(), Prefs.JSESSION_ID, winner);
        CarrierQueryDetail form = detail(load, false);
        waitUntil(() -> visible(form, R.id.driver_form));
        click(form, R.id.update_driver_button);
        for (int field : new int[] {R.id.driver_name, R.id.driver_phone, R.id.truck_license_no}) {
            assertEquals("Please fill this field", ((TextView) form.findViewById(field)).getError());
        }
        // The server takes the short phone and licence values unchanged, and the detail message is
        // expected to show them exactly.
        call("POST", "carrier/updateDriverDetails", "driverName=Ramesh&driverPhone=98&truckLicenseNo=MH12&bookingQueryId=" + load, winner);
        CarrierQueryDetail given = detail(load, false);
        waitUntil(() -> text(given, R.id.carrier_query_message).endsWith("Driver: Ramesh (98)\nTruck No: MH12"));
        assertFalse(visible(given, R.id.driver_form));
        // Opened with the notification flag, the detail shows the driver form again even though
        // details were already given.
        CarrierQueryDetail fromNotification = detail(load, true);
        waitUntil(() -> visible(fromNotification, R.id.driver_form));
    }

    // ---- helpers ----

    private static CarrierMainActivity home() {
        // Built without an intent, so the screen opens in its default incoming and active tabs.
        return Robolectric.buildActivity(CarrierMainActivity.class).setup().get();
    }

    private static View shown(Activity home, int tab, String load) {
        // card() is called again after the wait because the supplier's result is not kept.
        waitUntil(() -> card(home, tab, load) != null);
        return card(home, tab, load);
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static boolean visible(Object root, int id) {
        return find(root, id).getVisibility() == View.VISIBLE;
    }

    private static View find(Object root, int id) {
        // Accepts a View or an Activity; any other root throws ClassCastException.
        return root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
    }

    /** The intent of the next screen the app started, which must be of the class. */
    private static Intent started(Class<?> screen) {
        Intent intent = nextIntent();
        // Comparing class names gives a readable failure when the app started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static CarrierQueryDetail detail(String load, boolean fromNotification) {
        // The detail is built straight from this intent, so tests can open it as any session
        // without going through the home list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarrierQueryDetail.class).putExtra("queryId", load)
                .putExtra("viewUpdateDriverScreenFromNotificationCall", fromNotification);
        return Robolectric.buildActivity(CarrierQueryDetail.class, intent).setup().get();
    }

    /** The customer's QueryDetail of the load. */
    private static Activity asCustomer(String customer, String load) {
        Prefs.setStrPref(RuntimeEnvironment.getApplication(), Prefs.JSESSION_ID, customer);
        // The session written here stays in the preferences after this method returns.
        return Robolectric.buildActivity(QueryDetail.class, new Intent().putExtra("queryId", load)).setup().get();
    }

    /** The customer books the quote of that price at the web service, as OrderConfirmationActivity does. */
    private static void book(String customer, String load, double price) {
        CustomerPanelQueryDetailDTO query = new Gson().fromJson(
                call("GET", "api/customer/getQueryDetail?bookingQueryId=" + load, null, customer), CustomerPanelQueryDetailDTO.class);
        for (OwnerResponseForCustomerDTO quote : query.getCustomerQueryOwnerResponsesDTOs()) {
            // The quote is matched by exact price. If none matches nothing is booked; if several
            // match, each is posted.
            if (quote.getPriceQuote() == price) {
                call("POST", "api/customer/bookOrder", "bookingId=" + load + "&ownerResponseId=" + quote.getOwnerResponseId()
                        + "&consignorAddress=Plot+4%2C+Pune&consignorName=Asha&consignorPhone=9811111111"
                        + "&consigneeAddress=Depot+2%2C+Nagpur&consigneeName=Ravi&consigneePhone=9833333333", customer);
            }
        }
    }

    /** A signed-in carrier's FindLoadActivity, from the home screen's search button. */
    private static FindLoadActivity findLoad() {
        signIn("ROLE_CARRIER");
        // The home screen is built and discarded; only the intent its search button starts is
        // used.
        click(home(), R.id.search_truck_button);
        return next();
    }

    /** Types into a place box and taps the first suggestion. */
    private static void pick(AutoCompleteTextView box, String text) {
        box.requestFocus();
        box.setText(text);
        // Suggestions arrive from a background request, so the drop-down is only shown once the
        // adapter has items.
        waitUntil(() -> box.getAdapter().getCount() > 0);
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // AutoCompleteTextView commits a completion only while its popup is showing, and index 0
        // picks the first suggestion, hence the showDropDown and idle before.
        box.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /** Container, a registration number and 24 Dec 2025 from the date picker. */
    private static void stepTwo(FindLoadActivity post) {
        FindLoadScreenTwo.selectTruckType.setSelection(2);
        type(post, R.id.truck_number, "MH12AB1234");
        // The date picker button opens a DatePickerDialog, which dialog() waits for.
        click(post, R.id.date_picker);
        ((DatePickerDialog) dialog()).updateDate(2025, 11, 24);
        // The month argument above counts from zero, as in Calendar. Pressing the positive button
        // is what hands the date back to the screen.
        confirm();
    }

    /** The message of the alert that follows the progress dialog. */
    private static String alert() {
        // Unlike dialog(), this also requires the support AlertDialog class, so the progress
        // dialog shown while posting is never mistaken for the result.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return dialogMessage();
    }

    /** The bodies of the carrier/postATruck requests that the app queues from now on. */
    private static List<String> sent() {
        // The listener may run on whichever thread queues the request while the test reads on the
        // main thread, hence a copy-on-write list.
        List<String> bodies = new CopyOnWriteArrayList<>();
        // The listener is added to the app-wide queue singleton and never removed, so lists from
        // earlier tests in the same process keep filling.
        VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                if (event == 0 && request.getUrl().endsWith("carrier/postATruck")) { // REQUEST_QUEUED
                    // getBody returns the encoded form, so the assertions search it for
                    // URL-encoded text.
                    bodies.add(new String(request.getBody(), "UTF-8"));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return bodies;
    }

    private static void openDrawer(CarrierMainActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Opening only starts the slide; the frames let it finish before the drawer's entries are
        // clicked.
        frames(home);
    }

    /** Lets the drawer slide as the display's frames would. */
    private static void frames(CarrierMainActivity home) {
        // Forty steps of 16 ms advance the clock by 640 ms, and computeScroll moves the drawer one
        // step along its settle animation each time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    // ---- drawer, cards and tabs as the carrier comes back to them ----

    @Test
    public void aCarrierDrawerEntryOpensItsScreenOnceAndLeavesTheToggleWorking() {
        signIn("ROLE_CARRIER");
        CarrierMainActivity home = home();
        openDrawer(home);
        click(home, R.id.load_history_menu);
        frames(home);
        // Exactly one intent must come from the history entry; the later null check proves no
        // second one is started.
        assertEquals("history-delivered", started(CarrierMainActivity.class).getStringExtra("previousScreen"));
        openDrawer(home);
        home.onBackPressed(); // closes the drawer by hand
        frames(home);
        // Closing the drawer by hand must not replay the earlier entry and start its screen again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Progress 0 on the toggle's arrow drawable means it has gone back to the closed-drawer
        // state.
        assertEquals(0f, ((DrawerArrowDrawable) ((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getProgress(), 0f);
    }

    @Test
    public void aRecycledCarrierCardShowsOnlyItsOwnLook() {
        signIn("ROLE_CARRIER");
        CarrierMainActivity home = home();
        // status, panel, new; then what shows and the colour of the route
        String[][] cases = {{"PENDING_NORESPONSE", "incoming", "true", "dot remove", "white"},
                {"CUSTOMER_SELECTION_MADE", "active", "false", "status action", "mid_green"},
                {"DELIVERED", "delivered", "false", "status", "white"}};
        List<CarrierPanelCardDTO> cards = new ArrayList<>();
        for (String[] c : cases) {
            cards.add(new Gson().fromJson("{bookingQueryId:5,status:" + c[0] + ",queryType:" + c[1] + ",newNotificationFlag:" + c[2] + "}",
                    CarrierPanelCardDTO.class));
        }
        PopulateCardsAdapterCarrier adapter = new PopulateCardsAdapterCarrier(home, cards);
        // One holder is created and rebound to each position in turn, as a RecyclerView reuses
        // views, so anything an earlier binding left visible or coloured would show in a later
        // check.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(home.findViewById(R.id.confirmed_list), adapter.getItemViewType(0));
        View card = holder.itemView;
        for (int i = 0; i < cases.length; i++) {
            adapter.bindViewHolder(holder, i);
            assertEquals(cases[i][0] + " in " + cases[i][1], cases[i][3], ((visible(card, R.id.notication_card_dot) ? "dot " : "")
                    + (visible(card, R.id.rubbish_query) ? "remove " : "") + (visible(card, R.id.booking_status) ? "status " : "")
                    + (visible(card, R.id.card_action_holder) ? "action" : "")).trim());
            // The colour is looked up by its resource name in the app's package, so the table can
            // name it as a string.
            assertEquals(cases[i][0] + " in " + cases[i][1], home.getResources().getColor(home.getResources().getIdentifier(cases[i][4], "color",
                    home.getPackageName())), ((ColorDrawable) card.findViewById(R.id.journey_from_to_lay).getBackground()).getColor());
        }
    }

    @Test
    public void rejectedAndDeliveredLoadsLeaveTheirTabsOrShowItsRefresh() {
        String load = postLoad(newSession("ROLE_CUSTOMER"));
        String carrier = signIn("ROLE_CARRIER");
        // With a quote placed the load moves to the active tab, which is index 1.
        call("POST", "carrier/placeQuote", "priceQuote=18000&comment=&bookingQueryId=" + load, carrier);
        CarrierMainActivity home = home();
        shown(home, 1, load);
        // A rejection broadcast must take the card out of the active tab without a new screen
        // being built.
        tell(load, "quoteRejectedByCustomer");
        waitUntil(() -> card(home, 1, load) == null);
        CarrierMainActivity history = Robolectric.buildActivity(CarrierMainActivity.class,
                new Intent().putExtra("previousScreen", "history-delivered")).setup().get();
        tell(load, "DELIVERED");
        // A delivery broadcast shows the refresh button only on the delivered tab, leaving the
        // rejected tab's button hidden.
        assertEquals("delivered tab", View.VISIBLE, tab(history, 0).findViewById(R.id.delivered_queries_refresh).getVisibility());
        assertEquals("rejected tab", View.INVISIBLE, tab(history, 1).findViewById(R.id.delivered_queries_refresh).getVisibility());
        tell(load, "quoteRejectedByCustomer");
        assertEquals("rejected tab", View.VISIBLE, tab(history, 1).findViewById(R.id.delivered_queries_refresh).getVisibility());
    }

    @Test
    public void aCarrierTabLeftWhileItsCardsAreOnTheWayClosesQuietly() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the screen is built
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        signIn("ROLE_CARRIER");
        shadowOf(network).setActiveNetworkInfo(null);
        // Built with no network, so tab 1 shows its retry button rather than sending a request.
        ActivityController<CarrierMainActivity> home = Robolectric.buildActivity(CarrierMainActivity.class).setup();
        View tab = tab(home.get(), 1);
        shadowOf(network).setActiveNetworkInfo(online);
        tab.findViewById(R.id.retry).performClick();
        // The screen is destroyed right after retrying, so the answer lands on a tab whose
        // activity is gone.
        home.pause().stop().destroy(); // before the answer arrives
        // Passes only if the late answer still hides the spinner and nothing is thrown while the
        // looper idles.
        waitUntil(() -> tab.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
    }

    /** The in-app broadcast that GcmMessageHandler sends for a message about the load. */
    private static void tell(String load, String notificationType) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("new_notification_intent")
                .putExtra("queryId", load).putExtra("notificationType", notificationType));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tab(CarrierMainActivity home, int tab) {
        // getItem returns the tab's fragment; its view is null until the pager has created that
        // fragment.
        return ((SectionsPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(tab).getView();
    }

    @Test
    public void aDatePickedOnAnEarlierFindLoadScreenIsAskedForAgain() {
        signIn("ROLE_CARRIER");
        var left = Robolectric.buildActivity(FindLoadActivity.class).setup();
        // The date is picked on a screen that is then closed and destroyed, so only the screen's
        // own teardown can clear it.
        stepTwo(left.get()); // the carrier picks a date, then leaves
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Registered after the first screen, so any request it holds comes from the second.
        List<String> sent = sent();
        FindLoadActivity post = Robolectric.buildActivity(FindLoadActivity.class).setup().get();
        pick(FindLoadScreenOne.atoText_post1, "Nag");
        waitUntil(() -> FindLoadActivity.sourceLat != null);
        click(post, R.id.float_next_button);
        FindLoadScreenTwo.selectTruckType.setSelection(2);
        type(post, R.id.truck_number, "MH12AB1234");
        click(post, R.id.float_next_button); // no date on this screen
        // The second screen must ask for the date again, marked by the red date text, and send
        // nothing.
        assertEquals(post.getResources().getColor(R.color.pale_red), FindLoadScreenTwo.date.getCurrentTextColor());
        assertTrue(sent.isEmpty());
    }
}
