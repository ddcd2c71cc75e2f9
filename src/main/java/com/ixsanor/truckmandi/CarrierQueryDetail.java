/*
 * Reads the load id from the "queryId" extra and fetches that load's detail with one Volley GET in
 * onCreate. showQueryDetail then decides whether the message area, the quote form or the driver
 * form is visible. Each of the two buttons checks its fields and passes a parameter map to send,
 * which POSTs it. On a "success" body, send opens the carrier home screen and closes this one.
 * Both request kinds carry VOLLEY_TAG and go through the shared request queue, and showMessage
 * hides both forms whenever it shows text.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.carrier.CarrierPanelQueryDetailDTO;
import com.ixsanor.dto.carrier.ConfirmedQueryInfoDTO;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * The carrier's view of one load ("queryId"): the quote form while it is open, the quote placed,
 * the lost bid with the winning quote, or, for a load booked with this carrier, the consignor's
 * and consignee's details and the driver details form ("viewUpdateDriverScreenFromNotificationCall"
 * opens the form from the quote-accepted notification).
 */
public class CarrierQueryDetail extends AppCompatActivity {

    private static final String VOLLEY_TAG = "CarrierQueryDetail";
    private ConnectionDetector connectionDetector;
    private ProgressDialog pd;
    private ProgressBar progressBar;
    private TextView routeTextView, detailsTextView, messageTextView;
    private View quoteForm, driverForm;
    private EditText priceQuote, comment, driverName, driverPhone, truckLicenseNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTitle runs before super.onCreate, and the id is concatenated as-is, so a missing
        // extra gives the title "Load #null".
        setTitle("Load #" + getIntent().getStringExtra("queryId"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_query_detail);
        connectionDetector = new ConnectionDetector(this);
        pd = new ProgressDialog(this);
        progressBar = (ProgressBar) findViewById(R.id.carrier_query_progress);
        routeTextView = (TextView) findViewById(R.id.carrier_query_route);
        detailsTextView = (TextView) findViewById(R.id.carrier_query_details);
        messageTextView = (TextView) findViewById(R.id.carrier_query_message);
        quoteForm = findViewById(R.id.quote_form);
        driverForm = findViewById(R.id.driver_form);
        priceQuote = (EditText) findViewById(R.id.price_quote);
        comment = (EditText) findViewById(R.id.quote_comment);
        driverName = (EditText) findViewById(R.id.driver_name);
        driverPhone = (EditText) findViewById(R.id.driver_phone);
        truckLicenseNo = (EditText) findViewById(R.id.truck_license_no);

        findViewById(R.id.place_quote_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, and the typed text goes into the form unchanged.
                if (priceQuote.getText().toString().isEmpty()) {
                    priceQuote.setError("Please enter your quote");
                    return;
                }
                // The event is tracked only after the check passes, so rejected clicks are not
                // counted, but a click that then fails for lack of network is.
                MyApp.getMixPanel().track("PlaceQuoteClick");
                Map<String, String> params = new HashMap<String, String>();
                params.put("priceQuote", priceQuote.getText().toString());
                // The id is read from the intent again at click time, so it is the same id the
                // detail was fetched with.
                params.put("bookingQueryId", getIntent().getStringExtra("queryId"));
                params.put("comment", comment.getText().toString());
                send("carrier/placeQuote", params, "Quote placed successfully.");
            }
        });
        findViewById(R.id.update_driver_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked before deciding, so each blank one gets its own error.
                // trim() makes a field holding only spaces count as blank, although the untrimmed
                // text is what gets sent.
                boolean hasError = false;
                for (EditText field : new EditText[]{driverName, driverPhone, truckLicenseNo}) {
                    if (field.getText().toString().trim().isEmpty()) {
                        field.setError("Please fill this field");
                        hasError = true;
                    }
                }
                if (!hasError) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("bookingQueryId", getIntent().getStringExtra("queryId"));
                    params.put("driverName", driverName.getText().toString());
                    params.put("driverPhone", driverPhone.getText().toString());
                    params.put("truckLicenseNo", truckLicenseNo.getText().toString());
                    send("carrier/updateDriverDetails", params, "Driver details updated successfully.");
                }
            }
        });
        getQueryDetail();
    }

    private void getQueryDetail() {
        // Without a connection the message replaces both forms and no request is made.
        // getQueryDetail runs only from onCreate, so the screen has to be reopened to try again.
        if (!connectionDetector.isConnectedToInternet()) {
            showMessage("Please check your internet connection.");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The path and the id are appended straight after webServiceUrl, so an id of 42 gives
        // webServiceUrl followed by "carrier/getQueryDetail?bookingQueryId=42".
        GsonRequest<CarrierPanelQueryDetailDTO> request = new GsonRequest<CarrierPanelQueryDetailDTO>(Request.Method.GET,
                AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "carrier/getQueryDetail?bookingQueryId="
                        + getIntent().getStringExtra("queryId"),
                CarrierPanelQueryDetailDTO.class, new Response.Listener<CarrierPanelQueryDetailDTO>() {
            @Override
            public void onResponse(CarrierPanelQueryDetailDTO response) {
                progressBar.setVisibility(View.GONE);
                showQueryDetail(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Both callbacks hide the progress bar first, so it stops spinning once any answer
                // or error arrives.
                showMessage("Error while fetching the load.");
            }
        }, this);
        request.setTag(VOLLEY_TAG);
        VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private void showQueryDetail(CarrierPanelQueryDetailDTO dto) {
        routeTextView.setText(dto.getSourceLocationName() + " to " + dto.getDestinationLocationName());
        // Each part is joined as it comes, so a null field shows up as the word "null" in the
        // details line.
        String details = dto.getPickupDate() + ", " + dto.getTruckName() + ", " + dto.getTruckCapacity() + ", "
                + dto.getWeight() + ", " + dto.getLoadType() + ", " + dto.getPaymentTerms() + ".";
        // The note line is added only when the additional details are neither null nor empty.
        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty()) {
            details += "\nNote: " + dto.getAdditionalDetails();
        }
        detailsTextView.setText(details);
        ConfirmedQueryInfoDTO confirmed = dto.getConfirmedQueryInfoDTO();
        // The order of these checks sets the priority: a lost bid beats a confirmation, which
        // beats a placed quote, which beats a pending status. Any other case is shown as closed.
        if (dto.getRejectedQueryInfoDTO() != null) {
            // Math.round turns the double charges into whole rupees, so 1499.5 shows as 1500 and
            // 1499.4 as 1499.
            showMessage("Lost Bid\nYour quote: Rs " + Math.round(dto.getRejectedQueryInfoDTO().getChargeByCarrier())
                    + "\nWinning quote: Rs " + Math.round(dto.getRejectedQueryInfoDTO().getWinningQuote()));
        } else if (confirmed != null) {
            // The consignor, consignee and exact addresses are shown only in this confirmed
            // branch.
            String text = "Booking Confirmed for Rs " + Math.round(confirmed.getChargeByCarrier())
                    + "\n\nPick up: " + dto.getConsignorName() + " (" + dto.getConsignorPhone() + ")\n" + dto.getExactPickUpAddress()
                    + "\n\nDrop: " + dto.getConsigneeName() + " (" + dto.getConsigneePhone() + ")\n" + dto.getExactDropAddress();
            // The driver lines appear only once a driver name is set, and the phone and truck
            // number are printed beside it even if they are null.
            if (confirmed.getDriverName() != null) {
                text += "\n\nDriver: " + confirmed.getDriverName() + " (" + confirmed.getDriverPhone() + ")\nTruck No: "
                        + confirmed.getTruckLicenseNo();
            }
            // showMessage hides the driver form, so the visibility change below has to come after
            // this call or it would be undone.
            showMessage(text);
            // Calling equalsIgnoreCase on the literal makes a null status simply not match. The
            // notification extra shows the form whatever the status is.
            if ("customer_selection_made".equalsIgnoreCase(dto.getStatus())
                    || getIntent().getBooleanExtra("viewUpdateDriverScreenFromNotificationCall", false)) {
                driverForm.setVisibility(View.VISIBLE);
            }
        } else if (dto.getQuotePlacedInfoDTO() != null) {
            // The carrier's comment is printed as-is, so a null comment shows as "null".
            showMessage("Quote Placed\nYour quote: Rs " + Math.round(dto.getQuotePlacedInfoDTO().getChargeByCarrier())
                    + "\n" + dto.getQuotePlacedInfoDTO().getCarrierComment());
        } else if (dto.getStatus() != null && dto.getStatus().toLowerCase().startsWith("pending")) {
            // A status starting with "pending" in any case opens the quote form. The null check
            // before it matters because toLowerCase would throw on null. Here the message is
            // hidden directly rather than through showMessage, which would also hide the form.
            messageTextView.setVisibility(View.GONE);
            quoteForm.setVisibility(View.VISIBLE);
        } else {
            showMessage("This load is no longer open for quotes.");
        }
    }

    /**
     * Both forms are hidden every time, so after a message a form is visible only if a caller
     * shows it afterwards, as the confirmed branch does.
     */
    private void showMessage(String message) {
        quoteForm.setVisibility(View.GONE);
        driverForm.setVisibility(View.GONE);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(message);
    }

    /** Posts the form; on "success" the carrier's active loads open. */
    private void send(String path, final Map<String, String> params, final String successMessage) {
        // A Toast is used here instead of showMessage, so the forms stay on screen and the user
        // can press the button again.
        if (!connectionDetector.isConnectedToInternet()) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        pd.setMessage("Loading. Please wait...");
        pd.show();
        GsonRequest<String> request = new GsonRequest<String>(Request.Method.POST,
                AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + path, String.class,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        // Only a body equal to "success", in any case, counts as success. Any
                        // other body, including an empty one, shows the error dialog and keeps the
                        // screen open.
                        if ("success".equalsIgnoreCase(response)) {
                            Toast.makeText(CarrierQueryDetail.this, successMessage, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(CarrierQueryDetail.this, CarrierMainActivity.class);
                            intent.putExtra("previousScreen", "query-active");
                            startActivity(intent);
                            // finish() after startActivity takes this screen off the back stack,
                            // so Back from the home screen does not return to the submitted form.
                            finish();
                        } else {
                            new AlertDialogManager().showAlertDialog(CarrierQueryDetail.this, "ERROR", "Something went wrong.", false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Network and server errors only show a toast, and the form keeps what the user
                // typed.
                Toast.makeText(CarrierQueryDetail.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }, this) {
            // Volley calls getParams to build the form-encoded POST body, and it returns the final
            // map the button built.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setTag(VOLLEY_TAG);
        VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same path as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A notification opens this screen in a task of its own, so Back goes to the home screen.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            // finish() still runs after the home screen starts, so this screen is never left
            // underneath it.
            startActivity(new Intent(this, CarrierMainActivity.class));
        }
        finish();
        // This screen slides out to the right, while the screen it reveals uses the nothing
        // animation.
        overridePendingTransition(R.anim.nothing, R.anim.slide_left_to_right_out);
    }
}
