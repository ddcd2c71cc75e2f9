/*
 * Binds a list of customer booking-query cards into a RecyclerView and appends one footer row
 * after the last card. getItemCount reports the list size plus one, getItemViewType marks any
 * position at or past the list size as the footer, and onCreateViewHolder inflates the layout that
 * matches. onBindViewHolder fills in each card's route, id and pickup text, plus a status strip
 * whose colours and label come from the card's status string. It also wires a tap that logs an
 * analytics event, clears the card's new-notification marker and opens the query detail screen.
 * The list given to the constructor is held by reference, so the caller's changes show up after a
 * notify call.
 */
package com.ixsanor.CustomAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanor.dto.customer.CustomerPanelCardDTO;
import com.ixsanor.truckmandi.MyApp;
import com.ixsanor.truckmandi.QueryDetail;
import com.ixsanor.truckmandi.R;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class populateCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than TYPE_FOOTER builds a card holder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    // the data array
    List<CustomerPanelCardDTO> data = Collections.emptyList();
    // accessing inflater
    private LayoutInflater inflater;
    /**
     * Used for colour lookups and for starting the detail screen; the tap handler casts it to
     * Activity, so the adapter must be built with an Activity context.
     */
    private Context currContext;


    public populateCardsAdapter(Context context, List<CustomerPanelCardDTO> data) {
        currContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    // method that returns true if the position is of the footer, using the data size
    private boolean isPositionFooter(int position)
    {
        Log.i("isPositionFooter","called");
        // With 3 cards, positions 0 to 2 are cards and position 3, equal to the size, is the
        // footer.
        return position >= data.size();
    }

    // inflates the footer layout for the footer view type and the query card otherwise
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.query_cards, parent, false);
        RecyclerView.ViewHolder holder;


        // Footer rows get their own small layout and a holder with no bound views.
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_margin_bottom, parent, false);
            holder = new FooterViewHolder(v);
        }

        else {
            // create a new view
            holder = new ItemHolder(view);

        }

        return holder;
    }



    // similar to getView of Base Adapter
    // update the view at the provided position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ItemHolder) {

            Log.i("Binding View","populateCards");

            final ItemHolder itemHolder = (ItemHolder) holder;
            // update the textviews with the object's values
            itemHolder.sourceName.setText(data.get(position).getFromCity());
            // The state is shown in parentheses after the city, with a leading space, so the two
            // TextViews read as one line.
            itemHolder.sourceNameState.setText(" (" + data.get(position).getFromState() + ")");
            itemHolder.destinationName.setText(data.get(position).getTocity());
            itemHolder.destinationNameState.setText(" (" + data.get(position).getToState() + ")");
            // The booking id is shown with a '#' prefix.
            itemHolder.bookingId.setText("#" + data.get(position).getBookingQueryId());
            // Pickup date and truck type share one line, joined by a comma and a space.
            itemHolder.truckPickupTimeInfo.setText(data.get(position).getPickupDate() + ", " + data.get(position).getTruckType());
            Log.i("position", Boolean.toString(data.get(position).isNewNotificationFlag()));




            // The marker is set both ways because holders are recycled; a holder last bound to a
            // flagged card would otherwise keep its dot.
            if (data.get(position).isNewNotificationFlag()) {

                itemHolder.notificationCardMarker.setVisibility(View.VISIBLE);

            } else {
                itemHolder.notificationCardMarker.setVisibility(View.GONE);

            }


            // The status checks are separate ifs rather than else-ifs, and each comparison ignores
            // case.
            if (data.get(position).getStatus().equalsIgnoreCase("to_admin") ||
                    data.get(position).getStatus().equalsIgnoreCase("pending_noresponse") ||
                    data.get(position).getStatus().equalsIgnoreCase("pending_withresponse") ) {

                // The card layout's status strip and id colour, as a recycled holder may carry
                // another status's colours.
                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.black_87));

                // A pending cancellation request outranks the status text, so a card in any of
                // these three statuses shows 'Cancellation Requested' in brick colour.
                if (data.get(position).isCancellationRequest()) {

                    itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.brick));
                    itemHolder.status.setText("Cancellation Requested");

                } else if (data.get(position).getStatus().equalsIgnoreCase("pending_noresponse") || data.get(position).getStatus().equalsIgnoreCase("to_admin")) {

                    itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.black_54));
                    itemHolder.status.setText("Collecting Quotes");

                } else if (data.get(position).getStatus().equalsIgnoreCase("pending_withresponse")) {
                    itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.mid_green));
                    // The count is put into the label, e.g. 2 responses gives '2 Responses
                    // Received'.
                    itemHolder.status.setText(data.get(position).getNumberOfOwnerResponses() + " Responses Received");

                }

            }

            if (data.get(position).getStatus().equalsIgnoreCase("customer_selection_made") ||
                    data.get(position).getStatus().equalsIgnoreCase("pending_withcompleteresponse") ||
                    data.get(position).getStatus().equalsIgnoreCase("in_transit")) {


                // Each of these three statuses sets its own strip colour and switches the id and
                // status text to white.
                if (data.get(position).getStatus().equalsIgnoreCase("customer_selection_made")) {
                    itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.warm_grey));
                    itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                    itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));
                    itemHolder.status.setText("Waiting For Driver Details");
                }

                if (data.get(position).getStatus().equalsIgnoreCase("pending_withcompleteresponse")) {
                    itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.mid_green));
                    itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                    itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));
                    itemHolder.status.setText("Driver Details Received");
                }

                if (data.get(position).getStatus().equalsIgnoreCase("in_transit")) {
                    itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.cornflower_blue));
                    itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                    itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));
                    itemHolder.status.setText("Vehicle In Transit");
                }


            }

            // A cancelled card also enters this block and first gets the 'Delivered' look; the
            // next block then repaints it, so the order of these two blocks decides the final
            // label.
            if (data.get(position).getStatus().equalsIgnoreCase("delivered") ||
                    data.get(position).getStatus().equalsIgnoreCase("cancelled")) {

                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.warm_grey));
                itemHolder.status.setText("Delivered");
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));

            }

            if (data.get(position).getStatus().equalsIgnoreCase("cancelled")) {

                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.brick));
                itemHolder.status.setText("Cancelled");
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));

            }


            // The listener reads data.get(position) on every tap, using the position captured when
            // the card was bound.
            itemHolder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The two branches differ only in the event name: flagged cards log
                    // 'NewCardTap' and others log 'CardTap', each with the card's status attached.
                    if (data.get(position).isNewNotificationFlag()) {

                        JSONObject jsonObject = new JSONObject();

                        // JSONObject.put declares a checked JSONException, hence the try; if it
                        // fails, the event is still sent with an empty object.
                        try {

                            jsonObject.put("status", data.get(position).getStatus());

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        MyApp.getMixPanel().track("NewCardTap", jsonObject);
                    } else {

                        JSONObject jsonObject = new JSONObject();

                        try {

                            jsonObject.put("status", data.get(position).getStatus());

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        MyApp.getMixPanel().track("CardTap", jsonObject);

                    }

                    // The flag is cleared on the data object as well as the view, so a later
                    // rebind of this position keeps the dot hidden.
                    if (itemHolder.notificationCardMarker.getVisibility() == View.VISIBLE)

                    {
                        data.get(position).setNewNotificationFlag(false);

                        itemHolder.notificationCardMarker.setVisibility(View.GONE);

                    }



                    Intent intent = new Intent(currContext, QueryDetail.class);
                    // The detail screen receives the booking id as a string extra under 'queryId'.
                    intent.putExtra("queryId", Long.toString(data.get(position).getBookingQueryId()));
                    currContext.startActivity(intent);
                    ((Activity) currContext).overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.nothing);

                }
            });

        } else if (holder instanceof FooterViewHolder) {

            // Footer holders have nothing to bind.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        }
    }



    // returns the number of items in the data-set, plus the footer
    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so no lone footer is shown; otherwise one extra row is
        // added, e.g. 5 cards give 6 rows.
        int _size = 0;

        if(data.size() > 0)
        {
            System.out.print(data.size());
            _size = data.size() + 1;
        }

        return  _size;

    }

    /**
     * Positions below the list size are cards and the rest is the footer; together with
     * getItemCount, this makes only the last row the footer.
     */
    @Override
    public int getItemViewType(int position) {

        int viewType;

        if(isPositionFooter(position)) {

                Log.i("viewTypePopulate","Footer");
                viewType = TYPE_FOOTER;

        } else {

            Log.i("viewTypePopulate","Item");
            viewType = TYPE_ITEM;

        }

        return viewType;
    }

    // every view item  holds the reference to each item of the row
    class ItemHolder extends RecyclerView.ViewHolder {

        TextView sourceName;
        TextView sourceNameState;
        TextView destinationName;
        TextView destinationNameState;
        TextView bookingId;
        TextView details;
        TextView truckPickupTimeInfo;
        TextView status;


        CardView cv;

        LinearLayout statusIdInfo;
        RelativeLayout one_card;

        public ImageView notificationCardMarker;


        /**
         * Each child view is looked up once per holder, so binding can set text and colours
         * without repeated findViewById calls.
         */
        public ItemHolder(View itemview) {
            super(itemview);

            sourceName = (TextView) itemview.findViewById(R.id.from_place);
            destinationName = (TextView) itemview.findViewById(R.id.to_place);
            sourceNameState = (TextView) itemview.findViewById(R.id.from_place_state);
            destinationNameState = (TextView) itemview.findViewById(R.id.to_place_state);
            bookingId = (TextView) itemview.findViewById(R.id.booking_id);
            truckPickupTimeInfo = (TextView) itemview.findViewById(R.id.truck_pickuptime_info);
            status = (TextView) itemview.findViewById(R.id.booking_status);

            cv = (CardView) itemview.findViewById(R.id.cv);

            statusIdInfo = (LinearLayout) itemview.findViewById(R.id.status_id_info);
            one_card = (RelativeLayout) itemview.findViewById(R.id.one_card);
            notificationCardMarker = (ImageView)itemview.findViewById(R.id.notication_card_dot);

        }


    }


    /**
     * Holds only the footer view; onBindViewHolder does nothing with it.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View v) {

            super(v);

        }

    }

}
