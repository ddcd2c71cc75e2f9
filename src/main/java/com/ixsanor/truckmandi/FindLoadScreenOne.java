/*
 * Provides step one of the truck-posting form: autocomplete fields for the source and destination
 * places, a radio choice between any destination and a fixed one, and an expected price field.
 * Picking a suggestion stores its name in FindLoadActivity's static fields and starts a background
 * place-details request that later fills in the place id and coordinates. The views are exposed as
 * static fields so that FindLoadActivity.checkErrorOnFormOne can mark errors and read the price.
 */
package com.ixsanor.truckmandi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.ixsanor.Util.AssetsPropertyReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FindLoadScreenOne extends Fragment {

    Context context;
    private GetJson parser;
    private RadioButton fixed, any;
    private RadioGroup radioGroup;
    /**
     * Static so FindLoadActivity can read and mark these views; they refer to the views from the
     * most recent onCreateView.
     */
    public static EditText expectedPrice;
    public static AutoCompleteTextView atoText_post2, atoText_post1;
    /**
     * Raw response text, shared by both lookup tasks.
     */
    private String httpResult;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ScrollView v = (ScrollView) inflater.inflate(R.layout.find_load_screen_one, container, false);
        radioGroup = (RadioGroup) v.findViewById(R.id.radio);
        fixed = (RadioButton) v.findViewById(R.id.fixed);
        any = (RadioButton) v.findViewById(R.id.any);
        atoText_post2 = (AutoCompleteTextView) v.findViewById(R.id.atoText_post2);
        atoText_post1 = (AutoCompleteTextView) v.findViewById(R.id.atoText_post1);
        expectedPrice = (EditText) v.findViewById(R.id.expected_price);
        atoText_post1.setAdapter(new PlaceHolder(getActivity().getBaseContext(), R.layout.list_item));

        atoText_post1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the display name is stored here. The id and coordinates are filled in later
                // by GetLatLng from the place id of this pick, so they stay null until that
                // lookup completes.
                FindLoadActivity.source = (String) parent.getItemAtPosition(position);
                FindLoadActivity.sourceId = null;
                FindLoadActivity.sourceLat = FindLoadActivity.sourceLng = null;
                // The lookup uses whatever PlaceHolder.selectedPlaceId holds right after this
                // click.
                getlatlong();

            }

        });

        atoText_post2.setAdapter(new PlaceHolder(getActivity().getBaseContext(), R.layout.list_item));

        atoText_post2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same pattern as the source field: the name is stored now, and the id and
                // coordinates only once GetLatLngDest finishes.
                FindLoadActivity.destination = (String) parent.getItemAtPosition(position);
                FindLoadActivity.destinationId = null;
                FindLoadActivity.destinationLat = FindLoadActivity.destinationLng = null;
                getlatlongDest();

            }

        });


        // Only the fixed button has a listener. Its change event fires both when it is checked and
        // when the other choice unchecks it, so both states are handled here. Hiding the
        // destination field also makes checkErrorOnFormOne skip the destination check.
        fixed.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(fixed.isChecked()) {
                    FindLoadActivity.destinationType = "FIXED";
                    atoText_post2.setVisibility(View.VISIBLE);
                    expectedPrice.setVisibility(View.VISIBLE);
                } else {
                    FindLoadActivity.destinationType = "ALL";
                    atoText_post2.setVisibility(View.GONE);
                    expectedPrice.setVisibility(View.GONE);
                }
            }
        });

        return v;
    }


    public void getlatlong() {

        new GetLatLng().execute(PlaceHolder.selectedPlaceId);
    }

    public void getlatlongDest() {

        new GetLatLngDest().execute(PlaceHolder.selectedPlaceId);
    }


    /**
     * Runs on a background thread for the place id it is given (the one picked). It reads
     * result.geometry.location from the place details JSON and writes the source id and
     * coordinates. On a JSON error, they stay null.
     */
    private class GetLatLng extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            parser = new GetJson(context);
            // Fetches place details for the given id from the details/json endpoint under the
            // placeApiUrl property.
            httpResult = parser.GET(AssetsPropertyReader.getInstance().getProperty("placeApiUrl") + "details/json?placeid=" + strings[0] + "&key=YOUR_GOOGLE_PLACES_API_KEY");

            try {
                JSONObject json = new JSONObject(httpResult);
                Double lat = json.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                Double lng = json.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                // These three are written only after both numbers have been read, so the id is
                // never left set without its coordinates.
                FindLoadActivity.sourceId = strings[0];
                FindLoadActivity.sourceLat = lat;
                FindLoadActivity.sourceLng = lng;
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return httpResult;
        }
    }

    /**
     * Same lookup as GetLatLng, but the id and coordinates go into the destination fields;
     * FindLoadActivity sends the destination only once both coordinates are set.
     */
    private class GetLatLngDest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            parser = new GetJson(context);
            httpResult = parser.GET(AssetsPropertyReader.getInstance().getProperty("placeApiUrl") + "details/json?placeid=" + strings[0] + "&key=YOUR_GOOGLE_PLACES_API_KEY");
            try {
                JSONObject json = new JSONObject(httpResult);
                Double lat = json.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                Double lng = json.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                FindLoadActivity.destinationId = strings[0];
                FindLoadActivity.destinationLat = lat;
                FindLoadActivity.destinationLng = lng;
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return httpResult;
        }
    }
}
