/*
 * Collects pickup and drop contact details for one chosen quote and posts them to the server as a
 * booking. The query and the chosen owner response arrive as serializable intent extras, and the
 * submit listener validates six text fields, checks connectivity, shows a spinner and queues a
 * POST whose parameters come from those two objects and the fields. On a "success" body a
 * non-cancelable dialog confirms the booking, and its OK clears the task and opens MainActivity1;
 * any other outcome hides the spinner and shows a toast. The options menu opens a summary of the
 * query, and onDestroy cancels outstanding requests by tag.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.customer.CustomerPanelQueryDetailDTO;
import com.ixsanor.dto.customer.OwnerResponseForCustomerDTO;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class OrderConfirmationActivity extends AppCompatActivity {
    private static final String TAG = OrderConfirmationActivity.class.getSimpleName();
    /**
     * Read from the intent extra of the same name; it supplies the booking query id sent with the
     * order and every value shown in the summary dialog.
     */
    private CustomerPanelQueryDetailDTO customerPanelQueryDetailDTO;
    /**
     * Supplies the owner response id sent with the order and the company name and price shown in
     * the success dialog.
     */
    private OwnerResponseForCustomerDTO selectedOwnerResponse;
    private ProgressDialog progressDialog;
    private ConnectionDetector connectionDetector;
    private EditText pickUpAddressEditText;
    private EditText consignerNameEditText;
    private EditText consignerMobileEditText;
    private EditText dropAddressEditText;
    private EditText consigneeNameEditText;
    private EditText consigneeMobileEditText;
    private static final String VOLLEY_TAG = "QrderConfirmation";
    /**
     * Shared by the success dialog and the query summary dialog; each use assigns a fresh builder,
     * so neither sees the other's settings.
     */
    private AlertDialog.Builder builder;
    private static final Gson gson = new Gson();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // These keys must match the extras put by PendingWithResponseRecyclerAdapter when it
        // starts this screen; getSerializableExtra returns null for a missing key.
        customerPanelQueryDetailDTO = (CustomerPanelQueryDetailDTO) getIntent().getSerializableExtra("customerPanelQueryDetailDTO");
        selectedOwnerResponse = (OwnerResponseForCustomerDTO) getIntent().getSerializableExtra("selectedOwnerResponse");
        setTitle("Fill in Details");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        connectionDetector = new ConnectionDetector(this);
        progressDialog= new ProgressDialog(this);
        pickUpAddressEditText = (EditText) findViewById(R.id.order_confirmation_pickUpAddress);
        consignerNameEditText = (EditText) findViewById(R.id.order_confirmation_consignerName);
        consignerMobileEditText =(EditText) findViewById(R.id.order_confirmation_consignerMobile);
        dropAddressEditText =(EditText) findViewById(R.id.order_confirmation_dropAddress);
        consigneeNameEditText = (EditText) findViewById(R.id.order_confirmation_consigneeName);
        consigneeMobileEditText = (EditText) findViewById(R.id.order_confirmation_consigneeMobile);


        Button submitFormButton = (Button) findViewById(R.id.order_confirmation_submitButton);
        submitFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked instead of stopping at the first empty one, so a single
                // tap marks all empty fields at once. Text that trims to nothing counts as empty,
                // e.g. "   " trims to "" and gets the error.
                boolean errorOccured = false;
                if (pickUpAddressEditText.getText() == null || "".equals(pickUpAddressEditText.getText().toString().trim())){
                    pickUpAddressEditText.setError("Please fill pick up address");
                    errorOccured = true;
                }
                if (consignerNameEditText.getText() == null || "".equals(consignerNameEditText.getText().toString().trim())){
                    consignerNameEditText.setError("Please fill consigner name");
                    errorOccured = true;
                }
                if (consignerMobileEditText.getText() == null || "".equals(consignerMobileEditText.getText().toString().trim())){
                    consignerMobileEditText.setError("Please enter consigner mobile number");
                    errorOccured = true;
                }
                if (dropAddressEditText.getText() == null || "".equals(dropAddressEditText.getText().toString().trim())){
                    dropAddressEditText.setError("Please fill drop address");
                    errorOccured = true;
                }
                if (consigneeNameEditText.getText() == null || "".equals(consigneeNameEditText.getText().toString().trim())){
                    consigneeNameEditText.setError("Please fill consignee name");
                    errorOccured = true;
                }
                if (consigneeMobileEditText.getText() == null || "".equals(consigneeMobileEditText.getText().toString().trim())){
                    consigneeMobileEditText.setError("Please enter consignee mobile number");
                    errorOccured = true;
                }

                // The request is only built when all six fields passed; otherwise the error
                // markers set above are all the user sees.
                if (!errorOccured){
                    if (connectionDetector.isConnectedToInternet()) {
                        // The spinner is indeterminate and ignores outside touches, so it stays up
                        // until one of the two listeners below dismisses it.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Loading. Please wait...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        // The path is appended directly to the configured base, so the
                        // webServiceUrl property must already end with a path separator.
                        String url = AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "api/customer/bookOrder";
                        // Declared as a String listener to match the String.class response type
                        // given to GsonRequest below.
                        Response.Listener responseListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("order placed............"+response);
                                // The response body is compared as plain text, ignoring case. Only
                                // a body reading "success" leads to the confirmation dialog; any
                                // other body dismisses the spinner and shows the error toast.
                                if ("success".equalsIgnoreCase(response)){
                                    builder = new AlertDialog.Builder(OrderConfirmationActivity.this,R.style.AppCompatAlertDialogStyle);
                                    builder.setTitle("Booking Successful!");
                                    builder.setCancelable(false);
                                    // The price is appended as the DTO returns it, without the
                                    // rounding and digit grouping the quote list uses.
                                    builder.setMessage("Truck with " + selectedOwnerResponse.getCompanyName() + " for Rs. " + selectedOwnerResponse.getPriceQuote()+" successfully booked.\n\nPlease wait while we collect driver information");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            overridePendingTransition(R.anim.nothing, R.anim.slide_left_to_right_out);
                                            Intent intent = new Intent(OrderConfirmationActivity.this,MainActivity1.class);
                                            // These flags clear the whole task, so back from
                                            // MainActivity1 does not return to this form or the
                                            // quote list; the previousScreen extra is left for
                                            // MainActivity1 to read.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("previousScreen","query-confirmed");
                                            finish();
                                            startActivity(intent);
                                        }
                                    });
                                    builder.show();
                                    // The spinner is dismissed only after the dialog is built and
                                    // shown, so the two never leave the screen empty in between.
                                    progressDialog.dismiss();
                                }else{
                                    progressDialog.dismiss();
                                    Toast.makeText(OrderConfirmationActivity.this,"Error in placing order. Please try again after some time.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors, timeouts and a cancelled or failed request all
                                // lead here and show the same toast as a non-success body.
                                progressDialog.dismiss();
                                Toast.makeText(OrderConfirmationActivity.this,"Error in placing order. Please try again after some time.",Toast.LENGTH_SHORT).show();
                            }
                        };

                        // Form values are read when getParams is called, not when this request
                        // object is created.
                        GsonRequest placeOrderRequest = new GsonRequest<String>(
                                Request.Method.POST,
                                url,
                                String.class,
                                responseListener,
                                errorListener,
                                OrderConfirmationActivity.this
                        ){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> map = new HashMap<String, String>();
                                // Both ids are turned into decimal strings with String.valueOf,
                                // e.g. a booking query id of 42 is sent as "42".
                                map.put("bookingId",String.valueOf(customerPanelQueryDetailDTO.getBookingQueryId()));
                                map.put("ownerResponseId",String.valueOf(selectedOwnerResponse.getOwnerResponseId()));
                                // The text is sent untrimmed, whereas validation only checked the
                                // trimmed text, so leading and trailing spaces reach the server.
                                map.put("consignorAddress",pickUpAddressEditText.getText().toString());
                                map.put("consignorName",consignerNameEditText.getText().toString());
                                map.put("consignorPhone",consignerMobileEditText.getText().toString());
                                map.put("consigneeAddress",dropAddressEditText.getText().toString());
                                map.put("consigneeName",consigneeNameEditText.getText().toString());
                                map.put("consigneePhone",consigneeMobileEditText.getText().toString());
                                return map;
                            }
                        };
                        // The tag must equal VOLLEY_TAG as used in onDestroy, otherwise that
                        // cancelAll will not reach this request.
                        placeOrderRequest.setTag(VOLLEY_TAG);
                        // Caching is off, so a repeated submit always reaches the server instead
                        // of reusing an earlier answer.
                        placeOrderRequest.setShouldCache(false);
                        VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(placeOrderRequest);
                    }else{
                        Log.i(TAG,"Not connected to internet");
                        Toast.makeText(OrderConfirmationActivity.this,"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_detail_menu, menu);
        // Hides the second item of query_detail_menu on this screen, so the menu must contain at
        // least two items or getItem fails.
        menu.getItem(1).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The tap is tracked before the dialog opens.
            case R.id.action_show_query_detail_id:
                MyApp.getMixPanel().track("QueryDetailClick");
                getQueryDetailModal();
                break;
            // The action bar up arrow behaves like the back key here rather than navigating to a
            // parent screen.
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the two handled cases as consumed; any other item goes to the
        // default handling above.
        return true;
    }

    /**
     * Shows the current query in a dialog; the status line is always the fixed text "Quotes
     * Received".
     */
    private void getQueryDetailModal(){
        builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.query_detail_modal,null);
        TextView bqidTextView = (TextView) view.findViewById(R.id.query_details_modal_bqid_text_id);
        bqidTextView.setText("#"+ String.valueOf(customerPanelQueryDetailDTO.getBookingQueryId()));
        TextView bqstatusTextView = (TextView) view.findViewById(R.id.query_details_modal_bqstatus_id);
        bqstatusTextView.setText("Quotes Received");
        TextView nameTextView = (TextView) view.findViewById(R.id.query_details_modal_from_place);
        nameTextView.setText(customerPanelQueryDetailDTO.getSourceLocationName());
        // The same TextView variable is reused for the destination field once the source has been
        // set.
        nameTextView = (TextView) view.findViewById(R.id.query_details_modal_to_place);
        nameTextView.setText(customerPanelQueryDetailDTO.getDestinationLocationName());

        TextView bqDetailsModalTextView = (TextView) view.findViewById(R.id.query_details_modal_bq_details_id);
        // The date, truck name and capacity are always written, each followed by ", ". Load type
        // and payment terms are added only when present, and a note is added only when additional
        // details exist. For example, with load type present, payment terms empty and no details,
        // the text ends in "<load type>, ".
        StringBuilder sb = new StringBuilder();
        sb.append(customerPanelQueryDetailDTO.getPickupDate()).append(", ");
        sb.append(customerPanelQueryDetailDTO.getTruckName()).append(", ");
        sb.append(customerPanelQueryDetailDTO.getTruckCapacity()).append(", ");
        if (customerPanelQueryDetailDTO.getLoadType()!=null && !customerPanelQueryDetailDTO.getLoadType().isEmpty()) {
            sb.append(customerPanelQueryDetailDTO.getLoadType()).append(", ");
        }
        if (customerPanelQueryDetailDTO.getPaymentTerms()!=null && !customerPanelQueryDetailDTO.getPaymentTerms().isEmpty()) {
            sb.append(customerPanelQueryDetailDTO.getPaymentTerms()).append(".\n");
        }
        if(customerPanelQueryDetailDTO.getAdditionalDetails() != null && !customerPanelQueryDetailDTO.getAdditionalDetails().isEmpty()){
            sb.append("\nNote: ").append(customerPanelQueryDetailDTO.getAdditionalDetails());
        }
        bqDetailsModalTextView.setText(sb.toString());
        builder.setView(view);
        // A null listener still closes the dialog, because AlertDialog dismisses on any button
        // press.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Any tracking events still queued are sent before the screen goes away.
        MyApp.getMixPanel().flush();
        // Closing the screen cancels any booking request still queued or in flight under this tag,
        // so its listeners do not run against a destroyed activity. A screen that is only stopped
        // keeps its request, and the answer shows when the user comes back.
        if (VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue()!=null){
            VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        }
        super.onDestroy();
    }
}
