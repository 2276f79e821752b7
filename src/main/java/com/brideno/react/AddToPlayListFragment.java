/*
 * Carries an item's id from newInstanceItem through the fragment arguments into the React
 * component's props, under the same "ItemId" key. The id is read back from the arguments each time
 * props are built, so it survives fragment recreation.
 */
package com.brideno.react;

import android.os.Bundle;

import com.brideno.core.IItem;

/**
 * The "AddToPlayList" React component: adds one item to a custom playlist.
 */
public class AddToPlayListFragment extends BaseReactFixScreenFragment {

    private static final String ITEM_ID = "ItemId";

    public static AddToPlayListFragment newInstanceItem(IItem item) {
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, item.getItemId());
        AddToPlayListFragment fragment = new AddToPlayListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getMainComponentName() {
        return "AddToPlayList";
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProps = getStandardProperties();
        // A fragment created without newInstanceItem has no arguments, so ItemId is sent as null.
        initialProps.putString(ITEM_ID, getArguments() == null ? null : getArguments().getString(ITEM_ID));
        return initialProps;
    }
}
