/*
 * Shows a centered popup without a title bar, with a title and description taken from its
 * arguments and up to two positive and two negative buttons. Each button reports its key constant
 * to the host activity through ButtonListener. The buttons are bound in onViewCreated, so the
 * setup methods that choose visible buttons and labels work only after that.
 */
package com.albelix.blClass;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.albelix.tdcleisure.R;

public class BLPopupDialogue extends DialogFragment
{
    /**
     * TITLE_TEXT and DESCRIPTION_TEXT are the argument keys read in onViewCreated; the button keys
     * are passed back to ButtonListener to say which button was clicked.
     */
    public static final String TITLE_TEXT="TITLE_TEXT";
    public static final String DESCRIPTION_TEXT= "DESCRIPTION_TEXT";
    public static final String POSITIVE_BUTTON1_TEXT = "POSITIVE_BUTTON1_TEXT";
    public static final String POSITIVE_BUTTON2_TEXT = "POSITIVE_BUTTON2_TEXT";
    public static final String NEGATIVE_BUTTON1_TEXT = "NEGATIVE_BUTTON1_TEXT";
    public static final String NEGATIVE_BUTTON2_TEXT = "NEGATIVE_BUTTON2_TEXT";

    public  TextView detailText;
    public TextView tittle;
    public Button button1;
    public Button button2;
    public Button negButton1;
    public Button negButton2;
    public Button button3;
    public Button negButton3;

    public String titleText;
    public String descText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_popup, container, false);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tittle = view.findViewById(R.id.title_popup);
        // Arguments must be set before the dialog is shown, or getArguments() returns null and
        // this line throws; an absent key gives null, which TextView shows as empty.
        tittle.setText(getArguments().getString(TITLE_TEXT));
        detailText = view.findViewById(R.id.desc_popup);
        detailText.setText(getArguments().getString(DESCRIPTION_TEXT));
        button1 = view.findViewById(R.id.pos_button1_popup);
        button2 = view.findViewById(R.id.pos_button2_popup);
        negButton1 = view.findViewById(R.id.neg_button1_popup);
        negButton2 = view.findViewById(R.id.neg_button2_popup);

        // The host activity must implement ButtonListener, otherwise this cast throws
        // ClassCastException when the view is created.
        final ButtonListener activity = (ButtonListener) getActivity();


        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onClickedPositiveButton(POSITIVE_BUTTON1_TEXT);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onClickedPositiveButton(POSITIVE_BUTTON2_TEXT);
            }
        });
        negButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onClickedNegativeButton(NEGATIVE_BUTTON1_TEXT);
            }
        });
        negButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onClickedNegativeButton(NEGATIVE_BUTTON2_TEXT);
            }
        });

    }
    /**
     * Only stores the strings in titleText and descText; the displayed text comes from the
     * arguments read in onViewCreated.
     */
    public void setData(String title, String description){

        this.titleText = title;
        this.descText = description;
    }
    /**
     * Shows two positive buttons and no negatives. Each setup method sets the labels and
     * visibility of button1, button2, negButton1 and negButton2, and it throws
     * NullPointerException unless onViewCreated has bound them.
     */
    public void setUpBasicPositivedialogue(String titlePos1 ,String titlePos2){
        this.button1.setText(titlePos1);
        this.button2.setText(titlePos2);

        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);

        negButton1.setVisibility(View.GONE);
        negButton2.setVisibility(View.GONE);
    }
    /**
     * Shows one positive and one negative button; button2 and negButton2 are hidden.
     */
    public void setupBasicDialog(String titlePos1,String titleNeg1){
        this.button1.setText(titlePos1);
        this.negButton1.setText(titleNeg1);

        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.GONE);

        negButton1.setVisibility(View.VISIBLE);
        negButton2.setVisibility(View.GONE);
    }
    /**
     * Shows two negative buttons with both positives hidden.
     */
    public void setupBasicNegativeDialog(String titleNeg1, String titleNeg2){
        this.negButton1.setText(titleNeg1);
        this.negButton2.setText(titleNeg2);

        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);

        negButton1.setVisibility(View.VISIBLE);
        negButton2.setVisibility(View.VISIBLE);
    }
    /**
     * Implemented by the host activity; the key is the POSITIVE_BUTTON or NEGATIVE_BUTTON constant
     * of the clicked button.
     */
    public interface ButtonListener{
        void onClickedPositiveButton(String key);
        void onClickedNegativeButton(String key);
    }
}
