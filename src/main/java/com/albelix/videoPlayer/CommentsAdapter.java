/*
 * RecyclerView adapter that shows a list of Comment objects with one view type, inflating each row
 * from the their_comment layout. The inner ViewHolder binds user name, text and relative time. The
 * adapter keeps the list reference it is given, in the constructor or in setData, and add and
 * remove change that same list. isFullscreen picks a transparent or their_comment background, set
 * when a holder is created and again on every bind.
 */
package com.albelix.videoPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.tdcleisure.R;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Comment> rows = new ArrayList<Comment>();

    private Context context;
    /**
     * Public and read again in bindRow, so a change takes effect on the next rebind of recycled
     * rows.
     */
    public boolean isFullscreen = false;

    public CommentsAdapter(Context context, ArrayList<Comment> items, boolean fullscreen) {
        this.context = context;
        this.isFullscreen = fullscreen;
        rows = items;
    }

    /**
     * An index out of range returns null instead of throwing, and bindRow then catches the
     * failure.
     */
    public Comment getItem(int index) {

        try{
            return rows.get(index);

        }catch (Exception e){
            return null;
        }

    }

    public void setData(ArrayList<Comment> items) {
        this.rows = items;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (isFullscreen) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.their_comment, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.their_comment, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null row makes bindRow fail inside its try block, which prints the exception and
        // leaves the views as they were.
        Comment row = getItem(position);

        ((ViewHolder) holder).bindRow(row);

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView messageBody;
        public TextView name;
        public TextView date;
        public LinearLayout bg;
        private Comment row;


        ViewHolder(View v) {
            super(v);

            this.name = v.findViewById(R.id.name);
            this.messageBody = v.findViewById(R.id.message_body);
            this.date = v.findViewById(R.id.date);
            this.bg = v.findViewById(R.id.comment_bg);
            // The background is applied here and again in bindRow, because holders are recycled
            // and isFullscreen may change between binds.
            if (isFullscreen) {
                bg.setBackgroundResource(R.drawable.comment_transparent);

            } else {
                bg.setBackgroundResource(R.drawable.their_comment);
            }
        }

        @Override
        public void onClick(View view) {
        }

        public void bindRow(Comment row) {
            this.row = row;
            try {
                name.setText(row.userName);
                messageBody.setText(row.getText());
                // A comment with no time gives null, which leaves the date text empty.
                date.setText(row.getMessageTimeToDisplay());
                if (isFullscreen) {
                    bg.setBackgroundResource(R.drawable.comment_transparent);
                } else {
                    bg.setBackgroundResource(R.drawable.their_comment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The position must be valid, since ArrayList.remove throws otherwise.
     */
    public void remove(int position){

        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as zero rows.
            return rows.size();
        } catch (NullPointerException n) {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void add(Comment commentToPost) {
        rows.add(commentToPost);
        // Refreshes all rows rather than only the inserted one.
        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows before it are added or removed.
        return position;
    }

}
