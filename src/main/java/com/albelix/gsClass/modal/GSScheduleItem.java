/*
 * Holds one GS session parsed from the API's JSON, or filled from an activity or a booking
 * response, and formats its start time for the timetable. Every time-of-day display uses the
 * site's time zone, so times read as local to the club and not to the device. Parceler's @Parcel
 * lets it travel between screens under PARCEL_KEY; its default reflection-free generation needs
 * non-private fields and the no-argument constructor.
 */
package com.albelix.gsClass.modal;

import android.content.Context;

import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One GS session (a class), or the activity of a booking.
 */
@Parcel
public class GSScheduleItem {

    public static final String PARCEL_KEY = "GSScheduleItem.PARCEL_KEY";

    String id;
    String title;
    String description;
    String resourceName;
    ActivityType type;
    ActivitySite site = new ActivitySite();
    Date startTime;
    int duration;
    public int slotsTotal;
    public int slotsAvailable;
    /**
     * Stays -1 when the JSON has no waitListCount, so a missing count can be told apart from a
     * real zero.
     */
    public int waitListCount = -1;
    int waitListPos;
    GSSessionStatusType bookingStatus = GSSessionStatusType.UNBOOKED;
    int bookingRef;
    double price;
    public boolean showBook;
    public boolean showCancel;
    public boolean showPay;
    List<BookableItem> bookableItems = new ArrayList<>();
    String searchIndex = "";

    public GSScheduleItem() {
    }

    public GSScheduleItem(JSONObject obj) throws IOException, JSONException {
        id = obj.getString("id");
        title = obj.getString("title");
        description = obj.optString("description");
        resourceName = obj.optString("resourceName", null);
        if (obj.has("type")) type = new ActivityType(obj.getJSONObject("type"));
        if (obj.has("site")) site = new ActivitySite(obj.getJSONObject("site"));
        // startUTC is in seconds and Date wants milliseconds; getLong makes the product a long, so
        // large values do not overflow int. E.g. 90 becomes 90000.
        startTime = new Date(obj.getLong("startUTC") * 1000);
        duration = obj.optInt("duration");
        slotsTotal = obj.optInt("slotsTotal");
        slotsAvailable = obj.optInt("slotsAvailable");
        waitListCount = obj.optInt("waitListCount", -1);
        waitListPos = obj.optInt("waitListPos");
        bookingStatus = GSSessionStatusType.getFromString(obj.optString("bookingStatus"));
        bookingRef = obj.optInt("bookingRef");
        price = obj.optDouble("price", 0);
        showBook = obj.optBoolean("showBook");
        showCancel = obj.optBoolean("showCancel");
        showPay = obj.optBoolean("showPay");
        JSONArray items = obj.optJSONArray("bookableItems");
        // bookableItems is optional: the null test in the loop condition makes a missing array add
        // nothing.
        for (int i = 0; items != null && i < items.length(); i++) {
            bookableItems.add(new BookableItem(items.getJSONObject(i)));
        }
        // Joins title, type name and resource name with ", " and keeps empty slots, so the shape
        // is fixed; e.g. Yoga with no type and resource Studio 1 gives "Yoga, , Studio 1".
        searchIndex = title + ", " + (type != null ? type.getName() : "") + ", " + (resourceName != null ? resourceName : "");
    }

    /**
     * Fills only id, title, description and items, appending items to the list already held; start
     * time, site, slots and booking fields keep their current values, and searchIndex becomes the
     * title alone.
     */
    public void readFromActivity(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        title = obj.getString("title");
        description = obj.optString("description");
        JSONArray items = obj.optJSONArray("bookableItems");
        for (int i = 0; items != null && i < items.length(); i++) {
            bookableItems.add(new BookableItem(items.getJSONObject(i)));
        }
        searchIndex = title;
    }

    /**
     * Parses the nested activity into a fresh item, overlays the booking's reference and status,
     * then copies everything into this instance and returns it so calls can chain. getInt makes a
     * missing bookingRef throw JSONException before anything is copied.
     */
    public GSScheduleItem readFromBookingResponse(JSONObject obj) throws IOException, JSONException {
        GSScheduleItem item = new GSScheduleItem(obj.getJSONObject("activity"));
        item.bookingRef = obj.getInt("bookingRef");
        item.bookingStatus = GSSessionStatusType.getFromString(obj.optString("status"));
        copyFrom(item);
        return this;
    }

    /**
     * Shallow copy: afterwards the site, type and bookable-item list objects are shared with the
     * source item.
     */
    private void copyFrom(GSScheduleItem item) {
        id = item.id; title = item.title; description = item.description; resourceName = item.resourceName;
        type = item.type; site = item.site; startTime = item.startTime; duration = item.duration;
        slotsTotal = item.slotsTotal; slotsAvailable = item.slotsAvailable; waitListCount = item.waitListCount;
        waitListPos = item.waitListPos; bookingStatus = item.bookingStatus; bookingRef = item.bookingRef;
        price = item.price; showBook = item.showBook; showCancel = item.showCancel; showPay = item.showPay;
        bookableItems = item.bookableItems; searchIndex = item.searchIndex;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public ActivityType getType() {
        return type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public ActivitySite getSite() {
        return site;
    }

    public void setSite(ActivitySite site) {
        this.site = site;
    }

    public String getResourceName() {
        return resourceName;
    }

    public GSSessionStatusType getBookingStatus() {
        return bookingStatus;
    }

    public int getWaitListPos() {
        return waitListPos;
    }

    public int getBookingRef() {
        return bookingRef;
    }

    public List<BookableItem> getBookableItems() {
        return bookableItems;
    }

    /**
     * Uses UK number conventions with the given ISO 4217 code; e.g. price 12.5 with GBP gives
     * £12.50. An unknown code makes Currency.getInstance throw IllegalArgumentException.
     */
    public String getPriceToDisplay(String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.UK);
        format.setCurrency(Currency.getInstance(currency));
        return format.format(price);
    }

    /**
     * Shared by the display getters: month and day names follow the device locale, while the clock
     * follows the site's time zone.
     */
    private String format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(site.getTimeZone());
        return sdf.format(startTime);
    }

    public String getTimeForList(Context context) {
        // The 12-hour pattern has no am/pm marker; getMeridiem supplies it separately.
        return format(android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm");
    }

    public String getMeridiem() {
        return format("a");
    }

    public long getListSectionId() {
        // Two-digit year, month and day form a six-digit number, so all sessions on one site-local
        // day share an id, and later days compare higher within a century.
        return Long.parseLong(format("yyMMdd"));
    }

    public String getSectionTitle() {
        return format("EEEE, d MMMM");
    }

    public String getDateAndTimeToDisplay() {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        df.setTimeZone(site.getTimeZone());
        // Medium date and short time in the device's locale, followed by the length in minutes; a
        // zero duration leaves out the bracket.
        return df.format(startTime) + (duration > 0 ? " (" + duration + " min)" : "");
    }
}
