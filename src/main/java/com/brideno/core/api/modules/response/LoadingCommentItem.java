package com.brideno.core.api.modules.response;

/**
 * Placeholder row shown while the comments load.
 */
public class LoadingCommentItem extends Comment {

    @Override
    public boolean isLoadingItem() {
        return true;
    }
}
