/*
 * Bottom-sheet dialog that hosts a ShopfrontFilterFragment for a tag's filter groups and reports
 * the result to the host TagListActivity. The creator sets tagInfo, module, rows and shopfrontId
 * before showing it. The child then calls back through ShopfrontFilterCountCallBack with the
 * result count, the filter config id and the working rows. Done hands the latest rows to the host,
 * while Cancel hands back copies taken when the sheet opened.
 */
package com.albelix.shopFront;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.devspark.robototextview.widget.RobotoButton;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;

public class FilterBottomSheetFragment extends DialogFragment implements ShopfrontFilterFragment.ShopfrontFilterCountCallBack{

    /**
     * Package-private fields set directly by the creator; they are not written to the saved
     * instance state.
     */
    TagInfo tagInfo;
    ShopFrontModule module;
    LinearLayout contentArea;
    RobotoButton cancelButton, doneButton;
    TextView titleTxtView,infoTxtView;
    LinearLayout headerView;
    ArrayList<TagGroupSection> rows, tempRows;
    String shopfrontId = "";
    int count;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_bottom_sheet_model, container, false);
    }

    @Override
    public void onResume() {
        // getDialog() must be non-null here. The width matches the parent and the height is 80% of
        // the display, so a 2000-pixel-tall display gives a 1600-pixel sheet anchored to the
        // bottom.
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the height of the dialog proportional to 80% of the screen height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (size.y*0.8));
        window.setGravity(Gravity.BOTTOM);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (tagInfo == null) { // recreated by the system: the tag page reloads its tag, so the sheet closes
            dismiss();
            return;
        }
        // Until the child reports a filtered count, the info line shows the total number of tag
        // items.
        count = tagInfo.items.size();
        cancelButton = view.findViewById(R.id.cancel_button);
        doneButton = view.findViewById(R.id.go_button);
        titleTxtView = view.findViewById(R.id.titleTxtView);
        infoTxtView = view.findViewById(R.id.infoTxtView);

        headerView = view.findViewById(R.id.headerView);

        headerView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        cancelButton.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        doneButton.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        titleTxtView.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        infoTxtView.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        titleTxtView.setText(tagInfo.title);

        // Hands the host the snapshot from when the sheet opened and asks it to redraw, which
        // discards edits made in the sheet. The host must be a TagListActivity or these casts
        // throw ClassCastException.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TagListActivity)getActivity()).applyFilter(tempRows);
                ((TagListActivity)getActivity()).updateView();
                ((TagListActivity)getActivity()).updateFilterButton();
                dismiss();
            }
        });

        // Passes the rows last reported through applyFilter, or the creator's rows if the child
        // never reported any.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TagListActivity)getActivity()).applyFilter(rows);
                dismiss();
            }
        });

        if(savedInstanceState==null){
            if(rows!=null){
                // Stores each section's copy() before the child receives rows, so Cancel has the
                // opening state to restore.
                tempRows = new ArrayList<>();
                for (TagGroupSection section: rows){
                    tempRows.add(section.copy());
                }
            }
            ShopfrontFilterFragment fragment =  ShopfrontFilterFragment.newInstance(module,shopfrontId);
            // The sheet's own Done button replaces the child's Go button; the child shares this
            // rows list and reports to this sheet.
            fragment.needGoButton = false;
            fragment.tagInfo = tagInfo;
            fragment.rows = rows;
            fragment.callBack = this;
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.filter_content_fragment,fragment)
                    .commit();
        }


        reloadView();
    }



    @Override
    public void onStart() {
        super.onStart();

        // Clears the container's background so only the inflated layout's own background is drawn.
        View view = getView();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void reloadView(){
        String info_text;
        // Uses the plural template above 1, the singular one at exactly 1 and the no-results text
        // at 0; a count of 3 formats found_n_items with 3.
        if(count > 0){
            String templateString = count > 1? App.instance().getString(R.string.found_n_items):App.instance().getString(R.string.found_n_item);
            info_text = String.format(templateString ,count);
        } else {
            info_text = App.instance().getString(R.string.search_no_results_title_label);
        }
        infoTxtView.setText(info_text);
    }

    @Override
    public void filterCount(int count) {
        this.count = count;
        reloadView();
    }

    /**
     * Stores the child's id straight on the host activity's tagFilterConfigId.
     */
    @Override
    public void filterConfigId(String id) {
        ((TagListActivity)getActivity()).tagFilterConfigId = id;
    }

    /**
     * Only records the rows; nothing reaches the host until Done is pressed.
     */
    @Override
    public void applyFilter(ArrayList<TagGroupSection> rows) {
        this.rows = rows;
    }

    @Override
    public void isLoading(boolean loading) {
        // A false value leaves the placeholder in place until the next filterCount call redraws
        // the count.
        if(loading)
            infoTxtView.setText("...");

    }
}
