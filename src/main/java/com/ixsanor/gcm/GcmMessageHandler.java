/*
 * Turns incoming push messages into system notifications for a freight booking app, but only for
 * users verified as customer or both, and only for messages whose sender matches the stored
 * project number. onHandleIntent checks these conditions and passes the message extras to
 * sendNotification. That method switches on the "notificationType" extra, checks the fields each
 * type needs and builds a one-shot PendingIntent that opens QueryDetail or CarrierQueryDetail for
 * the query. It then posts the notification under the query number and calls
 * broadcastNewNotification so open screens can refresh. Messages that fail a check are dropped
 * without a notification or broadcast.
 */
package com.ixsanor.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ixsanor.truckmandi.CarrierQueryDetail;
import com.ixsanor.truckmandi.Prefs;
import com.ixsanor.truckmandi.QueryDetail;
import com.ixsanor.truckmandi.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs as an IntentService, so onHandleIntent is called on one worker thread for one intent at a
 * time, and the service stops itself when the queue is empty. The string passed to super names
 * that worker thread.
 */
public class GcmMessageHandler extends IntentService {

	public static ArrayList<String> gcmBookingIdPending = new ArrayList<>();
	public static ArrayList<String> gcmBookingIdConfirmed = new ArrayList<>();
	public static ArrayList<String> gcmBookingIdIncoming = new ArrayList<>();
	public static ArrayList<String> gcmBookingIdIncomingLive = new ArrayList<>();
	public static ArrayList<String> gcmBookingIdCompleted = new ArrayList<>();
	public static ArrayList<String> gcmBookingIdPlacedBids = new ArrayList<>();

	public static Set<String> gcmPending = new HashSet<String>();
	public static Set<String> gcmConfirmed = new HashSet<String>();
	public static Set<String> gcmIncoming = new HashSet<String>();
	public static Set<String> gcmCompleted = new HashSet<String>();
	public static Set<String> gcmPlacedBids = new HashSet<String>();

	public static String messageR;
	public static String s = "";

	public static NotificationManager manager;

	/**
	 * Holds the service itself so the notification builders can read drawable resources through
	 * context.getResources().
	 */
	final Context context = this;

	/**
	 * Compared for equality with the "from" extra of each message. Any other sender is ignored.
	 */
	String PROJECT_NUMBER = "1096547175091";

	public GcmMessageHandler() {
		super("com.ixsanor.gcm.GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Users verified only as a carrier fail this check, so nothing is shown to them. The
		// wakeful intent is still completed below.
		if(Prefs.getBoolPref(getApplicationContext(), Prefs.VERIFIED_AS_BOTH) || Prefs.getBoolPref(getApplicationContext(), Prefs.VERIFIED_AS_CUSTOMER)) {
            // This block expects the intent to carry extras and a String under "from". The cast
            // and the equals call depend on both being present.
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging.getInstance(this);
            // Logs every extra as JSON so the whole message can be seen in the log output.
            System.out.println("Extras : " + extras.toString());
            for (String key : extras.keySet()) {
                System.out.println("Key : " + key + " Value" + new Gson().toJson(extras.get(key)));
            }
            // Only messages sent from our own GCM project are shown
            String messageType = ((String) extras.get("from")).equals(PROJECT_NUMBER) ? "GCM" : "Blank";
            // The "Blank" label only marks a foreign sender. Such messages go no further.
            if (messageType.equals("GCM")) {
                sendNotification(extras);
            }
        }
        // Sits outside the verification check, so it runs for every intent, including dropped and
        // rejected messages.
        GcmReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing type leaves this null, and the whole method then does nothing. An unknown type
        // matches no branch below and is also dropped.
        String notificationText = (msg.get("notificationType") != null) ? (String)msg.get("notificationType") : null;
        // Defaults to "customer" when the extra is missing or empty. Only the exact value
        // "carrier" sends users to CarrierQueryDetail in the branches that check it.
        String userType = (msg.get("userType") != null && (!((String)msg.get("userType")).isEmpty())) ? (String)msg.get("userType") : "customer";
        if(notificationText != null) {
            // Local to each call, so request codes restart at 0 for every message. Within one
            // message, each PendingIntent gets the next code: 0, then 1 in branches with two
            // actions.
            int requestID = 0;
            if(notificationText.equals("bqStatusChanged")) {
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				String previousStatus = (msg.get("previousStatus") != null) ? (String)msg.get("previousStatus") : null;
				String currentStatus = (msg.get("currentStatus") != null) ? (String)msg.get("currentStatus") : null;
				// All three status fields must be present. previousStatus is only checked and is
				// not otherwise used.
				if(queryId != null && previousStatus != null && currentStatus != null) {
					Intent queryDetailIntent = null;
					if(userType.equals("carrier")) {
						System.out.println("Initialising carrier query detail.");
						queryDetailIntent = new Intent(this, CarrierQueryDetail.class);
					} else {
						System.out.println("Initialising customer query detail.");
						queryDetailIntent = new Intent(this, QueryDetail.class);
					}
					queryDetailIntent.putExtra("queryId", queryId);
					// NEW_TASK is required to start an activity from a service context. CLEAR_TASK
					// removes whatever was in that task, so the detail screen opens as its root.
					queryDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// PendingIntent matching ignores extras, so a unique action stops this
					// one-shot intent from being matched to an earlier one for a different query
					// and opening it with stale extras.
					queryDetailIntent.setAction("actionstring" + System.currentTimeMillis());
					queryDetailIntent.putExtra("fromNotification",true);
					queryDetailIntent.putExtra("notificationType", notificationText);
					PendingIntent queryDetailPendingIntent = PendingIntent.getActivity(this, requestID++, queryDetailIntent, PendingIntent.FLAG_ONE_SHOT);
					// Only IN_TRANSIT, CANCELLED and DELIVERED produce a notification. For any
					// other status, the PendingIntent is created but nothing is posted or
					// broadcast.
					if(currentStatus.equals("IN_TRANSIT")) {
						String notificationMessage = "Query #" + queryId + " has been pushed to transit.";
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.status_bar_icon)
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
								.setContentTitle("Truck in Transit")
								.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
								.setVisibility(Notification.VISIBILITY_PUBLIC)
								.setCategory(Notification.CATEGORY_CALL)
								.setDefaults(Notification.DEFAULT_ALL)
								.setPriority(Notification.PRIORITY_MAX)
								.setAutoCancel(true)
								.setContentText(notificationMessage);
						mBuilder.setContentIntent(queryDetailPendingIntent);
						// The query number is used as the notification id, so a newer notification
						// for the same query replaces the older one in the shade. A bqId that is
						// not a valid int throws NumberFormatException here, after the builder is
						// set up.
						mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
						// For status changes, the broadcast carries the new status, such as
						// "CANCELLED", in its notificationType extra instead of "bqStatusChanged".
						broadcastNewNotification(this, queryId, currentStatus);
					} else if(currentStatus.equals("CANCELLED")) {
						String notificationMessage = "Query #" + queryId + " has been cancelled.";
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.status_bar_icon)
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
								.setContentTitle("Query Cancelled")
								.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
								.setVisibility(Notification.VISIBILITY_PUBLIC)
								.setCategory(Notification.CATEGORY_CALL)
								.setDefaults(Notification.DEFAULT_ALL)
								.setPriority(Notification.PRIORITY_MAX)
								.setAutoCancel(true)
								.setContentText(notificationMessage);
						mBuilder.setContentIntent(queryDetailPendingIntent);
						mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
						broadcastNewNotification(this, queryId, currentStatus);
					} else if(currentStatus.equals("DELIVERED")) {
						String notificationMessage = "Query #" + queryId + " has been delivered.";
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.status_bar_icon)
								.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
								.setContentTitle("Query Delivered")
								.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
								.setVisibility(Notification.VISIBILITY_PUBLIC)
								.setCategory(Notification.CATEGORY_CALL)
								.setDefaults(Notification.DEFAULT_ALL)
								.setPriority(Notification.PRIORITY_MAX)
								.setAutoCancel(true)
								.setContentText(notificationMessage);
						mBuilder.setContentIntent(queryDetailPendingIntent);
						mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
						broadcastNewNotification(this, queryId, currentStatus);
					}
				}
			} else if(notificationText.equals("driverDetailsReceived")) {
				String notificationMessage = "";
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				// A missing name becomes a single space, so the message still reads "Query #12 has
				// received driver details.   (98xxx). Vehicle No :-AB12" instead of showing
				// "null".
				String driverName = (msg.get("driverName") != null) ? (String)msg.get("driverName") : " ";
				String driverPhone = (msg.get("driverPhone") != null) ? (String)msg.get("driverPhone") : "";
				String vehicleNumber = (msg.get("vehicleNumber") != null) ? (String)msg.get("vehicleNumber") : "";
				// Phone and vehicle number must both be non-empty. The name is optional.
				if(queryId != null && (!driverPhone.isEmpty()) && !vehicleNumber.isEmpty()) {
					notificationMessage = "Query #" + queryId + " has received driver details. ";
					notificationMessage += driverName + " (" + driverPhone + "). Vehicle No :-" + vehicleNumber;
					Intent viewdetailsIntent = new Intent(this, QueryDetail.class);
					viewdetailsIntent.putExtra("queryId", queryId);
					viewdetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					viewdetailsIntent.setAction("actionstring" + System.currentTimeMillis());
					viewdetailsIntent.putExtra("fromNotification", true);
					viewdetailsIntent.putExtra("notificationType", notificationText);
					PendingIntent viewDetailsPendingIntent= PendingIntent.getActivity(this, requestID++, viewdetailsIntent, PendingIntent.FLAG_ONE_SHOT);
					// ACTION_CALL dials the number straight away instead of opening the dialer,
					// and Android only lets it run if the app holds the CALL_PHONE permission.
					Intent callDriverIntent = new Intent(Intent.ACTION_CALL);
					callDriverIntent.setData(Uri.parse("tel:" + driverPhone));
					// Gets request code 1, after 0 for the view-details intent, so the two actions
					// stay separate PendingIntents even if their timestamps match.
					PendingIntent callDriverPendingIntent = PendingIntent.getActivity(this, requestID++, callDriverIntent, PendingIntent.FLAG_ONE_SHOT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.status_bar_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
							.setContentTitle("Driver Details Received")
							.setContentText(notificationMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setCategory(Notification.CATEGORY_CALL)
							.setDefaults(Notification.DEFAULT_ALL)
							.setPriority(Notification.PRIORITY_MAX)
							.setAutoCancel(true)
							.addAction(R.drawable.view_quotes, getString(R.string.viewDetails), viewDetailsPendingIntent)
							.addAction(R.drawable.call_icon, getString(R.string.callDriver), callDriverPendingIntent);
					mBuilder.setContentIntent(viewDetailsPendingIntent);
					// Tapping the body does the same thing as the View Details action, because
					// both use viewDetailsPendingIntent.
					mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
					broadcastNewNotification(this, queryId, notificationText);
				}
			} else if(notificationText.equals("lowestQuoteReceivedNotification")) {
				String notificationMessage = "";
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				// GCM data values arrive as strings, so these are parsed here. ownerResponseId,
				// priceQuote and numberOfQuotes must all be present and numeric. A missing one reads
				// as 0, which the check below drops, and bad text throws NumberFormatException.
				long ownerResponseId = (msg.get("ownerResponseId") != null) ? Long.parseLong((String) msg.get("ownerResponseId")) : 0;
				String transporterCompanyName = msg.get("transporterCompanyName") != null ? (String)msg.get("transporterCompanyName") : "";
				double priceQuote = (msg.get("priceQuote") != null) ? Double.parseDouble((String) msg.get("priceQuote")) : 0;
				int numberOfQuotes = (msg.get("numberOfQuotes") != null) ? Integer.parseInt((String) msg.get("numberOfQuotes")) : 0;
				// This checks that ownerResponseId is present, not that its value is above zero. A
				// sent value of "0" passes, while priceQuote and numberOfQuotes must both be
				// greater than zero.
				if(queryId != null && msg.get("ownerResponseId") != null && priceQuote > 0 && numberOfQuotes > 0) {
					// numberOfQuotes is already known to be positive here, so the text always
					// includes " lowest". For example, 3 quotes gives "Query #12 has 3 quotes. The
					// lowest quote is of Rs. ".
					notificationMessage = "Query #" + queryId + " has " + numberOfQuotes + " quotes. The" + ((numberOfQuotes > 0) ? " lowest" : "") + " quote is of Rs. ";
					// priceQuote is a double, so a sent "4500" prints as "4500.0". A missing
					// company name leaves the text ending in "by .".
					notificationMessage += priceQuote + " by " + transporterCompanyName + ".";
					Intent viewQuotesIntent = new Intent(this, QueryDetail.class);
					viewQuotesIntent.putExtra("queryId", queryId);
					viewQuotesIntent.setAction("actionstring" + System.currentTimeMillis());
					viewQuotesIntent.putExtra("fromNotification", true);
					viewQuotesIntent.putExtra("notificationType", notificationText);
					viewQuotesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent viewQuotesPendingIntent = PendingIntent.getActivity(this, requestID++, viewQuotesIntent, PendingIntent.FLAG_ONE_SHOT);
					// Opens the same screen as View Quotes but also carries the parsed
					// ownerResponseId as a long extra. The detail screen can use it to start
					// booking that quote.
					Intent bookNowIntent = new Intent(this, QueryDetail.class);
					bookNowIntent.putExtra("queryId", queryId);
					bookNowIntent.putExtra("ownerResponseIdForBookingFromNotification", ownerResponseId);
					bookNowIntent.setAction("actionstring" + System.currentTimeMillis());
					bookNowIntent.putExtra("fromNotification", true);
					bookNowIntent.putExtra("notificationType", notificationText);
					bookNowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent bookNowPendingIntent = PendingIntent.getActivity(this, requestID++, bookNowIntent, PendingIntent.FLAG_ONE_SHOT);
					// The vibrate pattern is in milliseconds: wait 500, then vibrate for 10000.
					// This branch is the only one that sets a pattern.
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.status_bar_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
							.setContentTitle("Quotes Received")
							.setContentText(notificationMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setCategory(Notification.CATEGORY_CALL)
							.setDefaults(Notification.DEFAULT_ALL)
							.setPriority(Notification.PRIORITY_MAX)
							.setAutoCancel(true)
							.setVibrate(new long[]{500, 10000})
							.addAction(R.drawable.view_quotes, getString(R.string.viewQuotes), viewQuotesPendingIntent)
							.addAction(R.drawable.book_now, getString(R.string.bookNow), bookNowPendingIntent);
					mBuilder.setContentIntent(viewQuotesPendingIntent);
					mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
					broadcastNewNotification(this, queryId, notificationText);
				}
			} else if(notificationText.equals("truckLocationUpdate")) {
				String notificationMessage = "";
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				String locationName = (msg.get("locationName") != null) ? (String)msg.get("locationName") : "";
				String seenTime = (msg.get("seenTime") != null) ? (String)msg.get("seenTime") : null;
				// seenTime only has to be present and may be empty. locationName must be non-empty
				// because it also becomes the title.
				if(queryId != null && seenTime != null && (!locationName.isEmpty())) {
					notificationMessage = "Query #" + queryId + "'s last know location is " + locationName;
					notificationMessage += " at " + seenTime;
					Intent viewDetailsIntent;
					// Picks the target screen by userType, as the status-change branch does. The
					// other carrier branches below always open CarrierQueryDetail.
					if(userType.equals("carrier")) {
						viewDetailsIntent = new Intent(this, CarrierQueryDetail.class);
					} else {
						viewDetailsIntent = new Intent(this, QueryDetail.class);
					}
					viewDetailsIntent.putExtra("queryId", queryId);
					viewDetailsIntent.setAction("actionstring" + System.currentTimeMillis());
					viewDetailsIntent.putExtra("fromNotification", true);
					viewDetailsIntent.putExtra("notificationType", notificationText);
					viewDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent viewDetailsPendingIntent = PendingIntent.getActivity(this, requestID++, viewDetailsIntent, PendingIntent.FLAG_ONE_SHOT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.status_bar_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
							.setContentTitle(locationName)
							.setContentText(notificationMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setDefaults(Notification.DEFAULT_ALL)
							.setCategory(Notification.CATEGORY_CALL)
							.setPriority(Notification.PRIORITY_MAX)
							.setAutoCancel(true);
					mBuilder.setContentIntent(viewDetailsPendingIntent);
					mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
					broadcastNewNotification(this, queryId, notificationText);
				}
			} else if(notificationText.equals("newLoadReceived")) {
				String notificationMessage = "";
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				String fromCity = (msg.get("fromCity") != null) ? (String)msg.get("fromCity") : "";
				String fromState = (msg.get("fromState") != null) ? (String)msg.get("fromState") : "";
				String toCity = (msg.get("toCity") != null) ? (String)msg.get("toCity") : "";
				String toState = (msg.get("toState") != null) ? (String)msg.get("toState") : "";
				String truckType = (msg.get("truckType") != null) ? (String)msg.get("truckType") : "";
				String pickupTime = (msg.get("pickupTime") != null) ? (String)msg.get("pickupTime") : "";
				if(queryId != null && (!truckType.isEmpty()) && (!pickupTime.isEmpty())) {
					notificationMessage = "From " + fromCity + " (" + fromState + ") to " + toCity + " (" + toState + ") on " + pickupTime + " for " + truckType + " - Query #" + queryId;
					// New loads always open the carrier detail screen so a quote can be placed,
					// whatever userType says.
					Intent placeQuoteIntent = new Intent(this, CarrierQueryDetail.class);
					placeQuoteIntent.putExtra("queryId", queryId);
					placeQuoteIntent.setAction("actionstring" + System.currentTimeMillis());
					placeQuoteIntent.putExtra("fromNotification", true);
					placeQuoteIntent.putExtra("notificationType", notificationText);
					placeQuoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent placeQuotePendingIntent = PendingIntent.getActivity(this, requestID++, placeQuoteIntent, PendingIntent.FLAG_ONE_SHOT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.status_bar_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
							.setContentTitle("New Load Received!")
							.setContentText(notificationMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setDefaults(Notification.DEFAULT_ALL)
							.setCategory(Notification.CATEGORY_CALL)
							.setPriority(Notification.PRIORITY_MAX)
							.setAutoCancel(true);
					mBuilder.setContentIntent(placeQuotePendingIntent);
					mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
					broadcastNewNotification(this, queryId, notificationText);
				}
			} else if(notificationText.equals("quoteRejectedByCustomer")) {
				String notificationMessage = "";
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				// Only the query number is needed. The message text is fixed apart from that
				// number.
				if(queryId != null) {
					notificationMessage = "Your bid for query #" + queryId + " has been rejected by the customer.";
					Intent queryRejectedIntent = new Intent(this, CarrierQueryDetail.class);
					queryRejectedIntent.putExtra("queryId", queryId);
					queryRejectedIntent.setAction("actionstring" + System.currentTimeMillis());
					queryRejectedIntent.putExtra("fromNotification", true);
					queryRejectedIntent.putExtra("notificationType", notificationText);
					queryRejectedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					PendingIntent queryRejectedPendingIntent = PendingIntent.getActivity(this, requestID++, queryRejectedIntent, PendingIntent.FLAG_ONE_SHOT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.status_bar_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
							.setContentTitle("Query Rejected")
							.setContentText(notificationMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setDefaults(Notification.DEFAULT_ALL)
							.setCategory(Notification.CATEGORY_CALL)
							.setPriority(Notification.PRIORITY_MAX)
							.setAutoCancel(true);
					mBuilder.setContentIntent(queryRejectedPendingIntent);
					mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
					broadcastNewNotification(this, queryId, notificationText);
				}
			} else if(notificationText.equals("quoteAcceptedByCustomer")) {
				String notificationMessage = "";
				String queryId = (msg.get("bqId") != null) ? (String)msg.get("bqId") : null;
				// Unlike the lowest-quote branch, the price is kept as the text that was sent and
				// put straight into the message without parsing.
				String priceQuote = (msg.get("priceQuote") != null) ? (String)msg.get("priceQuote") : null;
				if(queryId != null && priceQuote != null) {
					notificationMessage = "Customer for Query #" + queryId + " has accepted your quote of Rs. " + priceQuote + ". Please update Driver Details now.";
					Intent quoteAcceptedIntent = new Intent(this, CarrierQueryDetail.class);
					quoteAcceptedIntent.putExtra("queryId", queryId);
					quoteAcceptedIntent.setAction("actionstring" + System.currentTimeMillis());
					quoteAcceptedIntent.putExtra("fromNotification", true);
					quoteAcceptedIntent.putExtra("notificationType", notificationText);
					quoteAcceptedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// Targets the same screen as the view intent. The only difference is the extra
					// that asks CarrierQueryDetail to open the update-driver view.
					Intent updateDriverIntent = new Intent(this, CarrierQueryDetail.class);
					updateDriverIntent.putExtra("queryId", queryId);
					updateDriverIntent.setAction("actionstring" + System.currentTimeMillis());
					updateDriverIntent.putExtra("fromNotification", true);
					updateDriverIntent.putExtra("notificationType", notificationText);
					updateDriverIntent.putExtra("viewUpdateDriverScreenFromNotificationCall", true);
					updateDriverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// The two PendingIntents get request codes 0 and 1. The two actions were both
					// stamped from currentTimeMillis and can be equal, so the request codes are
					// what keep the Update Driver action from resolving to the View Query intent.
					PendingIntent viewQueryPendingIntent = PendingIntent.getActivity(this, requestID++, quoteAcceptedIntent, PendingIntent.FLAG_ONE_SHOT);
					PendingIntent updateDriverPendingIntent = PendingIntent.getActivity(this, requestID++, updateDriverIntent, PendingIntent.FLAG_ONE_SHOT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.status_bar_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image))
							.setContentTitle("Quote Accepted")
							.setContentText(notificationMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setDefaults(Notification.DEFAULT_ALL)
							.setCategory(Notification.CATEGORY_CALL)
							.setPriority(Notification.PRIORITY_MAX)
							.addAction(R.drawable.view_quotes, getString(R.string.view_query), viewQueryPendingIntent)
							.addAction(R.drawable.update_driver, getString(R.string.update_driver), updateDriverPendingIntent)
							.setAutoCancel(true);
					mBuilder.setContentIntent(viewQueryPendingIntent);
					mNotificationManager.notify(Integer.valueOf(queryId), mBuilder.build());
					broadcastNewNotification(this, queryId, notificationText);
				}
			}
        }
	}

	/**
	 * Tells any open screen that a notification arrived so it can refresh. Receivers must register
	 * for the action "new_notification_intent" and read the extras under the exact keys "queryId"
	 * and "notificationType". The last one holds the new status for bqStatusChanged and the
	 * notification type otherwise.
	 */
	private static void broadcastNewNotification(Context context, String queryId, String notificationType) {
		// The action string and both extra keys are the contract that receivers depend on, so they
		// have to change together with every receiver.
		Intent intent = new Intent("new_notification_intent");
		intent.putExtra("queryId", queryId);
		intent.putExtra("notificationType", notificationType);
		context.sendBroadcast(intent);
	}

}
