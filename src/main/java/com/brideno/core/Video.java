/*
 * Holds one catalog video's metadata, filled through its setters, and hands it to the item,
 * comment and download code. The single videoId answers getId, getItemId, getDownloadId and
 * getParentId, so all of those layers key on the same value. Purchase state comes from productId
 * through Utilities.isItemPurchased, and the right to comment adds the sign-in check on top of it.
 * The play URL of a file-backed item is chosen by the original filename's extension, and the
 * running time text is worked out from the raw DurationSeconds string.
 */
package com.brideno.core;

import android.text.TextUtils;

import com.brideno.helper.Config;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.refactor.download.data.IParamDownload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A video (or an audio or PDF item served as a video). Its download id and folder are its video id.
 */
public class Video implements IItem, IParamDownload {

    private String videoId;
    /**
     * Starts as "" so getTag returns a non-null value until a setter passes null.
     */
    private String tag = "";
    private String appId;
    private String originalFilename;
    private String title;
    private String subtitle;
    private String description;
    private String thumbnailSource;
    /**
     * Starts as "", not null, until set.
     */
    private String previewVideoId = "";
    /**
     * Kept as the raw text and parsed only in getVideoEntryTimeText.
     */
    private String durationSeconds;
    private String productId;
    private String vimeoId;
    private String status;
    /**
     * Starts as "", so getDataSource is non-null until set otherwise.
     */
    private String dataSource = "";
    private String sourceId;
    private String type;
    private String tabItemPosition;
    private boolean published;
    private String instructionalVideoId;
    /**
     * True by default, so a video is accessible unless a caller turns it off.
     */
    private boolean accessibleInApp = true;
    /**
     * Any file with a non-empty language code counts as a subtitle in getSubtitleFile.
     */
    private Map<String, File> files;
    private Map<String, Chapter> chapters;
    private List<Resource> resources;
    /**
     * Maps a size key to a thumbnail URI, read by getThumbnailURI.
     */
    private Map<String, String> thumbnails;
    private long fileSize;

    /**
     * App property LockVideoDetailsScreen = "1": unpurchased videos open the purchase screen
     * instead of their details.
     */
    public static boolean isLockVideoDetailScreenProperty() {
        // Comparing from the literal gives false rather than throwing when the property is null.
        return "1".equals(LVATabUtilities.getAppProperty("LockVideoDetailsScreen"));
    }

    public String getVideoId() {
        return videoId;
    }

    public String getId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailSource(String thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    public String getPreviewVideoId() {
        return previewVideoId;
    }

    public void setPreviewVideoId(String previewVideoId) {
        this.previewVideoId = previewVideoId;
    }

    public void setDurationSeconds(String durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /**
     * The running time from DurationSeconds: "m:ss", or "h:mm:ss" from an hour; "" when unknown.
     */
    public String getVideoEntryTimeText() {
        long seconds;
        try {
            // Parsing as a double accepts fractional text, and the cast drops the fraction:
            // "125.9" becomes 125. Null or non-numeric text throws, and the catch-all turns that
            // into "".
            seconds = (long) Double.parseDouble(durationSeconds);
        } catch (Exception e) {
            return "";
        }
        // Example: 3725 s gives 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes and 3725 % 60 = 5
        // seconds, so "1:02:05".
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour the minutes are at most 59 and both parts are zero-padded: 125 s gives
        // "02:05" and 5 s gives "00:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public void setStatus(String status) {
        this.status = status;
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

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTabItemPosition(String tabItemPosition) {
        this.tabItemPosition = tabItemPosition;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setInstructionalVideoId(String instructionalVideoId) {
        this.instructionalVideoId = instructionalVideoId;
    }

    public boolean isAccessibleInApp() {
        return accessibleInApp;
    }

    public void setAccessibleInApp(boolean accessibleInApp) {
        this.accessibleInApp = accessibleInApp;
    }

    /**
     * Type "header" marks a section header row, which is not a playable video.
     */
    public boolean isSectionHeader() {
        // Comparing from the literal makes a null type false, and the case is ignored, so "HEADER"
        // also matches.
        return "header".equalsIgnoreCase(type);
    }

    /**
     * Free (no product id, or "0") unless a product sells it; otherwise purchased only when a
     * product that unlocks it is purchased.
     */
    public boolean isPurchased() {
        // A null, empty or "0" product id makes the video free. The final answer still comes from
        // Utilities.isItemPurchased with the id, the product and that flag.
        boolean free = TextUtils.isEmpty(productId) || productId.equals("0");
        return Utilities.isItemPurchased(videoId, productId, free);
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }

    /**
     * The files that carry a language code: the subtitles. Null when there are none.
     */
    public List<File> getSubtitleFile() {
        // Null when no files map was ever set.
        if (files == null) {
            return null;
        }
        List<File> subtitles = new ArrayList<>();
        for (File file : files.values()) {
            // Files with a null or empty language code are skipped.
            if (!TextUtils.isEmpty(file.getLanguageCode())) {
                subtitles.add(file);
            }
        }
        // An empty result comes back as null, so callers test for null rather than for an empty
        // list.
        return subtitles.isEmpty() ? null : subtitles;
    }

    public void setChapters(Map<String, Chapter> chapters) {
        this.chapters = chapters;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public Resource getResourceFromId(String resourceId) {
        return findResource(resources, resourceId);
    }

    /**
     * A static, package-level helper, so the same lookup works on any resource list.
     */
    static Resource findResource(List<Resource> resources, String resourceId) {
        if (resources != null) {
            for (Resource resource : resources) {
                // Null entries are skipped and the first resource whose id equals resourceId wins.
                // A null list or no match gives null.
                if (resource != null && resource.getResourceId().equals(resourceId)) {
                    return resource;
                }
            }
        }
        return null;
    }

    public void setThumbnails(Map<String, String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getThumbnailURI(String size) {
        // Null both when no map is set and when the map has no entry for that size.
        return thumbnails == null ? null : thumbnails.get(size);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String getItemId() {
        return videoId;
    }

    @Override
    public boolean isCollection() {
        // A video is never a collection.
        return false;
    }

    /**
     * Signed-in customers may comment on a video they have access to.
     */
    @Override
    public boolean canWriteComments() {
        // && short-circuits, so isPurchased is checked only for a signed-in user.
        return Utilities.userIsSignedIn() && isPurchased();
    }

    @Override
    public String getDownloadId() {
        return videoId;
    }

    @Override
    public String getParentId() {
        return videoId;
    }

    /**
     * The URL of a PDF or audio video's file (other videos download one of their files).
     */
    @Override
    public String getUrlPlay() {
        // endsWith is case-sensitive, so "guide.PDF" and a null filename both take the Mp3 branch.
        if (originalFilename != null && originalFilename.endsWith(".pdf")) {
            return Config.getUrlPDF(originalFilename);
        }
        return Config.getUrlMp3(originalFilename);
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        // VIDEO for every instance, including PDF and audio items.
        return DataDownloadType.VIDEO;
    }
}
