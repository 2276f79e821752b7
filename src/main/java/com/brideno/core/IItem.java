package com.brideno.core;

/**
 * A video or a tab/collection as favourites, watchlist and comments see it.
 */
public interface IItem {

    String getItemId();

    String getType();

    boolean isCollection();

    String getSourceId();

    String getDataSource();

    boolean canWriteComments();
}
