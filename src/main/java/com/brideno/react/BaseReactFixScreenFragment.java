package com.brideno.react;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.refactor.navigator.FixScreenNavigator;

/**
 * A fix-screen fragment registers with FixScreenNavigator when attached and unregisters when
 * detached, so a view rebuilt while it stays attached keeps it counted.
 */
public abstract class BaseReactFixScreenFragment extends ReactFragment {

    /**
     * Final, so subclasses cannot replace onCreate.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    public boolean isFixScreenFragment() {
        return true;
    }

}
