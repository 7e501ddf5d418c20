/*
 * Converts an MFScheduleItem to and from an Android Parcel for the Parceler library. The write
 * method emits a fixed sequence of values. Nested objects are handed to their own $$Parcelable
 * write methods, and all of them share one IdentityCollection, so an instance met a second time is
 * written only as its integer key. The read method consumes the same sequence in the same order to
 * rebuild the object. The parcel carries no field names, so any field added, removed or moved in
 * write must change identically in read.
 */
package com.albelix.mfClass.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.albelix.locationFinder.Location$$Parcelable;

import java.util.Currency;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one MFScheduleItem so it can travel as a Parcelable, and serves as both the writer and,
 * through CREATOR and read, the reader of the item's parcel layout.
 */
public class MFScheduleItem$$Parcelable implements Parcelable, ParcelWrapper<MFScheduleItem> {

    /**
     * The wrapped item, set by the constructor and returned unchanged by getParcel; writeToParcel
     * serializes it.
     */
    private MFScheduleItem scheduleItem$$0;

    /**
     * Holds the given item as is; a null item is kept and handed to write as such.
     */
    public MFScheduleItem$$Parcelable(MFScheduleItem MFScheduleItem$$2) {
        scheduleItem$$0 = MFScheduleItem$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Starts a fresh IdentityCollection for each top-level parcel, so keys from an earlier
        // write never leak into this one.
        write(scheduleItem$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes the item's key, and on its first appearance all of its fields in a fixed order.
     * Callers that nest this item inside another object pass their own collection, so shared
     * instances are written once across the whole object graph.
     */
    public static void write(MFScheduleItem scheduleItem$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        // getKey returns -1 when this instance has not been written yet with this collection; any
        // other value means its fields are already in the parcel.
        int identity$$0 = identityCollection$$0.getKey(scheduleItem$$1);
        if (identity$$0 != -1) {
            // Repeat appearance: only the key is written, and read resolves it to the instance it
            // already built.
            parcel$$1.writeInt(identity$$0);
        } else {
            // put registers the instance and returns its new key, which is written before the
            // fields so read can tell a first appearance from a repeat.
            parcel$$1.writeInt(identityCollection$$0.put(scheduleItem$$1));
            // Nested objects are delegated with the same parcel, flags and collection, so their
            // own identity handling stays consistent with this item's.
            MFScheduleItemLeader$$Parcelable.write(scheduleItem$$1.leader, parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1.writeString(scheduleItem$$1.formattedPriceText);
            // Primitive booleans take one int, 1 for true and 0 for false. Read treats only 1 as
            // true, so any other value comes back as false.
            parcel$$1.writeInt(scheduleItem$$1.showCancel ? 1 : 0);
            parcel$$1.writeInt(scheduleItem$$1.waitingListEnabled ? 1 : 0);
            // The field is looked up by its name string through InjectionUtil. That string must
            // match the declared field in MFScheduleItem, and a rename there is not caught when
            // compiling.
            MFScheduleItemType$$Parcelable.write((MFScheduleItemType) InjectionUtil.getField(MFScheduleItemType.class, MFScheduleItem.class, scheduleItem$$1, "type"), parcel$$1, flags$$0, identityCollection$$0);
            MFCellTheme$$Parcelable.write(scheduleItem$$1.cellTheme, parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1.writeString(scheduleItem$$1.userStatusMsg);
            VideoContent$$Parcelable.write(scheduleItem$$1.videoContent, parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "activityId"));
            // Nullable Boolean layout: -1 alone for null, otherwise 1 followed by 1 or 0. For
            // example, null writes [-1] and FALSE writes [1, 0], so null stays distinct from false
            // after the round trip.
            if (scheduleItem$$1.showWaitDetail == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.showWaitDetail ? 1 : 0);
            }
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "reservationId"));
            parcel$$1.writeString(scheduleItem$$1.bookedBadgeInList);
            // Nullable Double: null writes the single int -1; 12.5 writes the int 1 followed by
            // the double 12.5. Read takes the double only after a non-negative marker.
            if (scheduleItem$$1.price == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeDouble(scheduleItem$$1.price);
            }
            if (scheduleItem$$1.isShowAddToCal == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.isShowAddToCal ? 1 : 0);
            }
            MFSpotItem$$Parcelable.write(scheduleItem$$1.spotItemCellData, parcel$$1, flags$$0, identityCollection$$0);
            if (scheduleItem$$1.isWaitListEnabled == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.isWaitListEnabled ? 1 : 0);
            }
            // The enum travels as its constant name, or as a null string. Read calls Enum.valueOf
            // on that name, so renaming or removing a constant makes older parcels throw
            // IllegalArgumentException when read.
            parcel$$1.writeString(scheduleItem$$1.bookingStatus == null ? null : scheduleItem$$1.bookingStatus.name());
            MFReservation$$Parcelable.write(scheduleItem$$1.reservation, parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1.writeString(scheduleItem$$1.id);
            // List layout: -1 for a null list, otherwise the size followed by each element. An
            // empty list writes 0 and comes back as an empty list, not null.
            if (scheduleItem$$1.offers == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(scheduleItem$$1.offers.size());
                for (MFScheduleItemOffer MFScheduleItemOffer$$1 : scheduleItem$$1.offers) {
                    MFScheduleItemOffer$$Parcelable.write(MFScheduleItemOffer$$1, parcel$$1, flags$$0, identityCollection$$0);
                }
            }
            parcel$$1.writeString(scheduleItem$$1.eventId);
            parcel$$1.writeString(scheduleItem$$1.bookedResourceName);
            // Primitive ints are written directly, with no null marker.
            parcel$$1.writeInt(scheduleItem$$1.waitListCount);
            parcel$$1.writeString(scheduleItem$$1.searchIndex);
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "resourceName"));
            parcel$$1.writeString(scheduleItem$$1.shortDescription);
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "priceDescription"));
            parcel$$1.writeString(scheduleItem$$1.availBadgeInList);
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "timeSlotId"));
            if (scheduleItem$$1.scheduleButtons == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(scheduleItem$$1.scheduleButtons.size());
                for (MFEventScheduleButtons MFEventScheduleButtons$$1 : scheduleItem$$1.scheduleButtons) {
                    MFEventScheduleButtons$$Parcelable.write(MFEventScheduleButtons$$1, parcel$$1, flags$$0, identityCollection$$0);
                }
            }
            // subSite and site both go through Location$$Parcelable with the shared collection. If
            // they are the same instance, the second write emits only its key.
            Location$$Parcelable.write(scheduleItem$$1.subSite, parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1.writeString(scheduleItem$$1.availBadgeColor);
            parcel$$1.writeInt(scheduleItem$$1.showBook ? 1 : 0);
            if (scheduleItem$$1.isShowShare == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.isShowShare ? 1 : 0);
            }
            parcel$$1.writeString(scheduleItem$$1.description);
            parcel$$1.writeInt(scheduleItem$$1.remainingAttendeeCount);
            parcel$$1.writeString(scheduleItem$$1.title);
            if (scheduleItem$$1.refreshDetail == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.refreshDetail ? 1 : 0);
            }
            parcel$$1.writeString(scheduleItem$$1.providerType);
            // Nullable Integer: the marker 1 is followed by the value itself, so a duration of 0
            // writes [1, 0] and stays distinct from null, which writes [-1].
            if (scheduleItem$$1.duration == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.duration);
            }
            parcel$$1.writeInt(scheduleItem$$1.showPay ? 1 : 0);
            if (scheduleItem$$1.isDetailsAvailable == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.isDetailsAvailable ? 1 : 0);
            }
            if (scheduleItem$$1.providerId == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.providerId);
            }
            parcel$$1.writeString(scheduleItem$$1.imageURL);
            parcel$$1.writeInt(scheduleItem$$1.maximumAttendeeCapacity);
            parcel$$1.writeString(scheduleItem$$1.statusName);
            parcel$$1.writeInt(scheduleItem$$1.attendeeCount);
            parcel$$1.writeString(scheduleItem$$1.userStatusTitle);
            // Date and Currency are written in their Java-serialized form via writeSerializable
            // and are restored by readSerializable plus a cast.
            parcel$$1.writeSerializable((Date) InjectionUtil.getField(Date.class, MFScheduleItem.class, scheduleItem$$1, "startTime"));
            parcel$$1.writeSerializable((Currency) InjectionUtil.getField(Currency.class, MFScheduleItem.class, scheduleItem$$1, "currency"));
            if (scheduleItem$$1.categories == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(scheduleItem$$1.categories.size());
                for (MFScheduleItemCategory MFScheduleItemCategory$$1 : scheduleItem$$1.categories) {
                    MFScheduleItemCategory$$Parcelable.write(MFScheduleItemCategory$$1, parcel$$1, flags$$0, identityCollection$$0);
                }
            }
            parcel$$1.writeString(scheduleItem$$1.sectionKey);
            if (scheduleItem$$1.originals == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(scheduleItem$$1.originals.size());
                for (MFEventStatusOriginals MFEventStatusOriginals$$1 : scheduleItem$$1.originals) {
                    MFEventStatusOriginals$$Parcelable.write(MFEventStatusOriginals$$1, parcel$$1, flags$$0, identityCollection$$0);
                }
            }
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "summary"));
            if (scheduleItem$$1.attended == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.attended ? 1 : 0);
            }
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "statusDesc"));
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "priceToDisplay"));
            parcel$$1.writeInt(scheduleItem$$1.reqPay ? 1 : 0);
            if (scheduleItem$$1.isShowFavourite == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.isShowFavourite ? 1 : 0);
            }
            if (scheduleItem$$1.detailNavigationAvailable == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(scheduleItem$$1.detailNavigationAvailable ? 1 : 0);
            }
            // bookingRef is a primitive int fetched by name, so it is written without a null
            // marker and read back as a plain int.
            parcel$$1.writeInt(((int) InjectionUtil.getField(int.class, MFScheduleItem.class, scheduleItem$$1, "bookingRef")));
            parcel$$1.writeInt(scheduleItem$$1.waitListPos);
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "bookingId"));
            parcel$$1.writeString(scheduleItem$$1.bookedBadgeColor);
            Location$$Parcelable.write(scheduleItem$$1.site, parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1.writeString(scheduleItem$$1.eventStatus != null ? scheduleItem$$1.eventStatus.name() : null);
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "statusText"));
            parcel$$1.writeSerializable((Date) InjectionUtil.getField(Date.class, MFScheduleItem.class, scheduleItem$$1, "endTime"));
            parcel$$1.writeString((String) InjectionUtil.getField(String.class, MFScheduleItem.class, scheduleItem$$1, "priceRange"));
            // levels is the last value written; read must finish with the matching MFLevels read,
            // or every later read of the enclosing parcel is misaligned.
            MFLevels$$Parcelable.write(scheduleItem$$1.levels, parcel$$1, flags$$0, identityCollection$$0);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public MFScheduleItem getParcel() {
        // Returns the wrapped item: the one passed to the constructor or the one rebuilt by
        // CREATOR.
        return scheduleItem$$0;
    }

    /**
     * Android's entry point for unparcelling. Each createFromParcel begins a fresh
     * IdentityCollection, mirroring writeToParcel.
     */
    public static final Parcelable.Creator<MFScheduleItem$$Parcelable> CREATOR = new Parcelable.Creator<MFScheduleItem$$Parcelable>() {
        @Override
        public MFScheduleItem$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Reads the whole item graph from the parcel's current position and wraps the result.
            return new MFScheduleItem$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public MFScheduleItem$$Parcelable[] newArray(int size) {
            return new MFScheduleItem$$Parcelable[size];
        }
    };

    /**
     * Rebuilds an MFScheduleItem by reading values in exactly the order write emitted them,
     * resolving repeated instances through the shared IdentityCollection.
     */
    public static MFScheduleItem read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
        // This is the key written first by write, either a repeat key or the key of a new
        // instance.
        int identity$$1 = parcel$$3.readInt();
        // A key already in the collection means this instance was written earlier in the same
        // parcel, so no fields follow for it here.
        if (identityCollection$$1.containsKey(identity$$1)) {
            // A reserved key belongs to an instance still being built higher up in this same read.
            // The item cannot be returned yet, so the read aborts with ParcelerRuntimeException.
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Repeat appearance: the same object built earlier is returned, so shared references
            // in the written graph stay shared after reading.
            return (MFScheduleItem) identityCollection$$1.get(identity$$1);
        }
        MFScheduleItem scheduleItem$$2;
        // Reserves a slot in the collection before the item's contents are read.
        int i = identityCollection$$1.reserve();

        scheduleItem$$2 = new MFScheduleItem();
        // The new instance fills the reserved slot before any nested read, so nested objects read
        // afterwards see that slot as taken, not reserved.
        identityCollection$$1.put(i, scheduleItem$$2);
        // Each nested read consumes that object's whole encoding, including any nested keys,
        // before the next field of this item is read.
        scheduleItem$$2.leader = MFScheduleItemLeader$$Parcelable.read(parcel$$3, identityCollection$$1);
        scheduleItem$$2.formattedPriceText = parcel$$3.readString();
        scheduleItem$$2.showCancel = parcel$$3.readInt() == 1;
        scheduleItem$$2.waitingListEnabled = parcel$$3.readInt() == 1;
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "type", MFScheduleItemType$$Parcelable.read(parcel$$3, identityCollection$$1));
        scheduleItem$$2.cellTheme = MFCellTheme$$Parcelable.read(parcel$$3, identityCollection$$1);
        scheduleItem$$2.userStatusMsg = parcel$$3.readString();
        scheduleItem$$2.videoContent = VideoContent$$Parcelable.read(parcel$$3, identityCollection$$1);
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "activityId", parcel$$3.readString());
        // The first readInt is the null marker. The second readInt runs only when the marker is
        // non-negative, so [-1] consumes one int and yields null, while [1, 1] consumes two and
        // yields true. Any negative marker counts as null.
        scheduleItem$$2.showWaitDetail = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "reservationId", parcel$$3.readString());
        scheduleItem$$2.bookedBadgeInList = parcel$$3.readString();
        // Same marker scheme, but the value after a non-negative marker is read as a double. [1,
        // 12.5] yields 12.5.
        scheduleItem$$2.price = parcel$$3.readInt() < 0 ? null : parcel$$3.readDouble();
        scheduleItem$$2.isShowAddToCal = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        scheduleItem$$2.spotItemCellData = MFSpotItem$$Parcelable.read(parcel$$3, identityCollection$$1);
        scheduleItem$$2.isWaitListEnabled = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        String string$$0 = parcel$$3.readString();
        // A null string restores a null status. Otherwise the name must match a current
        // MFSessionStatusType constant.
        scheduleItem$$2.bookingStatus = string$$0 == null ? null : (MFSessionStatusType) Enum.valueOf(MFSessionStatusType.class, string$$0);
        scheduleItem$$2.reservation = MFReservation$$Parcelable.read(parcel$$3, identityCollection$$1);
        scheduleItem$$2.id = parcel$$3.readString();
        // This is the list size written by write, or -1 for a null list.
        int int$$0 = parcel$$3.readInt();
        // A negative count yields a null list. Otherwise the ArrayList is presized to the count,
        // so a count of 0 gives an empty list.
        java.util.ArrayList<MFScheduleItemOffer> arrayList$$0 = int$$0 < 0 ? null : new java.util.ArrayList<MFScheduleItemOffer>(int$$0);
        // With a count of -1 the loop body never runs, because 0 < -1 is false, so the null list
        // is never touched.
        for (int i$$0 = 0; i$$0 < int$$0; i$$0++) {
            arrayList$$0.add(MFScheduleItemOffer$$Parcelable.read(parcel$$3, identityCollection$$1));
        }
        scheduleItem$$2.offers = arrayList$$0;
        scheduleItem$$2.eventId = parcel$$3.readString();
        scheduleItem$$2.bookedResourceName = parcel$$3.readString();
        scheduleItem$$2.waitListCount = parcel$$3.readInt();
        scheduleItem$$2.searchIndex = parcel$$3.readString();
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "resourceName", parcel$$3.readString());
        scheduleItem$$2.shortDescription = parcel$$3.readString();
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "priceDescription", parcel$$3.readString());
        scheduleItem$$2.availBadgeInList = parcel$$3.readString();
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "timeSlotId", parcel$$3.readString());
        int int$$1 = parcel$$3.readInt();
        java.util.ArrayList<MFEventScheduleButtons> arrayList$$1 = int$$1 < 0 ? null : new java.util.ArrayList<MFEventScheduleButtons>(int$$1);
        for (int i$$1 = 0; i$$1 < int$$1; i$$1++) {
            arrayList$$1.add(MFEventScheduleButtons$$Parcelable.read(parcel$$3, identityCollection$$1));
        }
        scheduleItem$$2.scheduleButtons = arrayList$$1;
        scheduleItem$$2.subSite = Location$$Parcelable.read(parcel$$3, identityCollection$$1);
        scheduleItem$$2.availBadgeColor = parcel$$3.readString();
        scheduleItem$$2.showBook = parcel$$3.readInt() == 1;
        scheduleItem$$2.isShowShare = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        scheduleItem$$2.description = parcel$$3.readString();
        scheduleItem$$2.remainingAttendeeCount = parcel$$3.readInt();
        scheduleItem$$2.title = parcel$$3.readString();
        scheduleItem$$2.refreshDetail = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        scheduleItem$$2.providerType = parcel$$3.readString();
        // Unlike the Boolean fields, the value after the marker is used as is: [1, 45] gives a
        // duration of 45.
        scheduleItem$$2.duration = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt();
        scheduleItem$$2.showPay = parcel$$3.readInt() == 1;
        scheduleItem$$2.isDetailsAvailable = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        scheduleItem$$2.providerId = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt();
        scheduleItem$$2.imageURL = parcel$$3.readString();
        scheduleItem$$2.maximumAttendeeCapacity = parcel$$3.readInt();
        scheduleItem$$2.statusName = parcel$$3.readString();
        scheduleItem$$2.attendeeCount = parcel$$3.readInt();
        scheduleItem$$2.userStatusTitle = parcel$$3.readString();
        // The casts assume the serialized objects are a Date and a Currency, matching what write
        // put in these positions.
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "startTime", (java.util.Date) parcel$$3.readSerializable());
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "currency", (java.util.Currency) parcel$$3.readSerializable());
        int int$$2 = parcel$$3.readInt();
        java.util.ArrayList<MFScheduleItemCategory> arrayList$$2 = int$$2 < 0 ? null : new java.util.ArrayList<MFScheduleItemCategory>(int$$2);
        for (int i$$2 = 0; i$$2 < int$$2; i$$2++) {
            arrayList$$2.add(MFScheduleItemCategory$$Parcelable.read(parcel$$3, identityCollection$$1));
        }
        scheduleItem$$2.categories = arrayList$$2;
        scheduleItem$$2.sectionKey = parcel$$3.readString();
        int int$$3 = parcel$$3.readInt();
        java.util.ArrayList<MFEventStatusOriginals> arrayList$$3 = int$$3 < 0 ? null : new java.util.ArrayList<MFEventStatusOriginals>(int$$3);
        for (int i$$3 = 0; i$$3 < int$$3; i$$3++) {
            arrayList$$3.add(MFEventStatusOriginals$$Parcelable.read(parcel$$3, identityCollection$$1));
        }
        scheduleItem$$2.originals = arrayList$$3;
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "summary", parcel$$3.readString());
        scheduleItem$$2.attended = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "statusDesc", parcel$$3.readString());
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "priceToDisplay", parcel$$3.readString());
        scheduleItem$$2.reqPay = parcel$$3.readInt() == 1;
        scheduleItem$$2.isShowFavourite = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        scheduleItem$$2.detailNavigationAvailable = parcel$$3.readInt() < 0 ? null : parcel$$3.readInt() == 1;
        // The int is boxed when passed to setField, and setField stores it into the primitive
        // bookingRef field by name.
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "bookingRef", parcel$$3.readInt());
        scheduleItem$$2.waitListPos = parcel$$3.readInt();
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "bookingId", parcel$$3.readString());
        scheduleItem$$2.bookedBadgeColor = parcel$$3.readString();
        scheduleItem$$2.site = Location$$Parcelable.read(parcel$$3, identityCollection$$1);
        String string$$1 = parcel$$3.readString();
        // A null string restores a null event status. Otherwise Enum.valueOf requires the name to
        // exist in MFEventStatusType.
        scheduleItem$$2.eventStatus = (MFEventStatusType) (string$$1 == null ? null : Enum.valueOf(MFEventStatusType.class, string$$1));
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "statusText", parcel$$3.readString());
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "endTime", (java.util.Date) parcel$$3.readSerializable());
        InjectionUtil.setField(MFScheduleItem.class, scheduleItem$$2, "priceRange", parcel$$3.readString());
        scheduleItem$$2.levels = MFLevels$$Parcelable.read(parcel$$3, identityCollection$$1);
        // Records the finished item under the key read from the parcel, so later repeat keys in
        // this parcel resolve to it.
        identityCollection$$1.put(identity$$1, scheduleItem$$2);
        // The returned object is fully populated, since every field was read before this point.
        return scheduleItem$$2;
    }
}
