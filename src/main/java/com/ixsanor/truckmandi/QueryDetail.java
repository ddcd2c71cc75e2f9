/*
 * Shows one customer booking query, fetched from the web service by its id. From the response it
 * shows one of four things: a booked summary, a list of quotes, a cancelled note or a waiting
 * note. onCreate binds the views and calls getQueryDetail, which sends a GsonRequest tagged
 * VOLLEY_TAG. On success, showQueryDetail stores the DTO, which the menu's detail dialog later
 * reads. The refresh item repeats the same request, and onStop cancels every request with the tag,
 * so Volley delivers no callback after the screen stops. The message text and the quote list share
 * the body area, one visible at a time.
 */
package com.ixsanor.truckmandi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.customer.CustomerPanelQueryDetailDTO;
import com.ixsanor.dto.customer.CustomerQueryConfirmedResponseDTO;
import com.ixsanor.dto.customer.OwnerResponseForCustomerDTO;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.List;

/**
 * The customer's booking query ("queryId"): its quotes to book one from, a note while quotes are
 * being collected, or the booked carrier with the driver's details once given. Opened from a card
 * or from a notification ("fromNotification", "notificationType",
 * "ownerResponseIdForBookingFromNotification", the quote to book at once).
 */
public class QueryDetail extends AppCompatActivity {

    /**
     * Tag for every request this screen queues, so onStop can cancel them all in one call.
     */
    private static final String VOLLEY_TAG = "QueryDetail";
    /**
     * Null until the first successful response; the detail menu item checks it before building the
     * dialog.
     */
    private CustomerPanelQueryDetailDTO customerPanelQueryDetailDTO;
    private ConnectionDetector connectionDetector;
    private ProgressBar progressBar;
    private TextView routeTextView, statusTextView, messageTextView;
    private RecyclerView quotesRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is built from the raw extra before the layout is set, so a missing queryId
        // shows as "Query #null".
        setTitle("Query #" + getIntent().getStringExtra("queryId"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_detail);
        connectionDetector = new ConnectionDetector(this);
        progressBar = (ProgressBar) findViewById(R.id.query_detail_progress);
        routeTextView = (TextView) findViewById(R.id.query_detail_route);
        statusTextView = (TextView) findViewById(R.id.query_detail_status);
        messageTextView = (TextView) findViewById(R.id.query_detail_message);
        quotesRecyclerView = (RecyclerView) findViewById(R.id.query_detail_quotes);
        quotesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getQueryDetail();
    }

    private void getQueryDetail() {
        // When offline, the message replaces the content and no request is queued. A DTO from an
        // earlier response stays stored for the detail dialog.
        if (!connectionDetector.isConnectedToInternet()) {
            showMessage("Please check your internet connection.");
            return;
        }
        // Both the success listener and the error listener hide the bar again.
        progressBar.setVisibility(View.VISIBLE);
        GsonRequest<CustomerPanelQueryDetailDTO> request = new GsonRequest<CustomerPanelQueryDetailDTO>(Request.Method.GET,
                AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/customer/getQueryDetail?bookingQueryId="
                        + getIntent().getStringExtra("queryId"),
                CustomerPanelQueryDetailDTO.class, new Response.Listener<CustomerPanelQueryDetailDTO>() {
            @Override
            public void onResponse(CustomerPanelQueryDetailDTO response) {
                progressBar.setVisibility(View.GONE);
                showQueryDetail(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                showMessage("Error while fetching the query.");
            }
        }, this);
        request.setTag(VOLLEY_TAG);
        // Goes on the single app-wide queue, so cancellation has to go by tag rather than by
        // queue.
        VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void showQueryDetail(CustomerPanelQueryDetailDTO dto) {
        customerPanelQueryDetailDTO = dto;
        routeTextView.setText(dto.getSourceLocationName() + " to " + dto.getDestinationLocationName());
        statusTextView.setText(dto.getPickupDate() + ", " + dto.getTruckName());
        List<OwnerResponseForCustomerDTO> quotes = dto.getCustomerQueryOwnerResponsesDTOs();
        CustomerQueryConfirmedResponseDTO booked = dto.getCustomerQueryConfirmedResponseDTO();
        // A confirmed booking takes precedence over any quotes, so a booked query never lists
        // quotes again.
        if (booked != null) {
            // Math.round turns the fractional quote into a whole-rupee figure, e.g. 1499.5 shows
            // as 1500.
            String text = "Booked with " + booked.getCarrierCompanyName() + " for Rs " + Math.round(booked.getPriceQuote()) + ".\n\n";
            // A null driver name means the driver details have not been given yet. The phone and
            // truck number are shown only together with the name.
            if (booked.getDriverName() == null) {
                text += "Please wait while we collect driver information.";
            } else {
                text += "Driver: " + booked.getDriverName() + " (" + booked.getDriverPhone() + ")\nTruck No: " + booked.getTruckLicenseNo();
            }
            showMessage(text);
        } else if (quotes != null && !quotes.isEmpty()) {
            messageTextView.setVisibility(View.GONE);
            quotesRecyclerView.setVisibility(View.VISIBLE);
            // getLongExtra yields -1 when the intent carries no quote id. The adapter receives the
            // full DTO along with the quote list.
            quotesRecyclerView.setAdapter(new PendingWithResponseRecyclerAdapter(this, quotes, dto, connectionDetector,
                    getIntent().getLongExtra("ownerResponseIdForBookingFromNotification", -1), -1));
        } else if ("cancelled".equalsIgnoreCase(dto.getStatus())) {
            showMessage("This query has been cancelled.");
        } else {
            showMessage("We are collecting quotes for you. You will be notified as soon as a quote arrives.");
        }
    }

    private void showMessage(String message) {
        // Every outcome except the quote list goes through here, so the list is hidden whenever a
        // message shows.
        quotesRecyclerView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.query_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_query_detail_id:
                // Ignored until a response has been shown, since the dialog reads the stored DTO;
                // the event is tracked only when the dialog opens.
                if (customerPanelQueryDetailDTO != null) {
                    MyApp.getMixPanel().track("QueryDetailClick");
                    showQueryDetailModal();
                }
                return true;
            case R.id.action_refresh_query_detail_id:
                // Refresh reuses the whole fetch path, including the connection check and the
                // progress bar.
                getQueryDetail();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showQueryDetailModal() {
        View view = getLayoutInflater().inflate(R.layout.query_detail_modal, null);
        CustomerPanelQueryDetailDTO dto = customerPanelQueryDetailDTO;
        ((TextView) view.findViewById(R.id.query_details_modal_bqid_text_id)).setText("#" + dto.getBookingQueryId());
        ((TextView) view.findViewById(R.id.query_details_modal_bqstatus_id)).setText(dto.getStatus());
        ((TextView) view.findViewById(R.id.query_details_modal_from_place)).setText(dto.getSourceLocationName());
        ((TextView) view.findViewById(R.id.query_details_modal_to_place)).setText(dto.getDestinationLocationName());
        String details = dto.getPickupDate() + ", " + dto.getTruckName() + ", " + dto.getTruckCapacity() + ", "
                + dto.getWeight() + ", " + dto.getLoadType() + ", " + dto.getPaymentTerms() + ".";
        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty()) {
            details += "\n\nNote: " + dto.getAdditionalDetails();
        }
        ((TextView) view.findViewById(R.id.query_details_modal_bq_details_id)).setText(details);
        // A null listener on OK still dismisses the dialog, which is the AlertDialog default.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setView(view).setPositiveButton("OK", null).show();
    }

    @Override
    public void onBackPressed() {
        // A notification opens this screen in a task of its own, so Back goes to the home screen.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            startActivity(new Intent(this, MainActivity1.class));
        }
        finish();
        // Sets the exit animation; it has to come right after finish to apply to this transition.
        overridePendingTransition(R.anim.nothing, R.anim.slide_left_to_right_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving and coming back does not refetch; only onCreate and the refresh item send the
        // request.
        VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
    }
}
