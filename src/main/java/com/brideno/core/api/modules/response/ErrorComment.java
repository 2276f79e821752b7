package com.brideno.core.api.modules.response;

/**
 * Placeholder row shown when there are no comments to show or the user is signed out.
 */
public class ErrorComment extends Comment {

    @Override
    public boolean isErrorItem() {
        return true;
    }
}
