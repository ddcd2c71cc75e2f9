/*
 * Shows a scrolling list of customer booking cards for one status value. The cards are fetched as
 * JSON from a web service and kept current by notification broadcasts. newInstance stores the
 * status and a Volley tag in the arguments. onCreateView reads them back, binds the list to an
 * adapter over dataList and calls getResults, which clears the list, queues a GET request and, on
 * reply, fills the list or shows an empty or retry view. While the fragment is resumed, a receiver
 * handles "new_notification_intent" broadcasts by editing or removing the matching card in the
 * same dataList and asking the adapter to redraw.
 */
package com.ixsanor.cardview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.CustomAdapters.populateCardsAdapter;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.customer.CustomerPanelCardDTO;
import com.ixsanor.truckmandi.ConnectionDetector;
import com.ixsanor.truckmandi.R;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CustomerFragment extends Fragment {
	public static final String TAG = CustomerFragment.class.getSimpleName();
	RecyclerView queryCardHolder;
	/**
	 * Card list shared by the adapter, getResults and the receiver; it is never reassigned, only
	 * cleared, filled or edited in place, and each change is followed by notifyDataSetChanged.
	 */
	List<CustomerPanelCardDTO> dataList = new ArrayList<CustomerPanelCardDTO>();
	private populateCardsAdapter adapter;
	ConnectionDetector connectionDetector;
	/**
	 * Status value sent as the statusValues query parameter; the receiver also compares it with
	 * "delivered" and "cancelled".
	 */
	private String type;
	private AppCompatButton refreshButton;
	Button retry;
	LinearLayout noresults;
	ProgressBar progressbar;
	Context context;
	private AppCompatButton deliveredButtonRefresh;
	private AppCompatButton cancelledButtonRefresh;

	private CustomerFragmentReceiver customerFragmentReceiver;
	public static ArrayList<CustomerPanelCardDTO> datalist;
	public static ViewPager mViewPager;
	/**
	 * Set as the tag on every request this fragment queues, so its requests can be grouped in the
	 * Volley queue.
	 */
	String VOLLEY_TAG;
	/**
	 * Returns a new instance of this fragment for the given status type and Volley tag.
	 */
	public static CustomerFragment newInstance(String type, String tag) {
		// Arguments survive fragment recreation, which is why type and tag are read back from this
		// bundle in onCreateView instead of being held only in fields.
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("volleyTag", tag);
		CustomerFragment fragment = new CustomerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getResults checks this detector before each request and skips the network when offline.
		connectionDetector = new ConnectionDetector(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is made on each resume and unregistered on pause, so card updates only
		// arrive while the fragment is in the foreground.
		customerFragmentReceiver = new CustomerFragmentReceiver();
		getActivity().registerReceiver(customerFragmentReceiver, new IntentFilter("new_notification_intent"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(customerFragmentReceiver);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.query_card_holder, container, false);
		queryCardHolder = (RecyclerView) rootView.findViewById(R.id.confirmed_list);
		// Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
		queryCardHolder.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		queryCardHolder.setLayoutManager(llm);
		noresults = (LinearLayout)rootView. findViewById(R.id.noresults);
		refreshButton=(AppCompatButton) rootView.findViewById(R.id.refresh_queries);
		deliveredButtonRefresh=(AppCompatButton) rootView.findViewById(R.id.delivered_queries_refresh);
		cancelledButtonRefresh=(AppCompatButton) rootView.findViewById(R.id.delivered_queries_refresh);
		progressbar=(ProgressBar)rootView. findViewById(R.id.progressBar1);
		// Kept for loading animations and showing toasts from the request and receiver callbacks.
		context = getActivity().getBaseContext();
		retry=(Button)rootView. findViewById(R.id.retry);
		datalist = new ArrayList<CustomerPanelCardDTO>();

		// The adapter starts over the empty dataList; cards appear only once a response fills it.
		adapter = new populateCardsAdapter(getActivity(), dataList);
		type = getArguments().getString("type");
		VOLLEY_TAG = getArguments().getString("volleyTag");
		Log.i(TAG,type);
		queryCardHolder.setAdapter(adapter);
		// Runs on every view creation, so returning to this fragment reloads its cards.
		getResults();

		// Each retry or refresh click hides that button and shows the progress bar before
		// requesting again.
		retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retry.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				getResults();


			}
		});
		deliveredButtonRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deliveredButtonRefresh.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				getResults();


			}
		});
		cancelledButtonRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelledButtonRefresh.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				getResults();


			}
		});



		return rootView;
	}
	/**
	 * Hides the list, retry button and empty view first, so at most one of them is shown again by
	 * whichever outcome follows: cards, empty view, or retry.
	 */
	public void  getResults(){
		queryCardHolder.setVisibility(View.INVISIBLE);
		retry.setVisibility(View.INVISIBLE);
		noresults.setVisibility(View.INVISIBLE);
		if(connectionDetector.isConnectedToInternet()){
			progressbar.setVisibility(View.VISIBLE);
			// Cleared before the request is queued, so a successful response replaces the old
			// cards instead of adding to them.
			dataList.clear();
			// The URL is the "webServiceUrl" property plus the path and type; for example, a type
			// of "delivered" ends the URL with "?statusValues=delivered".
			GsonRequest<CustomerPanelCardDTO[]> jsonObjReq = new GsonRequest<CustomerPanelCardDTO[]>(Request.Method.GET,
							AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/customer/getCustomerPanelCardsByStatus?statusValues=" + type,
					CustomerPanelCardDTO[].class, new Response.Listener<CustomerPanelCardDTO[]>() {

				@Override

				public void onResponse(CustomerPanelCardDTO[] dto) {
					Log.i(TAG, "Response GSON - " + dto.toString());

					// A non-empty array shows the list with a scale animation; for example, 3
					// cards returned gives 3 rows and hides progress, retry and empty views.
					if(!(dto.length == 0)){
						Log.i(TAG, "In length not equals 0");
						queryCardHolder.setVisibility(View.VISIBLE);
						final Animation scaleXY = AnimationUtils.loadAnimation(context, R.anim.activity_open_scale);
						queryCardHolder.startAnimation(scaleXY);
						progressbar.setVisibility(View.INVISIBLE);
						retry.setVisibility(View.INVISIBLE);
						noresults.setVisibility(View.INVISIBLE);
						dataList.addAll(Arrays.asList(dto));

						adapter.notifyDataSetChanged();
					}
					else{
						Log.i(TAG, "In length equals 0");
						queryCardHolder.setVisibility(View.INVISIBLE);
						progressbar.setVisibility(View.INVISIBLE);
						retry.setVisibility(View.INVISIBLE);
						noresults.setVisibility(View.VISIBLE);
						final Animation scaleXY = AnimationUtils.loadAnimation(context, R.anim.activity_open_scale);
						noresults.startAnimation(scaleXY);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, "In error");
					queryCardHolder.setVisibility(View.INVISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					retry.setVisibility(View.VISIBLE);
					noresults.setVisibility(View.INVISIBLE);
					Toast.makeText(context,"Error while fetching queries.",Toast.LENGTH_SHORT).show();
				}
			}, getActivity());

			jsonObjReq.setTag(VOLLEY_TAG);

			// Adding request to request queue
			VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjReq);
		}
		else {
			// Offline, no request is made; only the retry button is shown.
			progressbar.setVisibility(View.INVISIBLE);
			retry.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * Updates or removes the shown cards when a booking notification arrives.
	 */
	public class CustomerFragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The queryId extra must be a decimal integer string; parseInt throws
			// NumberFormatException otherwise, including when the extra is absent.
			Integer Search_id = Integer.parseInt(intent.getStringExtra("queryId"));
			String notification = intent.getStringExtra("notificationType");
			// Broadcasts without a notification type are ignored.
			if (notification != null && !notification.isEmpty()) {

				switch(notification)
				{
					// The three status cases update every card whose booking id matches, set its
					// status and new-notification flag in place, and redraw; cards with other ids
					// are untouched.
					case "lowestQuoteReceivedNotification":
						for(CustomerPanelCardDTO cpco	:dataList){
							if(cpco.getBookingQueryId() == Search_id.intValue()){
								cpco.setStatus("CUSTOMER_SELECTION_MADE");
								cpco.setNewNotificationFlag(true);
								adapter.notifyDataSetChanged();

							}
						}



						break;
					case "driverDetailsReceived":
						for(CustomerPanelCardDTO cpco	:dataList){
							if(cpco.getBookingQueryId() == Search_id.intValue()){
								cpco.setStatus("PENDING_WITHCOMPLETERESPONSE");
								cpco.setNewNotificationFlag(true);
								adapter.notifyDataSetChanged();

							}
						}
						break;
					case "IN_TRANSIT":
						for(CustomerPanelCardDTO cpco	:dataList){
							if(cpco.getBookingQueryId() == Search_id.intValue()){
								cpco.setStatus("IN_TRANSIT");
								cpco.setNewNotificationFlag(true);
								adapter.notifyDataSetChanged();
								Log.i("Listner","In_transit");

							}
						}

						break;
					case "DELIVERED":
						// On the delivered tab, the refresh button is revealed so a reload can
						// bring in the newly delivered card.
						if(type.equals("delivered"))
						{
							deliveredButtonRefresh.setVisibility(View.VISIBLE);

						}
						// The explicit iterator is needed because removing through the list inside
						// a for-each loop throws ConcurrentModificationException; the matching
						// card leaves whichever tab's list holds it.
						for(Iterator<CustomerPanelCardDTO> iterator = dataList.iterator(); iterator.hasNext();){
							CustomerPanelCardDTO cpco = iterator.next();
							if(cpco.getBookingQueryId() == Search_id.intValue()){
								iterator.remove();
								adapter.notifyDataSetChanged();

								Toast.makeText(context, "Search ID " + Search_id + "has been delivered succesfully", Toast.LENGTH_LONG).show();

							}
						}
						Toast.makeText(context, "Search ID " + Search_id + "has been delivered succesfully", Toast.LENGTH_LONG);



						break;

					case "CANCELLED":
						// On the cancelled tab, the refresh button is revealed so a reload can
						// bring in the newly cancelled card.
						if(type.equals("cancelled"))
						{
							cancelledButtonRefresh.setVisibility(View.VISIBLE);

						}
						// Removes the cancelled card with the same iterator pattern as the
						// delivered case, showing a toast for each match.
						for(Iterator<CustomerPanelCardDTO> iterator = dataList.iterator(); iterator.hasNext();){
							CustomerPanelCardDTO cpco = iterator.next();
							if(cpco.getBookingQueryId() == Search_id.intValue()){
								iterator.remove();
								Toast.makeText(context, "Search ID " + Search_id + "has been cancelled by cusotomer", Toast.LENGTH_LONG).show();
								adapter.notifyDataSetChanged();


							}
						}

						break;

					// Any other notification type leaves the list unchanged.
					default:
						break;
				}


			}


		}
	}
}
