package com.albelix.utils;

import org.parceler.Parcel;

/**
 * The source of a screen opening (source type, its id, the club and extra meta), passed between
 * screens as the extra "SourceInfo_PARCEL_KEY".
 */
@Parcel
public class SourceInfo {

    Integer sourceType;
    String sourceId;
    String clubId;
    String meta1;

    public SourceInfo() {
    }

    public SourceInfo(int sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }
}
