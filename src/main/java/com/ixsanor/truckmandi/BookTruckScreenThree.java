/*
 * Inflates the third booking step and stores its spinner, underline view and two text fields in
 * static fields. Those fields are replaced each time the view is created, and choosing a payment
 * option colours the underline.
 */
package com.ixsanor.truckmandi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Third booking step: payment term, expected price and details. Views are public static, so
 * SearchActivity's checks read them without a fragment instance.
 */
public class BookTruckScreenThree extends Fragment {

    /**
     * These statics hold the views of the most recently inflated layout, and nothing here clears
     * them when the view is destroyed.
     */
    public static AppCompatSpinner paymentModeSelect;
    public static View paymentTypeSelectUnd;
    public static AppCompatEditText expectedPrice;
    public static AppCompatEditText additionalDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.book_truck_screen_three, container, false);
        paymentModeSelect = (AppCompatSpinner) v.findViewById(R.id.payment_mode_select);
        paymentTypeSelectUnd = v.findViewById(R.id.payment_mode_select_underline);
        expectedPrice = (AppCompatEditText) v.findViewById(R.id.expected_price);
        additionalDetails = (AppCompatEditText) v.findViewById(R.id.additional_details);

        paymentModeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the prompt, as on the second step.
                if (position != 0) {
                    // Nothing here resets the colour, so once a real option has been picked the
                    // underline stays green even if the prompt is chosen again.
                    paymentTypeSelectUnd.setBackgroundColor(getActivity().getResources().getColor(R.color.mid_green));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        return v;
    }
}
