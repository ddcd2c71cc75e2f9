/*
 * Tests how incoming GCM messages become notifications and home-screen updates. Each test signs in
 * a role, then feeds comma-separated key=value messages through receive(), which broadcasts them,
 * starts the handler service and waits for it to stop itself. The tests then read the posted
 * notifications from the shadow notification manager by their load id and check the title, the
 * text, the screen each pending intent opens and the extras it carries. The last checks look at
 * open carrier and customer home screens, whose cards change status and finally disappear as
 * messages for the same load arrive.
 */
package com.ixsanor.truckmandi;

import static com.ixsanor.truckmandi.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixsanor.gcm.GcmMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 20: GCM messages become system notifications and in-app broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Every accepted message must carry this value under "from"; the drop test shows that other
     * senders produce no notification.
     */
    private static final String SENDER = "1096547175091";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every test: notifications are looked up by id, and the id is the load's bqId
     * parsed as an int.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void newLoadMessageNotifiesTheCarrierAndOpensTheLoad() {
        // A real load is posted under a customer session, so the carrier has a card and a query
        // detail to open.
        String load = postLoad(newSession("ROLE_CUSTOMER"));
        signIn("ROLE_CARRIER");
        CarrierMainActivity home = Robolectric.buildActivity(CarrierMainActivity.class).setup().get();
        receive("from=" + SENDER + ",notificationType=newLoadReceived,bqId=" + load + ",fromCity=Pune,fromState=Maharashtra,"
                + "toCity=Nagpur,toState=Maharashtra,truckType=Container,pickupTime=20 Dec 2025");
        // The notification id is the load id, so Integer.parseInt(load) finds the notification
        // posted for this load.
        Notification notification = notifications.getNotification(Integer.parseInt(load));
        assertEquals("New Load Received!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From Pune (Maharashtra) to Nagpur (Maharashtra) on 20 Dec 2025 for Container - Query #" + load,
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The refresh control becomes visible only after the message arrives, and clicking it
        // reloads the list until the new load's card shows.
        View refresh = home.findViewById(R.id.refresh_queries); // of the Incoming tab, the first
        waitUntil(() -> refresh.getVisibility() == View.VISIBLE);
        refresh.performClick();
        waitUntil(() -> card(home, 0, load) != null);
        // Sending the content intent starts the query detail screen, which next() returns; its
        // queryId must be the load and its quote form must become visible.
        send(notification.contentIntent);
        CarrierQueryDetail detail = next();
        assertEquals(load, detail.getIntent().getStringExtra("queryId"));
        waitUntil(() -> detail.findViewById(R.id.quote_form).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachMessageTypeGivesItsOwnNotification() {
        // Each row gives the message type, bqId and extra pairs, then the expected title, text,
        // opened screen and actions as title:target joined by commas.
        signIn("ROLE_CUSTOMER");
        // type, bqId, further keys and values; title; text; screen opened; its actions
        String[][] cases = {
                {"bqStatusChanged", "101", "previousStatus=PENDING_WITHCOMPLETERESPONSE,currentStatus=IN_TRANSIT,userType=carrier",
                        "Truck in Transit", "Query #101 has been pushed to transit.", "CarrierQueryDetail", ""},
                {"bqStatusChanged", "102", "previousStatus=PENDING_NORESPONSE,currentStatus=CANCELLED", "Query Cancelled",
                        "Query #102 has been cancelled.", "QueryDetail", ""},
                {"bqStatusChanged", "103", "previousStatus=IN_TRANSIT,currentStatus=DELIVERED", "Query Delivered",
                        "Query #103 has been delivered.", "QueryDetail", ""},
                {"driverDetailsReceived", "104", "driverName=Ramesh,driverPhone=9822222222,vehicleNumber=MH12AB1234",
                        "Driver Details Received", "Query #104 has received driver details. Ramesh (9822222222). Vehicle No :-MH12AB1234",
                        "QueryDetail", "View Details:QueryDetail,Call Driver:tel:9822222222"},
                {"lowestQuoteReceivedNotification", "105", "ownerResponseId=7,transporterCompanyName=Shree Roadways,priceQuote=4500,numberOfQuotes=3",
                        "Quotes Received", "Query #105 has 3 quotes. The lowest quote is of Rs. 4500.0 by Shree Roadways.",
                        "QueryDetail", "View Quotes:QueryDetail,Book Now:QueryDetail"},
                {"truckLocationUpdate", "106", "locationName=Nashik,seenTime=10:30 AM,userType=carrier", "Nashik",
                        "Query #106's last know location is Nashik at 10:30 AM", "CarrierQueryDetail", ""},
                {"newLoadReceived", "107", "fromCity=Pune,truckType=Container,pickupTime=20 Dec 2025", "New Load Received!",
                        "From Pune () to  () on 20 Dec 2025 for Container - Query #107", "CarrierQueryDetail", ""},
                {"quoteRejectedByCustomer", "108", "", "Query Rejected",
                        "Your bid for query #108 has been rejected by the customer.", "CarrierQueryDetail", ""},
                {"quoteAcceptedByCustomer", "109", "priceQuote=18000", "Quote Accepted",
                        "Customer for Query #109 has accepted your quote of Rs. 18000. Please update Driver Details now.",
                        "CarrierQueryDetail", "View Query:CarrierQueryDetail,Update Driver:CarrierQueryDetail"}};
        for (String[] c : cases) {
            // The extra pairs go first, and an empty set adds no comma, because a leading comma
            // would give an empty first token and shift every key/value pair in receive().
            receive((c[2].isEmpty() ? "" : c[2] + ",") + "from=" + SENDER + ",notificationType=" + c[0] + ",bqId=" + c[1]);
            Notification n = notifications.getNotification(Integer.parseInt(c[1]));
            assertNotNull(c[0] + " " + c[1], n);
            assertEquals(c[3], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(c[4], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The four values are joined into one string, so a failure shows the screen, query id,
            // fromNotification flag and type all at once, e.g. "QueryDetail 102 true
            // bqStatusChanged".
            assertEquals(c[5] + " " + c[1] + " true " + c[0], opens(n.contentIntent) + " " + saved(n.contentIntent)
                    .getStringExtra("queryId") + " " + saved(n.contentIntent).getBooleanExtra("fromNotification", false)
                    + " " + saved(n.contentIntent).getStringExtra("notificationType"));
            StringBuilder actions = new StringBuilder();
            // A notification without actions has null actions; it is treated as an empty array, so
            // the result is "" and matches the empty expectation.
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                actions.append(actions.length() == 0 ? "" : ",").append(action.title).append(':').append(opens(action.actionIntent));
            }
            assertEquals(c[6], actions.toString());
        }
        // The second action of case 105 ("Book Now") must carry ownerResponseId 7 as a long; -1
        // would mean the extra is absent.
        assertEquals(7, saved(notifications.getNotification(105).actions[1].actionIntent)
                .getLongExtra("ownerResponseIdForBookingFromNotification", -1));
    }

    @Test
    public void messagesFromOthersOrWithoutTheirKeysOrForNoUserAreDropped() {
        signIn("ROLE_CARRIER");
        // The rows lack either the sender, the bqId or a key their type needs, have a zero price,
        // name an unknown status pair or use an unknown type.
        String sender = "from=" + SENDER + ",bqId=201,notificationType=";
        for (String message : new String[] {"from=999,bqId=201,notificationType=quoteRejectedByCustomer",
                "from=" + SENDER + ",notificationType=quoteRejectedByCustomer",
                sender + "bqStatusChanged,previousStatus=IN_TRANSIT", sender + "bqStatusChanged,previousStatus=X,currentStatus=PENDING",
                sender + "driverDetailsReceived,driverName=Ramesh,vehicleNumber=MH12", sender + "driverDetailsReceived,driverPhone=98",
                sender + "lowestQuoteReceivedNotification,ownerResponseId=7,priceQuote=0,numberOfQuotes=3",
                sender + "truckLocationUpdate,locationName=Nashik", sender + "truckLocationUpdate,seenTime=10:30",
                sender + "newLoadReceived,pickupTime=20 Dec", sender + "newLoadReceived,truckType=Container",
                sender + "quoteAcceptedByCustomer", sender + "unknownType"}) {
            receive(message);
        }
        Prefs.setBoolPref(app, Prefs.VERIFIED_AS_BOTH, false); // logged out
        // Even a complete, well-formed message must be dropped once the session is marked as
        // logged out.
        receive(sender + "quoteRejectedByCustomer");
        // None of the fourteen messages above may have posted a notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void openHomeScreensUpdateAndRemoveTheCardsOfTheLoad() {
        String customer = newSession("ROLE_CUSTOMER");
        String load = postLoad(customer);
        signIn("ROLE_CARRIER");
        CarrierMainActivity carrierHome = Robolectric.buildActivity(CarrierMainActivity.class).setup().get();
        waitUntil(() -> card(carrierHome, 0, load) != null);
        // The session is switched to the customer's so that the customer home loads that
        // customer's load.
        Prefs.setStrPref(app, Prefs.JSESSION_ID, customer);
        MainActivity1 customerHome = Robolectric.buildActivity(MainActivity1.class).setup().get();
        waitUntil(() -> card(customerHome, 0, load) != null);
        String message = "from=" + SENDER + ",bqId=" + load + ",notificationType=";
        receive(message + "quoteAcceptedByCustomer,priceQuote=18000");
        // The accepted quote changes only the carrier card's status; the driver details change the
        // customer card.
        waitUntil(() -> "Booking Confirmed".equals(status(carrierHome, load)));
        receive(message + "driverDetailsReceived,driverPhone=9822222222,vehicleNumber=MH12");
        waitUntil(() -> "Driver Details Received".equals(status(customerHome, load)));
        receive(message + "bqStatusChanged,previousStatus=PENDING_WITHCOMPLETERESPONSE,currentStatus=IN_TRANSIT");
        waitUntil(() -> "In Transit".equals(status(carrierHome, load)) && "Vehicle In Transit".equals(status(customerHome, load)));
        receive(message + "bqStatusChanged,previousStatus=IN_TRANSIT,currentStatus=DELIVERED");
        // DELIVERED removes the load's card from both home screens instead of only changing its
        // status.
        waitUntil(() -> card(carrierHome, 0, load) == null && card(customerHome, 0, load) == null);
        assertTrue(ShadowToast.showedToast("Load for ID " + load + " delivered succesfully")); // the customer's toast follows
    }

    // ---- helpers ----

    /** The GCM host delivers the message ("key=value,…"): the receiver starts the handler, which runs to its end. */
    private void receive(String message) {
        // Splitting on both ',' and '=' gives alternating keys and values, so every value must be
        // non-empty and contain neither character; otherwise the pairs shift or i + 1 runs past
        // the end.
        String[] keysAndValues = message.split("[,=]");
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ixsanor.truckmandi");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        app.sendBroadcast(intent);
        // Running the main looper delivers the broadcast, and the receiver then starts the handler
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the receiver started, so it sees the same extras.
        ServiceController<GcmMessageHandler> handler = Robolectric.buildService(GcmMessageHandler.class, started).create();
        handler.startCommand(0, 1);
        // The handler may work off the main thread, so the helper waits until it calls stopSelf
        // before checking any results.
        waitUntil(() -> shadowOf(handler.get()).isStoppedBySelf());
        // A second idle runs whatever the handler posted to the main thread, such as broadcasts to
        // open home screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent saved(android.app.PendingIntent intent) {
        return shadowOf(intent).getSavedIntent();
    }

    /** The screen, or for a call the number, that the pending intent opens. */
    private static String opens(android.app.PendingIntent pending) {
        Intent intent = saved(pending);
        // Screens are matched by their short class name without the leading dot; a call intent has
        // no component, so its data string (e.g. "tel:9822222222") is returned.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceFirst("^\\.", "")
                : intent.getDataString();
    }

    private static void send(android.app.PendingIntent intent) {
        try {
            intent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // A cancelled pending intent fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    private static String status(Activity home, String load) {
        View card = card(home, 0, load);
        // Null means the load has no card on that screen.
        return card == null ? null : ((TextView) card.findViewById(R.id.booking_status)).getText().toString();
    }

    @Test
    public void aLowestQuoteMessageWithoutItsQuoteNumbersIsDropped() {
        signIn("ROLE_CUSTOMER");
        String message = "from=" + SENDER + ",bqId=301,notificationType=lowestQuoteReceivedNotification,";
        // Each message lacks one of ownerResponseId, priceQuote or numberOfQuotes.
        receive(message + "priceQuote=4500,numberOfQuotes=3");
        receive(message + "ownerResponseId=7,numberOfQuotes=3");
        receive(message + "ownerResponseId=7,priceQuote=4500");
        assertEquals(0, notifications.size());
    }

    @Test
    public void quoteAcceptedActionsViewTheLoadOrOpenTheDriverForm() {
        signIn("ROLE_CARRIER");
        receive("from=" + SENDER + ",bqId=302,notificationType=quoteAcceptedByCustomer,priceQuote=18000");
        Notification.Action[] actions = notifications.getNotification(302).actions;
        // Only the second action ("Update Driver") asks the detail screen to open the driver form.
        assertFalse(saved(actions[0].actionIntent).getBooleanExtra("viewUpdateDriverScreenFromNotificationCall", false));
        assertTrue(saved(actions[1].actionIntent).getBooleanExtra("viewUpdateDriverScreenFromNotificationCall", false));
    }
}
