/*
 * Shows a list of messages in a RecyclerView with sticky section headers and builds each message
 * body at bind time from a JSON array of typed parts (Title, Text, Image, Button). The adapter
 * keeps a list of PCMessage sorted by creation time, and each ViewHolder turns one message's parts
 * into views stacked inside a LinearLayout, adding divider lines and margins by what came before.
 * Items that return the same section id share one header, which shows the section title. Taps on
 * image and button parts go back to the Context given to the constructor, which must implement
 * MessageListClickListener or binding fails with a ClassCastException.
 */
package com.albelix.personalComm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.gsActivity.utils.GSSingleton;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses its own ViewHolder for both message rows and section headers, so header holders also run
 * the row constructor's view lookups.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<MessageListAdapter.ViewHolder>
{
    /**
     * Used to cast to the click listener and to create the views for each row, so it must be an
     * Activity-like context that implements MessageListClickListener.
     */
    private Context context;
    /**
     * Bounds for an image's height as a fraction of its computed display width: at most 1.0 of the
     * width, at least 0.65.
     */
    public static final double maxImageHeightRatio = 1.0;
    public static final double minImageHeightRatio = 0.65;

    /**
     * Kept in ascending createdTime order by setData; appendData adds to the end without
     * re-sorting.
     */
    ArrayList<PCMessage> dataSource = new ArrayList<>();

    public MessageListAdapter(Context context) {

        this.context = context;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public PCMessage getItem(int position) {

        try {


            return dataSource.get(position);

        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Collections.sort is stable, so messages with equal dates keep their relative order.
     */
    private void sortMessageListByDate() {
        // Sort the list based on createdTime in ascending order, missing dates first
        Collections.sort(dataSource, new Comparator<PCMessage>() {
            @Override
            public int compare(PCMessage message1, PCMessage message2) {
                // A missing date counts as the epoch, so undated messages sort before any message
                // dated after 1970.
                Date date1 = message1.realmGet$createdTime() != null ? message1.realmGet$createdTime() : new Date(0);
                Date date2 = message2.realmGet$createdTime() != null ? message2.realmGet$createdTime() : new Date(0);
                return date1.compareTo(date2);
            }
        });
    }

    /**
     * Keeps the caller's list by reference and sorts it in place, so the caller's list is
     * reordered too; the full refresh redraws every row and header.
     */
    public void setData(ArrayList<PCMessage> newData) {

        this.dataSource = newData;
        sortMessageListByDate();
        this.notifyDataSetChanged();
    }

    /**
     * The new message always goes last, even if its date is earlier than existing ones, and only
     * the inserted row is redrawn.
     */
    public void appendData(PCMessage newItem) {

        dataSource.add(newItem);
        this.notifyItemInserted(dataSource.size()-1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mf_message_list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Each bind rebuilds the whole row from the message's stored parts, so binding cost grows with
     * the number of parts.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PCMessage item = getItem(position);
        holder.bindMessage(item, context);
    }

    /**
     * Items that return the same section id are grouped under one sticky header.
     */
    @Override
    public long getHeaderId(int i) {
        return getItem(i).getListSectionId();
    }

    /**
     * The empty anonymous subclass just lets the header view be wrapped in the adapter's holder
     * type.
     */
    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {


            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View messageSectionView = inflater.inflate(R.layout.section_message_view, viewGroup, false);
            return new MessageListAdapter.ViewHolder(messageSectionView) {};

    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder viewholder, int position) {

            // The root of section_message_view must be a LinearLayout for this cast to work.
            LinearLayout sectionView=(LinearLayout) viewholder.itemView;
            TextView sectionTitle = sectionView.findViewById(R.id.sectionTitle);
            PCMessage item=getItem(position);
            sectionTitle.setText(item.getSectionTitle());
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }


     /**
      * Holds one message row; the content area is cleared and refilled on every bind, since
      * recycled holders still carry the views of the message they showed last.
      */
     class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PCMessage row;
        TextView createdTime;
        LinearLayout contentArea;
        /**
         * Plain pixel value (LayoutParams margins are in px) used for side, top and bottom spacing
         * of the generated views.
         */
        int margin = 25;

         public ViewHolder(View itemView) {

            super(itemView);

            createdTime = itemView.findViewById(R.id.mf_message_list_item_created_time);
            contentArea = itemView.findViewById(R.id.mf_message_list_item_contentArea);
        }

        /**
         * Clears old part views, sets the time label, then either shows a single "unsupported"
         * text or adds one view per part, with divider lines between some of them.
         */
        public void bindMessage(PCMessage messageItem, Context context)
        {
            row = messageItem;
            //reset views
            contentArea.removeAllViews();

            // Taken from the Context on every bind; the image and button click handlers capture
            // it.
            MessageListClickListener listClickListener = (MessageListClickListener) context;

            try {

                // A message whose time cannot be formatted shows an empty time label instead of
                // failing the bind.
                createdTime.setText(row.getCreatedTimeToDisplay());

            } catch (NullPointerException e) {
                // Handle the NullPointerException
                createdTime.setText("");
            }

            try {

                // The parts are parsed fresh from the stored string on each bind, so changes made
                // to the parts below do not carry over to later binds.
                JSONArray dataJsonArray = new JSONArray(messageItem.realmGet$messageParts());
                int partsCount = dataJsonArray.length();
                // All parts are checked before any view is added, so one unknown type replaces the
                // whole message with the unsupported text; an empty array passes and leaves the
                // content area empty.
                boolean supportedMessageParts = validateMessageParts(dataJsonArray);
                if (!supportedMessageParts) {
                    //handle unsupported message parts
                    MFRobotoTextView textView = descTextView(context, true, margin);
                    contentArea.addView(textView);
                    textView.setText(R.string.un_supported_mesage_parts_text);
                    return;
                }
                // isPreviousItemText means "the next non-Text part needs a divider above it";
                // isPreviousImageOrButton drops that divider's top margin.
                boolean isPreviousItemText = false;
                boolean isPreviousImageOrButton = false;
                for (int i = 0; i < partsCount; i++) {
                    boolean isFirstItem = false;
                    boolean isLastItem = false;
                    if (i == 0) {
                        isFirstItem = true;
                    }
                    if (i == partsCount - 1) {

                        isLastItem = true;
                    }
                    Log.d("i = " + String.valueOf(i) + " count = " + partsCount, "isFirstItem = " + isFirstItem + " isLastItem = " + isLastItem);
                    Object messagePart = dataJsonArray.getJSONObject(i);
                    if (messagePart instanceof JSONObject) {
                        // Each part gets the message id added, so the click listener receives a
                        // part that says which message it came from.
                        JSONObject message = (JSONObject) messagePart;
                        //add messageId to the message part JSON object

                        message.put("messageId",messageItem.realmGet$id());

                        String type = message.getString("type");
                        // Example for parts [Text, Image, Button]: the Text sets the text flag;
                        // the Image is then treated as first (top margin 0) and gets a divider
                        // with a 25px top margin; the Image sets both flags, so the Button gets a
                        // divider with top margin 0.
                        if (isPreviousItemText) {
                            if (type.equals("Image")) {
                                isFirstItem = true;
                            }
                            if (!type.equals("Text")) {
                                //Insert a line between two elements
                                LinearLayout line = line(context, isPreviousImageOrButton, margin);
                                contentArea.addView(line);
                            }
                        }

                        switch (type) {
                            case "Title":
                                String title = message.getString("title");
                                MFRobotoTextView titleText = titleTextView(context, isLastItem, margin);
                                contentArea.addView(titleText);

                                try {
                                    titleText.setText(title);
                                } catch (NullPointerException e) {
                                    // Handle the NullPointerException
                                    titleText.setText("");
                                }
                                isPreviousItemText = false;
                                isPreviousImageOrButton = false;
                                break;

                            case "Text":
                                String text = message.getString("text");
                                MFRobotoTextView mfRobotoTextView = descTextView(context, isLastItem, margin);
                                contentArea.addView(mfRobotoTextView);
                                try {
                                    mfRobotoTextView.setText(text);
                                } catch (NullPointerException e) {
                                    // Handle the NullPointerException
                                    mfRobotoTextView.setText("");
                                }
                                isPreviousItemText = true;
                                isPreviousImageOrButton = false;
                                break;

                            case "Image":
                                // A missing "thumb" throws JSONException, which goes to the outer
                                // catch; width and height default to 0 when absent.
                                String imgURL = message.getString("thumb");
                                int imageWidth = message.optInt("width");
                                int imageHeight = message.optInt("height");
                                try {
                                    ImageView imageView = imageView(context, isFirstItem, margin, imageWidth, imageHeight) ;
                                    contentArea.addView(imageView);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(listClickListener != null) {
                                                listClickListener.clickOnMessageAction(messageItem, messagePart);
                                            }
                                        }
                                    });

                                    // Glide loads the image asynchronously into the view that was
                                    // already sized from width and height.
                                    Uri imgUri = Uri.parse(imgURL);
                                    Glide.with(context).load(imgUri).into(imageView);
                                    // An image that ends the message does not ask for a divider,
                                    // because nothing follows it.
                                    isPreviousItemText = !isLastItem;
                                    isPreviousImageOrButton = true;
                                }
                                catch (NullPointerException e) {
                                    isPreviousItemText = false;
                                    isPreviousImageOrButton = false;
                                }
                                break;

                            case "Button":
                                // A missing "label" throws JSONException, so the message falls
                                // back to the unsupported text.
                                String label = message.getString("label");
                                Button button = buttonView(context, isLastItem, margin);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(listClickListener != null) {
                                            listClickListener.clickOnMessageAction(messageItem, messagePart);
                                        }

                                    }
                                });
                                contentArea.addView(button);

                                try {
                                    button.setText(label);
                                } catch (NullPointerException e) {
                                    // Handle the NullPointerException
                                    button.setText("");
                                }
                                // Both flags are set, so a part after a button gets a divider with
                                // no top margin.
                                isPreviousItemText = true;
                                isPreviousImageOrButton = true;
                                break;
                            default:
                                isPreviousItemText = false;
                                isPreviousImageOrButton = false;
                                break;

                        }
                    }
                }

            } catch (JSONException e) {
                //parts that cannot be read show as unsupported
                contentArea.removeAllViews();
                // Views already added for earlier parts are removed first, so a message that fails
                // partway shows only the unsupported text.
                MFRobotoTextView textView = descTextView(context, true, margin);
                contentArea.addView(textView);
                textView.setText(R.string.un_supported_mesage_parts_text);
            }
        }
        /**
         * Returns false if any element is not a JSON object, has no "type", or has a type other
         * than the four rendered kinds; otherwise it returns true, including for an empty array.
         */
        public boolean validateMessageParts(JSONArray messageParts) {
            try {
                for (int i = 0; i < messageParts.length(); i++) {
                    Object messagePart = messageParts.getJSONObject(i);
                    if (messagePart instanceof JSONObject) {
                        JSONObject message = (JSONObject) messagePart;
                        String type = message.getString("type");
                        switch (type) {
                            case "Title":
                            case "Text":
                            case "Image":
                            case "Button":
                                // This is a supported message part, continue checking the next one
                                continue;
                            default:
                                // This is an unsupported message part, return false
                                return false;
                        }
                    }
                }
                // All message parts are supported
                return true;
            } catch (JSONException e) {
                // JSON parsing error, return false
                return false;
            }
        }
        /**
         * Builds a 1px-high full-width divider; its top margin is 0 right after an image or button
         * and the shared margin otherwise.
         */
        public LinearLayout line(Context context,boolean isPreviousImageOrButton, int margin) {
            LinearLayout view=new LinearLayout(context);
            LinearLayout.LayoutParams viewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1,1);
            viewParams.leftMargin = 1;
            viewParams.rightMargin = 1;
            viewParams.topMargin =isPreviousImageOrButton ? 0 : margin;
            viewParams.bottomMargin =0;
            view.setLayoutParams(viewParams);
            view.setBackgroundColor(App.instance().getResources().getColor(R.color.light_gray));
            return view;
        }

        /**
         * Uses the system display metrics, which give the full screen width in the current
         * orientation rather than the width of this list.
         */
        public int getScreenWidth() {
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        /**
         * Uses the sp unit, so the result grows with the user's font scale as well as screen
         * density.
         */
        public int spToPx(float sp, Context context) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        }
        /**
         * Sizes the image box from the part's width and height, fixed in pixels and independent of
         * the loaded bitmap.
         */
        public ImageView imageView(Context context, boolean isFirstOrAfterImageOrButton, int margin, int width, int height) {
            ImageView imageView = new ImageView(context);
            // 112sp of horizontal padding is subtracted; for example, at a scale of 2.75 that is
            // 308px, so a 1080px screen gives a 772px width.
            int spPad = spToPx(56 * 2, context);
            int imageViewWidth = getScreenWidth()  - spPad;

            // Calculate the desired imageViewHeight based on the aspect ratio of the original image
            float aspectRatio = (float) height / width;
            // Example with a 772px width: an 800x600 image gives 0.75 × 772 = 579px, which is
            // inside the 501–772 range and kept; a 600x1200 image gives 1544px, which is clamped
            // to 772.
            int desiredImageViewHeight = (int) (aspectRatio * imageViewWidth);
            //Keep the desiredImageViewHeight between the min and max ratios of the imageViewWidth
            desiredImageViewHeight = Math.min(desiredImageViewHeight, (int) (maxImageHeightRatio * imageViewWidth));
            // If width is 0, the float division gives Infinity (clamped to the max) or, when
            // height is also 0, NaN, which casts to 0 and is raised to the min.
            desiredImageViewHeight = Math.max(desiredImageViewHeight, (int) (minImageHeightRatio * imageViewWidth));

            // Define the width and height for the imageView
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    desiredImageViewHeight,
                    1
            );
            imageViewParams.leftMargin = 0;
            imageViewParams.rightMargin = 0;
            // Image parts that come first, or that follow a Text or Button, sit flush against the
            // line above them with no top margin.
            imageViewParams.topMargin = isFirstOrAfterImageOrButton ? 0 : margin;
            imageViewParams.bottomMargin = 0;
            imageView.setLayoutParams(imageViewParams);
            // Crops the image to fill the fixed-height box instead of letting it decide its own
            // size.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        /**
         * Draws a flat, full-width button with transparent background and tinted text, so it looks
         * like a text link.
         */
        public Button buttonView(Context context, boolean isLastElement, int margin) {
            Button button = new Button(context);
            LinearLayout.LayoutParams textParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
            textParams.leftMargin = margin;
            textParams.rightMargin = margin;
            textParams.topMargin = 0;
            textParams.bottomMargin = 0;
            button.setLayoutParams(textParams);
            button.setIncludeFontPadding(false);
            button.setBackgroundColor(Color.TRANSPARENT);
            // Set text color
            button.setTextColor(context.getResources().getColor(R.color.ios_tint));
            //Set font
            button.setTypeface(GSSingleton.getInstance().getRobotoRegular());
            //Set Font Size
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // Removing the transformation shows the label in its own casing, not in any all-caps
            // style set by the theme.
            button.setTransformationMethod(null);
            return button;
        }

        /**
         * Bold 17sp title with a top margin; it gets a bottom margin only when it is the last
         * part.
         */
        public MFRobotoTextView titleTextView(Context context, boolean isLastOrBeforeImageOrButton, int margin) {
            MFRobotoTextView tv_title = new MFRobotoTextView(context);
            LinearLayout.LayoutParams titleParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
            titleParams.leftMargin = margin;
            titleParams.rightMargin = margin;
            titleParams.topMargin =margin;
            // The bottom margin is added only for the last part, so spacing between parts comes
            // from the next view's top margin.
            titleParams.bottomMargin = isLastOrBeforeImageOrButton ? margin : 0;
            titleParams.gravity = Gravity.START;
            tv_title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            tv_title.setLayoutParams(titleParams);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv_title.setTypeface(GSSingleton.getInstance().getRobotoBold());
            tv_title.setTextColor(Color.DKGRAY);
            return tv_title;
        }

        /**
         * Regular 15sp body text; it is also used for the unsupported-message notice, which is
         * always passed true so it keeps a bottom margin.
         */
        public MFRobotoTextView descTextView(Context context, boolean isLastElement, int margin) {
            MFRobotoTextView descTV = new MFRobotoTextView(context);
            LinearLayout.LayoutParams descParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
            descParams.leftMargin = margin;
            descParams.rightMargin = margin;
            descParams.topMargin =margin;
            // As with titles, the bottom margin is added only for the last part.
            descParams.bottomMargin = isLastElement ? margin : 0;
            descParams.gravity = Gravity.START;
            descTV.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            descTV.setLayoutParams(descParams);
            descTV.setTypeface(GSSingleton.getInstance().getRobotoRegular());
            descTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            descTV.setTextColor(Color.DKGRAY);
            return descTV;
        }
        @Override
        public void onClick(View v) {

        }
    }
}
