/*
 * A club location parsed from JSON, with the raw JSON kept alongside the fields. Text fields go
 * through the string helper so JSON null becomes Java null. Addresses are joined from their
 * non-empty parts. The distance is filled only after updateDistance is given the device position,
 * and is then shown as metres or kilometres text.
 */
package com.albelix.locationFinder;

import android.text.TextUtils;

import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A club location (site): address, contacts, position and time zone.
 */
@Parcel
public class Location {

    /**
     * The source object kept as text, returned whole by getJson.
     */
    String json;
    String locId;
    String name;
    String street;
    String postCode;
    String city;
    String phone;
    String email;
    String websiteUrl;
    String timeZone;
    double latitude;
    double longitude;
    /**
     * Boxed so that null can mean no distance has been measured yet.
     */
    Float distance;

    public Location() {
    }

    public Location(JSONObject jsonObject) {
        json = jsonObject.toString();
        locId = jsonObject.optString("id", null);
        name = string(jsonObject, "name");
        street = string(jsonObject, "street");
        postCode = string(jsonObject, "postCode");
        city = string(jsonObject, "city");
        phone = string(jsonObject, "phone");
        email = string(jsonObject, "email");
        websiteUrl = string(jsonObject, "websiteUrl");
        timeZone = string(jsonObject, "timeZone");
        // A missing coordinate defaults to 0.
        latitude = jsonObject.optDouble("latitude", 0);
        longitude = jsonObject.optDouble("longitude", 0);
    }

    private static String string(JSONObject jsonObject, String key) {
        // JSON null is checked first so it maps to Java null; a missing key also gives null
        // through the fallback.
        return jsonObject.isNull(key) ? null : jsonObject.optString(key, null);
    }

    public String getLocId() {
        return locId;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getJson() {
        return json;
    }

    public TimeZone getTimeZone() {
        // Falls back to the device default when no zone is stored; an unknown id gives GMT, as
        // TimeZone.getTimeZone does.
        return timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return join(street, city);
    }

    public String getFullAddressWithPostCode() {
        // Example: postCode AB1 and city Town give AB1 Town, and with street High St the result is
        // High St, AB1 Town. If only one of postCode or city is present, it is used alone.
        String town = postCode != null && city != null ? postCode + " " + city : join(postCode, city);
        return join(street, town);
    }

    private static String join(String... parts) {
        ArrayList<String> list = new ArrayList<>();
        for (String part : parts) if (part != null && !part.isEmpty()) list.add(part);
        // Null or empty parts are skipped; when nothing is left the result is null, not an empty
        // string.
        return list.isEmpty() ? null : TextUtils.join(", ", list);
    }

    /**
     * Sets the distance in metres from the device's position.
     */
    public void updateDistance(android.location.Location from) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0].
        android.location.Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude, result);
        distance = result[0];
    }

    public Float getDistance() {
        return distance;
    }

    public String getPrintableDistance() {
        if (distance == null) return null;
        // Example: 850.4 gives 850 m and 1530 gives 1.5 km, both formatted in the device locale.
        if (distance < 1000) return String.format(Locale.getDefault(), "%d m", Math.round(distance));
        return String.format(Locale.getDefault(), "%.1f km", distance / 1000);
    }
}
