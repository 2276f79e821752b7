package com.brideno.refactor.navigator;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brideno.core.LVAFragment;

/**
 * A screen that may cover the main tabs; while it does, it is counted by FixScreenNavigator.
 */
public class BaseFixScreenFragment extends LVAFragment {

    public boolean isFixScreenFragment() {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (isFixScreenFragment()) {
            FixScreenNavigator.getInstance().attach();
        }
    }

    @Override
    public void onDetach() {
        if (isFixScreenFragment()) {
            FixScreenNavigator.getInstance().detach();
        }
        super.onDetach();
    }
}
