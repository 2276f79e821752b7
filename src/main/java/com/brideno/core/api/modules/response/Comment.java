/*
 * Gson fills the package-private fields from the API's comment JSON through the SerializedName
 * keys, and the comment list reads them through CommentItem. Any comment with a ParentId counts as
 * a response. An absent Responses array comes back from getResponses as an empty list.
 */
package com.brideno.core.api.modules.response;

import com.brideno.core.adapter.CommentItem;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A comment from the API; a root comment carries its responses, a response its parent's id.
 */
public class Comment implements CommentItem {
    @SerializedName("CommentId")
    String commentId;
    @SerializedName("Name")
    String name;
    @SerializedName("Text")
    String text;
    @SerializedName("Avatar")
    String avatar;
    @SerializedName("Date")
    String date;
    @SerializedName("ParentId")
    String parentId;
    @SerializedName("Responses")
    List<Comment> responses;

    public String getCommentId() {
        return commentId;
    }

    public List<Comment> getResponses() {
        // Each call builds a new empty list when none was parsed, so anything added to it is not
        // kept.
        return responses == null ? new ArrayList<Comment>() : responses;
    }

    @Override
    public boolean isResponses() {
        // Any non-null ParentId, even "", marks a response.
        return parentId != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTextComment() {
        return text;
    }

    @Override
    public String getUrlThumbnail() {
        return avatar;
    }

    /**
     * The API's "yyyy-MM-dd HH:mm:ss" shown as e.g. "Jan 6, 2026"; other text is shown as it is.
     */
    @Override
    public String getDateTextComment() {
        try {
            // Locale.US keeps the parsing and the English month abbreviation the same on every
            // device language.
            return new SimpleDateFormat("MMM d, yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that does not match the input pattern is shown unchanged.
            return date;
        }
    }
}
