package com.brideno.core.adapter;

/**
 * One row of a comment thread: a comment, a response, or the error or loading placeholder.
 */
public interface CommentItem {

    default boolean isErrorItem() {
        return false;
    }

    default boolean isLoadingItem() {
        return false;
    }

    boolean isResponses();

    String getName();

    String getTextComment();

    String getUrlThumbnail();

    String getDateTextComment();
}
