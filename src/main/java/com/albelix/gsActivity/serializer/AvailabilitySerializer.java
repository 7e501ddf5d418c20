/*
 * One serializer lives across successive window fetches. Each jsonDeserialize call replaces the
 * bookableItems list but appends the chosen item's slots to sections, grouping consecutive slots
 * whose start falls on the same day in the site's zone. It also moves lastFetchTime forward for
 * the next request. Once hasAnySlotHaveSpaces turns true it stays true.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSSlot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The availability of one bookable item, read window after window: its slots by day.
 */
public class AvailabilitySerializer {

    /**
     * Start of the next window in epoch milliseconds; it begins at midnight today in the site's
     * zone.
     */
    public long lastFetchTime;
    public List<BookableItem> bookableItems = new ArrayList<>();
    public List<List<GSSlot>> sections = new ArrayList<>();
    public boolean hasAnySlotHaveSpaces;
    public boolean isLastRecord;
    private final String bookableItemId;
    /**
     * Formats days as yyyyMMdd in the site's zone, and that text is used as the day key.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    public AvailabilitySerializer(String bookableItemId, TimeZone timeZone) {
        this.bookableItemId = bookableItemId;
        dayFormat.setTimeZone(timeZone);
        Calendar today = Calendar.getInstance(timeZone);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        lastFetchTime = today.getTimeInMillis();
    }

    public void jsonDeserialize(JSONObject doc) {
        try {
            JSONArray items = doc.getJSONArray("bookableItems");
            bookableItems.clear();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                bookableItems.add(new BookableItem(item));
                // Every item is added to bookableItems, but only the chosen item's slots are read.
                if (!item.getString("id").equals(bookableItemId)) continue;
                JSONArray slots = item.getJSONArray("slots");
                for (int j = 0; j < slots.length(); j++) {
                    GSSlot slot = new GSSlot(slots.getJSONObject(j), bookableItemId);
                    hasAnySlotHaveSpaces |= slot.getSpaces() > 0;
                    // Sections carry over between calls, so a window whose first slot falls on the
                    // same day as the previous window's last slot continues that section.
                    List<GSSlot> last = sections.isEmpty() ? null : sections.get(sections.size() - 1);
                    // A slot joins the last section only if its day key matches that section's
                    // first slot. For example, slots at 09:00 and 14:00 on one day share a
                    // section, while a slot the next morning opens a new one.
                    if (last == null || !dayFormat.format(last.get(0).getStartTime()).equals(dayFormat.format(slot.getStartTime()))) {
                        last = new ArrayList<>();
                        sections.add(last);
                    }
                    last.add(slot);
                }
            }
            // 691200000 ms is 8 × 86400000, eight days, so each successful call moves the window
            // eight days on, whatever the answer held.
            lastFetchTime += 691200000L;
            // A JSON error jumps past this step. Slots read so far stay, while lastFetchTime and
            // isLastRecord keep their old values.
            isLastRecord = doc.optBoolean("isLastRecord");
        } catch (JSONException e) {
        }
    }
}
