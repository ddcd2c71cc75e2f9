/*
 * Drives the customer side of the app under Robolectric: each test signs in, builds or launches an
 * activity, acts on its views as a user would, and asserts on the screens, dialogs, toasts and
 * intents that follow. Server-side state is prepared through the statically imported AppDriver
 * calls, such as posting a load or having fresh carriers quote on it, and is read back as JSON
 * through Gson into the app's customer DTOs. The screens keep much of their state in static fields
 * (the SearchActivity pager and coordinates, the BookTruckScreen widgets,
 * MainActivity1.mDrawerLayout), so tests set and read those fields directly. Asynchronous loads
 * are awaited with waitUntil or by idling the main looper. The private helpers find rows, cards,
 * drop-downs and dialog texts only once they exist, so a test can act on them right after starting
 * a load.
 */
package com.ixsanor.truckmandi;

import static com.ixsanor.truckmandi.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.ixsanor.CustomAdapters.populateCardsAdapter;
import com.ixsanor.dto.customer.CustomerPanelCardDTO;
import com.ixsanor.dto.customer.CustomerPanelQueryDetailDTO;
import com.ixsanor.dto.customer.OwnerResponseForCustomerDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer's jobs 7 to 11: home, drawer, book a truck, query detail and quotes, order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    /**
     * One shared Gson instance serves detail(), which turns the query-detail JSON into a
     * CustomerPanelQueryDetailDTO including its list of owner responses.
     */
    private static final Gson GSON = new Gson();

    // ---- one test per job ----

    @Test
    public void customerHomeListsQueriesByStatus() {
        // postLoad takes the session that signIn returns and gives back the new query's id as a
        // string; the home card shows that id after a "#".
        String id = postLoad(signIn("ROLE_CUSTOMER"));
        MainActivity1 home = home();
        assertEquals("Bookings", home.getSupportActionBar().getTitle());
        assertTabs(home, "Pending", "Confirmed");
        // Tab 0 is the pending tab; firstCard waits until its list has a row before returning it.
        View card = firstCard(home, 0);
        assertEquals("#" + id, text(card, R.id.booking_id));
        assertEquals("Collecting Quotes", text(card, R.id.booking_status));
        // Tapping the card view should start QueryDetail, carrying the query id in the "queryId"
        // extra.
        card.findViewById(R.id.cv).performClick();
        Intent detail = nextIntent();
        assertEquals(QueryDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("queryId"));
        click(home, R.id.search_truck_button);
        assertEquals(SearchActivity.class.getName(), nextIntent().getComponent().getClassName());
        // Back on the home screen first asks for exit confirmation; only after confirming does the
        // home-category intent go out and leave the app.
        home.onBackPressed();
        assertEquals(home.getString(R.string.messageexit), dialogMessage());
        confirm();
        assertTrue(nextIntent().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void customerDrawerLeadsToEachPlace() {
        signIn("ROLE_CUSTOMER");
        MainActivity1 home = home();
        // The drawer list has a single row, and that row holds the whole menu layout.
        View menu = ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0);
        assertEquals(Prefs.getStrPref(home, Prefs.USER_NAME), text(menu, R.id.main_name));
        menu.findViewById(R.id.book_truck_menu).performClick();
        assertEquals(SearchActivity.class.getName(), nextIntent().getComponent().getClassName());
        menu.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutUs.class.getName(), nextIntent().getComponent().getClassName());
        menu.findViewById(R.id.contact_layout).performClick();
        assertEquals(Intent.ACTION_CALL, nextIntent().getAction());
        // change_password_logout toggles the menu: the first tap hides the main entries and shows
        // the panel with change password and logout, and the second tap brings the main entries
        // back.
        menu.findViewById(R.id.change_password_logout).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.book_truck_menu).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logout_panel).getVisibility());
        menu.findViewById(R.id.change_password_panel).performClick();
        assertEquals(ChangePassword.class.getName(), nextIntent().getComponent().getClassName());
        menu.findViewById(R.id.change_password_logout).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.booking_history_menu).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.change_role).getVisibility());
        // openDrawer only starts the slide; slideDrawer runs the animation frames so that
        // isDrawerOpen reports the finished state.
        MainActivity1.mDrawerLayout.openDrawer(GravityCompat.START);
        slideDrawer();
        assertTrue(MainActivity1.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // slideDrawer runs again after the tap, so whatever the tap posted to the main looper has
        // run before next() fetches the history screen.
        menu.findViewById(R.id.booking_history_menu).performClick();
        slideDrawer();
        // The history screen is another MainActivity1, told apart from home by its title and its
        // tab names.
        MainActivity1 history = next();
        assertEquals("History", history.getSupportActionBar().getTitle());
        assertTabs(history, "Delivered", "Cancelled");
    }

    @Test
    public void customerBooksATruck() {
        signIn("ROLE_CUSTOMER");
        MainActivity1 home = home();
        click(home, R.id.search_truck_button);
        // next() hands back the activity the last click started, typed to the receiving variable.
        SearchActivity search = next();
        // pickPlace types a prefix and takes the first suggestion; the lambda waits until the
        // screen has filled the static coordinate for that box.
        pickPlace(search, R.id.sourceAutoComplete, "Mum", () -> SearchActivity.sourceLat != null);
        pickPlace(search, R.id.destinationAutoComplete, "Pun", () -> SearchActivity.destinationLat != null);
        // The destination latitude must match the chosen suggestion's coordinate to within a
        // millionth of a degree.
        assertEquals(18.5204, SearchActivity.destinationLat, 1e-6);
        // DatePickerDialog months are zero-based, so month 2 is March; hour 9 and minute 5 show as
        // "9:05 am" here and as "5 Mar 2030 at 9:05 am" in the confirm dialog.
        pickDateTime(search, 2030, 2, 5, 9, 5);
        assertEquals("9:05 am", ((TextView) search.findViewById(R.id.time)).getText().toString());
        // float_next_button moves the pager on only when the current step's fields pass, taking it
        // through pages 0, 1 and 2; on the last page it opens the confirm dialog instead.
        click(search, R.id.float_next_button);
        assertEquals(1, SearchActivity.mViewPager.getCurrentItem());
        // Spinner positions map to labels that the confirm dialog checks: truck type 1 is "Open
        // Truck", material 2 is "Food Grains" and payment 2 is "Cash On Delivery".
        BookTruckScreenTwo.selectTruckType.setSelection(1);
        BookTruckScreenTwo.materialTypeSelect.setSelection(2);
        BookTruckScreenTwo.weight.setText("12.5");
        BookTruckScreenTwo.noOfTrucks.setText("2");
        click(search, R.id.float_next_button);
        assertEquals(2, SearchActivity.mViewPager.getCurrentItem());
        BookTruckScreenThree.paymentModeSelect.setSelection(2);
        BookTruckScreenThree.expectedPrice.setText("20000");
        click(search, R.id.float_next_button);
        Dialog confirm = dialog();
        assertEquals("Mumbai, Maharashtra, India", text(confirm, R.id.source));
        assertEquals("5 Mar 2030 at 9:05 am", text(confirm, R.id.pickupDate));
        assertEquals("Open Truck", text(confirm, R.id.truck_type));
        assertEquals("Food Grains", text(confirm, R.id.material_type));
        assertEquals("Cash On Delivery", text(confirm, R.id.payment_mode));
        // Additional details were never typed, so the dialog shows "--" for them.
        assertEquals("--", text(confirm, R.id.additional_details));
        // Confirming books the query, and the pending screen that opens next carries
        // "query-pending" as its previousScreen extra.
        confirm();
        MainActivity1 pending = next();
        assertEquals("query-pending", pending.getIntent().getStringExtra("previousScreen"));
        View card = firstCard(pending, 0);
        assertEquals("Mumbai", text(card, R.id.from_place));
        assertEquals("Pune", text(card, R.id.to_place));
        // The card formats the same pickup as "05 Mar 2030 09:05 AM", with the truck type after a
        // comma.
        assertEquals("05 Mar 2030 09:05 AM, Open Truck", text(card, R.id.truck_pickuptime_info));
        assertEquals("Collecting Quotes", text(card, R.id.booking_status));
    }

    @Test
    public void customerBooksAQuoteOnTheQueryDetail() {
        String id = postLoad(signIn("ROLE_CUSTOMER"));
        // Two fresh carriers quote on the query; only the second carrier's phone is kept, because
        // that is the quote being booked.
        carrierQuotes(id, "9000");
        String second = carrierQuotes(id, "12345.6");
        MainActivity1 home = home();
        View card = firstCard(home, 0);
        // Once quotes exist, the status label becomes a count of the responses received.
        assertEquals("2 Responses Received", text(card, R.id.booking_status));
        card.findViewById(R.id.cv).performClick();
        QueryDetail detail = next();
        RecyclerView quotes = quotes(detail);
        // Row 0 is the header and rows 1 and 2 are the quotes; 12345.6 is rounded and grouped to
        // "Rs 12,346".
        assertEquals("Rs 12,346", text(row(quotes, 2), R.id.select_transporter_price_quote_id));
        // Book Now with no quote chosen only shows a toast and opens nothing.
        bookNow(quotes);
        assertEquals("Please select a quote.", ShadowToast.getTextOfLatestToast());
        // Tapping the transporter card selects that quote for Book Now.
        row(quotes, 2).findViewById(R.id.select_transporter_card).performClick();
        bookNow(quotes);
        // The confirm question names the carrier's company, which company() derives from the
        // carrier's phone.
        assertEquals("Book a truck with " + company(second) + " for Rs 12,346 ?", dialogMessage());
        confirm();
        Intent order = nextIntent();
        assertEquals(OrderConfirmationActivity.class.getName(), order.getComponent().getClassName());
        // OrderConfirmationActivity receives both the chosen response and the whole query DTO as
        // serializable extras.
        assertEquals(company(second), ((OwnerResponseForCustomerDTO) order.getSerializableExtra("selectedOwnerResponse")).getCompanyName());
        assertEquals(Long.parseLong(id), ((CustomerPanelQueryDetailDTO) order.getSerializableExtra("customerPanelQueryDetailDTO")).getBookingQueryId());
        // This menu item shows the query summary in a dialog; its details line is built from the
        // load that postLoad created.
        shadowOf(detail).clickMenuItem(R.id.action_show_query_detail_id);
        assertEquals("#" + id, text(dialog(), R.id.query_details_modal_bqid_text_id));
        assertEquals("20 Dec 2025 10:30, Container, 1 Truck(s), 12 Tonnes, Building Material, Advance.",
                text(dialog(), R.id.query_details_modal_bq_details_id));
    }

    @Test
    public void customerConfirmsTheOrder() {
        // The session is kept in its own variable because detail() needs it as well as postLoad.
        String sid = signIn("ROLE_CUSTOMER");
        String id = postLoad(sid);
        String carrier = carrierQuotes(id, "9000");
        CustomerPanelQueryDetailDTO query = detail(sid, id);
        // The order screen is built directly from the web service's DTO and its first response,
        // skipping QueryDetail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationActivity.class)
                .putExtra("customerPanelQueryDetailDTO", query)
                .putExtra("selectedOwnerResponse", query.getCustomerQueryOwnerResponsesDTOs().get(0));
        OrderConfirmationActivity order = Robolectric.buildActivity(OrderConfirmationActivity.class, intent).setup().get();
        // The summary dialog shows the query status "Quotes Received"; its positive button closes
        // the dialog before any typing.
        shadowOf(order).clickMenuItem(R.id.action_show_query_detail_id);
        assertEquals("#" + id + " Quotes Received", text(dialog(), R.id.query_details_modal_bqid_text_id) + " "
                + text(dialog(), R.id.query_details_modal_bqstatus_id));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        int[] fields = {R.id.order_confirmation_pickUpAddress, R.id.order_confirmation_consignerName,
                R.id.order_confirmation_consignerMobile, R.id.order_confirmation_dropAddress,
                R.id.order_confirmation_consigneeName, R.id.order_confirmation_consigneeMobile};
        // Spaces alone count as empty, and one submit marks all six fields with an error,
        // including the five left untouched.
        type(order, fields[0], "  ");
        click(order, R.id.order_confirmation_submitButton);
        for (int field : fields) {
            assertNotNull(((EditText) order.findViewById(field)).getError());
        }
        for (int field : fields) {
            // A single value holding both text and a ten-digit number passes every field, the
            // mobile fields included.
            type(order, field, "Plot 7, 9800000001");
        }
        click(order, R.id.order_confirmation_submitButton);
        // This message shows the price as the double 9000.0 after "Rs.", unlike the rounded "Rs
        // 9,000" in the quote list.
        assertEquals("Truck with " + company(carrier) + " for Rs. 9000.0 successfully booked.\n\n"
                + "Please wait while we collect driver information", dialogMessage());
        confirm();
        MainActivity1 confirmed = next();
        // The screen after confirming opens on tab 1, where the booked card now waits for driver
        // details.
        assertEquals(1, ((ViewPager) confirmed.findViewById(R.id.pager)).getCurrentItem());
        View card = firstCard(confirmed, 1);
        assertEquals("#" + id, text(card, R.id.booking_id));
        assertEquals("Waiting For Driver Details", text(card, R.id.booking_status));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void homeTabShowsRetryOfflineThenTheEmptyPanel() {
        // The current network info is saved so that it can be restored after the shadow reports no
        // network.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        signIn("ROLE_CUSTOMER");
        // The network goes away before the activity is built, so the first tab shows retry instead
        // of results.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // The pending tab's root view, reached through the pager's adapter.
        View tab = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.retry).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.noresults).getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        tab.findViewById(R.id.retry).performClick();
        // With the network back, retry loads the list; this customer has posted no load, so the
        // empty panel shows and retry hides.
        waitUntil(() -> tab.findViewById(R.id.noresults).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.retry).getVisibility());
    }

    @Test
    public void eachBookingStepChecksItsFields() {
        // No sign-in is needed for the field checks; the controller is kept so that the activity
        // can be torn down at the end.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        // With nothing filled in, next stays on page 0, puts errors on both place boxes and paints
        // the date and time texts pale red.
        click(search, R.id.float_next_button);
        assertEquals(0, SearchActivity.mViewPager.getCurrentItem());
        assertEquals("Select source from autosuggest dropdown", BookTruckScreenOne.autoCompleteTextView3.getError().toString());
        assertEquals("Select destination from autosuggest dropdown", BookTruckScreenOne.autoCompleteTextView2.getError().toString());
        assertEquals(color(R.color.pale_red), BookTruckScreenOne.date.getCurrentTextColor());
        assertEquals(color(R.color.pale_red), BookTruckScreenOne.time.getCurrentTextColor());
        pickPlace(search, R.id.sourceAutoComplete, "Nag", () -> SearchActivity.sourceLat != null);
        pickPlace(search, R.id.destinationAutoComplete, "Chen", () -> SearchActivity.destinationLat != null);
        // Month 0 is January, and hour 0 with minute 7 is shown as "12:07 AM".
        pickDateTime(search, 2030, 0, 1, 0, 7);
        click(search, R.id.float_next_button);
        assertEquals(1, SearchActivity.mViewPager.getCurrentItem());
        // pickupDateTime is the static string the screen keeps as the pickup time for the booking.
        assertEquals("01 Jan 2030 12:07 AM", SearchActivity.pickupDateTime);

        // Step two: neither spinner chosen colours no underline; empty weight and count show errors.
        click(search, R.id.float_next_button);
        // black_54 is the underline colour of a spinner that has not been flagged.
        assertEquals(color(R.color.black_54), underline(BookTruckScreenTwo.truckTypeSelectUnd));
        assertEquals(color(R.color.black_54), underline(BookTruckScreenTwo.materialTypeSelectUnd));
        assertEquals("Weight In Tonnes", BookTruckScreenTwo.weight.getError().toString());
        assertEquals("Please Enter No of Trucks", BookTruckScreenTwo.noOfTrucks.getError().toString());
        BookTruckScreenTwo.weight.setText("3");
        BookTruckScreenTwo.noOfTrucks.setText("1");
        // With only the material chosen, the truck-type underline turns pale red and the material
        // underline does not.
        BookTruckScreenTwo.materialTypeSelect.setSelection(2);
        click(search, R.id.float_next_button);
        assertEquals(color(R.color.pale_red), underline(BookTruckScreenTwo.truckTypeSelectUnd));
        assertNotEquals(color(R.color.pale_red), underline(BookTruckScreenTwo.materialTypeSelectUnd));
        BookTruckScreenTwo.selectTruckType.setSelection(1);
        // Material position 0 counts as no material, so its underline turns red and the pager
        // stays on page 1.
        BookTruckScreenTwo.materialTypeSelect.setSelection(0);
        click(search, R.id.float_next_button);
        assertEquals(color(R.color.pale_red), underline(BookTruckScreenTwo.materialTypeSelectUnd));
        assertEquals(1, SearchActivity.mViewPager.getCurrentItem());
        // Material position 3 is "Machinery", as the confirm dialog shows later.
        BookTruckScreenTwo.materialTypeSelect.setSelection(3);
        click(search, R.id.float_next_button);
        assertEquals(2, SearchActivity.mViewPager.getCurrentItem());

        // Step three: the payment term is required before the confirm dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // The latest dialog is taken beforehand; if it is still the latest afterwards, no confirm
        // dialog opened.
        click(search, R.id.float_next_button);
        assertEquals(color(R.color.pale_red), underline(BookTruckScreenThree.paymentTypeSelectUnd));
        assertSame(before, ShadowDialog.getLatestDialog());
        // Payment position 3 is "Credit (15 days)".
        BookTruckScreenThree.paymentModeSelect.setSelection(3);
        click(search, R.id.float_next_button);
        assertEquals("Credit (15 days)", text(dialog(), R.id.payment_mode));
        assertEquals("Machinery", text(dialog(), R.id.material_type));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Takes the activity through pause, stop and destroy, so its lifecycle ends within the
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void cardsShowTheLabelOfTheirStatusAndAFooter() {
        // AboutUs is only a host activity that gives the adapter a context and a window for its
        // views.
        Activity activity = Robolectric.buildActivity(AboutUs.class).setup().get();
        List<CustomerPanelCardDTO> cards = new ArrayList<>();
        // The adapter reads the list it was given, so cards added afterwards are counted without
        // building a new adapter.
        populateCardsAdapter adapter = new populateCardsAdapter(activity, cards);
        assertEquals(0, adapter.getItemCount());
        // Each case pairs a status with its expected label. A trailing "!" marks a cancellation
        // request, which turns pending_withresponse into "Cancellation Requested". The lower-case
        // statuses show that case is ignored.
        String[][] cases = {{"TO_ADMIN", "Collecting Quotes"}, {"PENDING_NORESPONSE", "Collecting Quotes"},
                {"PENDING_WITHRESPONSE", "3 Responses Received"}, {"pending_withresponse!", "Cancellation Requested"},
                {"CUSTOMER_SELECTION_MADE", "Waiting For Driver Details"},
                {"PENDING_WITHCOMPLETERESPONSE", "Driver Details Received"}, {"in_transit", "Vehicle In Transit"},
                {"DELIVERED", "Delivered"}, {"CANCELLED", "Cancelled"}};
        for (int i = 0; i < cases.length; i++) {
            CustomerPanelCardDTO card = new CustomerPanelCardDTO();
            // Ids start at 40, so the first card's query id is "40".
            card.setBookingQueryId(40 + i);
            card.setStatus(cases[i][0].replace("!", ""));
            card.setCancellationRequest(cases[i][0].endsWith("!"));
            // Every card reports three responses, which feeds the "3 Responses Received" label.
            card.setNumberOfOwnerResponses(3);
            // Only the first card carries the new-notification flag, which shows as the dot.
            card.setNewNotificationFlag(i == 0);
            cards.add(card);
        }
        // The count is one more than the cards because of the footer at position cases.length.
        assertEquals(cases.length + 1, adapter.getItemCount());
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(cases.length));
        // The footer's view type inflates a layout without the card view.
        assertNull(adapter.onCreateViewHolder(parent, adapter.getItemViewType(cases.length)).itemView.findViewById(R.id.cv));
        for (int i = 0; i < cases.length; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            assertEquals(cases[i][0], cases[i][1], text(holder.itemView, R.id.booking_status));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, holder.itemView.findViewById(R.id.notication_card_dot).getVisibility());
            if (i == 0) {
                // Tapping the notified card clears its flag in the DTO and opens the detail screen
                // with id "40".
                holder.itemView.findViewById(R.id.cv).performClick();
                assertFalse(cards.get(0).isNewNotificationFlag());
                assertEquals("40", nextIntent().getStringExtra("queryId"));
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void quoteListSelectsOneQuoteAndPreselectsTheNotifiedOne() {
        String sid = signIn("ROLE_CUSTOMER");
        String id = postLoad(sid);
        String first = carrierQuotes(id, "9000");
        String second = carrierQuotes(id, "8000");
        List<OwnerResponseForCustomerDTO> offered = detail(sid, id).getCustomerQueryOwnerResponsesDTOs();
        RecyclerView quotes = quotes(Robolectric.buildActivity(QueryDetail.class, new Intent()
                .putExtra("queryId", id)).setup().get());
        // Four items: the header, the two quotes and the footer.
        assertEquals(4, quotes.getAdapter().getItemCount());
        View one = row(quotes, 1), two = row(quotes, 2);
        // Selecting one quote by its card and then the other by its radio button leaves only the
        // later choice checked.
        one.findViewById(R.id.select_transporter_card).performClick();
        two.findViewById(R.id.select_transporter_radio_button).performClick();
        assertFalse(((RadioButton) one.findViewById(R.id.select_transporter_radio_button)).isChecked());
        assertTrue(((RadioButton) two.findViewById(R.id.select_transporter_radio_button)).isChecked());
        bookNow(quotes);
        // The chosen 8000 quote is shown as "Rs 8,000".
        assertEquals("Book a truck with " + company(second) + " for Rs 8,000 ?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // Opening from a lowest-quote notification with a response id preselects that response and
        // asks the booking question without a tap.
        Intent notified = new Intent().putExtra("queryId", id).putExtra("fromNotification", true)
                .putExtra("notificationType", "lowestQuoteReceivedNotification")
                .putExtra("ownerResponseIdForBookingFromNotification", offered.get(0).getOwnerResponseId());
        RecyclerView preselected = quotes(Robolectric.buildActivity(QueryDetail.class, notified).setup().get());
        assertTrue(((RadioButton) row(preselected, 1).findViewById(R.id.select_transporter_radio_button)).isChecked());
        assertEquals("Book a truck with " + company(first) + " for Rs 9,000 ?", dialogMessage());
        // An empty quote list still counts two items, the header and the footer; the other
        // arguments are left null or -1 for this count.
        assertEquals(2, new PendingWithResponseRecyclerAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(),
                null, null, -1, -1).getItemCount());
    }

    @Test
    public void queryDetailFollowsTheQueryFromCollectingToDriverDetails() {
        String sid = signIn("ROLE_CUSTOMER");
        String id = postLoad(sid);
        QueryDetail detail = Robolectric.buildActivity(QueryDetail.class, new Intent()
                .putExtra("queryId", id)).setup().get();
        // Before any quote arrives, the message says that quotes are being collected.
        assertEquals("We are collecting quotes for you. You will be notified as soon as a quote arrives.", message(detail));
        String carrier = carrierQuotes(id, "7000");
        long quote = detail(sid, id).getCustomerQueryOwnerResponsesDTOs().get(0).getOwnerResponseId();
        // Books through the web service directly with form-encoded fields, moving the query to
        // booked without the app's screens.
        assertEquals("success", call("POST", "api/customer/bookOrder", form("bookingId", id, "ownerResponseId", quote,
                "consignorAddress", "A", "consignorName", "B", "consignorPhone", "9800000001", "consigneeAddress", "C",
                "consigneeName", "D", "consigneePhone", "9800000002"), sid));
        // Refresh reloads the query, so the message follows its new state.
        shadowOf(detail).clickMenuItem(R.id.action_refresh_query_detail_id);
        assertEquals("Booked with " + company(carrier) + " for Rs 7000.\n\nPlease wait while we collect driver information.", message(detail));
        // The carrier logs in with the password registerUser gave it and sends driver details,
        // which the refreshed message then lists.
        assertEquals("success", call("POST", "carrier/updateDriverDetails", form("bookingQueryId", id,
                "driverName", "Ramesh", "driverPhone", "9800000003", "truckLicenseNo", "MH12AB1234"), login(carrier, "secret1")));
        shadowOf(detail).clickMenuItem(R.id.action_refresh_query_detail_id);
        assertEquals("Booked with " + company(carrier) + " for Rs 7000.\n\nDriver: Ramesh (9800000003)\nTruck No: MH12AB1234", message(detail));
    }

    // ---- helpers ----

    /** The signed-in customer starts the app from its launcher. */
    private static MainActivity1 home() {
        // launch() returns the activity started from the launcher, which is MainActivity1 for a
        // signed-in customer.
        return (MainActivity1) launch();
    }

    /**
     * Builds a URL-encoded body from name and value pairs, for example form("a", 1, "b", "x y")
     * gives "a=1&b=x+y". Only values are encoded and names go in as given; an odd count of
     * arguments throws on pairs[i + 1].
     */
    private static String form(Object... pairs) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // The first pair gets no "&" in front of it.
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    /** A new carrier quotes on the query; the carrier's phone. */
    private static String carrierQuotes(String id, String price) {
        // Each call registers a fresh carrier, so each quote comes from a different company.
        String phone = newPhone();
        registerUser(phone, "secret1", "ROLE_CARRIER");
        assertEquals("success", call("POST", "carrier/placeQuote", form("bookingQueryId", id, "priceQuote", price, "comment", "On time"), login(phone, "secret1")));
        return phone;
    }

    /** The company name the stand-in gives a carrier: its email. */
    private static String company(String carrier) {
        // Appends an email domain to the phone, matching the company name the app shows for that
        // carrier.
        return carrier + "@example.com";
    }

    private static CustomerPanelQueryDetailDTO detail(String sid, String id) {
        // GET with no body under the customer's session, with the query id in the query string.
        return GSON.fromJson(call("GET", "api/customer/getQueryDetail?bookingQueryId=" + id, null, sid), CustomerPanelQueryDetailDTO.class);
    }

    private static void assertTabs(MainActivity1 home, String first, String second) {
        TabLayout tabs = home.findViewById(R.id.nav_tabs);
        // Compares both tab titles as one list, so a failure shows the pair.
        assertEquals(Arrays.asList(first, second), Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
    }

    /** Runs the frames of the drawer's slide, as drawing the screen does. */
    private static void slideDrawer() {
        // 60 frames of 16 ms move the clock by 960 ms; each frame advances the main looper and
        // runs the drawer's computeScroll to step the slide.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            MainActivity1.mDrawerLayout.computeScroll();
        }
    }

    /** The row at the position of a list, scrolled to once the list has it. */
    private static View row(RecyclerView list, int position) {
        // The list loads asynchronously, so the helper waits until the adapter exists and has an
        // item at the position.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Only laid-out positions have a holder, so the list scrolls there before the helper looks
        // one up.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The quote list of a query detail, once loaded: header, quotes, footer. */
    private static RecyclerView quotes(QueryDetail detail) {
        RecyclerView quotes = detail.findViewById(R.id.query_detail_quotes);
        // Waiting for row 0, the header, means the adapter has loaded the query.
        row(quotes, 0);
        return quotes;
    }

    private static void bookNow(RecyclerView quotes) {
        // The Book Now button sits in the last item, the footer.
        row(quotes, quotes.getAdapter().getItemCount() - 1).findViewById(R.id.pending_with_response_bookNowButton).performClick();
    }

    /** The message of a query detail, once its query has loaded. */
    private static String message(QueryDetail detail) {
        // The progress view turns GONE when the load finishes.
        waitUntil(() -> detail.findViewById(R.id.query_detail_progress).getVisibility() == View.GONE);
        // The message is found through the decor view, so it is found anywhere in the window.
        return text(detail.getWindow().getDecorView(), R.id.query_detail_message);
    }

    private static void pickDateTime(SearchActivity search, int year, int month, int day, int hour, int minute) {
        // Each picker is a dialog opened by tapping its field; the value is set on the dialog and
        // then confirmed.
        click(search, R.id.date);
        ((DatePickerDialog) dialog()).updateDate(year, month, day);
        confirm();
        click(search, R.id.time);
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        confirm();
    }

    private static int color(int id) {
        // Resources.getColor(int) resolves the colour without a theme.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static int underline(View view) {
        // The underline views have a plain ColorDrawable background; any other background fails
        // the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The first card of a home screen tab, once its cards have loaded. */
    private static View firstCard(MainActivity1 home, int tab) {
        ViewPager pager = home.findViewById(R.id.pager);
        // Both tabs' fragment views hold a list with the id confirmed_list, so the same lookup
        // serves tab 0 and tab 1.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        RecyclerView cards = page.findViewById(R.id.confirmed_list);
        return row(cards, 0);
    }

    private static String text(Object parent, int id) {
        // Dialog and View each have findViewById but share no type, so both are accepted; any
        // other object fails the cast.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Types into a place box and taps the first suggestion, then waits for its coordinates. The
     * window is first made visible and focused, as the system does for the screen on top, since
     * the drop-down shows only then.
     */
    private static void pickPlace(Activity activity, int id, String text, BooleanSupplier located) {
        AutoCompleteTextView box = activity.findViewById(id);
        // Marks the window visible and focused, without which the drop-down does not show.
        box.getViewRootImpl().dispatchAppVisibility(true);
        box.getViewRootImpl().windowFocusChanged(true);
        box.requestFocus();
        box.setText(text);
        // The popup shows once the typed text has suggestions.
        waitUntil(box::isPopupShowing);
        ListView list = dropDown();
        // Tapping child 0 fills the box with that suggestion's text, which the next line checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(list.getItemAtPosition(0), box.getText().toString());
        box.getViewRootImpl().dispatchAppVisibility(false);
        waitUntil(located);
    }

    /** The list of the drop-down window on top. */
    private static ListView dropDown() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The last root name is the newest window, the drop-down; the loop walks down through
        // first children until it reaches its ListView.
        View view = windows.getRootView(names[names.length - 1]);
        // A leaf reached before any ListView fails the cast to ViewGroup.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    // ---- drawer, cards and tabs as the user comes back to them ----

    @Test
    public void aDrawerEntryOpensItsScreenOnceAndLeavesTheToggleWorking() {
        signIn("ROLE_CUSTOMER");
        MainActivity1 home = home();
        MainActivity1.mDrawerLayout.openDrawer(GravityCompat.START);
        slideDrawer();
        ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(R.id.booking_history_menu).performClick();
        slideDrawer();
        // The history screen is started once, with "history-delivered" as its previousScreen
        // extra.
        assertEquals("history-delivered", nextIntent().getStringExtra("previousScreen"));
        MainActivity1.mDrawerLayout.openDrawer(GravityCompat.START);
        slideDrawer();
        home.onBackPressed(); // closes the drawer by hand
        slideDrawer();
        // Closing the drawer by hand starts no further activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Progress 0 means the toggle icon is back in its closed-drawer state.
        assertEquals(0f, ((DrawerArrowDrawable) ((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getProgress(), 0f);
    }

    @Test
    public void aPendingCardTakesItsOwnColoursInARecycledRow() {
        Activity activity = Robolectric.buildActivity(AboutUs.class).setup().get();
        List<CustomerPanelCardDTO> cards = new ArrayList<>();
        // A cancelled card comes first and a pending card second, so the pending card is bound
        // into a holder that already shows cancelled colours.
        for (String status : new String[] {"CANCELLED", "PENDING_NORESPONSE"}) {
            CustomerPanelCardDTO card = new CustomerPanelCardDTO();
            card.setStatus(status);
            cards.add(card);
        }
        populateCardsAdapter adapter = new populateCardsAdapter(activity, cards);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        // Binds position 0 and then position 1 into one holder, as recycling does; the pending
        // card's colours must replace the cancelled ones.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(color(R.color.pale_white), underline(holder.itemView.findViewById(R.id.status_id_info)));
        assertEquals(color(R.color.black_87), ((TextView) holder.itemView.findViewById(R.id.booking_id)).getCurrentTextColor());
    }

    @Test
    public void aTabLeftWhileItsCardsAreOnTheWayClosesQuietly() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        signIn("ROLE_CUSTOMER");
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<MainActivity1> home = Robolectric.buildActivity(MainActivity1.class).setup();
        View tab = ((FragmentPagerAdapter) ((ViewPager) home.get().findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        shadowOf(network).setActiveNetworkInfo(online);
        tab.findViewById(R.id.retry).performClick();
        // The activity is destroyed before the retry's answer arrives; the wait then checks that
        // the tab still reaches the empty panel.
        home.pause().stop().destroy(); // before the answer arrives
        waitUntil(() -> tab.findViewById(R.id.noresults).getVisibility() == View.VISIBLE);
    }

    // ---- quotes, order and booking form, as they keep their state ----

    @Test
    public void quoteListKeepsTheChosenQuoteWhileScrolling() {
        String sid = signIn("ROLE_CUSTOMER");
        String id = postLoad(sid);
        // Ten quotes make the list longer than the screen: header at 0, quotes at 1 to 10, footer
        // at 11.
        for (int i = 0; i < 10; i++) {
            carrierQuotes(id, String.valueOf(9000 + i));
        }
        long notified = detail(sid, id).getCustomerQueryOwnerResponsesDTOs().get(0).getOwnerResponseId();
        // The response id extra alone, without fromNotification, preselects the first quote.
        RecyclerView quotes = quotes(Robolectric.buildActivity(QueryDetail.class, new Intent().putExtra("queryId", id)
                .putExtra("ownerResponseIdForBookingFromNotification", notified)).setup().get());
        assertTrue(radio(row(quotes, 1)).isChecked());
        row(quotes, 2).findViewById(R.id.select_transporter_card).performClick();
        // Scrolled down until the chosen card's holder shows another quote; the footer stays out of view.
        RecyclerView.ViewHolder chosen = quotes.findViewHolderForAdapterPosition(2);
        // Scrolls 50 px at a time until the chosen holder is rebound to another position or
        // detached, and checks each time that the footer at 11 has not come into view.
        while (chosen.getAdapterPosition() == 2 || chosen.itemView.getParent() == null) {
            assertNull(quotes.findViewHolderForAdapterPosition(11));
            quotes.scrollBy(0, 50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The recycled holder now shows another quote, and that quote is unchecked.
        assertFalse(radio(chosen.itemView).isChecked());
        quotes.scrollToPosition(0);
        // Back at the top, position 2 is still checked and the preselected position 1 no longer
        // is.
        assertTrue(radio(row(quotes, 2)).isChecked());
        assertFalse(radio(row(quotes, 1)).isChecked());
    }

    @Test
    public void orderConfirmationAnswersAfterAStopAndReportsAFailedBooking() {
        String sid = signIn("ROLE_CUSTOMER");
        String id = postLoad(sid);
        String carrier = carrierQuotes(id, "9000");
        // The user switches away while the booking is in flight, then comes back.
        ActivityController<OrderConfirmationActivity> first = order(sid, id);
        first.get().findViewById(R.id.order_confirmation_submitButton).performClick();
        // Stopped while the booking is in flight; after the restart the result dialog still
        // appears.
        first.pause().stop();
        first.restart().start().resume();
        assertEquals("Truck with " + company(carrier) + " for Rs. 9000.0 successfully booked.\n\n"
                + "Please wait while we collect driver information", dialogMessage());

        // The same quote once more, as from a second device: the web service answers "failure".
        click(order(sid, id).get(), R.id.order_confirmation_submitButton);
        // Waits until the latest dialog has closed before reading the toast.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error in placing order. Please try again after some time.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingFormTakesNumbersClearsAPriceAndOutlivesRotation() {
        signIn("ROLE_CUSTOMER");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        pickPlace(search, R.id.sourceAutoComplete, "Mum", () -> SearchActivity.sourceLat != null);
        pickPlace(search, R.id.destinationAutoComplete, "Pun", () -> SearchActivity.destinationLat != null);
        pickDateTime(search, 2030, 2, 5, 9, 5);
        click(search, R.id.float_next_button);
        BookTruckScreenTwo.selectTruckType.setSelection(1);
        BookTruckScreenTwo.materialTypeSelect.setSelection(2);
        BookTruckScreenTwo.noOfTrucks.setText("2");
        // A lone decimal point is not a number, so the weight error shows as for an empty box.
        BookTruckScreenTwo.weight.setText("."); // a lone decimal point is no weight
        click(search, R.id.float_next_button);
        assertEquals("Weight In Tonnes", BookTruckScreenTwo.weight.getError().toString());
        BookTruckScreenTwo.weight.setText("12.5");
        click(search, R.id.float_next_button);
        BookTruckScreenThree.paymentModeSelect.setSelection(2);
        BookTruckScreenThree.expectedPrice.setText("20000");
        click(search, R.id.float_next_button);
        assertEquals("20000", text(dialog(), R.id.expected_price));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // An empty price shows as "--" in the confirm dialog.
        BookTruckScreenThree.expectedPrice.setText(""); // a cleared price is sent as none
        click(search, R.id.float_next_button);
        assertEquals("--", text(dialog(), R.id.expected_price));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // recreate rebuilds the activity as a rotation does; the form's choices survive and the
        // confirm dialog shows them again.
        controller.recreate(); // rotated: the form keeps what was chosen
        click(controller.get(), R.id.float_next_button);
        assertEquals("Open Truck", text(dialog(), R.id.truck_type));
        // Turned again while the search is in flight: its answer does not reach the screen that is gone.
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs just one queued main-thread task after the positive button, so the search has
        // started but has not been answered when the activity is recreated.
        shadowOf(Looper.getMainLooper()).runOneTask();
        controller.recreate();
        // Waits 1.5 s of wall time for the search's answer, then checks that no activity was
        // started from it.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    private static RadioButton radio(View row) {
        // The radio button of a quote row.
        return row.findViewById(R.id.select_transporter_radio_button);
    }

    /** The order form of the query's first quote, filled in. */
    private static ActivityController<OrderConfirmationActivity> order(String sid, String id) {
        // Reads the query's current detail so the order screen gets the same DTO and first
        // response that QueryDetail would pass.
        CustomerPanelQueryDetailDTO query = detail(sid, id);
        ActivityController<OrderConfirmationActivity> order = Robolectric.buildActivity(OrderConfirmationActivity.class,
                new Intent().putExtra("customerPanelQueryDetailDTO", query)
                        .putExtra("selectedOwnerResponse", query.getCustomerQueryOwnerResponsesDTOs().get(0))).setup();
        for (int field : new int[] {R.id.order_confirmation_pickUpAddress, R.id.order_confirmation_consignerName,
                R.id.order_confirmation_consignerMobile, R.id.order_confirmation_dropAddress,
                R.id.order_confirmation_consigneeName, R.id.order_confirmation_consigneeMobile}) {
            // The same text and ten-digit number is typed into all six fields, which satisfies
            // each of them.
            type(order.get(), field, "Plot 7, 9800000001");
        }
        return order;
    }
}
