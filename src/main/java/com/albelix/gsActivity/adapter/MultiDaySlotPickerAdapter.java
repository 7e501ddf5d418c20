/*
 * Holds the availability sections, one list of slots per day, and formats them for the picker. Day
 * titles come from each section's first slot and slot titles from start times, both in the given
 * time zone. Prices are formatted as UK currency. Slot lookups go through getSlotInfo, which
 * checks both indexes against their bounds.
 */
package com.albelix.gsActivity.adapter;

import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.module.Module;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Days of slots for the slot picker: a column a day, a cell a slot.
 */
public class MultiDaySlotPickerAdapter {

    private final Module module;
    private List<List<GSSlot>> sections = new ArrayList<>();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public MultiDaySlotPickerAdapter(TimeZone timeZone, Module module) {
        this.module = module;
        // Both formats use the time zone passed in, so days and times show in that zone rather
        // than the device's.
        dayFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
    }

    public void setSlots(AvailabilitySerializer availability) {
        // Takes the availability's section list itself; every count and lookup below reads from
        // it.
        sections = availability.sections;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public int getSlotCount(int section) {
        return sections.get(section).size();
    }

    public String getSectionTitle(int section) {
        // The day title comes from the first slot, so every section needs at least one slot.
        return dayFormat.format(sections.get(section).get(0).getStartTime());
    }

    public String getSlotTitle(int section, int slot) {
        GSSlot gsSlot = getSlotInfo(section, slot);
        // With density on, a 09:30 slot with 4 spaces reads "09:30 (4)"; with it off, it reads
        // just "09:30".
        return timeFormat.format(gsSlot.getStartTime()) + (module.getShowActivityDensity() ? " (" + gsSlot.getSpaces() + ")" : "");
    }

    public String getSlotPrice(int section, int slot) {
        // The UK locale formats in pounds, so a price of 5.5 shows as "£5.50".
        return NumberFormat.getCurrencyInstance(Locale.UK).format(getSlotInfo(section, slot).getPrice());
    }

    public GSSlot getSlotInfo(int section, int slot) {
        // Any section or slot index outside its list returns null instead of throwing.
        if (section < 0 || section >= sections.size() || slot < 0 || slot >= sections.get(section).size()) {
            return null;
        }
        return sections.get(section).get(slot);
    }
}
