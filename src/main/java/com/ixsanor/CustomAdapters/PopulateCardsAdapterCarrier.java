/*
 * Shows a carrier's booking queries as cards in a RecyclerView, with two spacer rows after them.
 * getItemCount and getItemViewType together decide which positions are cards and which are
 * spacers. onBindViewHolder fills each card from one CarrierPanelCardDTO in the shared data list
 * and restyles it by the card's status and query type. Tapping a card logs an analytics event,
 * clears the card's new-notification marker and opens CarrierQueryDetail. The delete icon calls
 * deleteQuery, which asks for confirmation, posts a request and, on a "success" reply, removes the
 * card from the same list and redraws.
 */
package com.ixsanor.CustomAdapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsanor.Util.AssetsPropertyReader;
import com.ixsanor.dto.carrier.CarrierPanelCardDTO;
import com.ixsanor.truckmandi.CarrierQueryDetail;
import com.ixsanor.truckmandi.ConnectionDetector;
import com.ixsanor.truckmandi.MyApp;
import com.ixsanor.truckmandi.R;
import com.ixsanor.volley.GsonRequest;
import com.ixsanor.volley.VolleyRequestQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PopulateCardsAdapterCarrier extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Checked twice in the delete flow: once before the confirmation dialog is built, and again
     * when YES is pressed, because the dialog can stay open while the connection drops.
     */
    ConnectionDetector connectionDetector;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Set as the Volley tag on every delete request, so the queue can address all of those
     * requests as a group.
     */
    private static final String VOLLEY_TAG = "queryDelete";
    /**
     * Replaced by the constructor's list. Binding, counting and deleting all read this one list,
     * so a removal in deleteQuery shows up in every later count and bind.
     */
    List<CarrierPanelCardDTO> data = Collections.emptyList();
    /**
     * Used to read colours and drawables, build dialogs and toasts, and start the detail screen.
     * The card tap casts it to Activity, so it must be an Activity.
     */
    private Context currContext;
    private LayoutInflater inflater;
    /**
     * One field shared by every deleteQuery call. Each call replaces it, and the response and
     * error callbacks dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * The list reference is stored as given, not copied, so removals made by this adapter also
     * change the caller's list.
     */
    public PopulateCardsAdapterCarrier(Context c, List<CarrierPanelCardDTO> data) {
        this.currContext = c;
        inflater = LayoutInflater.from(c);
        connectionDetector = new ConnectionDetector(currContext);
        this.data = data;
    }

    /**
     * With getItemCount returning data.size() + 2, this is true for exactly the last two
     * positions. For example, with 3 cards, positions 3 and 4 are spacers.
     */
    private boolean isPositionFooter(int position) {
        Log.i("isPositionFooter","called");
        return position >= data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.query_cards, parent, false);

        RecyclerView.ViewHolder holder = null;

        // The viewType here is the value getItemViewType returned for the position. Footer
        // positions get the bottom-margin layout and a FooterViewHolder, and every other position
        // gets an ItemHolder on the card layout.
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_margin_bottom, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Card rows are filled and styled. Footer rows carry no data, so nothing is bound to them.
        if (holder instanceof ItemHolder) {
            Log.i("Binding View","populateCards");
            final ItemHolder itemHolder = (ItemHolder)holder;

            // Every field is read again from data.get(position), so position must be below
            // data.size(). getItemViewType only sends positions in that range to this branch.
            itemHolder.sourceName.setText(data.get(position).getFromCity());
            itemHolder.sourceNameState.setText(" ("+data.get(position).getFromState()+")");
            itemHolder.destinationName.setText(data.get(position).getTocity());
            itemHolder.destinationNameState.setText(" ("+data.get(position).getToState()+")");
            // The id is shown with a leading "#", and the detail screen later receives the same id
            // as a plain number string.
            itemHolder.bookingId.setText("#" + data.get(position).getBookingQueryId());
            itemHolder.truckPickupTimeInfo.setText(data.get(position).getPickupDate() + ", " + data.get(position).getTruckType());
            Log.i("position",Boolean.toString(data.get(position).isNewNotificationFlag()));
            // The red dot follows the DTO flag on each bind. The card tap clears that flag, so the
            // dot stays hidden after the holder is recycled and bound again.
            itemHolder.notificationCardMarker.setVisibility(data.get(position).isNewNotificationFlag() ? View.VISIBLE : View.GONE);
            // Holders are recycled, so every view that a branch below styles is first given back
            // the look of the card layout, and nothing carries over from the previous row bound to
            // this holder.
            itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
            itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.black_87));
            itemHolder.status.setText("");
            itemHolder.status.setVisibility(View.VISIBLE);
            itemHolder.subStatus.setVisibility(View.GONE);
            itemHolder.rubbishQuery.setVisibility(View.GONE);
            itemHolder.cardActionHolder.setVisibility(View.GONE);
            itemHolder.seperator.setBackgroundColor(currContext.getResources().getColor(R.color.divider));
            itemHolder.journeyFromToLay.setBackgroundColor(currContext.getResources().getColor(R.color.white));
            itemHolder.pickupTimeHolder.setBackgroundColor(currContext.getResources().getColor(R.color.white));
            itemHolder.sourceName.setTextColor(currContext.getResources().getColor(R.color.black_87));
            itemHolder.sourceNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
            itemHolder.destinationName.setTextColor(currContext.getResources().getColor(R.color.black_87));
            itemHolder.destinationNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
            itemHolder.truckPickupTimeInfo.setTextColor(currContext.getResources().getColor(R.color.black_54));
            itemHolder.source_destination_seperator.setBackgroundDrawable(currContext.getResources().getDrawable(R.drawable.myshape));
            itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow));
            // The branches below are separate ifs, not an else chain. Every matching branch runs
            // in order, and a later one overwrites what an earlier one set.
            // getStatus() and getQueryType() must not be null here, since equalsIgnoreCase is
            // called on them directly.
            if(data.get(position).getStatus().equalsIgnoreCase("pending_noresponse") || (data.get(position).getStatus().equalsIgnoreCase("pending_withresponse") &&  data.get(position).getQueryType().equalsIgnoreCase("incoming"))){
                // Matches queries with no response yet, and incoming queries that have a response.
                // The status label is hidden and the delete icon is shown in its place. Only this
                // branch makes rubbishQuery visible, so every other card has no delete action.
                itemHolder.status.setVisibility(View.GONE);
                itemHolder.subStatus.setVisibility(View.GONE);
                itemHolder.rubbishQuery.setVisibility(View.VISIBLE);
            }
            //pending_withresponse active show quote placed
            if(data.get(position).getStatus().equalsIgnoreCase("pending_withresponse") && data.get(position).getQueryType().equalsIgnoreCase("active")){
                // For an active query with a response, the card is restyled as "Quote Placed". The
                // header stays pale, but the journey and pickup areas turn pale and the place text
                // turns grey, unlike the white body that the reset gives.
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.black_87));

                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
                itemHolder.status.setText("Quote Placed");
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.cardActionHolder.setVisibility(View.GONE);
                itemHolder.subStatus.setVisibility(View.GONE);
                itemHolder.seperator.setBackgroundColor(Color.parseColor("#1F000000"));
                itemHolder.journeyFromToLay.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
                itemHolder.pickupTimeHolder.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));

                itemHolder.sourceName.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.sourceNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.destinationName.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.destinationNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.truckPickupTimeInfo.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.source_destination_seperator.setBackgroundDrawable(currContext.getResources().getDrawable(R.drawable.myshape));
                itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow));
            }

            //in_transit
            if(data.get(position).getStatus().equalsIgnoreCase("in_transit")){
                // In-transit cards get a blue header with white id and status text, and the pale
                // body used by the other settled states.
                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.cornflower_blue));
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setText("In Transit");
                itemHolder.cardActionHolder.setVisibility(View.GONE);
                itemHolder.subStatus.setVisibility(View.GONE);
                itemHolder.seperator.setBackgroundColor(Color.parseColor("#00ffffff"));
                itemHolder.journeyFromToLay.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
                itemHolder.pickupTimeHolder.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));

                itemHolder.sourceName.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.sourceNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.destinationName.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.destinationNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.truckPickupTimeInfo.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.source_destination_seperator.setBackgroundDrawable(currContext.getResources().getDrawable(R.drawable.myshape));
                itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow));
            }

            if(data.get(position).getStatus().equalsIgnoreCase("customer_selection_made")){
                // Only this branch shows cardActionHolder, and only this one turns the whole card
                // body green with white text and the white arrow and separator drawables. It is
                // the one state that prompts the carrier to enter driver details.
                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.mid_green));
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.subStatus.setVisibility(View.GONE);
                itemHolder.seperator.setBackgroundColor(Color.parseColor("#704caf50"));

                itemHolder.journeyFromToLay.setBackgroundColor(currContext.getResources().getColor(R.color.mid_green));

                itemHolder.cardAction.setText("ENTER DRIVER DETAILS >");
                itemHolder.cardAction.setTextColor(currContext.getResources().getColor(R.color.mid_green));
                itemHolder.cardActionHolder.setVisibility(View.VISIBLE); //cardAction
                itemHolder.status.setText("Booking Confirmed");
                itemHolder.pickupTimeHolder.setBackgroundColor(currContext.getResources().getColor(R.color.mid_green));

                itemHolder.sourceName.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.sourceNameState.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.destinationName.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.destinationNameState.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.truckPickupTimeInfo.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.source_destination_seperator.setBackgroundDrawable(currContext.getResources().getDrawable(R.drawable.myshape2));
                itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow_white));
            }

            if(data.get(position).getStatus().equalsIgnoreCase("pending_withcompleteresponse")){
                // Only this branch makes subStatus visible. Its text is never set in this adapter,
                // so it shows whatever the layout holds. The status reads "Booking Confirmed" in
                // green on a pale header.
                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.black_87));

                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.mid_green));
                itemHolder.subStatus.setVisibility(View.VISIBLE);

                itemHolder.status.setText("Booking Confirmed");
                itemHolder.seperator.setBackgroundColor(Color.parseColor("#1f000000"));
                itemHolder.journeyFromToLay.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));
                itemHolder.cardActionHolder.setVisibility(View.GONE);
                itemHolder.pickupTimeHolder.setBackgroundColor(currContext.getResources().getColor(R.color.pale_white));

                itemHolder.sourceName.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.sourceNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.destinationName.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.destinationNameState.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.truckPickupTimeInfo.setTextColor(currContext.getResources().getColor(R.color.black_54));
                itemHolder.source_destination_seperator.setBackgroundDrawable(currContext.getResources().getDrawable(R.drawable.myshape));
                itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow));
            }


            // Both delivered and cancelled cards take the grey header, each with its own label. Only
            // the header, label and arrow are set here.
            if(data.get(position).getStatus().equalsIgnoreCase("delivered") || data.get(position).getStatus().equalsIgnoreCase("cancelled"))
            {
                // The body styling is not touched, so these cards keep the white backgrounds and
                // dark text set by the reset at the top of the bind.
                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.warm_grey));
                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));
                // "cancelled" selects its own label, and any other status reaching this branch is
                // "delivered".
                itemHolder.status.setText(data.get(position).getStatus().equalsIgnoreCase("cancelled") ? "Cancelled" : "Delivered");
                itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow));
            }

            // This is tested on queryType, not status, and it comes last, so it overrides any
            // earlier header. For example, status "pending_noresponse" with type "rejected" first
            // hides the status and shows the delete icon, then this branch sets "Lost Bid" on the
            // brick header. The label stays hidden because this branch never makes status visible
            // again.
            if(data.get(position).getQueryType().equalsIgnoreCase("rejected"))
            {
                itemHolder.statusIdInfo.setBackgroundColor(currContext.getResources().getColor(R.color.brick));
                itemHolder.status.setText("Lost Bid");

                itemHolder.bookingId.setTextColor(currContext.getResources().getColor(R.color.white));
                itemHolder.status.setTextColor(currContext.getResources().getColor(R.color.white));

                itemHolder.downArrow.setImageDrawable(currContext.getResources().getDrawable(R.drawable.down_arrow));
            }


            // The listener uses the position captured at this bind. notifyDataSetChanged after a
            // delete rebinds every row, which sets new listeners with current positions.
            itemHolder.cv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Both branches send the card's status as the only property, and only the
                    // event name differs. New cards log "NewCardTap", all others "CardTap". A
                    // failed put is printed and the event is still sent.
                    if(data.get(position).isNewNotificationFlag()) {
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("status",data.get(position).getStatus());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        MyApp.getMixPanel().track("NewCardTap", properties);
                    }
                    else {
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("status",data.get(position).getStatus());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        MyApp.getMixPanel().track("CardTap",properties);
                    }
                    Log.i("card", "click");
                    // The marker is cleared both on screen and in the DTO. Without the DTO update,
                    // the next bind of this row would show the dot again.
                    if(itemHolder.notificationCardMarker.getVisibility() == View.VISIBLE){
                        itemHolder.notificationCardMarker.setVisibility(View.GONE);
                        data.get(position).setNewNotificationFlag(false);
                    }
                    // The detail screen gets the booking id as a String extra under "queryId",
                    // converted from the DTO's long.
                    Intent i = new Intent(currContext, CarrierQueryDetail.class);
                    i.putExtra("queryId",Long.toString(data.get(position).getBookingQueryId()));
                    currContext.startActivity(i);
                    ((Activity) currContext).overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.nothing);
                }
            });

            // Set on every card, but it can only be tapped where the first status branch made the
            // icon visible.
            itemHolder.rubbishQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("rubbish", "click");
                    // Passes the DTO object itself, not its position, and deleteQuery later
                    // removes that same object from the list.
                    deleteQuery(data.get(position));
                }
            });


        }else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // With an empty list no rows are shown at all, including the two spacer rows. For example,
        // deleting the last card makes this return 0.
        int itemCount = 0;
        if (data.size() > 0) {
            System.out.print(data.size());
            //Return number plus two extra footer rows
            itemCount = data.size() + 2;
        }else {
            itemCount = 0;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below data.size() are cards (TYPE_ITEM) and the rest are spacers
        // (TYPE_FOOTER). onCreateViewHolder and onBindViewHolder both branch on this split.
        int viewType = 0;
        if (isPositionFooter(position)) {
            Log.i("viewTypePopulate", "Footer");
            viewType = TYPE_FOOTER;
        } else {
            Log.i("viewTypePopulate", "Item");
            viewType = TYPE_ITEM;
        }
        return viewType;
    }

    /**
     * Confirms, then asks the server to drop the query, and removes the card locally only after a
     * "success" reply. Without a connection at the time of the call, no dialog or message is shown
     * and nothing happens.
     */
    public void deleteQuery(final CarrierPanelCardDTO carrierPanelCardDTO){

        if (connectionDetector.isConnectedToInternet()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(
                    currContext,R.style.AppCompatAlertDialogStyle);
            // The progress dialog is created together with the confirmation. It is shown only if
            // YES is chosen, and a NO leaves it unused.
            progressDialog = new ProgressDialog(currContext);
            alert.setTitle("Remove Query");

            final String msg = "Are you sure you want to remove this query?";

            alert.setMessage(msg);

            alert.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (connectionDetector.isConnectedToInternet()) {
                                MyApp.getMixPanel().track("DeleteQueryConfirmClick");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setMessage("Loading. Please wait...");
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                // The delete goes to the carrier/placeQuote endpoint under the
                                // configured base URL, flagged as a delete by the deleteQuery
                                // parameter. The reply is read as a plain String.
                                GsonRequest<String> placeCounterBidRequest =
                                        new GsonRequest<String>(Request.Method.POST,
                                                AssetsPropertyReader.getInstance().getProperty("webServiceUrl") + "carrier/placeQuote",
                                                String.class,
                                                new Response.Listener<String>() { //listener
                                                    @Override
                                                    public void onResponse(String response) {
                                                        // The literal is compared against the reply, so a
                                                        // null reply falls to the error branch instead of
                                                        // throwing. Any reply other than "success", in any
                                                        // letter case, keeps the card and shows the retry
                                                        // message.
                                                        if("success".equalsIgnoreCase(response)){
                                                            Toast.makeText(currContext, "Query has been Removed successfully.", Toast.LENGTH_LONG).show();
                                                            progressDialog.dismiss();
                                                            // Removes the first list element equal to the
                                                            // captured DTO. The full refresh then recounts rows,
                                                            // so the spacer rows go away when the list becomes
                                                            // empty.
                                                            data.remove(carrierPanelCardDTO);
                                                            notifyDataSetChanged();
                                                        }
                                                        else{
                                                            Toast.makeText(currContext, "Error in removing query. Please try again after sometime.", Toast.LENGTH_LONG).show();
                                                            progressDialog.dismiss();
                                                        }

                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Network or server failures leave the list
                                                // unchanged and only close the spinner, so the user
                                                // can try the delete again.
                                                Toast.makeText(currContext, "Error in removing query. Please try again after sometime.", Toast.LENGTH_LONG).show();
                                                progressDialog.dismiss();
                                            }
                                        },currContext
                                        ) {

                                            @Override
                                            protected Map<String, String> getParams() throws AuthFailureError {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("priceQuote", "0");
                                                params.put("bookingQueryId", carrierPanelCardDTO.getBookingQueryId() + "");
                                                params.put("comment", "");
                                                params.put("deleteQuery","1");
                                                return params;
                                            }
                                        };

                                // The confirmation dialog closes as soon as the request is queued.
                                // The spinner stays up until one of the callbacks above dismisses
                                // it.
                                placeCounterBidRequest.setTag(VOLLEY_TAG);
                                VolleyRequestQueue.getInstance(currContext).addToRequestQueue(placeCounterBidRequest);
                                dialog.dismiss();

                            } else {
                                Toast.makeText(currContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }

                        }

                    });

            // A null listener means NO just closes the dialog, and no request is made.
            alert.setNegativeButton("NO", null);
            alert.show();
        }
    }

    /**
     * Looks up each card's views once, when the holder is created, so binds only set text, colours
     * and visibility. Every id lookup is on the query_cards layout.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        TextView details, sourceName, destinationName, sourceNameState, destinationNameState, bookingId, truckPickupTimeInfo, status, subStatus;
        CardView cv;
        LinearLayout statusIdInfo;
        RelativeLayout one_card;
        View seperator;
        TextView cardAction;
        LinearLayout cardActionHolder;
        RelativeLayout journeyFromToLay;
        LinearLayout pickupTimeHolder;
        View source_destination_seperator;
        ImageView downArrow;
        FrameLayout rubbishQuery;
        public ImageView notificationCardMarker;

        public ItemHolder(View itemView) {
            super(itemView);

            sourceName = (TextView) itemView.findViewById(R.id.from_place);
            destinationName = (TextView) itemView.findViewById(R.id.to_place);
            sourceNameState = (TextView) itemView.findViewById(R.id.from_place_state);
            destinationNameState = (TextView) itemView.findViewById(R.id.to_place_state);
            bookingId = (TextView) itemView.findViewById(R.id.booking_id);
            truckPickupTimeInfo = (TextView) itemView.findViewById(R.id.truck_pickuptime_info);
            status = (TextView) itemView.findViewById(R.id.booking_status);
            subStatus = (TextView) itemView.findViewById(R.id.booking_substatus);
            cv = (CardView) itemView.findViewById(R.id.cv);
            statusIdInfo = (LinearLayout) itemView.findViewById(R.id.status_id_info);
            one_card = (RelativeLayout) itemView.findViewById(R.id.one_card);
            seperator = itemView.findViewById(R.id.card_seperator);
            cardAction = (TextView) itemView.findViewById(R.id.card_action);
            cardActionHolder = (LinearLayout) itemView.findViewById(R.id.card_action_holder);
            journeyFromToLay = (RelativeLayout) itemView.findViewById(R.id.journey_from_to_lay);
            pickupTimeHolder = (LinearLayout) itemView.findViewById(R.id.pickup_time_holder);
            source_destination_seperator = itemView.findViewById(R.id.source_destination_seperator);
            downArrow = (ImageView)itemView.findViewById(R.id.down_arrow);
            rubbishQuery = (FrameLayout)itemView.findViewById(R.id.rubbish_query);
            // Public so that it can be read and changed from the card's click listener through the
            // captured holder.
            notificationCardMarker = (ImageView)itemView.findViewById(R.id.notication_card_dot);

        }
    }

    /**
     * Wraps the bottom-margin spacer view and holds no fields, since spacer rows show no data.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

}
