/*
 * Runs the first step of a truck booking: the user picks a source and a destination from place
 * suggestions, and a pickup date and time from picker dialogs. Choices are kept in static fields,
 * here and on SearchActivity, so they outlive this fragment's view, and onCreateView puts a saved
 * date and time back on the buttons. Picking a place starts a background task that fetches that
 * place's details, reads its coordinates and stores the place id, latitude and longitude on
 * SearchActivity. The picker fragments write straight to the static buttons, so they depend on
 * onCreateView having run first.
 */
package com.ixsanor.truckmandi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

import com.ixsanor.Util.AssetsPropertyReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTruckScreenOne extends Fragment
{
    /**
     * Last chosen time and date, as shown on the buttons; they stay null until a picker sets them,
     * and they keep their values while the class stays loaded.
     */
    public static String timeValue = null;
    public static String dateValue = null;
    public static String url;
    /**
     * Public statics; each onCreateView replaces them with the views of the newly inflated layout.
     */
    public static AutoCompleteTextView autoCompleteTextView2;
    public static AutoCompleteTextView autoCompleteTextView3;
    LinearLayout bookTruckScreen1;
    LinearLayout mainLayout;
    ScrollView scroll1;
    /**
     * Static so the nested static picker fragments can set the text; they point at the buttons
     * from the latest onCreateView.
     */
    static Button time;
    static Button date;
    String source1;
    String httpResult;
    String httpresult2;
    Context context;
    /**
     * Shared by both lookup tasks; each task creates a new GetJson and stores it here before its
     * request.
     */
    private GetJson parser;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ScrollView v = (ScrollView) inflater.inflate(R.layout.book_truck_screen_one, container, false);
        scroll1 = (ScrollView) v.findViewById(R.id.scroll1);
        time = (Button) v.findViewById(R.id.time);
        date = (Button) v.findViewById(R.id.date);
        bookTruckScreen1 = (LinearLayout) v.findViewById(R.id.bookTruckScreen1);
        mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
        autoCompleteTextView3 = (AutoCompleteTextView) v.findViewById(R.id.sourceAutoComplete);
        autoCompleteTextView2 = (AutoCompleteTextView) v.findViewById(R.id.destinationAutoComplete);

        // Restores a value picked earlier, since the layout starts with its default button text
        // each time the view is made.
        if(dateValue != null && !dateValue.isEmpty()) {
            date.setText(dateValue);
        }

        if(timeValue != null && !timeValue.isEmpty()) {
            time.setText(timeValue);
        }

        //Listeners for time and date dialogs
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        // Shows SearchActivity's floating next button whenever this step's view is built.
        SearchActivity.floatNextButton.show();
        // Both place fields use PlaceHolder as the adapter for suggestions, and the picked item is
        // read back as a String.
        autoCompleteTextView3.setAdapter(new PlaceHolder(getActivity().getBaseContext(), R.layout.list_item));
        autoCompleteTextView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text goes to SearchActivity at once, before the coordinates arrive;
                // the task clears it again if the details reply fails to parse.
                source1 = (String) parent.getItemAtPosition(position);
                SearchActivity.source = source1;
                // The lookup is given PlaceHolder.selectedPlaceId as it stands at this pick.
                getsourcelatlong();
            }
        });

        autoCompleteTextView2.setAdapter(new PlaceHolder(getActivity().getBaseContext(), R.layout.list_item));
        autoCompleteTextView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String dest1 = (String) parent.getItemAtPosition(position);
                SearchActivity.destination = dest1;
                // Same as the source pick: the destination name is written first, then its
                // coordinates are looked up.
                getdestinationlatlong();
            }
        });

        return v;
    }


    // On Click methods

    public void showTimePickerDialog(View v)
    {
        // Shown through the activity's framework fragment manager, since the pickers are
        // android.app DialogFragments rather than support ones.
        DialogFragment newFragment = new TimePickerFragment();
        SearchActivity searchActivity = (SearchActivity) getActivity();
        newFragment.show(searchActivity.getFragmentManager(),"timePicker");
    }

    public void showDatePickerDialog(View v)
    {
        DialogFragment newFragment = new DatePickerFragment();
        SearchActivity searchActivity = (SearchActivity) getActivity();
        newFragment.show(searchActivity.getFragmentManager(),"datePicker");
    }

   /**
    * Passes the place id that PlaceHolder holds at this moment; the task runs off the main thread
    * and writes its result onto SearchActivity.
    */
   public void getsourcelatlong() {
       new GetSourceLatLng().execute(PlaceHolder.selectedPlaceId);

    }

    /**
     * Reads the same static PlaceHolder.selectedPlaceId as the source lookup.
     */
    public void getdestinationlatlong() {
        new GetDestinationLatLng().execute(PlaceHolder.selectedPlaceId);


    }



    // Two static classes for date and time picker fragments




    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        /**
         * Opens the dialog at the current hour and minute, in 24-hour mode when the device setting
         * asks for it.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {

            final Calendar c = Calendar.getInstance();

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Converts the 0 to 23 hour into a 12-hour label: 0 gives 12 am, 12 gives 12 pm and 13
            // gives 1 pm.
            String amAndPm = "am";

            if(hourOfDay >= 12)
            {
                amAndPm = "pm";
            }

            if(hourOfDay > 12)
            {
                hourOfDay = hourOfDay - 12;
            }
            else if(hourOfDay == 0)
            {
                hourOfDay = 12;
            }

            String minute1;
            // Pads single-digit minutes, so hour 13 and minute 5 shows as 1:05 pm.
            if(minute < 10)
            {
                minute1 = "0" + minute;

            }
            else {
                minute1 = Integer.toString(minute);

            }


            String time_view = hourOfDay + ":" + minute1 + " " + amAndPm;
            // Saved in the static field so onCreateView can restore the text when the view is
            // rebuilt; the button turns green to mark a set value.
            timeValue = time_view;
            time.setText(time_view);
            time.setTextColor(getActivity().getResources().getColor(R.color.mid_green));
        }


    }

    public static class DatePickerFragment extends DialogFragment implements  DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Starts the dialog on today's date from the device calendar.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The dialog's month is zero-based, so day 3 with month 0 is shown as 3 Jan followed
            // by the year.
            String month1 = convertToCalMonth(month);

            String date_view = day + " " + month1 + " " + year;
            dateValue = date_view;
            date.setText(date_view);
            date.setTextColor(getActivity().getResources().getColor(R.color.mid_green));
        }

        /**
         * Maps 0 to 11 to three-letter English month names; any other value leaves month1 null and
         * returns null.
         */
        private String convertToCalMonth(int month)
        {
            String month1 = null;
            Log.i("Month", Integer.toString(month));
            switch (month)
            {
                case 0:
                    month1 = "Jan";
                    Log.i("Month", month1);
                    break;

                case 1:
                    month1 = "Feb";
                    break;

                case 2:
                    month1 = "Mar";
                    break;

                case 3:
                    month1 = "Apr";
                    break;

                case 4:
                    month1 = "May";
                    break;

                case 5:
                    month1 = "Jun";
                    break;

                case 6:
                    month1 = "Jul";
                    break;

                case 7:
                    month1 = "Aug";
                    break;

                case 8:
                    month1 = "Sep";
                    break;

                case 9:
                    month1 = "Oct";
                    break;

                case 10:
                    month1 = "Nov";
                    break;

                case 11:
                    month1 = "Dec";
                    break;

            }

            return month1;
        }
    }

    /**
     * This fetches place details in the background and writes the destination id and coordinates
     * onto SearchActivity. On a JSON error the stack trace is logged and the destination name is
     * cleared, so the first step asks for the place again rather than keep the old coordinates.
     */
    private class GetDestinationLatLng extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... urls)
        {
            // The request URL joins the placeApiUrl property with the details path and the place
            // id passed to execute.
            parser = new GetJson(context);
            // calling function for get json.
            httpresult2 = parser.GET(AssetsPropertyReader.getInstance().getProperty("placeApiUrl") + "details/json?placeid=" + urls[0] + "&key=YOUR_API_KEY");

            try
            {
                // Coordinates sit at result.geometry.location; the id, latitude and longitude are
                // stored only after both numbers parse, so a failed parse leaves the earlier
                // destination id and coordinates in place.
                JSONObject response = new JSONObject(httpresult2);
                Double lat = response.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                Double lng = response.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                SearchActivity.destinationId = urls[0];
                SearchActivity.destinationLat = lat;
                SearchActivity.destinationLng = lng;
            } catch (JSONException e) {
                e.printStackTrace();
                SearchActivity.destination = null;
            }

            return httpresult2; // string returned.
        }

    }


    /**
     * Same lookup as the destination task, but it writes sourceId, sourceLat and sourceLng, and
     * clears the source name on an error.
     */
    private class GetSourceLatLng extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... urls)
        {
            // Same URL and JSON path as the destination task; the raw reply goes into httpResult,
            // kept apart from the destination task's httpresult2.
            parser = new GetJson(context);
            // calling function for get json.
            httpResult = parser.GET(AssetsPropertyReader.getInstance().getProperty("placeApiUrl") + "details/json?placeid=" + urls[0] + "&key=YOUR_API_KEY");

            try
            {
                JSONObject response = new JSONObject(httpResult);
                Double lat = response.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                Double lng = response.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                // Written only after lat and lng both parse; on failure only SearchActivity.source
                // is cleared.
                SearchActivity.sourceId = urls[0];
                SearchActivity.sourceLat = lat;
                SearchActivity.sourceLng = lng;
            } catch (JSONException e) {
                e.printStackTrace();
                SearchActivity.source = null;
            }

            return httpResult; // string returned.
        }

   }





}
