/*
 * Turns one schedule entry from a JSON response into a model that can be parcelled, then answers
 * the UI's questions about it: status labels, badge colours and drawables, availability text,
 * prices, and times formatted in the site's time zone. readIO fills the fields in a fixed order,
 * with each key in its own try block, so a missing or mistyped key leaves only that field at its
 * default. Keys read later, such as the reservation block, overwrite values read earlier. The
 * display methods share the fields bookingStatus, eventStatus, reservation, site and the badge
 * strings, and most walk ordered if-chains or switches where the first match decides. Time and
 * section helpers need site and startTime set, so updateSearchIndex runs last in readIO.
 */
package com.albelix.mfClass.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.albelix.config.Config;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;
import com.albelix.utils.Utils;

import de.appsonair.android.utils.DateTimeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Parceler's annotation lets Parcels.wrap build a Parcelable from this object's fields.
 */
@Parcel
public class MFScheduleItem implements JSONReadable {

    /**
     * Both flags start true in each constructor. readIO replaces them from "isRefreshDetail" and
     * "detailNavigationAvailable" when those keys are present as booleans.
     */
    public Boolean refreshDetail;
    public Boolean detailNavigationAvailable;

    /**
     * Action names that may appear as plain strings in the "allowedActions" array. Each constant's
     * value is its own name, so the server text must match exactly.
     */
    public enum MFAllowedActionType {
        UNKNOWN("UNKNOWN"),
        PAY("PAY"),
        BOOK("BOOK"),
        CANCEL("CANCEL"),
        NONE("NONE"),
        ;

        private final String value;
        MFAllowedActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans the constants and returns the first whose value equals the input, compared
         * case-sensitively. Null or unmatched text gives NONE, not UNKNOWN; for example "book"
         * gives NONE, which the switch in readIO then ignores.
         */
        public static MFAllowedActionType fromString(String stringValue) {
            for (MFAllowedActionType statusType : MFAllowedActionType.values()) {
                if (statusType.getValue().equals(stringValue)) {
                    return statusType;
                }
            }
            return NONE;
        }
    }

    public static final String PARCEL_KEY = "MFScheduleItem_PARCEL_KEY";
    /**
     * Server-supplied overrides. A non-empty bookedBadgeInList replaces the computed short status
     * label. A non-empty bookedBadgeColor forces the reserve-wait list drawable. A non-empty
     * availBadgeColor forces the orange availability border and the waitlist colour.
     */
    public String bookedBadgeInList, userStatusMsg, userStatusTitle, availBadgeColor, bookedBadgeColor;
    private String resourceName;
    public String bookedResourceName;
    private String summary;
    /**
     * sectionKey caches the "weekday - dd-MM-yy" key built by getDateForSection. searchIndex holds
     * the text built by updateSearchIndex.
     */
    public String id, imageURL, description, shortDescription, sectionKey, searchIndex;
    private String activityId, reservationId, bookingId, timeSlotId;
    public String availBadgeInList;
    public String title, statusName, formattedPriceText;
    private String statusDesc, priceDescription, statusText;
    public String providerType;
    /**
     * Both stay null when their keys are absent; getDurationToDisplay treats a null duration like
     * 0.
     */
    public Integer providerId, duration;
    /**
     * -1 means "not known". waitListPos stays -1 unless setWaitListPos is called.
     * remainingAttendeeCount stays -1 when neither the top-level count nor the reservation
     * supplies it, and getAvailabilityBgDrawable then shows grey. readIO sets waitListCount to 0
     * before any reservation value is read.
     */
    public int waitListCount = -1, waitListPos = -1, maximumAttendeeCapacity,remainingAttendeeCount=-1,attendeeCount;
    private int bookingRef;
    public Double price;
    /**
     * Boxed flags start at false, so the getters return false rather than null when the JSON lacks
     * the key.
     */
    public Boolean attended, isShowFavourite = false, isShowShare = false, isShowAddToCal = false;
    public Boolean isDetailsAvailable=false, showWaitDetail=false, isWaitListEnabled=false;
    /**
     * Starts as UNKNOWN. readIO sets it from "userStatus" and then, if present, from the
     * reservation's status object, so the reservation value wins.
     */
    public MFSessionStatusType bookingStatus = MFSessionStatusType.UNKNOWN;
    /**
     * readIO only ever switches showBook, showPay and showCancel on, from string entries in
     * "allowedActions"; it never resets them.
     */
    public boolean showPay, showCancel, showBook, reqPay, waitingListEnabled;
    /**
     * Starts as NONE and is set from status.id. CHANGED and CANCELLED drive the event-status
     * labels and colours below.
     */
    public MFEventStatusType eventStatus = MFEventStatusType.NONE;
    private String priceToDisplay;// currency symbol + price to display, e.g. €1.00
    /**
     * Comes from the first offer's currency code, or EUR when there are no offers. It stays null
     * when "offers" is absent, which also leaves priceToDisplay null.
     */
    private Currency currency;
    /**
     * site supplies the time zone for the time, date and section formatters here, so those methods
     * need it non-null.
     */
    public Location site;
    public Location subSite;
    private MFScheduleItemType type;
    public MFScheduleItemLeader leader;
    public VideoContent videoContent;
    public MFLevels levels;
    /**
     * Parsed from the ISO 8601 "start" and "end" keys. Either one stays null if its key is missing
     * or fails to parse.
     */
    private Date startTime, endTime;
    public MFCellTheme cellTheme;
    public String eventId;
    /**
     * Only the first offer feeds price and currency. readIO appends to this list without clearing
     * it, as it does for categories, scheduleButtons and originals, so running it twice on one
     * instance duplicates entries.
     */
    ArrayList<MFScheduleItemOffer> offers = new ArrayList<MFScheduleItemOffer>();
    ArrayList<MFScheduleItemCategory> categories = new ArrayList<MFScheduleItemCategory>();
    /**
     * Filled from the object entries of "allowedActions".
     */
    public ArrayList<MFEventScheduleButtons> scheduleButtons = new ArrayList<MFEventScheduleButtons>();
    public MFSpotItem spotItemCellData;
    public MFReservation reservation;
    private String priceRange;
    /**
     * Change notes from status.originals, rendered by getSpannableString.
     */
    ArrayList<MFEventStatusOriginals> originals = new ArrayList<MFEventStatusOriginals>();

    /**
     * Leaves every field at its declared default apart from the two navigation flags.
     */
    public MFScheduleItem() {
        detailNavigationAvailable = true;
        refreshDetail = true;
    }

    /**
     * Sets the flags before readIO so the JSON values for "isRefreshDetail" and
     * "detailNavigationAvailable" can override them.
     */
    public MFScheduleItem(JSONObject json) throws IOException, JSONException {
        detailNavigationAvailable = true;
        refreshDetail = true;
        readIO(json);
    }

    /**
     * True only when an "allowedActions" string entry equals BOOK. allowsCancelling below works
     * the same way for CANCEL.
     */
    public boolean allowsBooking() {
        return this.showBook;
    }

    public boolean allowsCancelling() {
        return this.showCancel;
    }

    /**
     * Each getX call throws JSONException when its key is missing or has the wrong type; the
     * surrounding catch prints the trace and moves on, and the field keeps its earlier value.
     * Order matters: the top-level attendee counts are read before the reservation block that
     * overwrites them, and price formatting and the search index come after the values they use.
     * updateSearchIndex reads site's time zone through getTimeForList without a null check, so an
     * entry needs "location" for readIO to complete.
     */
    @Override
    public final void readIO(JSONObject json) throws IOException, JSONException {

        try {
            this.id = json.getString("id");

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            this.eventId = json.getString("eventId");

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {

            // Left null when absent; getDurationToDisplay then returns null.
            this.duration= json.getInt("durationMinutes");

        }catch(Exception ex){
            ex.printStackTrace();
        }
        try{

            this.setRefreshDetail(json.getBoolean("isRefreshDetail"));

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {

            // If parsing throws, startTime stays null and getDateForSection returns null.
            Date start = DateUtils.getDateExtractFromISO8601String(json.getString("start"));
            setStartTime(start);

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {

            Date end = DateUtils.getDateExtractFromISO8601String(json.getString("end"));
            setEndTime(end);

        }catch(Exception ex){
            ex.printStackTrace();
        }
        try {

            // These three top-level counts are provisional: a "reservation" object replaces them
            // with its availability values.
            this.maximumAttendeeCapacity = json.getInt("maximumAttendeeCapacity");

        }catch(Exception ex){
            ex.printStackTrace();
        }
        try {

            this.remainingAttendeeCount = json.getInt("remainingAttendeeCount");

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {

            this.attendeeCount = json.getInt("attendeeCount");

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Set to 0 regardless of the JSON; only the reservation's waitlist count replaces it.
        waitListCount = 0;


        // The video content is kept only when it reports isSupport(); otherwise the field is
        // cleared, so callers see null.
        JSONObject jsonVideoContent = json.optJSONObject("videoContent");
        if(jsonVideoContent != null){
            this.videoContent = new VideoContent(jsonVideoContent);
            if(!this.videoContent.isSupport()){
                this.videoContent = null;
            }
        }

        // optJSONObject returns null instead of throwing, so no try block is needed for these two
        // optional objects.
        JSONObject jsonSite = json.optJSONObject("location");
        if(jsonSite != null){
            this.site= new Location(jsonSite);
        }
        JSONObject jsonSubSite = json.optJSONObject("subLocation");
        if(jsonSubSite != null){
            this.subSite = new Location(jsonSubSite);
        }
        try {
            this.isShowShare = json.getBoolean("showShare");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try {
            this.isShowAddToCal = json.getBoolean("showAddToCal");

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            this.detailNavigationAvailable = json.getBoolean("detailNavigationAvailable");

        }catch(Exception ex){
            ex.printStackTrace();
        }


        try {
            // getJSONObject throws when "provider" is missing, so the outer catch handles absence.
            // The inner tries let id and type fail independently.
            JSONObject providerObj= json.getJSONObject("provider");
            if(providerObj!=null){
                try {
                    this.providerId= providerObj.getInt("id");
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                try {
                    this.providerType= providerObj.getString("type");
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        //Activity
        try {
            // typeDetail holds the activity's own data. title comes from its "name", alongside
            // activityId, imageURL, description and isShowFavourite.
            JSONObject typeDetailObj= json.getJSONObject("typeDetail");
            if(typeDetailObj!=null){
                try {
                    this.title= typeDetailObj.getString("name");
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                try {
                    this.activityId= typeDetailObj.getString("id");
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                try {
                    this.imageURL= typeDetailObj.getString("imageUrl");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                try {
                    this.description= typeDetailObj.getString("description");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                try {
                    this.isShowFavourite= typeDetailObj.getBoolean("isShowFavourite");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        //Leader
        try {
            JSONObject jsonLeader = json.getJSONObject("leader");
            if (jsonLeader != null) {
                this.leader = new MFScheduleItemLeader(jsonLeader);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            JSONObject level = json.getJSONObject("level");
            if (level != null) {
                this.levels = new MFLevels(level);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            this.isWaitListEnabled = json.getBoolean("isWaitListEnabled");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try {
            this.showWaitDetail = json.getBoolean("showWaitListDetail");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            // The JSON key names differ from the field names. "BookedBadgeInList" below starts
            // with a capital B, and keys are matched case-sensitively.
            this.availBadgeInList = json.getString("availableBadgeInList");
        } catch(Exception ex){
            ex.printStackTrace();
        }


        try {
            this.bookedBadgeInList = json.getString("BookedBadgeInList");
        } catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            this.availBadgeColor = json.getString("availBadgeColor");
        } catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            this.bookedBadgeColor = json.getString("bookedBadgeColor");
        } catch(Exception ex){
            ex.printStackTrace();
        }

        //Reservation
        try {

            // First source of bookingStatus; the reservation's status object below overrides it
            // when present.
            this.bookingStatus = MFSessionStatusType.getFromString(json.getString("userStatus"));

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {

            // A reservation object first updates bookingStatus and the user status texts from its
            // "status" child; its availability then replaces the four attendee counts. If one of
            // those assignments throws, for example when an Integer getter yields null into an int
            // field, the remaining counts keep their earlier values.
            JSONObject reservationObj = json.getJSONObject("reservation");
            if(reservationObj!=null) {

                try{
                   // The three values are read in order, so a missing "msg" leaves userStatusTitle
                   // unset even though bookingStatus is already updated.
                   JSONObject userStatus= reservationObj.getJSONObject("status");
                    if(userStatus!=null){
                        this.bookingStatus=  MFSessionStatusType.getFromString(userStatus.getString("status"));
                        this.userStatusMsg= userStatus.getString("msg");
                        this.userStatusTitle = userStatus.getString("title");
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                reservation = new MFReservation(reservationObj);

                this.remainingAttendeeCount = reservation.availability.getAvailable();
                this.maximumAttendeeCapacity = reservation.availability.getCapacity();
                this.attendeeCount = reservation.availability.getAttendees();
                this.waitListCount = reservation.availability.getWaitlist();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        //Event Status
        try {

            // status gives eventStatus from "id", statusName from "name" and statusDesc from
            // "msg". A missing "msg" throws to the outer catch, and the originals are then not
            // read.
            JSONObject eventStatusObj = json.getJSONObject("status");

            this.eventStatus= MFEventStatusType.getFromString(eventStatusObj.getString("id"));
            this.statusName = eventStatusObj.getString("name");

            if(eventStatusObj.getString("msg") != null) {
                this.statusDesc = eventStatusObj.getString("msg");
            }
            eventStatusObj.getJSONArray("originals");

            try{
                // Each array element becomes one MFEventStatusOriginals appended to originals. A
                // bad element stops the loop but keeps those already added.
                JSONArray originalsJsonList = eventStatusObj.getJSONArray("originals");
                if(originalsJsonList!=null) {
                    for (int i=0;i<originalsJsonList.length();i++) {

                        JSONObject originalsJsonObj= originalsJsonList.getJSONObject(i);
                        this.originals.add(new MFEventStatusOriginals(originalsJsonObj));
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }



        try {
            // statusText comes from "userStatusMsg". "userStatusTitle" becomes statusDesc only
            // when that key exists and status.msg did not already set statusDesc.
            statusText = json.getString("userStatusMsg");

            if(statusDesc == null) {
                try{
                    statusDesc = json.getString("userStatusTitle");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            JSONObject cellTheme = json.getJSONObject("cellTheme");
            if (cellTheme != null) {
                this.cellTheme = new MFCellTheme(cellTheme);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


        //Offers
        try {
            // Worked cases: a first offer with price 12.5 and currency GBP gives price 12.5 and
            // currency GBP. An empty "offers" array gives price 0.00 and currency EUR. A missing
            // "offers" key throws before either is set, leaving both null. Currency.getInstance
            // throws IllegalArgumentException on an unknown code, which also lands in the catch.
            JSONArray offers = json.getJSONArray("offers");
            if(offers != null){
                for(int i=0; i<offers.length(); i++){
                    JSONObject offerJson = offers.getJSONObject(i);
                    MFScheduleItemOffer offer = new MFScheduleItemOffer(offerJson);
                    this.offers.add(offer);
                }
            }

            if(this.offers.size() > 0 && this.offers.get(0).getPrice()!=null ) {
                    this.price = this.offers.get(0).getPrice();
                    this.currency = Currency.getInstance(this.offers.get(0).getCurrency());
            }else{
                this.price = 0.00;
            }

            if(this.offers.size() > 0 && this.offers.get(0).getCurrency()!=null ){
                     this.currency = Currency.getInstance(this.offers.get(0).getCurrency());
            }else {
                this.currency = Currency.getInstance("EUR");
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            JSONObject type = json.getJSONObject("type");
            if(type != null){
                this.type = new MFScheduleItemType(type);


                // Categories are read from inside "type", not from the top level. A missing
                // "categories" array throws after this.type is already set.
                JSONArray categories = type.getJSONArray("categories");
                if (categories != null) {
                    for (int i=0; i<categories.length(); i++) {
                        JSONObject categoryJson = categories.getJSONObject(i);
                        MFScheduleItemCategory cat = new MFScheduleItemCategory(categoryJson);
                        this.categories.add(cat);
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        //Price
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);

        try {
            this.priceToDisplay = currency.getSymbol() + df.format(this.getPrice());
        }catch(Exception ex){
            ex.printStackTrace();
        }


            try {
                // The server's own formatted price text, kept separate from priceToDisplay.
                this.formattedPriceText = json.getString("formattedPrice");
            }catch(Exception ex){
                ex.printStackTrace();
            }

        try{
            // String entries are mapped through MFAllowedActionType.fromString. BOOK, PAY and
            // CANCEL each switch on the matching flag, and other values are ignored. A failure on
            // any entry ends the loop, keeping the flags set so far.
            JSONArray jsonAllowedActions = json.getJSONArray("allowedActions");
            for (int i = 0; i< jsonAllowedActions.length();
                 i++) {

                if ((String) jsonAllowedActions.get(i) == null) {
                    Log.d("test", "asd test");
                }
                String type = (String) jsonAllowedActions.get(i);

                if (type == null) {
                    JSONObject actionObj = jsonAllowedActions.getJSONObject(i);
                    MFEventScheduleButtons button= new MFEventScheduleButtons(actionObj);
                    this.scheduleButtons.add(button);
                }

                MFAllowedActionType allowedActionType = MFAllowedActionType.fromString(type);

                switch (allowedActionType) {
                    case BOOK:
                        this.showBook = true;
                        break;
                    case PAY:
                        this.showPay = true;
                        break;
                    case CANCEL:
                        this.showCancel = true;
                        break;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            // The same "allowedActions" array is read a second time, now expecting objects; each
            // becomes an MFEventScheduleButtons in scheduleButtons. getJSONObject throws on a
            // string entry, which ends this loop at that point.
            JSONArray eventButtons = json.getJSONArray("allowedActions");
            if (eventButtons != null && eventButtons.length() > 0) {

                for (int i = 0; i < eventButtons.length(); i++) {
                    JSONObject actionObj = eventButtons.getJSONObject(i);
                    MFEventScheduleButtons button = new MFEventScheduleButtons(actionObj);
                    this.scheduleButtons.add(button);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            JSONObject spotItemCellData = json.getJSONObject("spotItem");
            if (spotItemCellData != null) {
                this.spotItemCellData = new MFSpotItem(spotItemCellData);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Runs last because it combines the title, start time, leader, site, sub-site and section
        // date parsed above.
        updateSearchIndex();
    }

    /**
     * Rebuilds the search text from scratch. It starts with the title, then adds ", " and the list
     * time, then " ," before each of the leader name, site name, sub-site name and section key,
     * each only when non-null. For a title "Yoga" at 9:30 on a 12-hour device, with no leader or
     * sub-site, the result begins "Yoga, 9:30am ," followed by the site name. Calling
     * getDateForSection also fills the sectionKey cache as a side effect.
     */
    public void updateSearchIndex() {
        this.searchIndex = "";
        if(this.title != null) {
            this.searchIndex = this.searchIndex + this.title;
        }

        // getTimeForList takes the 24-hour setting from the application context and dereferences
        // site, so site must be set before this method runs.
        if(getTimeForList(App.instance()) != null) {
            this.searchIndex = this.searchIndex + ", " + getTimeForList(App.instance());
        }

        if(getLeader() != null && getLeader().getName() != null) {
            this.searchIndex = this.searchIndex + " ," + getLeader().getName();
        }

        if(getSite() != null && getSite().getName() != null) {
            this.searchIndex = this.searchIndex + " ," + getSite().getName();
        }

        if(getSubSite() != null && getSubSite().getName() != null) {
            this.searchIndex = this.searchIndex + " ," + getSubSite().getName();
        }

        if(getDateForSection() != null) {
            this.searchIndex = this.searchIndex + " ," + getDateForSection();
        }
    }

  /**
   * Checks run in priority order. A CANCELLED event returns statusName, and a non-empty
   * bookedBadgeInList is returned as it is. Otherwise bookingStatus picks a localized label for
   * BOOKED, BOOKED_WAITLIST, CHANGED, OVERLAP, NOTIFIED or CANCELLED. Any other booking status
   * gives null, except that a CHANGED event then falls back to statusName; for example, UNBOOKED
   * on a changed event yields the event's status name. The badge branch returns early, so it skips
   * that fallback.
   */
  public String getBookingStatusDisplayShortName() {
        String statusDisplayName = null;
      if (this.eventStatus == MFEventStatusType.CANCELLED) {
          return this.statusName;
      }
        if(this.bookedBadgeInList != null && this.bookedBadgeInList.length() > 0) {
            return this.bookedBadgeInList;
        } else {

            switch (this.bookingStatus) {
                case BOOKED:
                    statusDisplayName = App.instance().getResources().getString(R.string.mf_booking_success_title);
                    break;
                case BOOKED_WAITLIST:
                    statusDisplayName = App.instance().getResources().getString(R.string.mf_status_display_booked_waiting);
                    break;
                case CHANGED:
                    statusDisplayName = App.instance().getResources().getString(R.string.mf_booking_item_changed);
                    break;
                case OVERLAP:
                    statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_overlap);
                    break;
                case NOTIFIED:
                    statusDisplayName = App.instance().getResources().getString(R.string.mf_status_display_notified);
                    break;
                case CANCELLED:
                    statusDisplayName = App.instance().getResources().getString(R.string.mf_status_display_cancelled);
                    break;
            }
        }
        if(statusDisplayName == null && this.eventStatus ==MFEventStatusType.CHANGED) {
            statusDisplayName = this.statusName;
        }
        return statusDisplayName;
    }

    /**
     * Only CHANGED and CANCELLED events have a short label, both taken from the server's
     * statusName; every other event status gives null.
     */
    public String getEventStatusDisplayShortName() {
        String statusDisplayName = null;


        switch(this.eventStatus) {

            case CHANGED:
                statusDisplayName = this.statusName;
                break;
            case CANCELLED:
                statusDisplayName = this.statusName;
                break;

        }

        return statusDisplayName;

    }

    /**
     * Unlike the short variant, every booking status yields a label here. UNBOOKED, AVAILABLE,
     * NONE and any unlisted status share the unbooked text, and BOOKED uses the booked-and-paid
     * string.
     */
    public String getBookingStatusDisplayName() {
        String statusDisplayName = null;
        switch (this.bookingStatus) {
            case BOOKED:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_display_booked_paid);
                break;
            case BOOKED_WAITLIST:
                statusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST);
                break;
            case CHANGED:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_booking_item_changed);
                break;
            case OVERLAP:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_overlap);
                break;
            case NOTIFIED:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_display_notified);
                break;
            case CANCELLED:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_display_cancelled);
                break;
            case UNKNOWN:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_unknown);
                break;
            case UNBOOKED:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
                break;
            case AVAILABLE:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
                break;
            case NONE:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
                break;
            default:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
        }

        return statusDisplayName;

    }

    /**
     * CHANGED and CANCELLED show the server's statusName, NONE gives null, and any other event
     * status shows the generic unbooked text.
     */
    public String getEventStatusDisplayName() {
        String statusDisplayName = null;


        switch(this.eventStatus) {

            case CHANGED:
                statusDisplayName = this.statusName;
                break;
            case CANCELLED:
                statusDisplayName = this.statusName;
                break;
            case NONE:
                statusDisplayName = null;
                break;
            default:
                statusDisplayName = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
                break;
        }

        return statusDisplayName;

    }

    /**
     * Checks run in order: a non-empty bookedBadgeColor wins, then a CANCELLED event. A CHANGED
     * event only swaps the fallback used by the switch's default branch. For example, a changed
     * event with booking ordinal 5 gets the changed-slot drawable, while ordinal 3 still gets the
     * green one.
     */
    public int getBookingStatusBgResource() {
        int resource = R.drawable.mf_list_slot_reserve_wait;
        int defaultBackground = R.drawable.bl_list_transparent;
        if(this.bookedBadgeColor != null && this.bookedBadgeColor.length() > 0) {
            return R.drawable.mf_list_slot_reserve_wait;
        }
        if (this.eventStatus == MFEventStatusType.CANCELLED) {
            return R.drawable.mf_list_cancelled_bg;
        }
        if (this.eventStatus == MFEventStatusType.CHANGED) {
            defaultBackground = R.drawable.mf_schedule_changed_slots_bg ;
        }

        // the cases are raw ordinals of MFSessionStatusType
        switch(this.bookingStatus.ordinal()) {

            // Because the switch compares ordinals, reordering or inserting constants in
            // MFSessionStatusType changes which drawable each status gets.
            case 1:
                resource = R.drawable.bl_list_transparent;
                break;
            case 3:
                resource = R.drawable.gs_list_slots_green_bg;
                break;
            // Ordinals 2 and 9 keep the reserve-wait drawable assigned as the initial value.
            case 2:
            case 9:
                break;
            case 8:
                resource = R.drawable.mf_schedule_changed_slots_bg;
                break;
            case 4:
                resource = R.drawable.bl_list_slots_orange_bg;
                break;
            case 6:
                resource = R.drawable.mf_list_cancelled_bg;
                break;
            default:
                resource = defaultBackground;
                break;
        }

        return resource;
    }

    /**
     * Transparent unless the event is CHANGED or CANCELLED.
     */
    public int getEventStatusBgResource() {
        int resource = R.drawable.bl_list_transparent;
        switch(this.eventStatus) {

            case CHANGED:
                resource = R.drawable.mf_schedule_changed_slots_bg;
                break;
            case CANCELLED:
                resource = R.drawable.mf_list_cancelled_bg;
                break;

        }

        return resource;
    }

    /**
     * Returns a resolved colour int, not a resource id, looked up through ContextCompat with the
     * application context. UNKNOWN and AVAILABLE are transparent, NONE has its own colour, and
     * UNBOOKED and any unlisted status fall to the not-booked colour.
     */
    public int getBookingStatusBgColor() {
        int resource;
        switch(this.bookingStatus) {

            case BOOKED:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_booked_paid);
                break;
            case BOOKED_WAITLIST:
                resource = ContextCompat.getColor(App.instance(),R.color.mf_booking_status_bg_booked_waiting);
                break;
            case CHANGED:
                resource = ContextCompat.getColor(App.instance(),R.color.mf_list_item_changed);
                break;
            case OVERLAP:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;
            case NOTIFIED:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_waiting_list);
                break;
            case CANCELLED:
                resource = ContextCompat.getColor(App.instance(),R.color.mf_list_item_cancelled);
                break;
            case UNKNOWN:
                resource = ContextCompat.getColor(App.instance(),android.R.color.transparent);
                break;
            case AVAILABLE:
                resource = ContextCompat.getColor(App.instance(),android.R.color.transparent);
                break;
                case NONE:
                    resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_paid_non_usage);
                break;
            default:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
        }



        return resource;
    }

    /**
     * Keyed on eventStatus only. NONE gets a different colour from the default branch that covers
     * every other status.
     */
    public int getEventStatusBgColor() {
        int resource;
        switch(this.eventStatus) {

            case CHANGED:
                resource = ContextCompat.getColor(App.instance(), R.color.mf_list_item_changed);
                break;
            case CANCELLED:
                resource = ContextCompat.getColor(App.instance(), R.color.mf_list_item_cancelled);
                break;
               case NONE:
                   resource = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_paid_non_usage);
                break;
            default:
                resource = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
        }


        return resource;
    }


    /**
     * Detail-screen variant. It differs from getBookingStatusBgColor for OVERLAP, NOTIFIED and
     * CANCELLED, and every neutral or unlisted status uses the not-booked colour.
     */
    public int getBookingStatusBgDetailColor() {
        int resource;
        switch(this.bookingStatus) {

            case BOOKED:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_booked_paid);
                break;
            case BOOKED_WAITLIST:
                resource = ContextCompat.getColor(App.instance(),R.color.mf_booking_status_bg_booked_waiting);
                break;
            case CHANGED:
                resource = ContextCompat.getColor(App.instance(),R.color.mf_list_item_changed);
                break;
            case OVERLAP:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_overlap);
                break;
            case NOTIFIED:
                resource = ContextCompat.getColor(App.instance(),R.color.mf_booking_status_bg_booked_waiting);
                break;
            case CANCELLED:
                resource = ContextCompat.getColor(App.instance(),R.color.event_schedule_cancelled_event);
                break;
            case UNKNOWN:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;
            case UNBOOKED:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;
            case AVAILABLE:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);

                break;
            case NONE:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);

                break;
            default:
                resource = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
        }
        return resource;
    }

    /**
     * CHANGED uses the same colour as the list, and CANCELLED uses the event-schedule cancelled
     * colour. NONE and the default branch share the not-booked colour.
     */
    public int getEventStatusBgDetailColor() {
        int resource;
        switch(this.eventStatus) {

            case CHANGED:
                resource = ContextCompat.getColor(App.instance(), R.color.mf_list_item_changed);
                break;
            case CANCELLED:
                resource = ContextCompat.getColor(App.instance(), R.color.event_schedule_cancelled_event);
                break;
                case NONE:
                    resource = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
            default:
                resource = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
        }


        return resource;
    }


    /**
     * A positive waitListPos is appended after a space, so position 3 gives the label followed by
     * " 3". Zero or the default -1 gives the generic on-waiting-list text instead.
     */
    public String getWaitingListPositionStatus() {

        if(this.waitListPos > 0) {
            return (App.instance()).getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST) + " " + this.waitListPos;
        } else {
            return (App.instance()).getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST);
        }

    }

    /**
     * Returns the border of the first branch that matches, in this order. Any availBadgeColor
     * forces orange; with no reservation the border is grey, and an attended one is green. The
     * later branches weigh free places, the waitlist count against its capacity, and
     * isWaitListEnabled. Worked case: an unbooked user with 2 places free, waitlist 3 of capacity
     * 10 and the waitlist enabled skips the first green branch (waitlist not 0) and the
     * full-waitlist branch, so the result is orange.
     */
    public int availabilityDisplayDrawable() {

        try {
            if (this.availBadgeColor != null && this.availBadgeColor.length() > 0) {
                return R.drawable.border_orange_waitlist;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Integer waitlist = null, waitingListCap = null;

        // If reservation or its availability is null, the call throws, the catch prints it, and
        // waitlist stays null; the same holds for waitingListCap below.
        try {
            waitlist = this.reservation.availability.getWaitlist();
        } catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            waitingListCap = this.reservation.availability.getWaitingListCapacity();
        } catch(Exception ex){
            ex.printStackTrace();
        }

        if (this.reservation == null) {
            return R.drawable.border_line_gray;
        } else if (this.reservation.attended) {
            return R.drawable.border_line_green;
        } else if (this.bookingStatus!= MFSessionStatusType.BOOKED && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0 && (this.reservation.availability.getWaitlist() == null || (this.reservation.availability.getWaitlist() != null && this.reservation.availability.getWaitlist() == 0))) {
            return R.drawable.border_line_green;
        } else if (this.bookingStatus==MFSessionStatusType.BOOKED_WAITLIST && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0  ) {
            return R.drawable.border_line_green;
        } else if(this.bookingStatus!=MFSessionStatusType.BOOKED && waitlist != null && waitingListCap !=null && waitingListCap>0 && waitlist.intValue()==waitingListCap.intValue()){
            return R.drawable.border_line_red;
        } else if (this.isWaitListEnabled && waitlist != null  && waitlist >= 0) {
            return R.drawable.border_orange_waitlist;
        }else if(this.isWaitListEnabled && (this.reservation.availability.getAvailable() < 1)) {
            return R.drawable.border_orange_waitlist;
        } else if(this.reservation.availability.getAvailable() < 1) {
            return R.drawable.border_line_red;

        } else if (this.bookingStatus!=MFSessionStatusType.BOOKED && this.reservation.availability.getAvailable() > 0) {
            return R.drawable.border_line_green;
        } else {
            return R.drawable.border_line_gray;
        }
    }

    /**
     * Mirrors availabilityDisplayDrawable with colours from the application resources. Its first
     * green branch does not test for an empty waitlist, so an unbooked user with 2 places free and
     * waitlist 3 gets green here but orange from the drawable method.
     */
    public int availabilityDisplayColor() {

        if (this.availBadgeColor != null && this.availBadgeColor.length() > 0) {
            return App.instance().getResources().getColor(R.color.event_schedule_waitlist_event);
        }

        Integer waitlist = null, waitingListCap = null;

        try {
            waitlist = this.reservation.availability.getWaitlist();
        } catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            waitingListCap = this.reservation.availability.getWaitingListCapacity();
        } catch(Exception ex){
            ex.printStackTrace();
        }

        if (this.availBadgeColor != null && this.availBadgeColor.length() > 0) {
            return App.instance().getResources().getColor(R.color.event_schedule_waitlist_event);
        } else if (this.reservation == null) {
            return App.instance().getResources().getColor(R.color.android_gray_dark);
        } else if (this.reservation.attended) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        } else if (this.bookingStatus!=MFSessionStatusType.BOOKED && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0 ) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        } else if (this.bookingStatus==MFSessionStatusType.BOOKED_WAITLIST && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0  ) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        } else if(this.bookingStatus!=MFSessionStatusType.BOOKED && waitlist != null && waitingListCap !=null && waitingListCap>0 && waitlist.intValue()==waitingListCap.intValue()){
            return App.instance().getResources().getColor(R.color.android_full_badge_red_color);
        }
        else if (this.isWaitListEnabled && waitlist != null  && waitlist >= 0) {
            return App.instance().getResources().getColor(R.color.event_schedule_waitlist_event);
        }else if(this.isWaitListEnabled && (this.reservation.availability.getAvailable() < 1)) {
            return App.instance().getResources().getColor(R.color.event_schedule_waitlist_event);
        } else if(!this.isWaitListEnabled && (this.reservation.availability.getAvailable() < 1)) {
            return App.instance().getResources().getColor(R.color.android_full_badge_red_color);

        } else if (this.bookingStatus!=MFSessionStatusType.BOOKED && this.reservation.availability.getAvailable() > 0) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        } else {
            return App.instance().getResources().getColor(R.color.android_gray_dark);
        }
    }


    /**
     * An attended reservation returns the attended text first. Otherwise text is produced only for
     * an enabled reservation with availability data, for users who are neither BOOKED nor
     * NOTIFIED; every other case returns null. A non-empty availBadgeInList is returned unchanged
     * before any counting.
     */
    public String getAvailableSpaceString() {

        if (this.reservation != null && this.reservation.attended) {
            return App.instance().getResources().getString(R.string.mf_event_attended);
        } else if (this.reservation != null && this.reservation.getEnabled() && this.reservation.availability != null && this.bookingStatus != MFSessionStatusType.BOOKED && this.bookingStatus!= MFSessionStatusType.NOTIFIED) {

            if (this.availBadgeInList != null && this.availBadgeInList.length() > 0) {
                return this.availBadgeInList;
            }

            Boolean isFull = false;
            Integer availability = null,waitlist = null, waitingListCap = null, waitingListRemaining = null;

            // Each read is guarded separately, so a missing waitlist or capacity leaves only that
            // value null.
            try {
                waitlist = this.reservation.availability.getWaitlist();
            } catch(Exception ex){
                ex.printStackTrace();
            }

            try {
                waitingListCap = this.reservation.availability.getWaitingListCapacity();
            } catch(Exception ex){
                ex.printStackTrace();
            }

            // Remaining waitlist room: capacity 10 with count 7 gives 3, and capacity 10 with
            // count 10 gives 0, which marks the slot full below.
            if (waitingListCap != null && waitlist != null ){
                try {
                    waitingListRemaining = waitingListCap - waitlist;
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            try {
                availability = this.reservation.availability.getAvailable();
            } catch(Exception ex){
                ex.printStackTrace();
            }


            if (waitingListCap!=null && waitingListRemaining!=null && waitingListCap>0 && waitingListRemaining==0) {
                isFull = true;
            }
            // No free places with the waitlist disabled also counts as full.
            if (Utils.isZero(availability) && !this.isWaitListEnabled) {
                isFull = true;
            }

            String availableString="";
            // A user already on the waitlist sees the free-place count once places open up: 1 uses
            // the singular string, more uses the plural one, and 0 returns null.
            if(bookingStatus== MFSessionStatusType.BOOKED_WAITLIST){
                if(availability==0){
                    return null;
                }else if(availability==1){
                    availableString = String.format(App.getLocaleContext().getString(R.string.mf_availability_status_in_list_single), availability);
                }else {
                    availableString = String.format(App.getLocaleContext().getString(R.string.mf_availability_status_in_list), availability);
                }
            }else if (isFull) {
                availableString = App.getLocaleContext().getResources().getString(R.string.mf_availability_no_spaces_no_waiting_status_in_list);
            } else if ((isWaitListEnabled && waitlist != null  && Utils.isGreaterThanZero(waitlist))||(Utils.isNullORZero(availability))) {
                if (this.showWaitDetail) {
                    if (waitlist != null) {
                        availableString = String.format(App.getLocaleContext().getString(R.string.mf_availability_waiting_status_in_list), waitlist);
                        // For a zero count under a selected language of "de", the plain waitlist
                        // label replaces the counted text.
                        if (waitlist == 0 && Config.getInstance().getSelectedLanguage()!=null && "de".equals(Config.getInstance().getSelectedLanguage())) {
                            availableString = App.getLocaleContext().getString(R.string.mf_status_displayname_waiting_list);
                        } else if (waitlist == 0 && Locale.getDefault().getDisplayLanguage() != null && "de".equals(Locale.getDefault().getDisplayLanguage())) {
                            availableString = App.getLocaleContext().getString(R.string.mf_status_displayname_waiting_list);
                        }
                    }else{
                        availableString = App.getLocaleContext().getString(R.string.mf_status_displayname_waiting_list);
                    }
                } else {
                    availableString = App.getLocaleContext().getString(R.string.mf_status_displayname_waiting_list);
                }
            } else if(isWaitListEnabled && waitingListCap==null && waitingListRemaining==null && Utils.isNullORZero(availability)){
                availableString = App.getLocaleContext().getString(R.string.mf_status_displayname_waiting_list);
            } else if(availability == 1) {
                availableString = String.format(App.getLocaleContext().getString(R.string.mf_availability_status_in_list_single), availability);
            } else if(availability != null){
                availableString = String.format(App.getLocaleContext().getString(R.string.mf_availability_status_in_list), availability);
            } else{
                return null;
            }

            return availableString;
        }

        return null;
    }

    /**
     * Builds one styled block from the originals. Each entry with a message contributes its msg,
     * then a space and previousMsg unless that equals the text "null". A newline follows unless it
     * is the last list entry. Entries with a null msg are skipped, and getPreviousMsg is called
     * without a null check, so it must return a value.
     */
    public SpannableStringBuilder getSpannableString(){
        SpannableStringBuilder originalsText = new SpannableStringBuilder("");
        SpannableString originalText = new SpannableString("");

        for (int i = 0; i < this.originals.size(); i++) {

            MFEventStatusOriginals original = this.originals.get(i);
            if(original.getMsg() != null) {
                String line = original.getMsg();
                if (!original.getPreviousMsg().equals("null")) {
                    line = original.getMsg() + " " + original.getPreviousMsg();
                }
                if (!(i == this.originals.size() - 1)) {
                    line = line + "\n";
                }
                originalText = new SpannableString(line);
                // Only the msg part is enlarged 1.2 times and, in the next span, coloured opaque
                // black; the previousMsg part keeps the surrounding style.
                originalText.setSpan(new RelativeSizeSpan(1.2f), 0, original.getMsg().length(), 0);

                int start = original.getMsg().length();
                int end = start + original.getPreviousMsg().length();
                end = line.length();
                originalText.setSpan(new ForegroundColorSpan(0xFF000000), 0, original.getMsg().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                originalsText.append(originalText);
            }
        }
        return  originalsText;

    }


    /**
     * Grey for a waitlisted user while places remain. Green when anyone is waitlisted or
     * remainingAttendeeCount is exactly 0. Grey otherwise, including the unknown -1; for example,
     * 3 places remaining with an empty waitlist for an unbooked user gives grey.
     */
    public int getAvailabilityBgDrawable() {

        if (this.bookingStatus==MFSessionStatusType.BOOKED_WAITLIST && this.remainingAttendeeCount > 0) {
            return R.drawable.gs_list_slots_grey_bg;
        } else if (this.waitListCount > 0 || this.remainingAttendeeCount == 0) {
            return R.drawable.gs_list_slots_green_bg;
        } else {
            return R.drawable.gs_list_slots_grey_bg;
        }
    }

    /**
     * Needs site to be set.
     */
    public TimeZone getTimeZone(){
        return getSite().getTimeZone();
    }

    public String getId() {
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

    public MFScheduleItemType getType() {
        return type;
    }

    public void setType(MFScheduleItemType type) {
        this.type = type;
    }

    public MFScheduleItemLeader getLeader() {
        return leader;
    }

    public void setLeader(MFScheduleItemLeader leader) {
        this.leader = leader;
    }

    public MFCellTheme getCellTheme() {
        return cellTheme;
    }

    public void setCellTheme(MFCellTheme theme) {
        this.cellTheme = theme;
    }

    public MFSessionStatusType getBookingStatus() {
        return this.bookingStatus;
    }

    public void setBookingStatus(MFSessionStatusType statusType) {
        this.bookingStatus = statusType;
    }

    public MFEventStatusType getEventStatus() {
        return this.eventStatus;
    }

    public void setEventStatus(MFEventStatusType statusType) {
        this.eventStatus = statusType;
    }

    public int getWaitListPos() {
        return this.waitListPos;
    }

    /**
     * Returns the same bookingId field as getBookingId.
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

    public String getStatusName() {
        return statusName;
    }

    /**
     * Builds a numeric per-day key from the start time in the site's zone. It joins a two-digit
     * year, the month without padding and a two-digit day, then parses the result as a long. The
     * unpadded month makes the key five digits for months 1 to 9 and six for 10 to 12. Any
     * failure, such as a null site or start time, returns 0.
     */
    public long getListSectionId() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMdd", Locale.getDefault());
            sdf.setTimeZone(this.site.getTimeZone());
            return Long.valueOf(sdf.format(this.startTime));
        }
        catch (Exception e) {
        }
        return 0;
    }
    /**
     * Joins the weekday name, formatted in the passed zone, with ", " and a default-style date
     * string that DateTimeUtil adjusts using the site's zone. Any exception returns an empty
     * string.
     */
    public String getSectionTitle(String timeZone) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            DateFormat dateFormat = DateFormat.getDateInstance();
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            String adjustedString = DateTimeUtil.getTimeZoneAdjustedDateString(dateFormat, this.site.getTimeZone(), this.startTime);
            sdf.format(this.startTime);
            return sdf.format(this.startTime) + ", " + adjustedString;
        }
        catch (Exception e) {
            return "";
        }
    }


    /**
     * Same joining as the overload above, but the weekday is formatted in the device's default
     * zone.
     */
    public String getSectionTitle() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            DateFormat dateFormat = DateFormat.getDateInstance();
            String adjustedString = DateTimeUtil.getTimeZoneAdjustedDateString(dateFormat, this.site.getTimeZone(), this.startTime);
            sdf.format(this.startTime);
            return sdf.format(this.startTime) + ", " + adjustedString;
        }
        catch (Exception e) {
            return "";
        }
    }

    public void setWaitListPos(int waitListPos) {
        this.waitListPos = waitListPos;
    }

    /**
     * Devices using 24-hour time get "HH:mm" and the rest "hh:mm", formatted in the site's zone.
     */
    public String getTimeForBookingsList(Context context) {
        String pattern = "HH:mm";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            pattern = "HH:mm";
        } else {
            pattern = "hh:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(getSite().getTimeZone());
        return sdf.format(this.startTime);
    }

    /**
     * Example: 21:05 on a 12-hour device formats as "9:05 PM". The meridiem is then lowercased and
     * spaces removed, giving "9:05pm"; a 24-hour device gets "21:05".
     */
    public String getTimeForList(Context context) {

        String pattern = "h:mm a";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            pattern = "HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return DateTimeUtil.getTimeZoneAdjustedDateString(sdf, this.site.getTimeZone(), this.startTime).replace("AM", "am").replace("PM", "pm").replace(" ", "");
    }

    /**
     * End-time version with a zero-padded hour, for example "09:05pm".
     */
    public String getTimeToForList(Context context){
        String pattern = "hh:mm a";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            pattern = "HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return DateTimeUtil.getTimeZoneAdjustedDateString(sdf, this.site.getTimeZone(), this.endTime).replace("AM", "am").replace("PM", "pm").replace(" ", "");
    }

    /**
     * The locale's AM/PM marker for the start time in the site's zone.
     */
    public String getMeridiem() {
        SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.getDefault());
        sdf.setTimeZone(this.site.getTimeZone());
        return sdf.format(this.startTime);
    }

    /**
     * Applies the same format as getTimeToForList to the start time, and returns null on any
     * exception.
     */
    public String getDateAndTimeToDisplayForEvent(Context context){

        try {
            String pattern = "hh:mm a";
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                pattern = "HH:mm";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return DateTimeUtil.getTimeZoneAdjustedDateString(sdf, this.site.getTimeZone(), this.startTime).replace("AM", "am").replace("PM", "pm").replace(" ", "");
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Medium date with short time in the site's zone. A space before the meridiem is dropped and
     * the meridiem lowercased, so a time ending "9:05 PM" ends "9:05pm". Any exception gives null.
     */
    public String getDateAndTimeToDisplay(){
        try {

            DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            String adjustedString = DateTimeUtil.getTimeZoneAdjustedDateString(df, site.getTimeZone(), startTime);
            if(adjustedString.contains("am") || adjustedString.contains("AM") || adjustedString.contains("pm") || adjustedString.contains("PM")) {
                adjustedString = adjustedString.replace(" am", "am").replace(" pm", "pm").replace(" AM", "am").replace(" PM", "pm");
            }
            return  adjustedString;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Medium-style date of the start time in the site's zone, or null on any exception.
     */
    public String getDateToDisplay(){
        try {

            DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            return DateTimeUtil.getTimeZoneAdjustedDateString(df, site.getTimeZone(), startTime);
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Short-style start time in the site's zone; getToTimeToDisplay does the same for the end
     * time.
     */
    public String getFromTimeToDisplay(){
        try {

            DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
            return DateTimeUtil.getTimeZoneAdjustedDateString(df, site.getTimeZone(), startTime);
        }catch (Exception ex){
            return null;
        }
    }
    public String getToTimeToDisplay(){
        try {

            DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
            return DateTimeUtil.getTimeZoneAdjustedDateString(df, site.getTimeZone(), endTime);
        }catch (Exception ex){
            return null;
        }
    }
    /**
     * Weekday name in the site's zone. Only NullPointerException is caught, and it gives null.
     */
    public String getDay() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
            sdf.setTimeZone(this.site.getTimeZone());
            return sdf.format(this.startTime);
        }
        catch(NullPointerException ex) {

        }
        return null;
    }

    public String getDay(Date inputDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
            sdf.setTimeZone(this.site.getTimeZone());
            return sdf.format(inputDate);
        }
        catch(NullPointerException ex) {

        }
        return null;
    }

    /**
     * Delegates to getAvailInfoInDetailPage only for an enabled reservation; that method checks
     * the same conditions again.
     */
    public String getAvailabilityInfo() {

        String availability = null;

        if (this.reservation != null) {
            if (this.reservation.getEnabled()) {
                availability = this.getAvailInfoInDetailPage();
            }
        }

        return availability;
    }

    /**
     * Uses the default locale's currency layout with the currency code of Locale.UK, regardless of
     * the currency field set in readIO. A null price gives null.
     */
    public String getPriceToDisplay() {

        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(Currency.getInstance(Locale.UK).getCurrencyCode()) );

        if (this.getPrice() != null) {
            return format.format(this.getPrice());
        }
        else {
            return null;
        }
    }
    /**
     * The first call builds "weekday - dd-MM-yy" from the start time in the site's zone and caches
     * it in sectionKey. Later calls return the cache even after setStartTime.
     * getDateForSection(Date) shares the same cache, so whichever runs first fixes the key. A null
     * startTime returns null without touching the cache.
     */
    public String getDateForSection() {
        if (this.startTime == null) {
            return null;
        } else if (this.sectionKey != null) {
            return this.sectionKey;
        }

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yy");
        s.setTimeZone(this.site.getTimeZone());
        String dd = s.format(this.startTime);
        this.sectionKey = String.format("%1$s - %2$s", getDay(), dd);

       return this.sectionKey;
    }

    /**
     * Once sectionKey is set, it is returned whatever date is passed.
     */
    public String getDateForSection(Date date) {
        if (date == null) {
            return null;
        } else if (this.sectionKey != null) {
            return this.sectionKey;
        }

        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yy");
        s.setTimeZone(this.site.getTimeZone());
        String dd = s.format(date);
        this.sectionKey = String.format("%1$s - %2$s", getDay(date), dd);

        return this.sectionKey;
    }



    /**
     * Returns the symbol-plus-amount string built in readIO, unlike getPriceToDisplay, which
     * formats afresh.
     */
    public String getPriceDisplay() {
        return this.priceToDisplay;
    }

    public String getFormattedPriceText(){return  this.formattedPriceText;}

    public void setFormattedPriceText(String formattedPriceText) {
        this.formattedPriceText = formattedPriceText;
    }

    public void setPriceDisplay(String  priceToDisplay) {
        this.priceToDisplay = priceToDisplay;
    }

    public Integer getDuration() {
        return duration;
    }


	public Boolean getRefreshDetail(){
        return refreshDetail;
    }

    /**
     * Non-null only for an enabled reservation whose availability carries non-empty detail text.
     */
    public String getAvailInfoInDetailPage() {

        String availability = null;

        if (this.reservation != null) {
            if (this.reservation.getEnabled()) {
                if(this.reservation.availability != null && this.reservation.availability.availInfoInDetail != null && !this.reservation.availability.availInfoInDetail.isEmpty()) {
                    availability = this.reservation.availability.availInfoInDetail;
                }
                else {
                    availability = null;
                }
            }
        }

        return availability;
    }

    /**
     * Same rule as getAvailInfoInDetailPage, applied to the waiting-list text.
     */
    public String getWaitlistInDetailPage() {
        String waitlistDetail = null;

        if (this.reservation != null) {
            if (this.reservation.getEnabled()) {
                if(this.reservation.availability != null && this.reservation.availability.waitListInfoInDetail != null && !this.reservation.availability.waitListInfoInDetail.isEmpty()) {
                    waitlistDetail = this.reservation.availability.waitListInfoInDetail;
                }
                else {
                    waitlistDetail = null;
                }
            }
        }

        return waitlistDetail;
    }

    /**
     * Worked cases: 45 gives the minute string with 45, and 90 gives the hour-and-minute string
     * with 1 and 30. For 120 the remainder is 0, so the hour string shows 2. For 61 the remainder
     * of 1 is not above 1, so only the hour string with 1 is used. Null or 0 gives null.
     */
    public String getDurationToDisplay() {

        int rawDuration = 0;
        if (this.duration != null) {
            rawDuration = this.duration;
        }

        if (rawDuration == 0) {
            return null;
        }
        else if (rawDuration >= 60) {

            int remainderMin = rawDuration % 60;

            if (remainderMin > 1) {
                return String.format(App.getLocaleContext().getString(R.string.course_duration_hr_min), (rawDuration / 60), remainderMin);
            }
            else {
                return String.format(App.getLocaleContext().getString(R.string.course_duration_hr), (rawDuration / 60));
            }

        }
        else {
            return String.format(App.getLocaleContext().getString(R.string.course_duration_min), rawDuration);
        }
    }

    public void setUserStatusMsg(String userStatusMsg){
        this.userStatusMsg = userStatusMsg;
    }

    public String getUserStatusMsg(){
        return this.userStatusMsg;
    }

    public String getUserStatusTitle() {
        return userStatusTitle;
    }

    public void setUserStatusTitle(String userStatusTitle) {
        this.userStatusTitle = userStatusTitle;
    }


    public void setDuration(Integer duration) {
        this.duration = duration;
    }
    public void setRefreshDetail(Boolean refreshDetail){
        this.refreshDetail=refreshDetail;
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

    public int getMaximumAttendeeCapacity() {
        return maximumAttendeeCapacity;
    }

    public int getSlotsBooked() {
        return attendeeCount;
    }

    public int getWaitListCount() {
        return waitListCount;
    }

    public boolean isWaitingListEnabled(){
        return this.isWaitListEnabled;
    }

    /**
     * Only stores the date; sectionKey and searchIndex keep values built from the previous start
     * time.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Double getPrice() {
        return price;
    }

    public Date getStartTime() {
        return startTime;
    }
	public Location getSite() {
        return site;
    }

	    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public Date getEndTime() {
        return endTime;
    }

	  public void setShowFavourite(Boolean showFavourite) {
        isShowFavourite = showFavourite;
    }

    public Boolean getShowFavourite() {
        return isShowFavourite;
    }

    public Location getSubSite(){
        return subSite;
    }

    public ArrayList<MFScheduleItemCategory> getCategories() {
        return categories;
    }

    public MFReservation getReservation() {
        return reservation;
    }

    /**
     * Only swaps the reference; the attendee counts copied from the old reservation in readIO keep
     * their values.
     */
    public void setReservation(MFReservation reservation) {
        this.reservation = reservation;
    }

    public String getSearchIndex() {
        return searchIndex;
    }


    public ArrayList<MFEventStatusOriginals> getOriginals() {
        return originals;
    }

    /**
     * Replaces the list reference, so getSpannableString reads the new list.
     */
    public void setOriginals(ArrayList<MFEventStatusOriginals> originals) {
        this.originals = originals;

    }

    public void setAvailBadgeColor(String availBadgeColor) {
        this.availBadgeColor = availBadgeColor;
    }

    public String getAvailBadgeColor() {
        return availBadgeColor;
    }

    public void setBookedBadgeColor(String bookedBadgeColor) {
        this.bookedBadgeColor = bookedBadgeColor;
    }

    public String getBookedBadgeColor() {
        return bookedBadgeColor;
    }
}
