/*
 * Feeds place suggestions from the place search service to autocomplete fields through an
 * ArrayAdapter. The filter's performFiltering runs on the Filter's worker thread and calls
 * autocomplete. That method parses the text GetJson.GET returns and turns each prediction into a
 * {description, place_id} pair. publishResults then refills the two parallel lists on the UI
 * thread. getItem both returns a description and records the matching id in the static
 * selectedPlaceId, so whichever row was read last decides the id.
 */
package com.ixsanor.truckmandi;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ixsanor.Util.AssetsPropertyReader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place suggestions for the AutoCompleteTextViews, asked from the place search service for the
 * typed text. The items are the places' descriptions; selectedPlaceId is the place id of the row
 * last taken by getItem, which the place details look-ups read.
 */
public class PlaceHolder extends ArrayAdapter<String> {

    private static final String TAG = PlaceHolder.class.getSimpleName();
    public static String selectedPlaceId;
    /**
     * Parallel to placeIds: index i in each list belongs to the same place. The two lists are only
     * changed together, in publishResults.
     */
    private final List<String> descriptions = new ArrayList<>();
    private final List<String> placeIds = new ArrayList<>();

    public PlaceHolder(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public int getCount() {
        return descriptions.size();
    }

    @Override
    public String getItem(int index) {
        // Set on every read, not only on selection. ArrayAdapter's own getView also calls getItem,
        // so drawing rows changes it too.
        selectedPlaceId = placeIds.get(index);
        return descriptions.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults turns
                // into empty lists and an invalidated data set.
                if (constraint != null) {
                    List<String[]> places = autocomplete(constraint.toString());
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                descriptions.clear();
                placeIds.clear();
                if (results.values != null) {
                    for (String[] place : (List<String[]>) results.values) {
                        descriptions.add(place[0]);
                        placeIds.add(place[1]);
                    }
                }
                // Empty results signal invalidation rather than a change, so the widget does not
                // treat the old rows as still valid.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /** Description and place id of each place that the service suggests for the input. */
    private static List<String[]> autocomplete(String input) {
        List<String[]> places = new ArrayList<>();
        try {
            // The input is URL-encoded as UTF-8, so spaces and non-ASCII place names survive in
            // the query string.
            String json = GetJson.GET(AssetsPropertyReader.getInstance().getProperty("placeApiUrl")
                    + "autocomplete/json?input=" + URLEncoder.encode(input, "UTF-8") + "&key=YOUR_API_KEY");
            JSONArray predictions = new JSONObject(json).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                places.add(new String[]{prediction.getString("description"), prediction.getString("place_id")});
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.i(TAG, "No suggestions for " + input, e);
        }
        return places;
    }
}
