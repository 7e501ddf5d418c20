package com.albelix.mfClass.model;

import android.graphics.Color;

import com.albelix.tdcleisure.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapping from API EventStatus to display status.
 *
 * MFEventStatusType
 **/
public enum MFEventStatusType {

    CANCELLED       (R.string.mf_status_display_cancelled, R.string.mf_status_display_cancelled),//"CANCELLED"
    CHANGED         (R.string.mf_booking_item_active, R.string.mf_booking_item_active),//"CHANGED"
    NONE            (R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_APID_NON_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE),//"NONE"
    ;


    /** name of the status, can be used in list view */
    private int name;

    /** description of status, can be used as detailed information */
    private int desc;


    MFEventStatusType(int name, int desc) {
        this.name = name;
        this.desc = desc;
    }


    static private Map<String, MFEventStatusType> map_from_str = new HashMap<String, MFEventStatusType>(6);
    static {
        map_from_str.put("NONE", NONE);
        map_from_str.put("CANCELLED", CANCELLED);
        map_from_str.put("CHANGED", CHANGED);
    }
    /** create MFEventStatusType from our API server statuses; unknown values map to NONE
     * @param api_str API string value
     * @return MFEventStatusType equivalent
     */
    static public MFEventStatusType getFromString(String api_str) {
        MFEventStatusType ret = map_from_str.get(api_str);
        if (ret == null) {
            ret = NONE;
        }
        return ret;
    }

    static private Map<MFEventStatusType, String> map_to_str;
    static {
        map_to_str = new HashMap<MFEventStatusType, String>(6);
        for (Map.Entry<String, MFEventStatusType> api2status : map_from_str.entrySet()) {
            map_to_str.put(api2status.getValue(), api2status.getKey());
        }
    }
    /** get API string representation of MFEventStatusType
     * @return our API string value
     */
    public String getToString() {
        return map_to_str.get(this);
    }

    public int getName() {
        return name;
    }
    public int getDesc() {
        return desc;
    }

    static private Map<MFEventStatusType, Integer> map_to_color;
    static {
        map_to_color = new HashMap<MFEventStatusType, Integer>(5);

        map_to_color.put(CANCELLED, Color.rgb(209, 51, 46));
        map_to_color.put(CHANGED, Color.rgb(66, 139, 202));
        map_to_color.put(NONE, Color.rgb(0, 128, 0));
    }
    /**
     * get color associated with an event status.
     * @return color of this enumeration
     */
    public int getColor() {
        Integer color = map_to_color.get(this);
        return (color != null) ? color : 0;
    }
}
