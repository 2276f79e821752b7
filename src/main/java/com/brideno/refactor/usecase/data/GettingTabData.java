/*
 * Carries a tab map and a list of preview item strings together as one value; both final fields
 * are set once in the constructor and returned as the same objects, not copies.
 */
package com.brideno.refactor.usecase.data;

import com.brideno.core.Tab;

import java.util.ArrayList;
import java.util.Map;

public class GettingTabData {

    private final Map<String, Tab> vidAppTabs;
    private final ArrayList<String> previewItems;

    public GettingTabData(Map<String, Tab> vidAppTabs, ArrayList<String> previewItems) {
        this.vidAppTabs = vidAppTabs;
        this.previewItems = previewItems;
    }

    public Map<String, Tab> getVidAppTabs() {
        return vidAppTabs;
    }

    public ArrayList<String> getPreviewItems() {
        return previewItems;
    }
}
