package com.albelix.personalComm;

import com.amazonaws.amplify.generated.graphql.GetConversationMessagesQuery;
import com.albelix.utils.DateUtils;
import com.albelix.utils.TimeAgo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A message of a personal-communication conversation, cached in Realm; messageParts is a JSON array. */
public class PCMessage extends RealmObject {

    @PrimaryKey
    private String id;
    private String conversationId;
    private Date createdTime;
    private String messageParts;

    public PCMessage() {
    }

    public PCMessage(GetConversationMessagesQuery.Item item) {
        id = item.id();
        conversationId = item.conversationId();
        createdTime = DateUtils.getDateFromISO8601_SSS_String(item.createdTime());
        messageParts = item.messageParts();
    }

    public String realmGet$id() {
        return id;
    }

    public Date realmGet$createdTime() {
        return createdTime;
    }

    public String realmGet$messageParts() {
        return messageParts;
    }

    /** Messages of the same day (UTC) share a section; 0 for a message without a date. */
    public long getListSectionId() {
        if (createdTime == null) {
            return 0;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyMdd", Locale.US);
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Long.parseLong(dayFormat.format(createdTime));
    }

    public String getSectionTitle() {
        return createdTime == null ? "" : TimeAgo.getTimeSectionAgo(createdTime);
    }

    public String getCreatedTimeToDisplay() {
        return DateUtils.getLocalTimeString(createdTime);
    }
}
