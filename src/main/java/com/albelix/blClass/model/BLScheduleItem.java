/*
 * Models one bookable class session read from a JSON object, and turns its booking state and
 * capacity into strings, drawables and colours for list and detail screens. The JSON constructor
 * runs readIO, which fills the fields from required and optional keys. It then works out the
 * duration and free places, formats the price and builds the search index last. The display
 * methods branch on bookingStatus, slotsAvailable, waitListCount and waitingListEnabled, where -1
 * in a count field means "not known". Date and time strings format the slot's start time in the
 * site's time zone. Most methods fetch resources through App.instance(), so that singleton must
 * exist before parsing or display.
 */
package com.albelix.blClass.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.tdcleisure.R;

import de.appsonair.android.utils.DateTimeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class BLScheduleItem implements JSONReadable {

    /**
     * Key under which callers store a wrapped instance in a Bundle or Intent; the class itself
     * never reads it.
     */
    public static final String PARCEL_KEY = "BLScheduleItem_PARCEL_KEY";

    public String id;
    public String title;
    public String shortDescription;
    public String description;
    public String bookedResourceName;
    /**
     * Created up front so readIO can call the site setters straight away; readIO never replaces
     * it.
     */
    public BLSite site = new BLSite();
    public String imageURL;
    private String resourceName;
    private String statusText;
    public boolean reqPay;
    public boolean showCancel;
    public boolean showBook;
    public boolean showPay;
    private String statusDesc;
    private ActivityType type;
    public BLSessionStatusType bookingStatus = BLSessionStatusType.UNKNOWN;
    private String bookingId;
    private int bookingRef;
    /**
     * Holds the start time, end time and price; created up front for the same reason as site.
     */
    private BLSlot slot = new BLSlot();
    /**
     * Whole minutes from start to end. It stays null unless readIO parses both times or
     * setDuration is called.
     */
    public Integer duration;
    public int slotsTotal;
    public int slotsBooked;
    /**
     * -1 means unknown; readIO overwrites it with NumberOnWaitingList, or 0 if that key is absent,
     * so -1 only survives on instances built without JSON.
     */
    public int waitListCount = -1;
    public boolean waitingListEnabled;
    /**
     * Stays -1 when Capacity is 0 or less, because readIO only computes it for a positive
     * capacity.
     */
    public int slotsAvailable = -1;
    /**
     * Overwritten by readIO with NumberOfReservations, which becomes 0 when that key is missing or
     * not numeric.
     */
    public int waitListPos = -1;
    private String reservationId;
    private String priceDescription;
    private String timeSlotId;
    private String activityId;
    private String priceToDisplay;
    /**
     * Leaves every field at its initializer and does not run readIO.
     */
    public BLScheduleItem(){}
    /**
     * readIO never fills this list; it only changes through setBookableItems.
     */
    private List<BookableItem> bookableItems = new ArrayList<BookableItem>();
    private String priceRange;
    private String searchIndex;
    private String summary;

    /**
     * Field initializers run before this body, so site and slot are already non-null when readIO
     * uses them.
     */
    public BLScheduleItem(JSONObject obj) throws IOException, JSONException {
        readIO(obj);
    }

    public boolean allowsBooking(){
        return showBook;
    }

    public boolean allowsCancelling(){
        return showCancel;
    }

    @Override
    public final void readIO(JSONObject obj) throws IOException, JSONException {
        // These keys are read with getString, so a missing one throws JSONException out of readIO
        // and the item is not built.
        this.id = obj.getString("InstanceID");
        this.timeSlotId = obj.getString("TimeslotID");
        this.title = obj.getString("ActivityName");
        this.activityId = obj.getString("ActivityID");
        this.shortDescription =obj.getString("ActivityDescription");
        this.description = obj.getString("ActivityDescription");
        this.bookedResourceName = obj.getString("ActivityName");
        try {
            // A StaffName that is missing, JSON null or an empty string all leave resourceName
            // null, which later makes updateSearchIndex skip the staff part.
            if (!obj.isNull("StaffName")) {
                this.resourceName = obj.getString("StaffName");
                if (this.resourceName.length() == 0) this.resourceName = null;
            }
        } catch (JSONException e) {
        }
        // A missing ClubName or ClubID skips the whole site block; a missing ClubTimezone alone
        // still keeps the name and id.
        try {
            String siteName = obj.getString("ClubName");
            String siteID = obj.getString("ClubID");
            this.site.setName(siteName);
            this.site.setId(siteID);
            try{
                // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad zone
                // name silently becomes GMT.
                java.util.TimeZone siteTimezone = java.util.TimeZone.getTimeZone(obj.getString("ClubTimezone"));
                this.site.setTimeZone(siteTimezone);
            }
            catch (JSONException e){

            }
            catch (NullPointerException n){

            }

        } catch (JSONException e) {
        }


        try {
            // StartTimeUTC is required: getString throws JSONException, which the
            // NullPointerException catch below does not handle. A value in the wrong format only
            // logs a ParseException and leaves the start time unset.
            String startTimeStr = obj.getString("StartTimeUTC");
            // The literal 'Z' is matched as text, not as a zone, so setting the formatter to UTC
            // is what makes the parsed instant correct.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            try {
                Date startTime = sdf.parse(startTimeStr);
                Date currentDateTime = new Date();
                this.slot.setStartTime(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
        }

        try {
            // Handled like the start time: a missing key throws, and a value that will not parse
            // leaves the end time unset.
            String endTimeStr = obj.getString("EndTimeUTC");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            try {
                Date endTime = sdf.parse(endTimeStr);
                this.slot.setEndTime(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
        }

        //calculate activity duration
        if (this.slot.getStartTime() != null && this.slot.getEndTime() != null) {
            // Milliseconds are turned into minutes by dividing by 60 and then by 1000. For
            // example, a 45-minute class gives 2,700,000 ms, so 45.
            this.duration = (int) (this.slot.getEndTime().getTime() - this.slot.getStartTime().getTime()) / 60 / 1000;
        }
        try {
            // A missing Price is ignored. A present value must be numeric once the pound sign is
            // removed, otherwise parseDouble throws NumberFormatException, which the JSONException
            // catch does not handle.
            String price = obj.getString("Price");
            if (price != null && price.length() > 0) {
                //set price display here
                if (price != null && getSlot() != null) {
                    String newPrice = price.replace("£", "");
                    getSlot().setPrice(Double.parseDouble(newPrice));
                    //formatting message
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setMaximumFractionDigits(2);
                    // For example, "£12.5" becomes 12.5 and then "£ 12.50". This prebuilt text is
                    // what getPriceDisplay returns, while getPriceToDisplay formats the price
                    // anew.
                    priceToDisplay = "£ " + df.format(getSlot().getPrice());
                }
            }

        } catch (JSONException e) {
        }
        try {
            String DisplayClassType = obj.getString("type");
            // The type always gets id "0"; only its name comes from the JSON "type" key.
            this.type = new ActivityType();
            this.type.setName(DisplayClassType);
            this.type.setId("0");
        } catch (JSONException e) {
        }

        try {
            String reservationID = obj.getString("reservationId");
            this.reservationId = reservationID;
        } catch(JSONException e) {
        }

        // Capacity is required. NumberOfBookings is read only when the capacity is positive, so it
        // may be absent for sessions with no capacity. For example, capacity 12 with 9 bookings
        // gives 3 places available.
        this.slotsTotal = obj.getInt("Capacity");
        if( slotsTotal > 0 ) {
            this.slotsBooked = obj.getInt("NumberOfBookings");
            this.slotsAvailable = this.slotsTotal - this.slotsBooked;
        }
        this.waitListPos = obj.optInt("NumberOfReservations");
        this.waitingListEnabled= obj.optBoolean("WaitingListEnabled");
        this.waitListCount = obj.optInt("NumberOnWaitingList", 0);

        // These flags and the status message and code are required keys; any of them missing stops
        // readIO with JSONException.
        showCancel = obj.getBoolean("ShowCancel");
        showBook = obj.getBoolean("ShowBook");
        showPay = obj.getBoolean("ShowPay");
        statusText = obj.getString("UserBookingStatusMsg");

        // The status string goes through BLSessionStatusType.getFromString. Every display method
        // below switches on the result.
        bookingStatus = BLSessionStatusType.getFromString(obj.getString("UserBookingStatus"));

        try {
            // Catches any exception, so a missing or odd booking id just leaves the field null.
            this.bookingId = obj.getString("UserBookingId");
        }catch (Exception e){}

        try {
            this.setStatusDesc(obj.getString("UserBookingStatusMsg"));
        } catch (JSONException e) {
        }

        reqPay = obj.getBoolean("PaymentRequired");
        // Every parsed item gets the same default price description from resources, whatever the
        // JSON holds.
        this.setPriceDescription(App.instance().getString(R.string.default_price_description));
        // Must run last, because the index reads title, start time, staff name and site, all of
        // which are set above.
        updateSearchIndex();
    }

    /**
     * Builds a cached lookup string such as "Title, 18:30 ,Staff ,Club ,Tuesday, <date>". Callers
     * that change any of these fields must call this again, or searches use stale text.
     * getSectionTitle returns "" rather than null on failure, so its separator is still appended.
     */
    public void updateSearchIndex() {
        searchIndex = "";
        if (title != null) {
            searchIndex = searchIndex + title;
        }

        if (getTimeForList(App.instance()) != null) {
            searchIndex = searchIndex + ", " + getTimeForList(App.instance());
        }

        if (getResourceName() != null) {
            searchIndex = searchIndex + " ," + getResourceName();
        }

        if (getSite() != null && getSite().getName() != null) {
            searchIndex = searchIndex + " ," + getSite().getName();
        }

        if (getSectionTitle() != null) {
            searchIndex = searchIndex + " ," + getSectionTitle();
        }
    }

    /**
     * Only BOOKED, OVERLAP and BOOKED_WAITLIST have a short label; every other status returns
     * null, so callers must handle null.
     */
    public String getBookingStatusDisplayShortName() {
        String retVal = null;
        switch ( bookingStatus) {
            case BOOKED:
                retVal = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID);
                break;

            case OVERLAP:
                retVal = App.instance().getResources().getString(R.string.bl_status_listdisplayname_overlap);
                break;

            case BOOKED_WAITLIST:
                retVal = App.instance().getResources().getString(R.string.bl_status_listdisplayname_booked_on_waiting_list);
                break;
        }
        return retVal;
    }

    /**
     * Unlike the short version, this never returns null: AVAILABLE and any unlisted status fall to
     * the default "unbooked" label. OVERLAP reuses the list label string.
     */
    public String getBookingStatusDisplayName() {
        String retVal;
        switch ( bookingStatus) {
            case BOOKED:
                retVal =  App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID);
                break;

            case BOOKED_WAITLIST:
                retVal = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST);
                break;

            case OVERLAP:
                retVal = App.instance().getResources().getString(R.string.bl_status_listdisplayname_overlap);
                break;

            case UPCOMING:
                retVal = App.instance().getResources().getString(R.string.bl_status_listdisplayname_upcoming);
                break;

            case UNKNOWN:
                retVal = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNKNOWN);
                break;

            case AVAILABLE:
            default:
                retVal = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNBOOKED);
                break;
        }
        return retVal;
    }

    /**
     * The initial value is always replaced, because the switch has a default branch; statuses not
     * listed get the transparent drawable.
     */
    public int getBlBookingStatusBgResource() {
        int retVal = R.drawable.bl_list_slots_filled_upcoming_bg;
        switch ( bookingStatus) {
            case BOOKED_WAITLIST:
                retVal = R.drawable.bl_booking_list_availabilty_onwaitlist_bg;
                break;

            case BOOKED:
                retVal = R.drawable.bl_list_slots_filled_booked_bg;
                break;

            case UPCOMING:
            case OVERLAP:
                retVal = R.drawable.bl_list_slots_filled_upcoming_bg;
                break;
            default:
                retVal = R.drawable.bl_list_transparent;
                break;
        }
        return retVal;
    }

    /**
     * Background for the status badge. BOOKED, UPCOMING, BOOKED_WAITLIST and OVERLAP each get
     * their own drawable, and all other statuses are transparent.
     */
    public int getBookingStatusBgResource() {
        int retVal = R.drawable.bl_list_transparent;
        switch ( bookingStatus) {
            case BOOKED:
                retVal = R.drawable.gs_list_slots_green_bg;
                break;
            case UPCOMING:
                retVal = R.drawable.bl_list_upcoming_bg;
                break;


            case BOOKED_WAITLIST:
                retVal = R.drawable.gs_list_slots_blue_bg;
                break;

            case OVERLAP:
                retVal = R.drawable.bl_list_slots_orange_bg;
                break;

            default:
                retVal = R.drawable.bl_list_transparent;
                break;
        }
        return retVal;
    }
    /**
     * Colour for list rows. This differs from getBookingStatusBgDetailColor for OVERLAP
     * (not_booked instead of overlap), for UNKNOWN and AVAILABLE (transparent instead of
     * not_booked) and for NONE (paid_non_usage).
     */
    public int getBookingStatusBgColor() {
        int retVal;
        switch (bookingStatus) {
            case BOOKED:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_booked_paid);
                break;
            case UPCOMING:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_upcoming);
                break;
            case BOOKED_WAITLIST:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_waiting_list);
                break;
            case NONE:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_paid_non_usage);
                break;
            case OVERLAP:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_not_booked);
                break;
            case UNKNOWN:
                retVal =  ContextCompat.getColor(App.instance(), android.R.color.transparent);
                break;
            case AVAILABLE:
                retVal =  ContextCompat.getColor(App.instance(), android.R.color.transparent);
                break;
            default:
                retVal =  ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
        }
        return retVal;
    }


    public int getBookingStatusBgDetailColor() {
        int retVal;
        switch (bookingStatus) {
            case BOOKED:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_booked_paid);
                break;
            case UPCOMING:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_upcoming);
                break;
            case BOOKED_WAITLIST:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_waiting_list);
                break;
            case OVERLAP:
                retVal =  ContextCompat.getColor( App.instance(), R.color.booking_status_bg_overlap);
                break;
            case UNKNOWN:
                retVal =  ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
            case AVAILABLE:
                retVal =  ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
            case NONE:
                retVal =  ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
            default:
                retVal =  ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
        }
        return retVal;
    }

    /**
     * A position above 0 is appended to the label, for example position 3 gives the label followed
     * by " 3". Zero or -1 shows the plain "on waiting list" text.
     */
    public String getWaitingListPositionStatus(){

        if (waitListPos > 0){
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST) + " " + waitListPos ;
        }else{
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST);
        }
    }


    /**
     * Checks run in order, and the first match wins. For example, with waitlist enabled, 10 of 10
     * booked and nobody waiting, it returns the wait label plus " 0". A BOOKED item that does not
     * match earlier returns null. An AVAILABLE item with 3 of 10 free returns "3 / 10".
     */
    public String getWaitingListCountString(){

        if (bookingStatus == BLSessionStatusType.UPCOMING) {
            return App.instance().getResources().getString(R.string.bl_status_listdisplayname_upcoming);
        }

        if(bookingStatus == BLSessionStatusType.BOOKED_WAITLIST && slotsAvailable > 0){
            return slotsAvailable + " / " + slotsTotal;
        }

        if (((waitListCount == 0 && slotsAvailable == 0) || waitListCount > 0) && waitingListEnabled){
            return App.instance().getResources().getString(R.string.GS_LIST_AVAILBADGE_WAIT) + " " + waitListCount;
        }
        if (bookingStatus == BLSessionStatusType.BOOKED){
            return null;
        }
        return slotsAvailable + " / " + slotsTotal;
    }

    /**
     * The same order as getWaitingListCountString: UPCOMING first, then a waitlisted booking with
     * free places. Red means someone is waiting or no places are left. A slotsAvailable of -1 is
     * not 0, so unknown capacity stays grey.
     */
    public int getAvailabilityBgDrawable(){
        if (bookingStatus == BLSessionStatusType.UPCOMING) {
            return R.drawable.bl_list_upcoming_bg;
        }

        if(bookingStatus == BLSessionStatusType.BOOKED_WAITLIST && slotsAvailable > 0){
            //means booked and spaces available
            return R.drawable.gs_list_slots_grey_bg;
        }

        if(waitListCount > 0 || slotsAvailable == 0){
            return R.drawable.gs_list_slots_red_bg;
        }

        return R.drawable.gs_list_slots_grey_bg;
    }

    /**
     * Booked and waitlisted items return null so the list shows no availability text for them.
     * With no waitlist, any count below 1, including -1, gives the "no spaces" text.
     */
    public String getAvailabilityString() {

        if(bookingStatus == BLSessionStatusType.BOOKED || bookingStatus == BLSessionStatusType.BOOKED_WAITLIST){
            return null;
        }

        if(bookingStatus == BLSessionStatusType.UPCOMING){
            return App.instance().getResources().getString(R.string.bl_status_listdisplayname_upcoming);
        }

        if(!waitingListEnabled && slotsAvailable <1){
           return App.instance().getResources()
                    .getString(R.string.bl_availability_no_spaces_no_waitlist_status_in_list);
        }

        if(waitingListEnabled &&  waitListCount > 0 ){
            return String.format( App.instance().getResources()
                    .getString( R.string.bl_availability_waiting_status_in_list ), waitListCount );
        }

        // With an enabled waiting list that is empty while the class is full, the waiting text is
        // shown with a count of 0.
        if(waitingListEnabled &&  waitListCount == 0 && slotsAvailable <1){
            return String.format( App.instance().getResources()
                    .getString( R.string.bl_availability_waiting_status_in_list ), waitListCount );
        }

        if ( slotsAvailable > 0 ) {
            // Exactly one free place uses the singular string. For example, 1 gives the singular
            // text and 2 gives the plural.
            return (slotsAvailable > 1) ? String.format( App.instance().getResources()
                    .getString( R.string.bl_availability_status_in_list ), slotsAvailable )
                    : String.format( App.instance().getResources()
                    .getString( R.string.bl_availability_status_in_list_singular ), slotsAvailable );
        }

        return null;
    }

    /**
     * Uses the same branch order as getAvailabilityString so the border matches the text. With the
     * waiting list disabled and places free, no branch matches and the upcoming drawable is
     * returned.
     */
    public int getAvailabilityBorderDrawable(){
        if(bookingStatus == BLSessionStatusType.BOOKED_WAITLIST || bookingStatus == BLSessionStatusType.BOOKED){
            return R.drawable.bl_booking_list_availabilty_upcoming_bg;
        }

        if(bookingStatus == BLSessionStatusType.UPCOMING){
            return R.drawable.bl_booking_list_availabilty_upcoming_bg;
        }

        if(!waitingListEnabled && slotsAvailable <1){
            return R.drawable.bl_booking_list_availabilty_full_bg;
        }

        if(waitingListEnabled &&  waitListCount > 0 ){
            return R.drawable.bl_booking_list_availabilty_waiting_list_bg;
        }

        if(waitingListEnabled &&  waitListCount == 0 && slotsAvailable <1){
            return R.drawable.bl_booking_list_availabilty_waiting_list_bg;
        }

        if(waitingListEnabled &&  waitListCount == 0 && slotsAvailable > 0){
            return R.drawable.bl_booking_list_availabilty_available_bg;
        }

        return R.drawable.bl_booking_list_availabilty_upcoming_bg   ;
    }

    /**
     * Returns raw colour ints rather than resource ids, following the same branches as
     * getAvailabilityBorderDrawable. Booked, upcoming and the fallback share one value, and both
     * waiting-list cases share another.
     */
    public int getAvailabilityTextColor(){
        if(bookingStatus == BLSessionStatusType.BOOKED_WAITLIST || bookingStatus == BLSessionStatusType.BOOKED){
            return -7297874;
        }

        if(bookingStatus == BLSessionStatusType.UPCOMING){
            return -7297874;
        }

        if(!waitingListEnabled && slotsAvailable <1){
            return -2604268;
        }

        if(waitingListEnabled &&  waitListCount > 0 ){
            return -28927;
        }

        if(waitingListEnabled &&  waitListCount == 0 && slotsAvailable <1){
            return -28927;
        }

        if(waitingListEnabled &&  waitListCount == 0 && slotsAvailable > 0){
            return -13730509;
        }

        return -7297874   ;
    }

    /**
     * Reads the zone from the slot, not the site. readIO sets only the site's zone, so after
     * parsing this can differ from the zone the date and time methods below use.
     */
    public TimeZone getTimeZone() {
        return this.slot.getSiteTimezone();
    }

    public String  getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }



    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public boolean isShowBook() {
        return showBook;
    }

    public void setShowBook(boolean showBook) {
        this.showBook = showBook;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public void setShowPay(boolean showPay) {
        this.showPay = showPay;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public ActivityType getType() {
        return type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public BLSessionStatusType getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(BLSessionStatusType bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public int getWaitListPos() {
        return waitListPos;
    }

    /**
     * Returns the same field as getBookingId.
     */
    public String getMyBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public int getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(int bookingRef) {
        this.bookingRef = bookingRef;
    }

    /**
     * Builds a numeric day key in the site's zone from a two-digit year, an unpadded month and a
     * two-digit day. For example, month 3, day 5 gives "...305" and month 11, day 15 gives
     * "...1115". Any failure, such as a missing start time, returns 0.
     */
    public long getListSectionId() {
        try {
            SimpleDateFormat sdfSectionId = new SimpleDateFormat( "yyMdd", Locale.getDefault() );
            sdfSectionId.setTimeZone( site.getTimeZone() );
            return Long.valueOf( sdfSectionId.format( slot.getStartTime() ) );
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Builds the weekday name plus ", " plus the default-style date, both in the site's zone. Any
     * exception gives "", which updateSearchIndex still appends.
     */
    public String getSectionTitle() {
        try {
            StringBuilder sb = new StringBuilder();
            SimpleDateFormat sdfSectionTitle = new SimpleDateFormat( "EEEE" );
            sdfSectionTitle.setTimeZone( site.getTimeZone() );

            DateFormat df = DateFormat.getDateInstance();
            String timeString = DateTimeUtil.getTimeZoneAdjustedDateString(df, site.getTimeZone(), slot.getStartTime());

            sdfSectionTitle.format( slot.getStartTime() );

            sb.append( sdfSectionTitle.format( slot.getStartTime() ) );
            sb.append( ", " );

            sb.append( timeString );

            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    public void setWaitListPos(int pos) {
        this.waitListPos = pos;
    }

    /**
     * Uses "hh" in 12-hour mode with no AM/PM marker; getMeridiem supplies that part separately.
     * There is no catch here, so any formatting failure reaches the caller.
     */
    public String getTimeForBookingsList(Context context){
        String layout;
        if (android.text.format.DateFormat.is24HourFormat(context)){
            layout = "HH:mm";
        } else {
            layout = "hh:mm";
        }
        SimpleDateFormat sdfSectionTime = new SimpleDateFormat(layout, Locale.getDefault());
        sdfSectionTime.setTimeZone(getSite().getTimeZone());
        return sdfSectionTime.format(slot.getStartTime());
    }

    /**
     * Same clock choice as getTimeForBookingsList, but the site zone is applied through
     * DateTimeUtil instead of on the formatter.
     */
    public String getTimeForList( Context context ) {
        String layout;
        if ( android.text.format.DateFormat.is24HourFormat( context ) ) {
            layout = "HH:mm";
        }else {
            layout = "hh:mm";
        }
        SimpleDateFormat sdfSectionTime = new SimpleDateFormat( layout, Locale.getDefault() );
        return DateTimeUtil.getTimeZoneAdjustedDateString(sdfSectionTime, site.getTimeZone(), slot.getStartTime());
    }

    public String getMeridiem() {
        SimpleDateFormat sdfSectionTime = new SimpleDateFormat( "a", Locale.getDefault() );
        sdfSectionTime.setTimeZone( site.getTimeZone() );
        return sdfSectionTime.format( slot.getStartTime() );
    }

    /**
     * Uses a medium date style and a short time style in the default locale, and returns null on
     * any exception.
     */
    public String getDateAndTimeToDisplay() {
        try {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            return DateTimeUtil.getTimeZoneAdjustedDateString(df, site.getTimeZone(), slot.getStartTime());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only NullPointerException is caught, for example from a missing start time; other failures
     * propagate.
     */
    public String getDay() {
        try {
            SimpleDateFormat sdfSectionTitle = new SimpleDateFormat( "EEEE", Locale.getDefault() );
            sdfSectionTitle.setTimeZone( site.getTimeZone() );
            return sdfSectionTitle.format( slot.getStartTime() );
        } catch (NullPointerException ignored) {
            return null;
        }
    }

    /**
     * For example, 3 of 10 free with an enabled waiting list of 2 gives two lines joined by a
     * newline. When slotsAvailable is -1, nothing is added, the waiting list is skipped too, and
     * the result is null.
     */
    public String getAvailabilityInfo() {
        List<String> components = new ArrayList<>();

        if ( slotsAvailable != -1 ) {
            components.add( String
                    .format( App.instance().getString( R.string.GS_DETAILVIEW_AVAILABLE_TEXT ), slotsAvailable, slotsTotal ) );
            if ( waitListCount != -1 && isWaitingListEnabled()) {
                components.add( String.format( App.instance().getString( R.string.GS_DETAILVIEW_WAITLIST_TEXT ), waitListCount ) );
            }
        }


        if (components.size() > 0 ) {
            return TextUtils.join( "\n", components );
        }
        return null;
    }

    public String getPriceToDisplay(){
        // Always uses the currency of Locale.UK. The number layout and symbol position follow the
        // device's default locale because getCurrencyInstance has no locale argument.
        Currency currency = Currency.getInstance( Currency.getInstance(Locale.UK).getCurrencyCode());
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        if (getSlot() != null) {
            if (getSlot().getPrice() != null) {
                String priceAmount = format.format(getSlot().getPrice());
                return priceAmount;
            }
        }
        return null;
    }


    public BLSite getSite() {
        return site;
    }

    public void setSite(BLSite site) {
        this.site = site;
    }

    public String getPriceDisplay() {
        return priceToDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceToDisplay = priceDisplay;
    }

    public List<BookableItem> getBookableItems() {
        return bookableItems;
    }

    public void setBookableItems(List<BookableItem> bookableItems) {
        this.bookableItems = bookableItems;
    }

    public BLSlot getSlot() {
        return slot;
    }

    public void setSlot(BLSlot slot) {
        this.slot = slot;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Prefers the stored duration. Only when it is null does it compute the minutes from the slot
     * times, adding 1 in that case. A result of 0 returns null.
     */
    public String getDurationToDisplay() {
        int duration;

        if ( this.duration != null ) {
            duration = this.duration;
        } else if ( getSlot().getStartTime() != null && getSlot().getEndTime() != null ){
            duration = (int)(getSlot().getEndTime().getTime() - getSlot().getStartTime().getTime()) / 60 / 1000 + 1;
        } else {
            duration = 0;
        }

        if ( duration == 0 ) {
            return null;
        }

        // For example, 90 minutes gives 1 hour 30 minutes. 61 minutes leaves 1 leftover minute,
        // which is not above 1, so only "1 hour" is shown. 45 minutes uses the minutes-only
        // string.
        if ( duration >= 60 ) {
            int mins = duration % 60;
            if ( mins > 1 ){
                return String
                        .format( App.instance().getString( R.string.course_duration_hr_min ), duration / 60, mins );
            }
            else{
                return String.format( App.instance().getString( R.string.course_duration_hr ), duration / 60 );
            }
        } else {
            return String.format( App.instance().getString( R.string.course_duration_min ), duration );
        }
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getTimeSlotId() {
        return timeSlotId;
    }

    public void setTimeSlotId(String timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public int getSlotsTotal() {
        return slotsTotal;
    }

    public int getSlotsBooked() {
        return slotsBooked;
    }

    public int getWaitListCount() {
        return waitListCount;
    }

    public boolean isWaitingListEnabled() {
        return waitingListEnabled;
    }

    /**
     * Holds the value cached by updateSearchIndex, so it is null until that method has run.
     */
    public String getSearchIndex() {
        return searchIndex;
    }
}
