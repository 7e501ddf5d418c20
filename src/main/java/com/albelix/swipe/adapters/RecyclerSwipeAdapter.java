package com.albelix.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.swipe.SwipeLayout;

/**
 * A list of swipe rows: a row is shut when it is bound, and opening one shuts the others.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public class ItemManager implements SwipeLayout.OnOpenListener {

        private SwipeLayout openLayout;

        public void bindView(View view, int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            layout.close();
            layout.setOnOpenListener(this);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (openLayout != null && openLayout != layout) openLayout.close();
            openLayout = layout;
        }
    }
}
