/*
 * Bottom sheet that shows a user's strike status: a list of active strikes and a headline. The
 * headline reads either banned, with an optional end time, or the active strike count and the
 * number of strikes left before a ban. The caller sets strikes and timeZone on the fields before
 * the sheet is shown, because onViewCreated reads both. When shown, the dialog is forced fully
 * expanded, and its container background is made transparent in onStart.
 */
package com.albelix.legend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelix.legend.adapter.LegendStrikeListAdapter;
import com.albelix.legend.modal.LegendStrikes;
import com.albelix.tdcleisure.R;

import java.util.TimeZone;

public class LegendStrikeBottomSheetDialogFragment extends BottomSheetDialogFragment {

    LinearLayout roundView;
    LinearLayout wigetShareList, wigetShareToLap, wigetShareToDeskTop;
    TextView strikeBottomSheetTitle;
    TextView activeStrikeLabel;
    TextView untilTextLabel;
    TextView leftStrikeLabel;
    RecyclerView strikeScrollView;
    /**
     * Supplied by the caller before showing; its ban flag, end date, counts and active strikes
     * drive every label and the list.
     */
    LegendStrikes strikes;
    LegendStrikeListAdapter adapter;
    TimeZone timeZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.legend_strike_bottom_sheet_modal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        roundView = view.findViewById(R.id.roundView);
        strikeBottomSheetTitle = view.findViewById(R.id.strikeBottomSheetTitle);
        activeStrikeLabel= view.findViewById(R.id.activeStrikeLabel);
        untilTextLabel= view.findViewById(R.id.untilTextLabel);
        leftStrikeLabel= view.findViewById(R.id.leftStrikeLabel);
        strikeScrollView= view.findViewById(R.id.strikeScrollView) ;

        strikeScrollView.setLayoutManager(new LinearLayoutManager(getContext()));
        strikeScrollView.setAdapter(adapter);

        // The adapter formats each strike's times in timeZone and is filled with the active
        // strikes before it is attached.
        adapter = new LegendStrikeListAdapter(getActivity(), timeZone);
        adapter.setData(strikes.activeStrikes);
        strikeScrollView.setAdapter(adapter);
        strikeScrollView.setVisibility(View.VISIBLE);

        // Any exception while filling the labels is swallowed, so the labels keep whatever text
        // they had up to that point.
        try {
            // When banned, the headline shows the banned text at 18sp, with an until line only if
            // an end date exists, plus the server's user message. Otherwise the headline is bold,
            // with the active count and the strikes left appended to their labels.
            if(strikes.currentlyBanned) {
                activeStrikeLabel.setText(getString(R.string.legend_active_strikes_Banned));
                if(strikes.banEndDate != null) {
                    untilTextLabel.setText("until " + strikes.getDateAndTimeToDisplay(strikes.banEndDate,timeZone));
                    untilTextLabel.setVisibility(View.VISIBLE);
                } else {
                    untilTextLabel.setVisibility(View.GONE);
                }

                activeStrikeLabel.setTextSize(18);
                leftStrikeLabel.setText(strikes.getUserMessage());

            } else {

                activeStrikeLabel.setTypeface(activeStrikeLabel.getTypeface(), Typeface.BOLD);
                activeStrikeLabel.setText(getString(R.string.active_strikes) + strikes.activeStrikesCount.toString());
                leftStrikeLabel.setText(getString(R.string.left_until_banned) + strikes.strikesLeftToBan);

            }
        }catch (Exception e){

        }

        ImageButton closeButton = view.findViewById(R.id.closeButton1);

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
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // design_bottom_sheet is the Material library's container id; setting
                // STATE_EXPANDED opens the sheet at full height instead of the peek height.
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((View) getView().getParent()).setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Sizes roundView to 98% of the shorter screen side. For example, a 1080-pixel-wide portrait
     * screen gives a width of 1058 with 10-pixel margins. In landscape at 2340x1080, the width is
     * also 1058 and the side margins become (2340-1058)/2 = 641, which centres the view, with
     * 10-pixel top and bottom margins.
     */
    void arrangeViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int modalWidth;
        int modalMarginLeftAndRight;

        int modalMarginTopOrBottom;
        double screenWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = dm.heightPixels;
        } else {
            screenWidth= dm.widthPixels;
        }
        modalWidth = (int) (screenWidth * 0.98);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            modalMarginLeftAndRight = (dm.widthPixels - modalWidth) / 2;
        } else {
            modalMarginLeftAndRight = (int) (screenWidth * 0.01);
        }
        modalMarginTopOrBottom = (int) (screenWidth * 0.01);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(modalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(modalMarginLeftAndRight, modalMarginTopOrBottom, modalMarginLeftAndRight, modalMarginTopOrBottom);
        roundView.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void reloadView() {
        wigetShareList.setVisibility(View.GONE);
        wigetShareToDeskTop.setVisibility(View.GONE);
        wigetShareToLap.setVisibility(View.GONE);
    }


}
