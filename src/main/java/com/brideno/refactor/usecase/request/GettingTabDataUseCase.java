/*
 * Turns a JSON array of tab records into a GettingTabData: a map of Tab objects keyed by tab id
 * plus a list of the ids of tabs that have a preview video. The online and offline response
 * handlers both run the same parse and either emit the result or emit an error when parsing gave
 * up on a JSONException. Before any record is read, the map is seeded with a built-in search tab
 * under "SearchScreen". The first tab whose properties mark an auto collection as "today" also
 * adds a stub entry under "today". Requests send JSON content headers and the app key.
 */
package com.brideno.refactor.usecase.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.refactor.usecase.base.GettingArrayResponseUseCase;
import com.brideno.refactor.usecase.data.GettingTabData;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Supplies the tag, cache key and headers for the array-response base class and converts each
 * returned array into one GettingTabData for the emitter.
 */
public class GettingTabDataUseCase extends GettingArrayResponseUseCase<GettingTabData> {

    @Override
    protected String getTag() {
        return "Tab";
    }

    @Override
    protected String getNameCacheKey() {
        return "Tab";
    }

    @Override
    protected Map<String, String> getHeaders() {
        // A new map is built on each call, and the app key is read from the static field at that
        // moment, so a key set later is picked up by the next request.
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        headers.put("x-api-key", IntegrationVidApp.appKey);
        return headers;
    }

    @Override
    protected void handleResponseOnBackgroundForOnline(JSONArray response, ObservableEmitter<GettingTabData> e) {
        // getTabData returns null only after catching a JSONException, so one malformed record
        // turns the whole batch into an error rather than a partial result.
        GettingTabData gettingTabData = getTabData(response);

        if (gettingTabData != null) {
            e.onNext(gettingTabData);
        } else {
            // The exception only signals that parsing failed; its message carries no detail about
            // which field was wrong.
            e.onError(new NullPointerException("try/catch"));
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<GettingTabData> e) {
        // Volley errors are passed to the subscriber unchanged, with no retry or fallback here.
        e.onError(error);
    }

    @Override
    protected void handleResponseOnBackgroundForOffline(JSONArray response, ObservableEmitter<GettingTabData> e) {
        // Cached arrays go through the same parser as fresh ones, so both must share one record
        // format.
        GettingTabData gettingTabData = getTabData(response);

        if(gettingTabData != null) {
            e.onNext(gettingTabData);
        }else {
             e.onError(new NullPointerException("try/catch"));
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<GettingTabData> e) {
        e.onError(error);
    }


    /**
     * Walks the array once, building each Tab from its scalar fields, properties, items,
     * thumbnails and resources, then stores it by TabId; any required key that is missing throws
     * JSONException, which is caught below and yields null.
     */
    private GettingTabData getTabData(JSONArray response) {
        try {
            JSONArray tabs = response;


            // Besides real tab ids this map can hold the synthetic keys "SearchScreen" and
            // "today", so it may have more entries than the array has records.
            Map<String, Tab> vidAppTabs = new HashMap<String, Tab>();
            // Filled in response order with the ids of tabs whose preview id counts as set.
            ArrayList<String> previewItems = new ArrayList<String>();


            int tabQty = tabs.length();

            //----------------- Set up Search screen tab


            setUpSearchScreenTab(vidAppTabs);


            // The search tab is inserted before this loop, so a record whose TabId is
            // "SearchScreen" replaces it when the record is put at the end of its iteration.
            for (int i = 0; i < tabQty; i++) {

                Tab tab = new Tab();

                // Tab Id
                String tabId = tabs.getJSONObject(i).getString("TabId");


                // Read with getString, so a record without PreviewVideoId aborts the whole parse.
                String previewVideoId = tabs.getJSONObject(i).getString("PreviewVideoId");
                // Empty, "0" and "-1" all mean no preview; for example "0" is skipped while "57"
                // adds the tab id.
                if ((!TextUtils.isEmpty(previewVideoId)) &&
                        (!previewVideoId.equals("0")) && (!previewVideoId.equals("-1"))) {
                    previewItems.add(tabId);
                }
                tab.setTabId(tabId);
                tab.setAppId(tabs.getJSONObject(i).getString("AppId"));
                tab.setName(tabs.getJSONObject(i).getString("Name"));
                tab.setTemplateId(tabs.getJSONObject(i).getString("TemplateId"));
                tab.setIcon(tabs.getJSONObject(i).getString("Icon"));
                tab.setIsMainTab(tabs.getJSONObject(i).getString("IsMainTab"));
                tab.setPosition(tabs.getJSONObject(i).getString("Position"));
                tab.setThumbnailSource(tabs.getJSONObject(i).getString("ThumbnailSource"));
                tab.setSubtitle(tabs.getJSONObject(i).getString("Subtitle"));
                tab.setDescription(tabs.getJSONObject(i).getString("Description"));
                tab.setPreviewVideoId(previewVideoId);
                // optString gives "" for a missing key instead of throwing, so this field and the
                // other opt* fields below are optional.
                tab.setModularViewDisplayLimit(tabs.getJSONObject(i).optString("ModularViewDisplayLimit"));
                tab.setType(tabs.getJSONObject(i).getString("Type"));
                tab.setDataSource(tabs.getJSONObject(i).getString("DataSource"));
                tab.setSourceType(tabs.getJSONObject(i).getString("SourceType"));
                tab.setSourceId(tabs.getJSONObject(i).getString("SourceId"));
                tab.setTemplateName(tabs.getJSONObject(i).getString("TemplateName"));
                // Only the exact string "Published" counts; a missing field yields "" and so
                // false.
                tab.setPublished(tabs.getJSONObject(i).optString("Published").equals("Published"));
                tab.setNavBarTitleText(tabs.getJSONObject(i).optString("NavBarTitleText"));
                try {
                    // getInt accepts a number or a numeric string; any other value is non-zero
                    // true, zero is false.
                    tab.setAccessibleInApp(tabs.getJSONObject(i).getInt("AccessibleInApp") != 0);
                } catch (Exception e) {
                    // A missing or non-numeric AccessibleInApp falls back to accessible rather
                    // than failing the parse.
                    tab.setAccessibleInApp(true);
                }
                // optInt yields 0 when DripDays is absent.
                tab.setDripDays(tabs.getJSONObject(i).optInt("DripDays"));
                // A 1-based position taken from the array index, for example index 0 gives "1",
                // independent of the Position field.
                tab.setTabItemPosition(String.valueOf(i + 1));

                tab.setTag(tabs.getJSONObject(i).optString("Tag"));


                // Properties
                Iterator<String> tabProperties = tabs.getJSONObject(i).getJSONObject("Properties").keys();
                // Properties must exist as an object, but setProperties is only called when it has
                // at least one key, so an empty object leaves the tab's properties unset.
                if (tabProperties.hasNext()) {
                    Map<String, String> properties = new HashMap<String, String>();
                    while (tabProperties.hasNext()) {
                        String key = tabProperties.next();
                        String value = tabs.getJSONObject(i).getJSONObject("Properties").getString(key);
                        properties.put(key, value);

                        // Matching ignores case, so "Today" and "TODAY" both trigger the stub.
                        if (key.equals("AutoCollectionPublishedDate") && value.toLowerCase().equals("today")) {
                            Tab existingTodayTab = vidAppTabs.get("today");
                            // Only the first matching tab registers; the stub holds nothing but
                            // that tab's id.
                            if (existingTodayTab == null) {
                                Tab todayTab = new Tab();
                                todayTab.setTabId(tabId);
                                vidAppTabs.put("today",todayTab);
                            }
                        }

                    }
                    tab.setProperties(properties);
                }

                // Set tabItem to TabItem array
                // ================= TabItem Start ==========================
                JSONArray tabItems = tabs.getJSONObject(i).getJSONArray("Items");
                // Items are keyed by ChildId, so a duplicate ChildId keeps only the last item.
                Map<String, TabItem> items = new HashMap<String, TabItem>();


                // Set when any item is a collection or a tab.
                boolean isTabMixLayout = false;
                // Set when any item is a video, so the tab records whether it contains videos.
                boolean hasVideo = false;
                for (int j = 0; j < tabItems.length(); j++) {
                    TabItem tabItem = new TabItem();
                    tabItem.setTabId(tabItems.getJSONObject(j).getString("TabId"));

                    tabItem.setChildId(tabItems.getJSONObject(j).getString("ChildId"));
                    tabItem.setType(tabItems.getJSONObject(j).getString("Type"));
                    tabItem.setPosition(tabItems.getJSONObject(j).getString("Position"));
                    tabItem.setDataSource(tabItems.getJSONObject(j).getString("DataSource"));

                    if (tabItem.getType().equals("collection")
                            || (tabItem.getType().equals("tab"))) {
                        isTabMixLayout = true;
                    }


                    if (tabItem.getType().equals("video")) {
                        hasVideo = true;
                    }

                    // Put into hashmap
                    items.put(tabItem.getChildId(), tabItem);
                }
                tab.setContainVideo(hasVideo);

                // The boolean passed here marks a mixed layout, not the items themselves.
                tab.setItems(isTabMixLayout); //Items (true-> Mix Tab Layout)
                tab.setTabItems(items); //TabItem(s)
                // =================== TabItems End


                // ============= Thumbnails Start ===================
                Iterator<String> tabThumbnails = tabs.getJSONObject(i).getJSONObject("Thumbnails").keys();
                // As with properties, thumbnails are only assigned when the required object is
                // non-empty.
                if (tabThumbnails.hasNext()) {
                    Map<String, String> thumbnails = new HashMap<String, String>();
                    while (tabThumbnails.hasNext()) {
                        String key = tabThumbnails.next();
                        String value = tabs.getJSONObject(i).getJSONObject("Thumbnails").getString(key);
                        thumbnails.put(key, value);
                    }
                    tab.setThumbnails(thumbnails);
                }
                // ============= Thumbnails End ================


                // ================== Resources Start ====================
                JSONArray resources = tabs.getJSONObject(i).optJSONArray("Resources");

                // An empty or missing resources array leaves the tab's resources unset.
                if (resources != null && resources.length() > 0) {

                    List<Resource> resourceList = new ArrayList<>();
                    for (int j = 0; j < resources.length(); j++) {
                        Resource res = new Resource();

                        res.setOriginalUrl(resources.getJSONObject(j).getString("OriginalUrl"));
                        res.setParentId(resources.getJSONObject(j).getString("ParentId"));
                        res.setParentType(resources.getJSONObject(j).getString("ParentType"));
                        res.setResourceId(resources.getJSONObject(j).getString("ResourceId"));
                        res.setTitle(resources.getJSONObject(j).getString("Title"));
                        res.setType(resources.getJSONObject(j).getString("Type"));
                        res.setUrl(resources.getJSONObject(j).getString("Url"));


                        // Put into a list
                        resourceList.add(res);
                    }
                    tab.setResources(resourceList);
                }

                // ============= Resources End ================

                vidAppTabs.put(tabId, tab);
            }

            // The preview list is built separately from the map, so a duplicated tab id keeps one
            // map entry but can appear twice in the list.
            return new GettingTabData(vidAppTabs, previewItems);


        } catch (JSONException ex) {
            // The failure is only printed; the caller sees null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the existing "SearchScreen" entry if the map already has one, otherwise builds it
     * from the current app id and data source, stores it and returns it, so calling it twice adds
     * only one entry.
     */
    public static Tab setUpSearchScreenTab(Map<String, Tab> vidAppTabs) {
        Tab searchScreenTab = vidAppTabs.get("SearchScreen");
        if (searchScreenTab == null) {
            searchScreenTab = new Tab();
            searchScreenTab.setTabId("SearchScreen");
            searchScreenTab.setDataSource(LVATabUtilities.getDataSource());
            searchScreenTab.setAppId(LVATabUtilities.getAppId());
            searchScreenTab.setTemplateId("2");
            searchScreenTab.setTemplateName("Videos (Small Thumbnails)");
            searchScreenTab.setType("collection");
            searchScreenTab.setSourceId("");
            searchScreenTab.setIsMainTab("0");
            searchScreenTab.setName("Search");
            searchScreenTab.setIcon("");

            vidAppTabs.put("SearchScreen", searchScreenTab);
        }
        return searchScreenTab;
    }
}
