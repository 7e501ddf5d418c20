/*
 * Holds one chat comment for the video player's stream. It is built either from text the user
 * typed (marked as sending and stamped with the current time) or from a GraphQL list-query item or
 * add-comment subscription item. For remote items it parses the ISO-8601 created time. When the
 * author is the current user, the self-username string is shown instead of their name.
 */
package com.albelix.videoPlayer;

import com.amazonaws.amplify.generated.graphql.DidAddItemCommentSubscription;
import com.amazonaws.amplify.generated.graphql.ListAllItemCommentsQuery;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;
import com.albelix.utils.TimeAgo;

import java.util.Date;

public class Comment {
    public String text;
    public String id;
    public String userName;
    public String userId;
    public String ackId;
    public Date time;
    /**
     * Starts true. Only the local-text constructor changes state, by setting sending.
     */
    public boolean sent = true;
    public boolean sending = false;

    /**
     * A locally typed comment has no id, userId or ackId until the server echoes it.
     */
    public Comment(String comment) {
        text = comment;
        time = new Date();
        this.userName = App.instance().getString(R.string.COMMENT_STREAM_SELF_USERNAME);
        sending = true;
    }

    /**
     * The id field stays null for comments built from the list query.
     */
    public Comment(ListAllItemCommentsQuery.ListAllItemComment comment) {
        this.text = comment.content();
        // With no created time, time stays null and getMessageTimeToDisplay returns null.
        if (comment.createdTime()!=null) {
            this.time = DateUtils.getDateFromISO8601_SSS_String(comment.createdTime());
        }
        this.userId = comment.userId();
        this.ackId = comment.ackId();
        this.userName = comment.name();
        AppUser currentUser = Config.getInstance().getCurrentUser();
        // List items are matched against the current user's member id, ignoring case. The
        // subscription constructor compares the mf user id instead.
        if (userId.equalsIgnoreCase(currentUser.getMemberId())){
            this.userName = App.instance().getString(R.string.COMMENT_STREAM_SELF_USERNAME);
        }
        this.userId = comment.userId();

    }

    public Comment(DidAddItemCommentSubscription.DidAddItemComment comment) {
        this.text = comment.content();
        if (comment.createdTime()!=null) {
            this.time = DateUtils.getDateFromISO8601_SSS_String(comment.createdTime());
        }
        this.id = comment.id();
        this.userId = comment.userId();
        this.ackId = comment.ackId();
        this.userName = comment.name();

        AppUser currentUser = Config.getInstance().getCurrentUser();
        // Subscription items are matched against the mf user id, not the member id used for list
        // items.
        if (userId.equalsIgnoreCase(currentUser.getMfUserId())){
            this.userName = App.instance().getString(R.string.COMMENT_STREAM_SELF_USERNAME);
        }
        this.userId = comment.userId();
    }

    public String getText() {
        return text;
    }

    /**
     * Returns a relative label such as just now or 3 minutes ago, computed by TimeAgo.getTimeAgo
     * at call time.
     */
    public String getMessageTimeToDisplay() {
        if (time != null) {
            return TimeAgo.getTimeAgo(time);
        }
        return null;
    }


}
