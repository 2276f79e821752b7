/*
 * Turns a JSON array of video records into a GettingVideoData: a map of Video objects keyed by
 * VideoId plus the ids of videos that have a preview. Each record's files, chapters, resources and
 * thumbnails are parsed into the video. Each finished video is passed, with its tag and upload
 * date, to a TodayVideoHandler created for that parse. The online and offline handlers share this
 * parse and emit either the data or an error when a JSONException made it return null.
 */
package com.brideno.refactor.usecase.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brideno.core.Chapter;
import com.brideno.core.File;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.Video;
import com.brideno.refactor.todayTab.TodayVideoHandler;
import com.brideno.refactor.usecase.base.GettingArrayResponseUseCase;
import com.brideno.refactor.usecase.data.GettingVideoData;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the tag, cache key and headers for the array-response base class and converts each
 * returned array into one GettingVideoData.
 */
public class GettingVideoDataUseCase extends GettingArrayResponseUseCase<GettingVideoData> {

    @Override
    protected String getTag() {
        return "Videos";
    }

    @Override
    protected String getNameCacheKey() {
        return "Videos";
    }

    @Override
    protected Map<String, String> getHeaders() {
        // Built the same way as the tab request headers, with a new map on each call.
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        headers.put("accept", "application/json");
        headers.put("x-api-key", IntegrationVidApp.appKey);
        return headers;
    }

    @Override
    protected void handleResponseOnBackgroundForOnline(JSONArray response, ObservableEmitter<GettingVideoData> e) {
        // parseVideo returns null only after a JSONException, so a single bad record fails the
        // whole batch.
        GettingVideoData gettingVideoData = parseVideo(response);
        if (gettingVideoData != null) {
            e.onNext(gettingVideoData);
        }else {
            // The exception only signals a parse failure and carries no detail of the cause.
            e.onError(new NullPointerException("try/catch"));
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOnline(VolleyError error, ObservableEmitter<GettingVideoData> e) {
        e.onError(error);
    }

    @Override
    protected void handleResponseOnBackgroundForOffline(JSONArray response, ObservableEmitter<GettingVideoData> e) {
        // Cached and fresh arrays are parsed identically, so both must share one format.
        GettingVideoData gettingVideoData = parseVideo(response);
        if (gettingVideoData != null) {
            e.onNext(gettingVideoData);
        }else {
            e.onError(new NullPointerException("try/catch"));
        }
    }

    @Override
    protected void handleErrorOnBackgroundForOffline(VolleyError error, ObservableEmitter<GettingVideoData> e) {
        e.onError(error);
    }

    /**
     * Builds each Video in array order from required scalar fields, nested files, chapters,
     * resources and thumbnails, records its preview state, passes it to the today handler, then
     * stores it by VideoId; a duplicate VideoId keeps the last record.
     */
    private GettingVideoData parseVideo(JSONArray response) {
        try {
            JSONArray videos = response;
            int videoQty = videos.length();
            // One handler per parse; each video is handed to it only after all of its fields are
            // set.
            TodayVideoHandler todayVideoHandler = new TodayVideoHandler();

            Map<String, Video> vidAppVideos = new HashMap<String, Video>();
            ArrayList<String> previewItems = new ArrayList<String>();

            for (int i = 0; i < videoQty; i++) {

                Video video = new Video();

                // Video Id
                String videoId = videos.getJSONObject(i).getString("VideoId");

                video.setVideoId(videoId);
                // Tag is required here, whereas tabs read it with optString.
                video.setTag(videos.getJSONObject(i).getString("Tag"));
                video.setAppId(videos.getJSONObject(i).getString("AppId"));
                video.setOriginalFilename(videos.getJSONObject(i).getString("OriginalFilename"));
                video.setTitle(videos.getJSONObject(i).getString("Title"));
                video.setSubtitle(videos.getJSONObject(i).getString("Subtitle"));
                video.setDescription(videos.getJSONObject(i).getString("Description"));
                video.setThumbnailSource(videos.getJSONObject(i).getString("ThumbnailSource"));
                video.setPreviewVideoId(videos.getJSONObject(i).getString("PreviewVideoId"));
                video.setDurationSeconds(videos.getJSONObject(i).getString("DurationSeconds"));
                // For one specific app id, a product id longer than five characters gets ".1"
                // appended; for example "abc123" becomes "abc123.1" while "abc12" is kept as it
                // is.
                if (LVATabUtilities.getAppId().equals("FaceYogaForYourBusyLife")) {
                    String pid = videos.getJSONObject(i).getString("ProductId");
                    if (pid.length() > 5)
                        video.setProductId(videos.getJSONObject(i).getString("ProductId") + ".1");
                    else
                        video.setProductId(videos.getJSONObject(i).getString("ProductId"));

                } else {
                    video.setProductId(videos.getJSONObject(i).getString("ProductId"));
                }


                video.setVimeoId(videos.getJSONObject(i).getString("VimeoId"));
                video.setStatus(videos.getJSONObject(i).getString("Status"));
                video.setDataSource(videos.getJSONObject(i).getString("DataSource"));
                video.setSourceId(videos.getJSONObject(i).getString("SourceId"));
                video.setType(videos.getJSONObject(i).getString("Type"));
                // A 1-based position from the array index, for example index 2 gives "3".
                video.setTabItemPosition(String.valueOf(i + 1));

                // Only the exact string "Published" counts; a missing field gives false.
                video.setPublished(videos.getJSONObject(i).optString("Published").equals("Published"));

                // The instructional id is set only when present and non-empty, so otherwise the
                // Video keeps its default.
                if (!TextUtils.isEmpty(videos.getJSONObject(i).optString("InstructionalVideoId"))) {
                    video.setInstructionalVideoId(videos.getJSONObject(i).optString("InstructionalVideoId"));
                }


                try {
                    // getInt accepts numbers and numeric strings; zero means not accessible.
                    video.setAccessibleInApp(videos.getJSONObject(i).getInt("AccessibleInApp") != 0);
                } catch (Exception e) {
                    // A missing or non-numeric value falls back to accessible instead of failing
                    // the parse.
                    video.setAccessibleInApp(true);
                }


                // ==================== Files Start

                JSONArray fileArray = videos.getJSONObject(i).getJSONArray("Files");
                // Files is a required array; files are keyed by VideoFileId, and an empty array
                // still assigns an empty map.
                Map<String, File> files = new HashMap<String, File>();

                for (int j = 0; j < fileArray.length(); j++) {
                    File file = new File();
                    JSONObject fileJson = fileArray.getJSONObject(j);
                    String vidFileId = fileJson.getString("VideoFileId");
                    file.setVideoFileId(vidFileId);
                    file.setOriginalFilename(fileJson.getString("OriginalFilename"));
                    file.setVideoId(fileJson.getString("VideoId"));
                    file.setType(fileJson.getString("Type"));
                    file.setUrl(fileJson.getString("URL"));
                    file.setSize(fileJson.getString("Size"));
                    file.setLanguageDisplayName(fileJson.optString("LanguageDisplayName"));
                    file.setLanguageCode(fileJson.optString("LanguageCode"));
                    // put to array
                    files.put(vidFileId, file);
                }
                video.setFiles(files);
                // ==================== Files End

                // ====================== Chapters Start
                JSONArray chapterArray = videos.getJSONObject(i).getJSONArray("Chapters");
                // Chapters is required but only assigned when non-empty, so an empty array leaves
                // the video's chapters unset; chapters are keyed by ChapterId.
                if (chapterArray.length() > 0) {
                    Map<String, Chapter> chapters = new HashMap<String, Chapter>();
                    for (int k = 0; k < chapterArray.length(); k++) {
                        Chapter chp = new Chapter();

                        String chpId = chapterArray.getJSONObject(k).getString("ChapterId");
                        chp.setChapterId(chpId);
                        chp.setAppId(chapterArray.getJSONObject(k).getString("AppId"));
                        chp.setVideoId(chapterArray.getJSONObject(k).getString("VideoId"));
                        chp.setTitle(chapterArray.getJSONObject(k).getString("Title"));
                        chp.setVideoEntryTime(chapterArray.getJSONObject(k).getString("VideoEntryTime"));
                        chp.setPosition(chapterArray.getJSONObject(k).getString("Position"));

                        // Put into array
                        chapters.put(chpId, chp);

                    }
                    video.setChapters(chapters);
                }
                // ====================== Chapters End

                // ============= Assign Resource to video
                JSONArray resourceArray = videos.getJSONObject(i).getJSONArray("Resources");
                // Resources is required here, unlike on tabs, and is only assigned when non-empty.
                if (resourceArray.length() > 0) {
                    List<Resource> resources = new ArrayList<>();
                    for (int l = 0; l < resourceArray.length(); l++) {
                        Resource resource = new Resource();
                        resource.setOriginalUrl(resourceArray.getJSONObject(l).getString("OriginalUrl"));
                        resource.setParentId(resourceArray.getJSONObject(l).getString("ParentId"));
                        resource.setParentType(resourceArray.getJSONObject(l).getString("ParentType"));
                        resource.setResourceId(resourceArray.getJSONObject(l).getString("ResourceId"));
                        resource.setTitle(resourceArray.getJSONObject(l).getString("Title"));
                        resource.setType(resourceArray.getJSONObject(l).getString("Type"));
                        resource.setUrl(resourceArray.getJSONObject(l).getString("Url"));
                        // put into array
                        resources.add(resource);
                    }
                    video.setResources(resources);
                }

                // ============= Thumbnails Start ===================
                Iterator<String> videoThumbnails = videos.getJSONObject(i).getJSONObject("Thumbnails").keys();
                // Unlike tabs, thumbnails are always assigned, even as an empty map when the
                // object has no keys.
                Map<String, String> thumbnails = new HashMap<String, String>();
                while (videoThumbnails.hasNext()) {
                    String key = videoThumbnails.next();
                    String value = videos.getJSONObject(i).getJSONObject("Thumbnails").getString(key);
                    thumbnails.put(key, value);
                }
                video.setThumbnails(thumbnails);

                // Video has preview if preview Id is not empty, not -1 and not 0
                if ((!video.getPreviewVideoId().equals("")) &&
                        (!video.getPreviewVideoId().equals("-1")) && (!video.getPreviewVideoId().equals("0"))) {
                    // Empty, "-1" and "0" mean no preview; any other id, for example "88", adds
                    // this video's id.
                    previewItems.add(video.getVideoId());
                }

                // optString yields "" when the upload date is absent, and that empty string is
                // what the handler receives.
                String sourceDateUploaded = videos.getJSONObject(i).optString("SourceDateUploaded");
                todayVideoHandler.setupTodayTabItem(video.getTag(), sourceDateUploaded, video);

                // put to vidAppVideos
                vidAppVideos.put(videoId, video);
            }

            // Returned only when every record parsed.
            return new GettingVideoData(vidAppVideos, previewItems);
        } catch (JSONException e) {
            // The failure is printed and the caller receives null.
            e.printStackTrace();
        }
        return null;
    }

}
