/*
 * Backs a RecyclerView of owner quotes for one booking query: position 0 is a header, then comes
 * one selectable card per owner response, and the last position is a footer with a book-now
 * button. Tapping a card or its radio unchecks the radio checked before, checks this one and
 * stores the matching DTO as selectedOwnerResponse. The footer button confirms that choice in a
 * dialog and starts OrderConfirmationActivity with the query and the chosen response as extras.
 * Two ids passed to the constructor preselect a quote while binding, and the notification id also
 * presses the footer button once.
 */
package com.ixsanor.truckmandi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanor.dto.customer.CustomerPanelQueryDetailDTO;
import com.ixsanor.dto.customer.OwnerResponseForCustomerDTO;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PendingWithResponseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private List<OwnerResponseForCustomerDTO> customerQueryOwnerResponsesDTOs;
    private Context context;
    /**
     * The radio currently shown checked; null means nothing is selected, and the footer button
     * tests this, not selectedOwnerResponse.
     */
    private RadioButton lastChecked;
    private CustomerPanelQueryDetailDTO customerPanelQueryDetailDTO;
    /**
     * Always an element of customerQueryOwnerResponsesDTOs, which is why binding can compare it to
     * list items by reference.
     */
    private OwnerResponseForCustomerDTO selectedOwnerResponse;
    private ProgressDialog progressDialog;
    private static final String VOLLEY_TAG = "QueryDetail";
    private Button bookNowButton;
    private ConnectionDetector connectionDetector;
    private AlertDialog.Builder builder;
    private Gson gson = new Gson();
    /**
     * -1 means unset. Any other value is the id of an owner response to preselect. The
     * notification id additionally auto-opens the booking dialog from the footer, once.
     */
    private long ownerResponseIdForBookingFromNotification = -1;
    /**
     * Unlike the notification id, this one is never reset, so it only preselects while
     * selectedOwnerResponse is still null.
     */
    private long ownerResponseIdToSelect = -1;

    public PendingWithResponseRecyclerAdapter(Context context, List<OwnerResponseForCustomerDTO> customerQueryOwnerResponsesDTOs,
                                              CustomerPanelQueryDetailDTO customerPanelQueryDetailDTO,
                                              ConnectionDetector connectionDetector,
                                              long ownerResponseIdForBookingFromNotification,
                                              long ownerResponseIdToSelect) {
        this.customerQueryOwnerResponsesDTOs = customerQueryOwnerResponsesDTOs;
        this.context = context;
        this.customerPanelQueryDetailDTO = customerPanelQueryDetailDTO;
        this.progressDialog = new ProgressDialog(context);
        this.connectionDetector = connectionDetector;
        this.ownerResponseIdForBookingFromNotification = ownerResponseIdForBookingFromNotification;
        this.ownerResponseIdToSelect = ownerResponseIdToSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_with_response_card_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        }else if (viewType == TYPE_FOOTER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_with_response_card_footer, parent, false);
            bookNowButton = (Button) v.findViewById(R.id.pending_with_response_bookNowButton);
            viewHolder = new FooterViewHolder(v);
        }else if (viewType == TYPE_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_with_response_card, parent, false);
            viewHolder = new PendingWithResponseCustomViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder){
            HeaderViewHolder hvholder = (HeaderViewHolder) holder;
        }else if (holder instanceof FooterViewHolder){
            final FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            // The listener is set again on every bind, so it always reads the current selection
            // fields rather than values captured earlier.
            footerViewHolder.bookNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PendingWithResponseRecyclerAdapter.this.lastChecked == null){
                        Toast.makeText(context,"Please select a quote.",Toast.LENGTH_SHORT).show();
                    }else{
                        builder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("Confirm Booking");
                        // The price is rounded and grouped in US style, e.g. 12345.6 rounds to
                        // 12346 and shows as "Rs 12,346 ?".
                        builder.setMessage("Book a truck with " + selectedOwnerResponse.getCompanyName() + " for Rs " + NumberFormat.getNumberInstance(Locale.US).format(Math.round(selectedOwnerResponse.getPriceQuote()))+" ?");
                        builder.setPositiveButton("BOOK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(context,OrderConfirmationActivity.class);
                                // Both DTOs go into the intent as serializable extras under the
                                // keys OrderConfirmationActivity reads in onCreate.
                                intent.putExtra("customerPanelQueryDetailDTO",customerPanelQueryDetailDTO);
                                intent.putExtra("selectedOwnerResponse",selectedOwnerResponse);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("CANCEL", null);
                        builder.show();
                    }
                }
            });
            // The automatic press runs after the listener is set, so it follows the normal path;
            // if no quote is checked yet, it only shows the "select a quote" toast. Resetting to
            // -1 keeps a later rebind of the footer from opening the dialog again.
            if (ownerResponseIdForBookingFromNotification!=-1){
                footerViewHolder.bookNowButton.performClick();
                ownerResponseIdForBookingFromNotification = -1;
            }
        }else if (holder instanceof PendingWithResponseCustomViewHolder){
            final PendingWithResponseCustomViewHolder customViewHolder = (PendingWithResponseCustomViewHolder) holder;
            // Position 0 is the header, so list index is position minus one, e.g. with three
            // quotes, positions 1 to 3 map to indices 0 to 2.
            final OwnerResponseForCustomerDTO customerQueryOwnerResponsesDTO = customerQueryOwnerResponsesDTOs.get(position-1);
            customViewHolder.priceTextView.setText("Rs "+ NumberFormat.getNumberInstance(Locale.US).format(Math.round(customerQueryOwnerResponsesDTO.getPriceQuote())));
            customViewHolder.companyNameTextView.setText(customerQueryOwnerResponsesDTO.getCompanyName());
            customViewHolder.commentTextView.setText(customerQueryOwnerResponsesDTO.getComment());
            // Only an exact zero shows "NA"; other ratings are rounded, so 3.6 shows "4/5" and 0.3
            // shows "0/5".
            if (customerQueryOwnerResponsesDTO.getRatings() == 0){
                customViewHolder.ratingTextView.setText("NA");
            }else{
                customViewHolder.ratingTextView.setText(String.valueOf(Math.round(customerQueryOwnerResponsesDTO.getRatings()))+"/5");
            }
            // The holder keeps the id of the quote it now shows, so the click listeners, which
            // hold this holder, look up the current quote even after the view is recycled.
            customViewHolder.setOwnerResponseId(customerQueryOwnerResponsesDTO.getOwnerResponseId());
            // A recycled holder shows the radio of the quote it now holds, and the radio of the
            // selected quote is the one the next selection unchecks.
            customViewHolder.radioButton.setChecked(customerQueryOwnerResponsesDTO == selectedOwnerResponse);
            // Rebinding the selected quote points lastChecked at the radio that now displays it.
            if (customViewHolder.radioButton.isChecked()){
                lastChecked = customViewHolder.radioButton;
            }
            customViewHolder.pendingWithResponseCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lastChecked != null){
                        lastChecked.setChecked(false);
                    }
                    // The view here is the card, and the radio is found among its children.
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.select_transporter_radio_button);
                    radioButton.setChecked(true);
                    lastChecked = radioButton;
                    // The selection is found by owner response id; if several entries share an id
                    // the last one wins, and if none matches, the previous selection stays.
                    for (OwnerResponseForCustomerDTO ownerResponseForCustomerDTO: customerQueryOwnerResponsesDTOs){
                        if (ownerResponseForCustomerDTO.getOwnerResponseId() == customViewHolder.getOwnerResponseId()){
                            selectedOwnerResponse = ownerResponseForCustomerDTO;
                        }
                    }
                }
            });
            // A tap on the radio itself does the same as a tap on the card; here the view is the
            // radio, and findViewById on a view with the matching id returns that view.
            customViewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lastChecked != null){
                        lastChecked.setChecked(false);
                    }
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.select_transporter_radio_button);
                    radioButton.setChecked(true);
                    lastChecked = radioButton;
                    for (OwnerResponseForCustomerDTO ownerResponseForCustomerDTO: customerQueryOwnerResponsesDTOs){
                        if (ownerResponseForCustomerDTO.getOwnerResponseId() == customViewHolder.getOwnerResponseId()){
                            selectedOwnerResponse = ownerResponseForCustomerDTO;
                        }
                    }
                }
            });
            // Preselection goes through performClick, so it follows exactly the same path as a
            // tap. It runs only while no quote is selected, so a rebind keeps the user's choice.
            if (selectedOwnerResponse == null && (ownerResponseIdForBookingFromNotification==customerQueryOwnerResponsesDTO.getOwnerResponseId() ||
                    ownerResponseIdToSelect== customerQueryOwnerResponsesDTO.getOwnerResponseId())) {
                customViewHolder.pendingWithResponseCard.performClick();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Two extra rows, header and footer, so an empty list still shows both and has a count of
        // 2.
        return customerQueryOwnerResponsesDTOs.size()+2;
    }

    @Override
    public int getItemViewType(int position) {
        // With three quotes, position 0 is the header, 4 is the footer, and 1 to 3 are items.
        return isPositionHeader(position)?TYPE_HEADER:isPositionFooter(position)?TYPE_FOOTER:TYPE_ITEM;
    }

    private boolean isPositionHeader(int position){
        return position == 0;
    }

    private boolean isPositionFooter(int position){
        // The footer sits one past the last item, at the list size plus one.
        return position == customerQueryOwnerResponsesDTOs.size()+1;
    }

    public class PendingWithResponseCustomViewHolder extends RecyclerView.ViewHolder {
        protected RadioButton radioButton;
        protected TextView priceTextView;
        protected TextView companyNameTextView;
        protected TextView commentTextView;
        protected TextView ratingTextView;
        protected RelativeLayout pendingWithResponseCard;
        /**
         * Set on every bind through setOwnerResponseId and read by the click listeners to find the
         * matching DTO.
         */
        private long ownerResponseId;

        public PendingWithResponseCustomViewHolder(View view) {
            super(view);
            this.radioButton = (RadioButton) view.findViewById(R.id.select_transporter_radio_button);
            this.priceTextView = (TextView) view.findViewById(R.id.select_transporter_price_quote_id);
            this.companyNameTextView = (TextView) view.findViewById(R.id.select_transporter_company_name_id);
            this.commentTextView = (TextView) view.findViewById(R.id.select_transporter_comment_id);
            this.ratingTextView = (TextView) view.findViewById(R.id.select_transporter_rating_id);
            this.pendingWithResponseCard = (RelativeLayout) view.findViewById(R.id.select_transporter_card);
        }

        public long getOwnerResponseId() {
            return ownerResponseId;
        }

        public void setOwnerResponseId(long ownerResponseId) {
            this.ownerResponseId = ownerResponseId;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        private Button bookNowButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // Each footer holder finds its own button, and onBindViewHolder attaches the booking
            // listener to it.
            this.bookNowButton = (Button) itemView.findViewById(R.id.pending_with_response_bookNowButton);
        }
    }
}
