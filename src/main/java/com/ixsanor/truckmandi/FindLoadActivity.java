/*
 * Runs a two-step form that posts a truck's availability to the server's carrier/postATruck
 * endpoint. A non-swipeable pager holds FindLoadScreenOne (source, optional fixed destination,
 * expected price) and FindLoadScreenTwo (truck type, registration number, pickup date). The
 * floating button validates the visible step, moves from step one to step two, and from step two
 * sends the request. The fragments and this activity share state through public static fields: the
 * fragments write places, coordinates and the date, and the validators read the fragments' static
 * views and copy their text into more statics. The POST body is built from those statics, which
 * are cleared on success and in onDestroy.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.CustomAdapters.NonSwipeableViewPager;
import com.ixsanor.CustomAdapters.SectionsPagerAdapter;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.app.MessageResponse;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FindLoadActivity extends AppCompatActivity{
    private static final String LOG_TAG = "FindLoad";
    private static final String TAG = "FindLoadActivity";
    private static final String VOLLEY_TAG = "FindLoadActivity";
    /**
     * Static so the fragments and callbacks can reach the pager; it is assigned in onCreate after
     * the button listener is set, which works because the listener reads it only on a click.
     */
    public static NonSwipeableViewPager mViewPager;
    /**
     * Spinner position of the chosen truck type, set by checkErrorOnFormTwo; validation rejects
     * position 0, so a value that is sent is at least 1.
     */
    public static Integer truckTypeId;
    public static String source, sourceId;
    /**
     * Filled in by the place-detail lookups in FindLoadScreenOne and still null until a lookup
     * succeeds.
     */
    public static Double sourceLat, sourceLng, destinationLat, destinationLng;
    /**
     * Written by the date picker in FindLoadScreenTwo as day, short month and year, with the day
     * not padded.
     */
    public static String dateValue;
    /**
     * destinationType is "FIXED" while the fixed-destination radio is checked and "ALL" otherwise,
     * and is sent as destType.
     */
    public static String destination, destinationId, destinationType = "ALL";
    public static String additionalDetails;
    public static String expectedPrice;
    /**
     * dateValue re-formatted as "dd MMM yyyy" by checkErrorOnFormTwo and sent as pickupTime.
     */
    public static String pickupDateTime;
    ConnectionDetector connectionDetector;
    View coordinatorLayoutView;
    /**
     * Registration number copied from step two once it validates; unlike the form fields above, it
     * belongs to this instance.
     */
    private String vehicleNo;
    /**
     * Shared by findALoad and its response callbacks, which dismiss it on every outcome.
     */
    private static ProgressDialog pd;

    /**
     * Its icon follows the step: a check mark on step two, the back drawable after returning to
     * step one.
     */
    static FloatingActionButton floatNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_load);
        destinationType = "ALL"; // each new screen starts with "Any destination" checked

        setTitle("");
        getSupportActionBar().setElevation(0);

        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        connectionDetector = new ConnectionDetector(getApplicationContext());
        pd = new ProgressDialog(this);

        floatNextButton = (FloatingActionButton) findViewById(R.id.float_next_button);

        floatNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On step one, a valid form moves to step two and returns at once; without the
                // return, the pager would already be on page 1 when the next check runs, and the
                // same click would also send the request.
                if (mViewPager.getCurrentItem() == 0) {

                    hideKeyboard();
                    // checkErrorOnFormOne returns true when there is an error, so the negation
                    // means the form passed.
                    if (!checkErrorOnFormOne()) {
                        MyApp.getMixPanel().track("FindLoadScreen1Next");
                        mViewPager.setCurrentItem(1, true);
                        floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.check_white));
                        return;
                    }
                }

                // On step two, a valid form sends the post; an invalid one stays on the page with
                // its fields marked.
                if (mViewPager.getCurrentItem() == 1) {
                    hideKeyboard();
                    if(!checkErrorOnFormTwo()) {
                        MyApp.getMixPanel().track("FindLoadScreen2Next");
                        findALoad();
                    }
                }
            }
        });
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);

        setUpViewPager(mViewPager);

    }

    /**
     * Sends the posting as a POST through the shared Volley queue, or only shows a toast when
     * there is no connection. The spinner dialog cannot be dismissed by an outside touch, so it
     * stays up until one of the callbacks dismisses it.
     */
    private void findALoad() {

        if(connectionDetector.isConnectedToInternet()) {

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading. Please wait...");
            pd.setIndeterminate(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The URL is the webServiceUrl property from AssetsPropertyReader followed by
            // carrier/postATruck, and the reply is parsed into a MessageResponse.
            GsonRequest<MessageResponse> placeOrderRequest = new GsonRequest<MessageResponse>(
                    Request.Method.POST,
                    AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+ "carrier/postATruck",
                    MessageResponse.class,
                    new Response.Listener<MessageResponse>() {
                        @Override
                        public void onResponse(MessageResponse response) {
                            System.out.println("order placed............"+response);
                            // The post counts as a success only when a response is present and its
                            // message starts with "success"; anything else shows an error alert
                            // and leaves the form data as it was.
                            if (response != null && response.getMessage().startsWith("success")) {
                                // Clears the shared form state so that a later visit to this flow
                                // starts empty.
                                source = null;
                                destination = null;
                                sourceId = null;
                                sourceLat = null;
                                sourceLng = null;

                                destinationLat = null;
                                destinationLng = null;
                                destinationId = null;
                                additionalDetails = null;
                                expectedPrice = null;
                                truckTypeId = null;
                                dateValue = null;
                                pd.dismiss();

                                AlertDialog.Builder alertDialog
                                        = new AlertDialog.Builder(FindLoadActivity.this, R.style.AppCompatAlertDialogStyle);

                                // Setting Dialog Title
                                alertDialog.setTitle("Truck Posted");

                                // Setting Dialog Message
                                alertDialog.setMessage("Your truck has been posted successfully. We are actively looking for loads.");


                                // On pressing OK button
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK opens CarrierMainActivity with previousScreen set to
                                        // "query-incoming".
                                        Intent myIntent = new Intent(FindLoadActivity.this, CarrierMainActivity.class);
                                        myIntent.putExtra("previousScreen", "query-incoming");
                                        startActivity(myIntent);
                                    }
                                });

                                // Showing Alert Message
                                alertDialog.show();

                            } else {
                                AlertDialogManager alert = new AlertDialogManager();
                                pd.dismiss();
                                alert.showAlertDialog(FindLoadActivity.this, "ERROR", "Something went wrong.", false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server errors only dismiss the dialog and show a toast;
                            // the form data is kept for another try.
                            pd.dismiss();
                            Toast.makeText(FindLoadActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    },
                    FindLoadActivity.this) {

                // Volley calls this when it builds the request body, so the fields are read from
                // the statics at send time, not at the moment the request is queued.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("source.id", sourceId);
                    map.put("source.lat", Double.toString(sourceLat));

                    // The destination fields, including its name and id, are sent only when both
                    // coordinates are set, that is, after a destination lookup has completed.
                    if (destinationLat != null && destinationLng != null) {
                        map.put("destination.id", destinationId);
                        map.put("destination.lat", Double.toString(destinationLat));
                        map.put("destination.lng", Double.toString(destinationLng));
                        map.put("destination.name", destination);

                    }
                    map.put("source.lng", Double.toString(sourceLng));
                    map.put("source.name", source);
                    map.put("destType", destinationType);
                    map.put("truckType.id", Integer.toString(truckTypeId));
                    map.put("pickupTime", pickupDateTime);
                    map.put("postedVia", "CARRIER");
                    map.put("truckInfo.licenseNo", vehicleNo);
                    // An empty price field is sent as "0.0"; any other value, for example "1500",
                    // is sent unchanged.
                    if(expectedPrice != null && expectedPrice.equals("")) {
                        map.put("expectedRate", "0.0");
                    } else {
                        map.put("expectedRate", expectedPrice);
                    }
                    // addDetails is left out when the text is null or empty.
                    if(additionalDetails != null && !additionalDetails.equals(""))
                        map.put("addDetails", additionalDetails);

                    System.out.println(new Gson().toJson(map));
                    return map;
                }
            };

            // The tag lets the request be found by tag in the queue, and with caching off its
            // response is not stored for reuse by a later post.
            placeOrderRequest.setTag(VOLLEY_TAG);
            placeOrderRequest.setShouldCache(false);
            VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(placeOrderRequest);
        }
        else {
            Log.i(TAG, "Not connected to internet");
            Toast.makeText(FindLoadActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

    }

    //Adds fragments to sections
    private void setUpViewPager(ViewPager mViewPager) {
        final SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Page 0 is step one and page 1 is step two; the button, home and back handling all rely
        // on these indexes.
        adapter.addFragment(new FindLoadScreenOne(), "Step 1");
        adapter.addFragment(new FindLoadScreenTwo(), "Step 2");

        mViewPager.setAdapter(adapter);
    }

    /**
     * Validates step one and returns true when something is missing. A source is missing when
     * source is null, or when both source and sourceId are empty strings. The destination is
     * checked the same way, but only while its field is visible, which is while the
     * fixed-destination radio is checked. On success it copies the price field into expectedPrice.
     */
    public boolean checkErrorOnFormOne() {
        boolean hasError = false;
        Log.i(LOG_TAG, "method called");
        if(source != null) {
            if(source.isEmpty() && sourceId.isEmpty()) {
                FindLoadScreenOne.atoText_post1.setError("Select A Source");
                hasError = true;
            }
        } else {
            FindLoadScreenOne.atoText_post1.setError("Select A Source");
            hasError = true;
        }

        if (FindLoadScreenOne.atoText_post2.getVisibility() == View.VISIBLE) {
            if(destination != null) {
                if(destination.isEmpty() && destinationId.isEmpty()) {
                    FindLoadScreenOne.atoText_post2.setError("Select A Destination");
                    hasError = true;
                }
            } else {
                FindLoadScreenOne.atoText_post2.setError("Select A Destination");
                hasError = true;
            }
        }

        if (hasError) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayoutView, "Please provide all details", Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            expectedPrice = FindLoadScreenOne.expectedPrice.getText().toString();
        }
        return hasError;
    }

    /**
     * Validates step two and returns true when something is missing. Spinner position 0 counts as
     * no truck type, and an empty registration number or a null or empty dateValue is also an
     * error; each problem is marked on its own view. On success it copies the registration number,
     * details, formatted date and truck type position into the fields that findALoad reads.
     */
    public boolean checkErrorOnFormTwo() {
        boolean hasError = false;
        Log.i(LOG_TAG, "method called form two");

        if(FindLoadScreenTwo.selectTruckType.getSelectedItemPosition() == 0) {
            FindLoadScreenTwo.selectTruckTypeUnd.setBackgroundColor(getResources().getColor(R.color.pale_red));
            hasError = true;
        }

        if(FindLoadScreenTwo.truckRegistrationNo.getText().toString().isEmpty()) {
            FindLoadScreenTwo.truckRegistrationNo.setError("Enter Truck Registration No.");
            hasError = true;
        }

        if(dateValue != null) {
            if(dateValue.isEmpty()) {
                FindLoadScreenTwo.date.setTextColor(getResources().getColor(R.color.pale_red));
                hasError = true;
            }
        } else {
            FindLoadScreenTwo.date.setTextColor(getResources().getColor(R.color.pale_red));
            hasError = true;
        }

        if (hasError) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayoutView, "Please provide all details", Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else  {
            vehicleNo = FindLoadScreenTwo.truckRegistrationNo.getText().toString();
            additionalDetails = FindLoadScreenTwo.additionalDetails.getText().toString();

            // Parsing and formatting again normalises the picker text, so a day written "5" comes
            // back as "05"; if parsing fails, pickupDateTime keeps whatever it held before.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Date date = null;
            try {
                date = formatter.parse(dateValue);
                pickupDateTime = formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The spinner position itself is what gets sent as the truck type id.
            truckTypeId = FindLoadScreenTwo.selectTruckType.getSelectedItemPosition();
        }
        return hasError;
    }

    /**
     * The form fields are static and outlive this activity, so they are cleared here; otherwise
     * the next visit would start with the old places and date.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "Destroy Called");

        source = null;
        destination = null;
        sourceId = null;
        sourceLat = null;
        sourceLng = null;

        destinationLat = null;
        destinationLng = null;
        destinationId = null;
        additionalDetails = null;
        expectedPrice = null;
        truckTypeId = null;
        dateValue = null;

    }

    /**
     * On step one, Home leaves the flow for CarrierMainActivity with a slide-down exit. On step
     * two it returns to step one and restores the back icon. Any other item, and Home when the
     * pager is on neither page, falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch(id)
        {
            case android.R.id.home:

                if (mViewPager.getCurrentItem() == 0) {

                    finish();
                    startActivity(new Intent(FindLoadActivity.this, CarrierMainActivity.class));
                    overridePendingTransition(R.anim.nothing, R.anim.slide_down_out);
                    break;
                }
                if (mViewPager.getCurrentItem() == 1) {

                    mViewPager.setCurrentItem(0, true);
                    floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
                    break;
                }

            default:handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // On step one the activity finishes with a slide-down exit; the second check then does
        // nothing because the pager is still on page 0.
        if (mViewPager.getCurrentItem() == 0) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_down_out);
            super.onBackPressed();
        }
        // On step two, back returns to step one instead of leaving the activity.
        if (mViewPager.getCurrentItem() == 1) {

            mViewPager.setCurrentItem(0, true);
            floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
        }

    }


    public  void hideKeyboard() {
        Log.i(LOG_TAG, "methodCalled");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hiding the soft keyboard needs a window token from this window, and the pager's token is
        // used for it.
        imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
    }
}
