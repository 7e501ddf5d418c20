/*
 * Dialog that lists bookable items so the user can pick one. newInstance stores the list, wrapped
 * with Parceler, in the fragment arguments. onCreateView unwraps it and styles the toolbar, and
 * onViewCreated, which runs afterwards, feeds the list to the adapter. A tap dismisses the dialog
 * and hands the chosen item to the host activity, while the close button only dismisses.
 */
package com.albelix.gsClass;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsClass.adapter.BookableItemPickerAdapter;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BookableItemPickerDialog extends DialogFragment {

    private ArrayList<BookableItem> bookableItems;

    public static BookableItemPickerDialog newInstance(List<BookableItem> bookableItems) {
        BookableItemPickerDialog bookableItemPickerDialog = new BookableItemPickerDialog();

        Bundle args = new Bundle();
        // Arguments are restored when the fragment is recreated, so the list is kept there rather
        // than passed to a field; the key must match the one read in onCreateView.
        args.putParcelable("BookableItems", Parcels.wrap(bookableItems));
        bookableItemPickerDialog.setArguments(args);

        return bookableItemPickerDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_bookable_item_picker_dialog, container, false);

        // Fills bookableItems before onViewCreated uses it to build the adapter.
        bookableItems = Parcels.unwrap(getArguments().getParcelable("BookableItems"));

        MFToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setItemColor(MFStyle.getInstance().getThemeContrastColor());
        toolbar.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        toolbar.setTitle(getString(R.string.pick_slot_page_title));

        return view;
    }

    BookableItemPickerAdapter adapter;
    ListView listView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //List View
        listView = view.findViewById(R.id.list_view);


        //Adapter
        adapter = new BookableItemPickerAdapter(getActivity(), 0, bookableItems);
        // The same list is given both to the constructor and to setData.
        adapter.setData(bookableItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The host activity must be a GSActivityScheduleDetails, otherwise the cast that
                // follows throws ClassCastException.
                dismiss();
                ((GSActivityScheduleDetails) getActivity()).didSelectBookableItem(adapter.getItem(position));
            }
        });


        Button closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        if (dialog != null) {
            // requestFeature must be called before the window's content is set, which is why it is
            // done here while the dialog is being created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }
}
