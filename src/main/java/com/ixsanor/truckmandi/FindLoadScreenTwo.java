/*
 * Provides step two of the truck-posting form: a truck type spinner, fields for the registration
 * number and extra details, and a button that opens a date picker. The picker writes the chosen
 * date into FindLoadActivity.dateValue and onto the button. The views are static so that
 * FindLoadActivity.checkErrorOnFormTwo can validate and read them.
 */
package com.ixsanor.truckmandi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.Calendar;

public class FindLoadScreenTwo extends Fragment {

    public static EditText truckRegistrationNo, additionalDetails;
    public static Spinner selectTruckType;
    public static View selectTruckTypeUnd;
    /**
     * Static so that the nested picker fragment can update its text and colour.
     */
    static Button date;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ScrollView v = (ScrollView) inflater.inflate(R.layout.find_load_screen_two, container, false);
        date = (Button) v.findViewById(R.id.date_picker);
        truckRegistrationNo = (EditText) v.findViewById(R.id.truck_number);
        truckRegistrationNo.clearFocus();
        additionalDetails = (EditText) v.findViewById(R.id.additional_details);
        selectTruckType = (Spinner) v.findViewById(R.id.spinner_post);
        selectTruckTypeUnd = v.findViewById(R.id.select_truck_type_und);

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        selectTruckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // checkErrorOnFormTwo treats position 0 as no selection and paints the underline
                // pale red; picking any other position turns it green. Going back to position 0
                // leaves the colour as it is.
                if(position != 0) {
                    selectTruckTypeUnd.setBackgroundColor(getActivity().getResources().getColor(R.color.mid_green));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        FindLoadActivity findLoadActivity = (FindLoadActivity) getActivity();
        // DatePickerFragment is a framework DialogFragment, not a support one, so it has to be
        // shown with the activity's framework fragment manager.
        newFragment.show(findLoadActivity.getFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * month arrives zero-based and the day is not padded, so picking the fifth day with month
         * 2 gives "5 Mar" followed by the year; FindLoadActivity later reformats this with a
         * padded day.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String monthCal = convertToCalMonth(month);
            String formattedDate = day + " " + monthCal + " " + year;
            FindLoadActivity.dateValue = formattedDate;
            date.setText(formattedDate);
            // Green undoes the pale red that checkErrorOnFormTwo sets when no date has been
            // chosen.
            date.setTextColor(getActivity().getResources().getColor(R.color.mid_green));
        }

        /**
         * Maps a zero-based month index from 0 to 11 to its three-letter English abbreviation; any
         * other value returns null.
         */
        private String convertToCalMonth(int month) {
            String monthCal = null;
            Log.i("Month", Integer.toString(month));

            switch (month) {
                case 0 : monthCal = "Jan";
                    Log.i("Month", monthCal);
                    break;
                case 1 : monthCal = "Feb";
                    break;
                case 2 : monthCal = "Mar";
                    break;
                case 3 : monthCal = "Apr";
                    break;
                case 4 : monthCal = "May";
                    break;
                case 5 : monthCal = "Jun";
                    break;
                case 6 : monthCal = "Jul";
                    break;
                case 7 : monthCal = "Aug";
                    break;
                case 8 : monthCal = "Sep";
                    break;
                case 9 : monthCal = "Oct";
                    break;
                case 10 : monthCal = "Nov";
                    break;
                case 11 : monthCal = "Dec";
                    break;
                default:
                    break;
            }
            return  monthCal;
        }
    }
}
