/*
 * Runs a three-step truck search form on a non-swipeable pager, checking each step when the
 * floating button is pressed and posting the gathered search to a web service after a confirm
 * dialog. Booking values live in public static fields of this class and of BookTruckScreenOne, and
 * the checks read widgets that the step screens expose as static fields, so those screens must
 * have built their views before a check runs. Check one builds pickupDateTime, and checks two and
 * three copy their step's input into the static fields, each only when it finds no error. The
 * confirm dialog and the request body read what those checks left. After a "success" reply, or
 * when the screen is destroyed outside a configuration change, the booking fields are reset to
 * null.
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
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the booking form's state in statics so the step screens, the confirm dialog and the
 * request body all read one copy, whichever instance created it.
 */
@SuppressWarnings("ALL")
public class SearchActivity extends AppCompatActivity {


	//privateConstant
	private static final String TAG = "SearchActivity";
	//public static vars
	public static NonSwipeableViewPager mViewPager;
	/**
	 * Place name shown in the confirm dialog and sent as the route source; null and empty both
	 * fail check one.
	 */
	public static String source;
	/**
	 * Starts as "" but becomes null after a reset; the dialog and request body treat both as
	 * nothing entered.
	 */
	public static String additionalDetails = "";
	public static String expectedPrice = "";
	public static String destination;
	public static String sourceId;
	public static String destinationId;
	/**
	 * Boxed coordinates, null until set; getParams unboxes them through Double.toString, so they
	 * must hold values before a search is sent.
	 */
	public static Double sourceLat;
	public static Double sourceLng;
	public static Double destinationLat;
	public static Double destinationLng;
	/**
	 * Spinner positions, used both as ids in the request and as indexes into the string arrays
	 * shown in the confirm dialog; position 0 is rejected by the checks.
	 */
	public static Integer loadTypeId;
	public static Integer truckTypeId;
	public static Integer paymentModeId;
	public static Integer noOfTrucks;
	public static Double weight;
	/**
	 * Pickup time in the "dd MMM yyyy hh:mm a" pattern, rebuilt by checkErrorOnFormOne and sent as
	 * the pickupTime parameter.
	 */
	public static String pickupDateTime;
	private static final String LOG_TAG = "SearchParam";
	private static final String VOLLEY_TAG = "SearchActivity";
	/**
	 * Static, and replaced with a new dialog on each onCreate, so searchATruck and its callbacks
	 * use the dialog of the latest instance.
	 */
	private static ProgressDialog pd;
	ConnectionDetector connectionDetector;
	/**
	 * Static so its icon can be swapped from the pager navigation code: back arrow on steps one
	 * and two, check mark on step three.
	 */
	static FloatingActionButton floatNextButton;
	View coordinatorLayoutView;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		setTitle("");
		getSupportActionBar().setElevation(0);
		coordinatorLayoutView= findViewById(R.id.snackbarPosition);
		connectionDetector = new ConnectionDetector(getApplicationContext());
		pd = new ProgressDialog(this);


		// Each press validates only the visible step and advances one page when its check returns
		// false, which means no error.
		floatNextButton = (FloatingActionButton) findViewById(R.id.float_next_button);
		floatNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mViewPager.getCurrentItem() == 0){
					hideKeyboard();
					if(checkErrorOnFormOne() == false){
						MyApp.getMixPanel().track("BookTruckScreen1Next");
						mViewPager.setCurrentItem(1, true);
						// The step-two icon is set when leaving step one; onBackPressed and the
						// home arrow set the same icon when stepping back.
						floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
					}

				}else if( mViewPager.getCurrentItem() == 1){
					hideKeyboard();
					if(checkErrorOnFormTwo() == false){
						MyApp.getMixPanel().track("BookTruckScreen2Next");
						mViewPager.setCurrentItem(2, true);
						// The check mark marks the last step, where the next press opens the
						// confirm dialog instead of moving the pager.
						floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.check_white));
					}
				}else if(mViewPager.getCurrentItem() == 2){
					hideKeyboard();
					if(checkErrorOnFormThree() == false){
						MyApp.getMixPanel().track("BookTruckScreen3Next");
						createBookingConfirmModal();
					}


				}
			}
		});


		//viewpager
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// Runs after the listener is attached; that is fine because the listener reads mViewPager
		// only when pressed, not when attached.
		setUpViewPager(mViewPager);
	}

	/**
	 * Builds a read-only summary from the static fields, so it must run only after all three
	 * checks have passed and filled them.
	 */
	public void createBookingConfirmModal(){
		Log.i(LOG_TAG, "BookingModalOpen");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		// Setting Dialog Title
		alertDialog.setTitle("Confirm Search");

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.booking_confirm_modal, null);
		alertDialog.setView(dialogView);

		AppCompatTextView sourceDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.source);
		AppCompatTextView destinationDialogText = (AppCompatTextView) dialogView.findViewById(R.id.destination);
		AppCompatTextView pickupDateDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.pickupDate);
		AppCompatTextView truckTypeDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.truck_type);
		AppCompatTextView materialTypeDialogText = (AppCompatTextView) dialogView.findViewById(R.id.material_type);
		AppCompatTextView noOfTrucksDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.no_of_trucks);
		AppCompatTextView weightDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.weight);
		AppCompatTextView paymentModeDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.payment_mode);
		AppCompatTextView expectedPriceDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.expected_price);
		AppCompatTextView additionalDetailsDialogText  = (AppCompatTextView) dialogView.findViewById(R.id.additional_details);

		sourceDialogText.setText(SearchActivity.source);
		destinationDialogText.setText(SearchActivity.destination);
		// Date and time are joined with " at " for display only; the request uses pickupDateTime
		// instead.
		pickupDateDialogText.setText(BookTruckScreenOne.dateValue + " at "+ BookTruckScreenOne.timeValue);
		// The stored id is a spinner position used as an array index, so this array's order must
		// match the spinner that produced the id.
		truckTypeDialogText.setText(getResources().getStringArray(R.array.Truck_type)[SearchActivity.truckTypeId]);
		materialTypeDialogText.setText(getResources().getStringArray(R.array.Material_type)[SearchActivity.loadTypeId]);
		// Integer.toString unboxes noOfTrucks, which check two sets before this dialog can open.
		noOfTrucksDialogText.setText(Integer.toString(SearchActivity.noOfTrucks));
		weightDialogText.setText(Double.toString(SearchActivity.weight));
		paymentModeDialogText.setText(getResources().getStringArray(R.array.payment_mode_options)[SearchActivity.paymentModeId]);



		// Null after a reset and empty after a cleared box both display as "--", so the dialog
		// never shows a blank row.
		if(SearchActivity.expectedPrice!=null){
			if(expectedPrice.isEmpty()){
				expectedPriceDialogText.setText("--");
			}else{
				expectedPriceDialogText.setText(expectedPrice);
			}
		}else{
			expectedPriceDialogText.setText("--");
		}


		if(SearchActivity.additionalDetails!=null){
			if(additionalDetails.isEmpty()){
				additionalDetailsDialogText.setText("--");
			}else{
				additionalDetailsDialogText.setText(additionalDetails);
			}
		}

		else{
			additionalDetailsDialogText.setText("--");
		}


		// Connectivity is checked on Confirm and again inside searchATruck; this first check shows
		// a modal alert instead of the toast.
		alertDialog.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (connectionDetector.isConnectedToInternet()){
				    		MyApp.getMixPanel().track("BookTruckConfirm");
							searchATruck();
						}
						else{
							AlertDialogManager alert = new AlertDialogManager();
							alert.showAlertDialog(SearchActivity.this, "Connection Failed", "Not connected to internet", false);
				    }


					}
				});


		// Cancel only closes the dialog; the static form values stay, so the user can edit a step
		// and confirm again.
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow mirrors onBackPressed for steps one to three; other pages go to
		// the default handling.
		switch (item.getItemId()) {
			case android.R.id.home: {
				if (mViewPager.getCurrentItem() == 0){
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.slide_down_out);
				}else if(mViewPager.getCurrentItem() == 1){
					// Inline errors on the step-two fields are cleared before leaving, so they are
					// not still showing when the user comes back.
					BookTruckScreenTwo.weight.setError(null);
					BookTruckScreenTwo.noOfTrucks.setError(null);
					mViewPager.setCurrentItem(0, true);
					floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
				}else if(mViewPager.getCurrentItem() == 2){
					mViewPager.setCurrentItem(1, true);
					floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
				}else{
					// Any page other than 0, 1 or 2 falls through to the default handling instead
					// of being consumed here.
					return super.onOptionsItemSelected(item);
				}
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Back button moves the pager to the previous step, or closes the screen on the first step
	@Override
	public void onBackPressed() {
		if (mViewPager.getCurrentItem() == 0) {
			finish();
			overridePendingTransition(R.anim.nothing, R.anim.slide_down_out);
			super.onBackPressed();
		}else if(mViewPager.getCurrentItem() == 1){
			BookTruckScreenTwo.weight.setError(null);
			BookTruckScreenTwo.noOfTrucks.setError(null);
			mViewPager.setCurrentItem(0, true);
			floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));

		}else if(mViewPager.getCurrentItem() == 2){
			mViewPager.setCurrentItem(1,true);
			floatNextButton.setImageDrawable(getResources().getDrawable(R.drawable.back));
		}else if(mViewPager.getCurrentItem()== 3){
			mViewPager.setCurrentItem(0, false);
			floatNextButton.setVisibility(View.VISIBLE);
		}else if(mViewPager.getCurrentItem()== 4){
			mViewPager.setCurrentItem(3, false);
			floatNextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Jumps to page 3 without animation; onBackPressed leads from there back to page 0.
	 */
	public void openSourceFrag(){
		Log.i(LOG_TAG, "buttonClick");
		mViewPager.setCurrentItem(3,false);
	}

	public void openFirstFrag(){
		mViewPager.setCurrentItem(0,false);
	}

	/**
	 * Jumps to page 4 without animation; onBackPressed leads from there to page 3.
	 */
	public void openDestinationFrag(){
		mViewPager.setCurrentItem(4,false);
	}

	public void openThirdFrag(){
		mViewPager.setCurrentItem(2,true);
	}

	/**
	 * The order of addFragment calls fixes the page indexes 0, 1 and 2 that the button, back and
	 * home logic compare against.
	 */
	private void setUpViewPager(ViewPager viewPager) {
		SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new BookTruckScreenOne(), "Step 1");
		adapter.addFragment(new BookTruckScreenTwo(), "Step 2");
		adapter.addFragment(new BookTruckScreenThree(), "Step 3");
		viewPager.setAdapter(adapter);
	}



	 /**
	  * Every field is checked, not only the first bad one, so all missing inputs are flagged at
	  * once; returns true when any is missing.
	  */
	 public boolean checkErrorOnFormOne(){
     	boolean hasError = false;
		Log.i(LOG_TAG, "method called");
		// A null value and an empty string are treated alike: both set the error and the flag.
		if(SearchActivity.source != null){
			if(SearchActivity.source.isEmpty()){
				BookTruckScreenOne.autoCompleteTextView3.setError("Select source from autosuggest dropdown");
				hasError = true;
			}
		}else{
			BookTruckScreenOne.autoCompleteTextView3.setError("Select source from autosuggest dropdown");
			hasError = true;
		}

		 // check for destination in form
		if(SearchActivity.destination != null){
			if(SearchActivity.destination.isEmpty()){
				BookTruckScreenOne.autoCompleteTextView2.setError("Select destination from autosuggest dropdown");
				hasError = true;
			}
		}else{
			BookTruckScreenOne.autoCompleteTextView2.setError("Select destination from autosuggest dropdown");
			hasError = true;
		}
		 // Check for date
		 if(BookTruckScreenOne.dateValue != null){
			 if(BookTruckScreenOne.dateValue.isEmpty()){
				 // Date and time are plain text views, so a missing value is shown by coloring the
				 // text red rather than with setError.
				 BookTruckScreenOne.date.setTextColor(getResources().getColor(R.color.pale_red));
				 hasError = true;
			 }

		 }else{
			 BookTruckScreenOne.date.setTextColor(getResources().getColor(R.color.pale_red));
			 hasError = true;
		 }
		 //Check for Time
		 if(BookTruckScreenOne.timeValue != null){
			 if(BookTruckScreenOne.timeValue.isEmpty()){
				 BookTruckScreenOne.time.setTextColor(getResources().getColor(R.color.pale_red));
				 hasError = true;
			 }

		 }else{
			 BookTruckScreenOne.time.setTextColor(getResources().getColor(R.color.pale_red));
			 hasError = true;
		 }

         if(hasError){
			 Snackbar snackbar = Snackbar
					 .make(coordinatorLayoutView, "Please provide all details", Snackbar.LENGTH_SHORT);
			 snackbar.show();
		 }else{

         	// Joining with one space gives text such as a "dd MMM yyyy" date and an "hh:mm a"
         	// time, matching the formatter pattern; parsing and formatting again normalizes it.
         	String dateTime = BookTruckScreenOne.dateValue + " " +BookTruckScreenOne.timeValue;
			 SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			 try {
				 Date date = formatter.parse(dateTime);
				 pickupDateTime = formatter.format(date);
			 } catch (ParseException e) {
				 e.printStackTrace();
			 }

		 }
		 return hasError;
	 }

	// check error on form
	public boolean checkErrorOnFormTwo(){
	boolean hasError = false;
		Log.i(LOG_TAG, "method called form two");

		// When both spinners are at position 0 only the flag is set; an underline is colored only
		// when exactly one spinner is unset.
		if (BookTruckScreenTwo.selectTruckType.getSelectedItemPosition() == 0 && BookTruckScreenTwo.materialTypeSelect.getSelectedItemPosition() == 0){
			hasError = true;
		}else if(BookTruckScreenTwo.materialTypeSelect.getSelectedItemPosition() == 0){
			BookTruckScreenTwo.materialTypeSelectUnd.setBackgroundColor(getResources().getColor(R.color.pale_red));
			hasError = true;
		}else if( BookTruckScreenTwo.selectTruckType.getSelectedItemPosition() == 0){
			BookTruckScreenTwo.truckTypeSelectUnd.setBackgroundColor(getResources().getColor(R.color.pale_red));
			hasError = true;
		}

		// Accepts digits with an optional decimal part, or a leading dot: "12", "12.", "12.5" and
		// ".5" pass, while "", "-1" and "1e3" fail.
		if(!BookTruckScreenTwo.weight.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")){
			BookTruckScreenTwo.weight.setError("Weight In Tonnes");
			hasError = true;
		}
		// One to nine digits keeps the value at most 999999999, below the int limit of 2147483647,
		// so the count fits an Integer.
		if(!BookTruckScreenTwo.noOfTrucks.getText().toString().matches("\\d{1,9}")){
			BookTruckScreenTwo.noOfTrucks.setError("Please Enter No of Trucks");
			hasError = true;
		}

		Log.i(LOG_TAG, Boolean.toString(hasError)+ "has error in form 2");
		if(hasError){
			Snackbar snackbar = Snackbar
					.make(coordinatorLayoutView, "Please provide all details", Snackbar.LENGTH_LONG);
			snackbar.show();
		}else{
			// The checks above let only plain numbers through, so these parses do not throw.
			SearchActivity.weight = Double.parseDouble(BookTruckScreenTwo.weight.getText().toString());
			SearchActivity.noOfTrucks = Integer.parseInt(BookTruckScreenTwo.noOfTrucks.getText().toString());
			// Positions are stored as ids, and position 0 was rejected above, so stored type ids
			// start at 1.
			SearchActivity.truckTypeId = BookTruckScreenTwo.selectTruckType.getSelectedItemPosition();
			SearchActivity.loadTypeId = BookTruckScreenTwo.materialTypeSelect.getSelectedItemPosition();
		}
		return hasError;
	}

	public boolean checkErrorOnFormThree(){
		boolean hasError = false;
		Log.i(LOG_TAG, "method called");

		// Position 0 of the payment spinner counts as nothing chosen, the same rule the step-two
		// spinners follow.
		if (BookTruckScreenThree.paymentModeSelect.getSelectedItemPosition() == 0){
			BookTruckScreenThree.paymentTypeSelectUnd.setBackgroundColor(getResources().getColor(R.color.pale_red));
			hasError = true;
		}

		if (hasError == true){
			Snackbar snackbar = Snackbar
					.make(coordinatorLayoutView, "Please Provide A Payment Term", Snackbar.LENGTH_SHORT);

			snackbar.show();
		}else{
			// These fields take the box's text as it stands, so a cleared box clears the value.
			SearchActivity.expectedPrice = BookTruckScreenThree.expectedPrice.getText().toString();
			SearchActivity.additionalDetails = BookTruckScreenThree.additionalDetails.getText().toString();

			// The payment position is later used both as the paymentTermsDTO id and as an index
			// into payment_mode_options.
			SearchActivity.paymentModeId =  BookTruckScreenThree.paymentModeSelect.getSelectedItemPosition();

		}

		return hasError;
	}

	/**
	 * Posts the search as form parameters, with a blocking spinner shown until either listener
	 * dismisses it.
	 */
	private void searchATruck() {

		if (connectionDetector.isConnectedToInternet()) {
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("Loading. Please wait...");
			pd.setIndeterminate(true);
			// Touching outside will not close the spinner, so the user waits for one of the
			// listeners to answer.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// The base URL comes from the webServiceUrl property, and "api/booking/app/search" is
			// appended to it.
			GsonRequest<String> placeOrderRequest = new GsonRequest<String>(Request.Method.POST,
					AssetsPropertyReader.getInstance().getProperty("webServiceUrl")+"api/booking/app/search",
					String.class, new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					System.out.println("order placed............"+response);
					// Success is the literal body "success", compared ignoring case; any other
					// body takes the error alert branch below.
					if (response.equalsIgnoreCase("success")) {
						// All booking state is cleared, so the next search starts from empty
						// fields. The dialog is dismissed before the next screen starts, and this
						// screen closes, since its form no longer holds a booking.
						SearchActivity.source = null;
						SearchActivity.destination = null;
						SearchActivity.sourceId = null;
						SearchActivity.sourceLat =null;
						SearchActivity.sourceLng = null;
						SearchActivity.destinationLat = null;
						SearchActivity.destinationLng = null;
						SearchActivity.destinationId =null;
						SearchActivity.additionalDetails =null;
						SearchActivity.expectedPrice =null;
						SearchActivity.truckTypeId =null;
						SearchActivity.loadTypeId = null;
						SearchActivity.paymentModeId = null;
						SearchActivity.weight = null;
						SearchActivity.noOfTrucks = null;
						BookTruckScreenOne.dateValue = null;
						BookTruckScreenOne.timeValue = null;
						pd.dismiss();
						Intent myIntent = new Intent(SearchActivity.this, MainActivity1.class);
						// Tells MainActivity1 which screen the user came from through the
						// "previousScreen" extra.
						myIntent.putExtra("previousScreen", "query-pending"); //Optional parameters
						SearchActivity.this.startActivity(myIntent);
						finish();

					}else{
						// The spinner is dismissed before the alert is shown, and the form values
						// stay, so the user can confirm again.
						AlertDialogManager alert = new AlertDialogManager();
						pd.dismiss();
						alert.showAlertDialog(SearchActivity.this, "ERROR", "Something went wrong.", false);

					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// Network or server errors only dismiss the spinner and show a toast; the form
					// values stay as entered.
					pd.dismiss();
					Toast.makeText(SearchActivity.this,"Something Went Wrong",Toast.LENGTH_SHORT).show();
				}
			}, this) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					  map.put("bookingQueryDTO.bookingQueryCache.route.source.name", source);
					  map.put("bookingQueryDTO.bookingQueryCache.route.destination.name", destination);
					  // Integer.toString unboxes truckTypeId, while String.valueOf on the boxed
					  // noOfTrucks and loadTypeId would write the text "null" if either were
					  // unset.
					  map.put("bookingQueryDTO.bookingQueryCache.truckType.id",   Integer.toString(SearchActivity.truckTypeId));
					  map.put("bookingQueryDTO.bookingQueryCache.truckCount", String.valueOf(noOfTrucks));
					  map.put("bookingQueryDTO.bookingQueryCache.loadType.id", String.valueOf(loadTypeId));
					  map.put("bookingQueryDTO.bookingQueryCache.weight", String.valueOf(weight));
					  map.put("bookingQueryDTO.bookingQueryCache.pickupTime", pickupDateTime);
					  map.put("bookingQueryDTO.bookingQueryCache.paymentTermsDTO.id",  String.valueOf(SearchActivity.paymentModeId));
					  map.put("bookingQueryDTO.bookingQueryCache.route.source.lng", Double.toString(sourceLng));
					  map.put("bookingQueryDTO.bookingQueryCache.route.source.lat", Double.toString(sourceLat));
					  map.put("bookingQueryDTO.bookingQueryCache.route.destination.lat", Double.toString(destinationLat));
					  map.put("bookingQueryDTO.bookingQueryCache.route.destination.lng", Double.toString(destinationLng));
					  map.put("bookingQueryDTO.bookingQueryCache.route.destination.id", destinationId);
					  map.put("bookingQueryDTO.bookingQueryCache.route.source.id",  sourceId);


					// An empty expected price, or none since a reset, is sent as the placeholder
					// "No expected Quote". Any other value is put into the map as it stands.
					if (SearchActivity.expectedPrice == null || SearchActivity.expectedPrice.equals("")){
						map.put("bookingQueryDTO.bookingQueryCache.expectedPrice",  "No expected Quote");
					}else{
						map.put("bookingQueryDTO.bookingQueryCache.expectedPrice",  SearchActivity.expectedPrice);
					}

					// Additional details are left out of the map when null or empty, unlike the
					// expected price, which is always sent.
					if(SearchActivity.additionalDetails != null) {
						if(!SearchActivity.additionalDetails.equals("")){
							map.put("bookingQueryDTO.bookingQueryCache.addDetails", additionalDetails);
						}
					}

					// Prints the outgoing parameters as JSON to standard output.
					System.out.println(new Gson().toJson(map));
					return map;
				}
			};
			// The tag ties this request to TAG, so onDestroy can cancel it through cancelAll.
			placeOrderRequest.setTag(TAG);
			// Caching is off, so each Confirm sends a fresh request to the server.
			placeOrderRequest.setShouldCache(false);
			VolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(placeOrderRequest);

		}

		else{
			Log.i(VOLLEY_TAG,  "Not connected to internet");
			Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

		/**
		 * Uses the pager's window token, which belongs to the same window as the focused field,
		 * and flag 0 for a plain hide.
		 */
		public void hideKeyboard(){
			Log.i(LOG_TAG, "methodCalled");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
		}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.i(LOG_TAG, "Destroy Called");
		// A search still queued or in flight must not answer into this destroyed screen.
		VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().cancelAll(TAG);
		// The form is kept for the new screen when this one is only recreated, e.g. on rotation.
		if (isChangingConfigurations()){
			return;
		}
			// Clears the same fields as the success path, so a later search screen starts with an
			// empty form.
			SearchActivity.source = null;
				SearchActivity.destination = null;
				SearchActivity.sourceId = null;
				SearchActivity.sourceLat = null;
				SearchActivity.sourceLng = null;
				SearchActivity.destinationLat = null;
				SearchActivity.destinationLng = null;
				SearchActivity.destinationId = null;
				SearchActivity.additionalDetails = null;
				SearchActivity.expectedPrice = null;
				SearchActivity.truckTypeId = null;
				SearchActivity.loadTypeId = null;
				SearchActivity.paymentModeId = null;
				SearchActivity.weight = null;
				SearchActivity.noOfTrucks = null;
				BookTruckScreenOne.dateValue = null;
				BookTruckScreenOne.timeValue = null;

	}
}
