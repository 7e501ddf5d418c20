/*
 * Models a selectable tag chip parsed from JSON and derives its display text and colors from three
 * inputs: the selection flag, a color mode and a tag style. Colors are read from app resources
 * each time an instance is created, plus three fixed link colors. The color and text methods check
 * the IMAGE style first and hand off to image-specific variants. Otherwise they switch on
 * colorMode and pick the selected or unselected color.
 */
package com.albelix.shopFront.modal;

import android.graphics.Color;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.FIELD)
public class TagGroupListItem {
    public String id;
    public String title;
    public String subTitle;
    public String image;
    /**
     * Replaced by a new list when relativeTagIds is present; if reading an element fails partway,
     * the ids added so far remain.
     */
    public List<String> relativeTagIds = new ArrayList<>();
    public boolean isSelected = false;
    public TagColorMode colorMode = TagColorMode.DEFAULT;
    public TagStyle tagStyle = TagStyle.PLAIN;

    /**
     * Every instance, including one built by copy, reads these from App.instance() resources, so
     * the app instance must be available when a tag is created.
     */
    public int primaryColor =  App.instance().getResources().getColor(R.color.light_blue);
    public int defaultColor = App.instance().getResources().getColor(R.color.light_gray);
    public int multiColor = App.instance().getResources().getColor(R.color.white);
    public int blackColor = App.instance().getResources().getColor(R.color.black);
    public int whiteColor = App.instance().getResources().getColor(R.color.white);
    public int transperentColor = App.instance().getResources().getColor(android.R.color.transparent);
    public int linkTextColor = Color.parseColor("#007AFF");
    public int linkBorderColor = Color.parseColor("#E2E2E2");
    public int linkBgColor = Color.parseColor("#EEEEF2");
    /**
     * 0x26 is 38 out of 255, roughly 15% opacity, and is used for the translucent MULTI
     * background.
     */
    private static final byte DEFAULT_BG_COLOR_ALPHA = 0x26;

    public TagGroupListItem() {

    }

    public TagGroupListItem(JSONObject object) {
        try {
            id = object.getString("id");
        } catch (JSONException e) {

        }
        try {
            title = object.getString("title");

        } catch (JSONException e) {

        }
        try {
            subTitle = object.getString("subTitle");
        } catch (JSONException e) {
        }
        try {
            image = object.getJSONObject("image").getString("high");
        } catch (JSONException e) {
        }
        try {
            // The thumbnail is consulted only when no high image was read above.
            if (image == null) image = object.getJSONObject("thumbnail").getString("high");
        } catch (JSONException e) {
        }

        try {
            JSONArray relativeTagIdArray = object.getJSONArray("relativeTagIds");
            int count = relativeTagIdArray.length();
            relativeTagIds = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                String tagId = relativeTagIdArray.getString(i);
                relativeTagIds.add(tagId);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * relativeTagIds is shared by reference, so changes to the list show in both items; the color
     * fields are re-read from resources rather than copied.
     */
    public TagGroupListItem copy() {
        TagGroupListItem item = new TagGroupListItem();
        item.id = this.id;
        item.title = this.title;
        item.image = this.image;
        item.subTitle = this.subTitle;
        item.relativeTagIds = this.relativeTagIds;
        item.isSelected = this.isSelected;
        item.colorMode = this.colorMode;
        item.tagStyle = this.tagStyle;

        return item;
    }

    /**
     * A check mark is added only for a selected tag in a non-IMAGE style; a null title gives an
     * empty string.
     */
    public String titleText() {
        if (title != null) {
            if (tagStyle == TagStyle.IMAGE) {
                return title;
            } else if (isSelected) {
                return "✓ "+title;
            } else {
                return title;
            }
        }

        return "";
    }


    public int borderColor(){
        if (tagStyle == TagStyle.IMAGE) {
            // In IMAGE style the border color matches the image background, so no separate border
            // shows.
            return bgColorWithImage();
        }
        switch (colorMode){
            case LINK:
                return isSelected? primaryColor : linkBorderColor;
            case FILLED:
                return primaryColor;
            case MULTI:
                return multiColor;
            case DEFAULT:
                return isSelected? primaryColor : defaultColor;
            default:
                return defaultColor;
        }
    }

    public int bgColor(){
        if (tagStyle == TagStyle.IMAGE) {
            return bgColorWithImage();
        }
        // The DEFAULT mode never fills the background, so selection shows only through the border
        // and text colors.
        switch (colorMode){
            case LINK:
                return isSelected? primaryColor : linkBgColor;
            case FILLED:
                return isSelected? primaryColor : transperentColor;
            case MULTI:
                // A selected MULTI tag gets multiColor at the reduced alpha, giving a tinted
                // background.
                return isSelected? setColorAlpha(multiColor,DEFAULT_BG_COLOR_ALPHA) : transperentColor;
            case DEFAULT:
                return transperentColor;
            default:
                return transperentColor;
        }
    }

    public int textColor() {
        if (tagStyle == TagStyle.IMAGE) {
            return textColorWithImage();
        }

        switch (colorMode) {
            case LINK:
                return isSelected ? whiteColor : linkTextColor;
            case FILLED:
                return isSelected ? whiteColor : primaryColor;
            case MULTI:
                return multiColor;
            case DEFAULT:
                return isSelected ? primaryColor : blackColor;
            default:
                return blackColor;
        }
    }

    public int textColorWithImage() {
        // A selected image tag always gets white text, whatever the color mode.
        if (isSelected){
            return whiteColor;
        }
        switch (colorMode){
            case LINK:
            case FILLED:
            case DEFAULT:
                return blackColor;
            case MULTI:
                return multiColor;
            default:
                return blackColor;
        }
    }

    public int bgColorWithImage(){
        // When selected, LINK, FILLED and DEFAULT give primaryColor and MULTI gives translucent
        // multiColor; when not selected, every mode gives defaultColor.
        if (isSelected) {
            switch (colorMode) {
                case LINK:
                case FILLED:
                case DEFAULT:
                    return isSelected? primaryColor : defaultColor;
                case MULTI:
                    return isSelected? setColorAlpha(multiColor,DEFAULT_BG_COLOR_ALPHA) : multiColor;
                default:
                    return defaultColor;

            }
        }else{
            return defaultColor;
        }

    }

    private static int setColorAlpha(int color, byte alpha) {
        // Keeps the red, green and blue channels and replaces only the alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Fixed text size for plain tags; the IMAGE style uses the larger value of 15 below.
     */
    public  int textFont(){
        return 13;
    }

    public  int textFontWithImage(){
        return 15;
    }
}
