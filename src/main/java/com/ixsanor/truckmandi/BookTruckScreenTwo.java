/*
 * Builds the second booking step, where the user picks a truck type and a material from spinners
 * and enters the weight and the number of trucks. Its views are held in public static fields,
 * replaced on each onCreateView, so code outside the fragment can read and check them. The Next
 * key on the weight field hides the keyboard and asks SearchActivity to validate this form,
 * opening the third step only when checkErrorOnFormTwo reports no error.
 */
package com.ixsanor.truckmandi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

public class BookTruckScreenTwo extends Fragment {

    public static AppCompatSpinner selectTruckType;
    public static AppCompatSpinner materialTypeSelect;
    public static AppCompatEditText weight;
    public static AppCompatEditText noOfTrucks;
    public static View truckTypeSelectUnd;
    public static View materialTypeSelectUnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ScrollView v = (ScrollView)inflater.inflate(R.layout.book_truck_screen_two, container, false);
        selectTruckType = (AppCompatSpinner) v.findViewById(R.id.truck_type_select);
        materialTypeSelect = (AppCompatSpinner) v.findViewById(R.id.material_type_select);
        weight = (AppCompatEditText) v.findViewById(R.id.weight);
        noOfTrucks = (AppCompatEditText) v.findViewById(R.id.NoOfTrucks);

        materialTypeSelectUnd = v.findViewById(R.id.material_type_select_underline);
        truckTypeSelectUnd = v.findViewById(R.id.truck_type_select_underline);

        weight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Next action is handled: returning true consumes it, so focus does not
                // move on by default, while other actions return false and keep their normal
                // behaviour.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {

                    SearchActivity searchActivity = (SearchActivity) getActivity();
                    Log.i("BTST", "working");
                    searchActivity.hideKeyboard();

                    if(!searchActivity.checkErrorOnFormTwo()) {
                        searchActivity.openThirdFrag();
                    }



                    handled = true;
                }
                return handled;
            }
        });

        materialTypeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Position 0 is skipped, and any later choice colours the underline green; picking
                // position 0 again leaves the colour as it is.
                if(position != 0) {

                    materialTypeSelectUnd.setBackgroundColor(getActivity().getResources().getColor(R.color.mid_green));

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        selectTruckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Same rule for the truck type underline.
                if(position != 0) {

                    truckTypeSelectUnd.setBackgroundColor(getActivity().getResources().getColor(R.color.mid_green));


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        return v;
    }

}
