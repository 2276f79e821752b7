package com.brideno.react;

/**
 * My Library shown as a main tab: it stays in the tab layout, so it does not count as a full screen.
 */
public class MyLibraryTab extends MyLibraryFullScreen {

    @Override
    public boolean isFixScreenFragment() {
        return false;
    }
}
