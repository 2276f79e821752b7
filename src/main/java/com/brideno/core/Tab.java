/*
 * Models a catalogue tab or collection that works both as a browsable item and as a download
 * target. Child entries sit in a map keyed by child id and are exposed either raw or as a list
 * sorted by position. Display switches are read from a string property map in which only "1"
 * counts as on. Comment access goes through the shared purchase lookup in Utilities, and the
 * sign-in lock property decides whether a collection that no product sells counts as free.
 */
package com.brideno.core;

import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.IParamDownload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A tab or collection. Bare tabs (only a name and the main-tab flag) are valid: every getter copes
 * with unset items, properties, thumbnails and resources.
 */
public class Tab implements IItem, IParamDownload {

    private String tabId;
    private String appId;
    private String name;
    /**
     * Starts as "" so a tab whose template was never set returns an empty id rather than null;
     * setTemplateId(null) still stores null.
     */
    private String templateId = "";
    private String templateName;
    private String icon;
    private String isMainTab;
    private String position;
    private String thumbnailSource;
    private String subtitle;
    private String description;
    private String previewVideoId;
    private String modularViewDisplayLimit;
    private String sourceType;
    private String tabItemPosition;
    private String tag;
    private String type;
    private String dataSource;
    private String sourceId;
    private boolean published;
    private String navBarTitleText;
    private boolean accessibleInApp;
    private int dripDays;
    /**
     * Display switches keyed by property name; this map may stay null, and every property check
     * then treats all switches as off.
     */
    private Map<String, String> properties;
    private boolean containVideo;
    private boolean items;
    /**
     * Kept by reference: setTabItems stores the caller's map and getTabItems hands that same map
     * back, so a change made by either side shows in both.
     */
    private Map<String, TabItem> tabItems;
    private Map<String, String> thumbnails;
    private List<Resource> resources;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A tab's title is its name.
     */
    @Override
    public String getTitle() {
        return name;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * "1" marks a main (bottom bar) tab; "0" and "" do not.
     */
    public void setIsMainTab(String isMainTab) {
        this.isMainTab = isMainTab;
    }

    public boolean isMainTab() {
        // Compared with the constant first, so an unset flag reads as false instead of throwing.
        return "1".equals(isMainTab);
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setThumbnailSource(String thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPreviewVideoId(String previewVideoId) {
        this.previewVideoId = previewVideoId;
    }

    public void setModularViewDisplayLimit(String modularViewDisplayLimit) {
        this.modularViewDisplayLimit = modularViewDisplayLimit;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTabItemPosition(String tabItemPosition) {
        this.tabItemPosition = tabItemPosition;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getNavBarTitleText() {
        return navBarTitleText;
    }

    public void setNavBarTitleText(String navBarTitleText) {
        this.navBarTitleText = navBarTitleText;
    }

    public boolean isAccessibleInApp() {
        return accessibleInApp;
    }

    public void setAccessibleInApp(boolean accessibleInApp) {
        this.accessibleInApp = accessibleInApp;
    }

    public void setDripDays(int dripDays) {
        this.dripDays = dripDays;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setContainVideo(boolean containVideo) {
        this.containVideo = containVideo;
    }

    /**
     * True marks a mix layout (the tab holds collections or tabs); not the item list.
     */
    public void setItems(boolean items) {
        this.items = items;
    }

    /**
     * The child items keyed by child id; null when never set.
     */
    public Map<String, TabItem> getTabItems() {
        return tabItems;
    }

    public void setTabItems(Map<String, TabItem> tabItems) {
        this.tabItems = tabItems;
    }

    /**
     * The child items ordered by their numeric position; empty, never null.
     */
    public List<TabItem> getItemList() {
        // Copies the values into a fresh list so sorting never reorders or touches the map; an
        // unset map gives an empty list.
        List<TabItem> list = tabItems == null ? new ArrayList<TabItem>() : new ArrayList<>(tabItems.values());
        Collections.sort(list, new Comparator<TabItem>() {
            @Override
            public int compare(TabItem a, TabItem b) {
                // Missing or non-numeric positions become Integer.MAX_VALUE and so sort last:
                // positions "2", "x", "1" come out as 1, 2, x. Equal positions keep the order in
                // which the map's values were read, because Collections.sort is stable.
                return Integer.compare(a.getPositionNumber(), b.getPositionNumber());
            }
        });
        return list;
    }

    public boolean hasChildren() {
        // False both for a map that was never set and for an empty one.
        return tabItems != null && !tabItems.isEmpty();
    }

    public void setThumbnails(Map<String, String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getThumbnailURI(String size) {
        // Null when no thumbnails were set or when none exists for the size key.
        return thumbnails == null ? null : thumbnails.get(size);
    }

    public List<Resource> getResources() {
        // May return null for a tab without resources; check hasResources first.
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public boolean hasResources() {
        return resources != null && !resources.isEmpty();
    }

    public Resource getResourceFromId(String resourceId) {
        // Looks up the resource id in this tab's list through the same helper that videos use.
        return Video.findResource(resources, resourceId);
    }

    /**
     * Tab property LockedUntilSignIn = "1": the collection opens only when purchased.
     */
    public boolean isLockedUntilSignInTab() {
        return isPropertyOn("LockedUntilSignIn");
    }

    public boolean displaySearch() {
        return isPropertyOn("DisplaySearch");
    }

    public boolean displayFilter() {
        return isPropertyOn("DisplayFilter");
    }

    public boolean shouldShowMoreOptions() {
        return isPropertyOn("DisplayMoreOptions");
    }

    public boolean displayNotification() {
        return isPropertyOn("DisplayNotification");
    }

    private boolean isPropertyOn(String key) {
        // Only the exact string "1" turns a switch on; "true", "yes", "0" and a missing key all
        // read as off.
        return properties != null && "1".equals(properties.get(key));
    }

    @Override
    public String getItemId() {
        return tabId;
    }

    @Override
    public boolean isCollection() {
        // Always true, whatever the type field holds.
        return true;
    }

    /**
     * Signed-in customers may comment on a collection they have access to.
     */
    @Override
    public boolean canWriteComments() {
        // No product id is passed, so only products that list this tab id among their items count.
        // The free flag is the inverse of the sign-in lock. An unlocked tab that no product sells
        // counts as purchased, while a locked one needs a purchased product. In both cases the
        // customer must also be signed in.
        return Utilities.userIsSignedIn() && Utilities.isItemPurchased(tabId, null, !isLockedUntilSignInTab());
    }

    @Override
    public String getDownloadId() {
        // The tab id serves as both download id and parent id, so the collection is its own
        // parent.
        return tabId;
    }

    @Override
    public String getParentId() {
        return tabId;
    }

    /**
     * A collection has no file of its own.
     */
    @Override
    public String getUrlPlay() {
        return "";
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        return DataDownloadType.COLLECTION;
    }
}
