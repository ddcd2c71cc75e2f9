/*
 * Shows one carrier panel of booking-query cards, chosen by the 'type' argument, in a RecyclerView
 * filled from a web service. onCreateView builds the views, shares dataList with the adapter and
 * calls getResults. getResults checks connectivity, sends a GET with the panel name, fills
 * dataList on success, notifies the adapter and toggles the list, progress bar, retry button and
 * empty-results view. While the fragment is resumed, a broadcast receiver handles new-notification
 * intents by changing a card's status, removing a card or revealing a refresh button. The retry
 * and refresh buttons hide themselves and call getResults again.
 */
package com.ixsanor.cardView.carrier;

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
import com.ixsanor.CustomAdapters.PopulateCardsAdapterCarrier;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.carrier.CarrierPanelCardDTO;
import com.ixsanor.dto.carrier.CarrierPanelCards;
import com.ixsanor.dto.customer.CustomerPanelCardDTO;
import com.ixsanor.truckmandi.CarrierMainActivity;
import com.ixsanor.truckmandi.ConnectionDetector;
import com.ixsanor.truckmandi.R;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class CarrierFragment extends Fragment
{
    // the volley tag to perform a cancel request for this fragment
    private static String VOLLEY_TAG = "CancelledQueries";

    // the logger tag
    public static final String TAG = CarrierFragment.class.getSimpleName();

    /**
     * This same list object is handed to the adapter, so getResults and the receiver change it in
     * place and then notify the adapter instead of replacing it.
     */
    List<CarrierPanelCardDTO> dataList = new ArrayList<>();

    // the recyclerView instance to hold the cards
    RecyclerView queryCardHolder;

    // the progress bar when the call is being made
    ProgressBar progressbar;

    // the context to be used
    Context context;

    // the internet connection detector
    ConnectionDetector connectionDetector;

    // the Adapter for the recycler view
    private PopulateCardsAdapterCarrier adapter;

    // the viewPager for the fragment
    public static ViewPager mViewPager;

    public static ArrayList<CustomerPanelCardDTO> datalist;

    // the container shown when there are no results
    LinearLayout noresultsCarrier;

    // the retry button for refreshing the view
    Button retry;

    // the refresh button for the page
    AppCompatButton refreshButton;

    // the button to refresh queries in the completed tab
    private AppCompatButton deliveredButtonRefresh;

    // the button to refresh queries in the cancelled tab
    private AppCompatButton cancelledButtonRefresh;

    // notification receiver
    private CarrierFragmentReceiver carrierFragmentReceiver;

    // the string to contain the type of query
    private String type;


    // new instance of fragment
    public static CarrierFragment newInstance(String type, String volleyTag)
    {
        // VOLLEY_TAG is static, so every CarrierFragment shares the tag from the latest
        // newInstance call; the panel type travels in the arguments bundle and is read back in
        // onCreateView.
        Bundle args = new Bundle();
        args.putString("type", type);
        VOLLEY_TAG = volleyTag;
        CarrierFragment fragment = new CarrierFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // on creating the fragment
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView runs, because onCreateView calls getResults,
        // which uses this detector.
        connectionDetector = new ConnectionDetector(getActivity());

    }

    // registers the new notification listener on resume
    @Override
    public void onResume()
    {
        super.onResume();
        // The receiver touches this fragment's views, so it is registered on resume and
        // unregistered on pause; each resume makes a new receiver, which the next onPause removes.
        carrierFragmentReceiver = new CarrierFragmentReceiver();

        getActivity().registerReceiver(carrierFragmentReceiver, new IntentFilter("new_notification_intent"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getActivity().unregisterReceiver(carrierFragmentReceiver);
    }

    // initializing the views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.query_card_holder, container, false);
        queryCardHolder  = (RecyclerView) rootView.findViewById(R.id.confirmed_list);

        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        queryCardHolder.setHasFixedSize(true);

        // the layout manager is set to linear layout manager
        queryCardHolder.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshButton = (AppCompatButton) rootView.findViewById(R.id.refresh_queries);
        deliveredButtonRefresh = (AppCompatButton) rootView.findViewById(R.id.delivered_queries_refresh);
        cancelledButtonRefresh = (AppCompatButton) rootView.findViewById(R.id.delivered_queries_refresh);
        noresultsCarrier = (LinearLayout) rootView.findViewById(R.id.no_results_carrier);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        context = getActivity().getBaseContext();
        retry = (Button) rootView.findViewById(R.id.retry);

        datalist = new ArrayList<>();

        // initializing the adapter to display the data
        adapter = new PopulateCardsAdapterCarrier(getActivity(), dataList);
        // The adapter is attached before the first fetch so a response can fill it; type must be
        // read before getResults runs, because the request URL includes it.
        queryCardHolder.setAdapter(adapter);
        // the type of queries shown in this fragment
        type = getArguments().getString("type");

        // displaying the results
        getResults();
        retry.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View view) {
                  // Retry stays hidden while loading; getResults shows it again only on a request
                  // error or when there is no connection.
                  retry.setVisibility(View.INVISIBLE);
                  progressbar.setVisibility(View.VISIBLE);
                  getResults();


              }
          }
        )

        ;

        refreshButton.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View v) {
                                                 // Only the 'incoming' panel reloads in place; any
                                                 // other panel restarts CarrierMainActivity with
                                                 // previousScreen set to 'query-incoming'.
                                                 if (type.equals("incoming")) {
                                                     refreshButton.setVisibility(View.INVISIBLE);
                                                     progressbar.setVisibility(View.VISIBLE);
                                                     getResults();

                                                 } else {
                                                     Intent myIntent = new Intent(getActivity(), CarrierMainActivity.class);
                                                     // Required because context is the Activity's base
                                                     // context, and starting an activity from a
                                                     // non-Activity context needs a new task.
                                                     myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                     myIntent.putExtra("previousScreen", "query-incoming");
                                                     context.startActivity(myIntent);
                                                 }


                                             }
                                         }


        );

        deliveredButtonRefresh.setOnClickListener(new View.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick(View v) {

                                                     // The receiver reveals this button when a load in
                                                     // this panel changes; tapping it hides the button
                                                     // and reloads the list.
                                                     deliveredButtonRefresh.setVisibility(View.INVISIBLE);
                                                     progressbar.setVisibility(View.VISIBLE);
                                                     getResults();

                                                 }
                                             }


        );

        cancelledButtonRefresh.setOnClickListener(new View.OnClickListener()
                                                  {
                                                      @Override
                                                      public void onClick(View v) {

                                                          cancelledButtonRefresh.setVisibility(View.INVISIBLE);
                                                          progressbar.setVisibility(View.VISIBLE);
                                                          getResults();

                                                      }
                                                  }


        );



        return rootView;
    }

    public void getResults()
    {

        // Everything except the progress bar is hidden first, so only the outcome of this call
        // decides which view shows.
        queryCardHolder.setVisibility(View.INVISIBLE);
        retry.setVisibility(View.INVISIBLE);
        noresultsCarrier.setVisibility(View.INVISIBLE);

        // Initializing the boolean variable to detect the connection of the internet
        final Boolean isInternetPresent = connectionDetector.isConnectedToInternet();

        if (isInternetPresent)
        {

            // dataList is emptied before the request is sent; the adapter is notified only in the
            // success branch with cards.
            progressbar.setVisibility(View.VISIBLE);

            // Clear the existing datalist
            dataList.clear();

            // The URL is the webServiceUrl property plus the carrier panel path with type as
            // panelName, e.g. type 'incoming' ends in getCarrierPanelCards?panelName=incoming.
            GsonRequest<CarrierPanelCards> request = new GsonRequest<CarrierPanelCards>(
                    Request.Method.GET,
                    AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "/carrier/getCarrierPanelCards?panelName=" + type,
                    CarrierPanelCards.class, new Response.Listener<CarrierPanelCards>() {
                @Override
                public void onResponse(CarrierPanelCards response) {

                    // Response code '0' means success and '1' carries a server message, which is
                    // shown in a toast.
                    if (response.getResponseCode().equals("0")) {

                        if (response.getCarrierCards().size() != 0) {

                            queryCardHolder.setVisibility(View.VISIBLE);
                            Animation scaleXY = AnimationUtils.loadAnimation(context, R.anim.activity_open_scale);
                            queryCardHolder.startAnimation(scaleXY);
                            progressbar.setVisibility(View.INVISIBLE);
                            retry.setVisibility(View.INVISIBLE);
                            noresultsCarrier.setVisibility(View.INVISIBLE);


                            // Each card is stamped with this panel's type before it joins
                            // dataList, so every card carries the panel it was fetched for.
                            for (CarrierPanelCardDTO carrierPanelCardDTO : response.getCarrierCards()) {

                                carrierPanelCardDTO.setQueryType(type);
                            }

                            dataList.addAll(response.getCarrierCards());
                            Log.i("query_card", "" + queryCardHolder.getVisibility());

                            adapter.notifyDataSetChanged();

                        } else {

                            Log.i(TAG, "In length equals 0");


                            // An empty panel shows the no-results view with the same scale
                            // animation the list uses.
                            queryCardHolder.setVisibility(View.INVISIBLE);
                            progressbar.setVisibility(View.INVISIBLE);
                            retry.setVisibility(View.INVISIBLE);
                            noresultsCarrier.setVisibility(View.VISIBLE);
                            Animation scaleXY = AnimationUtils.loadAnimation(context, R.anim.activity_open_scale);
                            noresultsCarrier.startAnimation(scaleXY);

                        }

                    } else if (response.getResponseCode().equals("1")) {
                        Toast.makeText(context, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.i(TAG, "In error");

                    // On any request error the list is hidden and retry is shown so the user can
                    // fetch again.
                    queryCardHolder.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.INVISIBLE);
                    retry.setVisibility(View.VISIBLE);
                    noresultsCarrier.setVisibility(View.INVISIBLE);

                    Toast.makeText(context, "Error while fetching queries", Toast.LENGTH_SHORT).show();
                }
            }, getActivity()
            );
            // The tag lets requests from this fragment be cancelled together by tag through the
            // shared queue.
            request.setTag(VOLLEY_TAG);
            VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        } else {

            // With no connection, no request is sent; retry is shown, and the list and no-results
            // view stay hidden from the start of this method.
            progressbar.setVisibility(View.INVISIBLE);
            retry.setVisibility(View.VISIBLE);

        }

    }

    // the broadcast receiver class for this fragment
    public class CarrierFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // the following actions take place upon receiving a new notification
            String queryId = intent.getStringExtra("queryId");
            String notificationType = intent.getStringExtra("notificationType");

            // Intents missing either extra are ignored.
            if (queryId == null || notificationType == null)
            {
                return;
            }

            Integer bookingId;
            try
            {
                // A non-numeric queryId is logged and ignored, so the switch below always has a
                // valid id.
                bookingId = Integer.parseInt(queryId);
            }
            catch (NumberFormatException e)
            {
                Log.i(TAG, "Invalid queryId in notification");
                return;
            }

            // the switch to handle the various notification cases
            switch(notificationType)
            {
                // A new load only reveals the refresh button; the list is not reloaded until the
                // user taps it.
                case "newLoadReceived":

                    refreshButton.setVisibility(View.VISIBLE);
                    break;

                case "quoteAcceptedByCustomer":

                        // The loop does not break, so every card with that id gets the new status
                        // and the new-notification flag.
                        for (CarrierPanelCardDTO cpco : dataList)
                        {
                            if (cpco.getBookingQueryId() == bookingId)
                            {
                                cpco.setStatus("CUSTOMER_SELECTION_MADE");
                                cpco.setNewNotificationFlag(true);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    break;

                case "quoteRejectedByCustomer":

                        // In the 'rejected' panel nothing is removed; the refresh button is shown
                        // instead so the panel can be reloaded.
                        if(!type.equals("rejected"))
                        {
                            for(CarrierPanelCardDTO cpco : dataList)
                            {
                                if(cpco.getBookingQueryId() == bookingId)
                                {
                                    // Removing inside the for-each works only because the loop
                                    // breaks right after; iterating on would make the iterator
                                    // throw ConcurrentModificationException.
                                    dataList.remove(cpco);

                                    Toast.makeText(context, "Quote for ID " + bookingId + " rejected by customer",Toast.LENGTH_LONG).show();
                                    adapter.notifyDataSetChanged();
                                    // stop iterating the list after removing from it
                                    break;
                                }
                            }
                        }
                        else
                            cancelledButtonRefresh.setVisibility(View.VISIBLE);
                    break;

                case "IN_TRANSIT":
                        // Like the acceptance case, every card with this id is marked IN_TRANSIT
                        // and flagged as new.
                        for(CarrierPanelCardDTO cpco : dataList)
                        {
                            if(cpco.getBookingQueryId() == bookingId)
                            {
                                cpco.setStatus("IN_TRANSIT");
                                cpco.setNewNotificationFlag(true);
                                adapter.notifyDataSetChanged();
                                Log.i("Listner","In_transit");
                            }
                        }
                    break;

                case "DELIVERED":

                        // The 'delivered' panel shows its refresh button instead of removing
                        // anything; other panels drop the first card with this id and show a
                        // toast.
                        if(!type.equals("delivered"))
                        {
                            for(CarrierPanelCardDTO cpco : dataList)
                            {
                                if(cpco.getBookingQueryId() == bookingId)
                                {
                                    dataList.remove(cpco);

                                    Toast.makeText(context, "Load for ID " + bookingId + " delivered succesfully",Toast.LENGTH_LONG).show();
                                    adapter.notifyDataSetChanged();
                                    // stop iterating the list after removing from it
                                    break;
                                }
                            }
                        }
                        else
                            deliveredButtonRefresh.setVisibility(View.VISIBLE);
                    break;

            }

        }
    }

}
