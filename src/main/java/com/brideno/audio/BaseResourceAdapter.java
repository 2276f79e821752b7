/*
 * Shows a list of Resource items as rows, picking a row holder for each file type, and sends taps
 * either to a per-type callback or to a purchase prompt. getItemViewType turns the resource's type
 * string into a ResourceType value, and onCreateViewHolder turns that value back into a holder
 * class; every holder inflates the same row layout and only shows or hides parts of it. Audio rows
 * drive the AudioPlayerImpl singleton: a tap starts playback, hands the row's FeedBackAudio to the
 * player so it can update that row's seek bar and times, and reports play state through
 * Mp3Listener. Download rows also register their DownloadMp3Layout with Mp3Downloader; dispose
 * releases those registrations and empties the list.
 */
package com.brideno.audio;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.download.mp3.Mp3Downloader;
import com.brideno.refactor.font.FontHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the parent id, the thumbnail and the purchase state. isPurchased() is called
 * at bind time and again inside click handlers, so a change in purchase state affects the next tap
 * even before the rows are rebound.
 */
public abstract class BaseResourceAdapter extends BaseAdapter<Resource, BaseHolder> {

    /**
     * Receives the document taps and the purchase prompts. The click handlers read this field when
     * the tap happens, so a listener swapped in through setListener takes effect without
     * rebinding.
     */
    private OnItemClickListener listener;
    /**
     * Set only by the constructor and read by each ViewHolder constructor for the title and time
     * labels.
     */
    private int textColor;
    /**
     * Optional, and every use checks for null. It is told true when a row's player controls appear
     * or playback resumes, and false on pause or when a track completes.
     */
    private Mp3Listener mp3Listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public BaseResourceAdapter(LayoutInflater inflater, int color, OnItemClickListener listener) {
        super(inflater);
        this.textColor = color;
        this.listener = listener;
    }

    public void setMp3Listener(Mp3Listener mp3Listener) {
        this.mp3Listener = mp3Listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All row types share this layout, which holds both the document views and the audio
        // controls, so each holder hides the parts it does not use.
        View view = inflater.inflate(R.layout.layout_item_resource, parent, false);
        // Any value not among the listed cases ends at the plain ViewHolder, which binds only the
        // title.
        final ResourceType type = ResourceType.parse(viewType);
        switch (type) {
            case M4A:
            // M4A and MP3 rows both get the audio holder that has a download button.
            case MP3:
                return new DownloadButtonMP3ViewHolder(view);
            case PDF:
                return new PDFViewHolder(view);
            case EPUB:
                return new EPubViewHolder(view);
            case JPG:
                return new JPGViewHolder(view);
            case DOCX:
                return new DOCViewHolder(view);
            case PNG:
                return new PNGViewHolder(view);
            default:
                return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final String type = dataSource.get(position).getType();
        // Matching is exact and case-sensitive. For example "wav" and "aac" become MP3 rows and
        // "doc" becomes a DOCX row, but "PDF" in capitals falls to the default branch.
        switch (type) {
            case "pdf":
                return ResourceType.PDF.getValue();
            case "mp3":
            case "wav":
            case "aac":
                return ResourceType.MP3.getValue();
            case "m4a":
                return ResourceType.M4A.getValue();
            case "epub":
                return ResourceType.EPUB.getValue();
            case "jpg":
                return ResourceType.JPG.getValue();
            case "doc":
            case "docx":
                return ResourceType.DOCX.getValue();
            case "png":
                return ResourceType.PNG.getValue();
            default:
                // Extensions with no case here, for example "txt", take the base adapter's view
                // type and end up as plain title-only rows.
                return super.getItemViewType(position);
        }
    }

    @Override
    public void setDataSource(List<Resource> resources) {
        try {
            // Builds a new list rather than clearing the old one, sized to the input as an upper
            // bound.
            dataSource = new ArrayList<>(resources.size());
            for (Resource resource : resources) {
                // String.matches needs the whole string to match the pattern, so only an exact
                // "zip" is dropped; "ZIP" or "zipx" stay in the list.
                if (!resource.getType().matches("zip")) {
                    dataSource.add(resource);
                }
            }
            // One full refresh after filtering, not one notification per item.
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected abstract String getIdParent();

    protected abstract String getThumbnail();

    protected abstract boolean isPurchased();

    /**
     * For each resource, resets the Mp3Downloader layout registration keyed by that resource's id,
     * then empties the list. After this the bounds checks in onClickItem make taps on stale rows
     * return early.
     */
    public void dispose() {
        if (dataSource != null) {
            for (Resource r : dataSource) {
                Mp3Downloader.getInstance().resetLayout(r.getResourceId());
            }
            dataSource.clear();
        }
    }

    /**
     * One callback for each document type, each given the row position from its last bind.
     * Whenever isPurchased() is false, onPurchaseVideo is called in its place.
     */
    public interface OnItemClickListener {

        void onClickPDFListener(int position);

        void onClickEPubListener(int position);

        void onClickJPGListener(int position);

        void onClickDOCListener(int position);

        void onClickPNGListener(int position);

        void onPurchaseVideo();
    }

    /**
     * Lets the host follow whether a row's audio is playing.
     */
    public interface Mp3Listener {
        void updateStatus(boolean isPlaying);
    }

    class PNGViewHolder extends ViewHolder {

        PNGViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);
            // Hides the download and player parts of the shared layout on every bind, so a
            // recycled view never shows them.
            downloadMp3Layout.setVisibility(View.GONE);
            // The label comes from a localized string resource, unlike the hard-coded DOC and JPG
            // labels.
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.png)));
            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.ic_new_document)
                    .into(imgThumbnail);

            layoutAudioPlayerControl.setVisibility(View.GONE);
            // The handler captures the position passed to bind, so the reported position is the
            // one from the last bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased()) {
                        listener.onClickPNGListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * Used for both "doc" and "docx" resources.
     */
    class DOCViewHolder extends ViewHolder {

        DOCViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);
            // A fixed label, not localized.
            textInfo.setText("DOC");
            downloadMp3Layout.setVisibility(View.GONE);

            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.icon_word_doc)
                    .into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased()) {
                        listener.onClickDOCListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * Shows the generic document icon rather than a preview of the image.
     */
    class JPGViewHolder extends ViewHolder {

        JPGViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);
            textInfo.setText("JPG");
            downloadMp3Layout.setVisibility(View.GONE);

            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.ic_new_document)
                    .into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased()) {
                        listener.onClickJPGListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * The same pattern as the PDF row, apart from the label and the callback.
     */
    class EPubViewHolder extends ViewHolder {

        EPubViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.epub)));

            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.ic_new_document)
                    .into(imgThumbnail);
            layoutAudioPlayerControl.setVisibility(View.GONE);

            downloadMp3Layout.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased()) {
                        listener.onClickEPubListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * Shows a localized label and the generic document icon, and hides the audio and download
     * parts.
     */
    class PDFViewHolder extends ViewHolder {
        PDFViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);
            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));

            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.ic_new_document)
                    .into(imgThumbnail);

            layoutAudioPlayerControl.setVisibility(View.GONE);

            downloadMp3Layout.setVisibility(View.GONE);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased()) {
                        listener.onClickPDFListener(position);
                    } else {
                        listener.onPurchaseVideo();
                    }
                }
            });
        }
    }

    /**
     * An audio row that also shows a download control tied to Mp3Downloader.
     */
    class DownloadButtonMP3ViewHolder extends MP3ViewHolder {

        DownloadButtonMP3ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);

            // The only holder that shows this layout; all the others hide it.
            downloadMp3Layout.setVisibility(View.VISIBLE);
            // Every bind points the layout at this row's resource, playing or not, and a recycled
            // layout stops receiving the previous row's download state.
            Resource previous = downloadMp3Layout.getSourceData();
            // Resets only if the downloader still maps the previous resource's download id to this
            // very view. For example, if row A was bound to view V and V is now rebinding to row
            // B, A's id is cleared. If A has since been bound to another view W, its mapping
            // points to W and is left alone.
            if (previous != null && Mp3Downloader.getInstance().getLayout(previous.getDownloadId()) == downloadMp3Layout) {
                Mp3Downloader.getInstance().resetLayout(previous.getDownloadId());
            }
            // Stored so the next bind of this view can read it back and find what to release.
            downloadMp3Layout.setSourceData(obj);
            Mp3Downloader.getInstance().setLayout(downloadMp3Layout, obj);

            // When purchased, the download is enabled and the layout has no click listener.
            // Otherwise the download is disabled and taps reach this holder's onClick under the
            // download_mp3 id, which prompts a purchase.
            if (isPurchased()) {
                downloadMp3Layout.setDisableDownload(false);
                downloadMp3Layout.setOnClickListener(null);
            } else {
                downloadMp3Layout.setDisableDownload(true);
                downloadMp3Layout.setOnClickListener(this);
            }
        }

        @Override
        protected void onClickItem() {
            final int position = getAdapterPosition();
            // getAdapterPosition can return a negative value for a holder being removed, and the
            // list may have shrunk, so both bounds are checked before indexing.
            if (position < 0 || position >= dataSource.size()) return;
            if (downloadMp3Layout == null) return;
            final Resource r = dataSource.get(position);
            setupOnClickItemView(r, getIdParent());
        }

        @Override
        protected void setupAudioController(Resource r) {
            // After the controls are shown, the download layout is pointed at the resource now
            // playing, so its download state follows the active track.
            super.setupAudioController(r);
            downloadMp3Layout.setSourceData(r);
            Mp3Downloader.getInstance().setLayout(downloadMp3Layout, r);
        }
    }

    /**
     * Handles clicks on its own buttons and on the whole row through the single onClick below,
     * which dispatches on the view id.
     */
    class MP3ViewHolder extends ViewHolder implements View.OnClickListener {
        /**
         * Created once per holder and handed to the player in setupAudioController. The player
         * then reports progress, pause, resume, completion and start for the row that registered
         * it.
         */
        AudioPlayerImpl.FeedBackAudio feedBackAudio;

        MP3ViewHolder(View view) {
            super(view);
            // The base constructor does not look up the player buttons or the seek bar, so they
            // are found here; non-audio holders leave those fields null.
            final int colorHighlight = GetPropertiesApp.getHighlightHEX();
            imgPlayPauseAudio = view.findViewById(R.id.img_play_pause_audio);
            imgForwardAudio = view.findViewById(R.id.img_forward_audio);

            Glide.with(LVATabUtilities.context).load(R.drawable.ic_fastforward_15_seconds).into(imgForwardAudio);
            progressBarAudio = view.findViewById(R.id.progress_bar_duration_audio);

            backward = view.findViewById(R.id.img_backward_audio);
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_rewind_15_seconds).into(backward);

            imgPlayPauseAudio.setColorFilter(colorHighlight);
            imgForwardAudio.setColorFilter(colorHighlight);
            backward.setColorFilter(colorHighlight);

            // Starting value until the player reports a position.
            textCurrentTime.setText("00:00");
            feedBackAudio = new AudioPlayerImpl.FeedBackAudio() {
                @Override
                public void onSeekTo(float percent) {

                }

                @Override
                public void onSeekToPercent(float percent) {
                    // The seek bar is treated as a 0–100 scale, so the percent is rounded, for
                    // example 42.6 becomes progress 43.
                    progressBarAudio.setProgress(Math.round(percent));
                    textCurrentTime.setText(AudioPlayerImpl.getInstance().getStringPositionTimeAudio());
                }

                @Override
                public void onInteruptProgressBar() {
                    // The player may call this after the holder is detached or the list has
                    // changed, hence the bounds check. The controls are hidden only if this row's
                    // resource is no longer the one playing.
                    final int position = getAdapterPosition();
                    if (position >= 0 && position < dataSource.size()) {
                        final Resource currentItem = dataSource.get(position);
                        if (!AudioPlayerImpl.getInstance().isPlaying(currentItem.getResourceId())) {
                            layoutAudioPlayerControl.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onPauseMp3() {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_play_media).into(imgPlayPauseAudio);
                }

                @Override
                public void onResumeMp3() {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio);
                }

                @Override
                public void onError() {

                }

                @Override
                public void completed() {
                    // At the end of a track the host hears "not playing" and the button goes back
                    // to the play icon.
                    if (mp3Listener != null) {
                        mp3Listener.updateStatus(false);
                    }
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_play_media).into(imgPlayPauseAudio);
                }

                @Override
                public void onStart() {
                    // Once playback starts, the "loading" text is replaced and the total duration
                    // is shown.
                    if (itemView != null) {
                        textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.audio)));
                        textTotalTime.setText(AudioPlayerImpl.getInstance().getStringTotalTimeAudio());
                    }
                }
            };

            // A placeholder label when nothing is playing; bind overwrites it with the audio
            // label.
            if (!AudioPlayerImpl.getInstance().isPlaying()) {
                textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.loading_with_dot)));
            }
            progressBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the finger lifts, not during the drag. Progress is a 0–100
                    // fraction of the total length, for example a total of 200000 at progress 25
                    // gives 200000 × 0.25 = 50000, in the player's time unit.
                    int currentPositionTime = (int) (AudioPlayerImpl.getInstance().getTotalTimeAudio() * (seekBar.getProgress() / 100f));
                    AudioPlayerImpl.getInstance().seekTo(currentPositionTime);
                }
            });
        }

        @Override
        public void bind(Resource obj, int position) {
            super.bind(obj, position);

            textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.audio)));
            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.ic_new_audio)
                    .into(imgThumbnail);

            // Shows the controls only for the resource the player reports as playing. A recycled
            // holder bound to any other resource hides them, which clears controls left over from
            // its previous row.
            if (AudioPlayerImpl.getInstance().isPlaying(obj.getResourceId())) {
                setupAudioController(obj);
            } else {
                layoutAudioPlayerControl.setVisibility(View.GONE);
            }

            imgPlayPauseAudio.setOnClickListener(this);
            imgForwardAudio.setOnClickListener(this);
            backward.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Stamps the adapter's thumbnail on the resource before handing it to the player, and
         * returns whether the player accepted it.
         */
        protected boolean onPlayAudio(Resource r, String idParent) {
            r.setUrlImage(getThumbnail());
            return AudioPlayerImpl.getInstance().play(r);
        }

        /**
         * Shows the controls, tells the host playback is on, sets the pause icon, and finally
         * registers this row's callback so later player events update this row.
         */
        protected void setupAudioController(Resource r) {
            layoutAudioPlayerControl.setVisibility(View.VISIBLE);
            if (mp3Listener != null) {
                mp3Listener.updateStatus(true);
            }
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio);
            AudioPlayerImpl.getInstance().setFeedBackAudio(feedBackAudio);
        }

        protected void setupOnClickItemView(Resource r, String idParent) {
            if (isPurchased()) {
                // Read before play so it still refers to the track that was loaded before this
                // tap.
                final IAudio audio = AudioPlayerImpl.getInstance().getAudio();
                // When play fails nothing changes, neither the old row nor this one.
                if (onPlayAudio(r, idParent)) {
                    if (audio != null) {
                        for (int i = 0; i < dataSource.size(); i++) {
                            // Finds the first row whose resource id equals the old track's
                            // download id and refreshes it. Its rebind then sees the track is no
                            // longer playing and hides its controls.
                            if (dataSource.get(i).getResourceId().equals(audio.getDownloadId())) {
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    setupAudioController(r);
                }
            } else {
                listener.onPurchaseVideo();
            }
        }

        protected void onClickItem() {
            // A negative position or one past the end means the holder no longer matches a list
            // entry, so the tap is ignored.
            final int position = getAdapterPosition();
            if (position < 0 || position >= dataSource.size()) return;
            final Resource r = dataSource.get(position);
            setupOnClickItemView(r, getIdParent());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_forward_audio:
                    AudioPlayerImpl.getInstance().forward();
                    break;
                case R.id.img_backward_audio:
                    AudioPlayerImpl.getInstance().backward();
                    break;
                // When not purchased the tap only prompts a purchase. When purchased there is no
                // break, so it falls through into default and plays like a row tap.
                case R.id.download_mp3:
                    if (!isPurchased()) {
                        if (listener != null) {
                            listener.onPurchaseVideo();
                        }
                        break;
                    }
                // Covers the row itself and any other id. The order of the cases does not change
                // which case matches; it only decides where the download_mp3 fall-through lands.
                default:
                    onClickItem();
                    break;
                case R.id.img_play_pause_audio:
                    // The toggle checks the player's global playing state, not whether this row's
                    // resource is the one loaded.
                    if (!AudioPlayerImpl.getInstance().isPlaying()) {
                        AudioPlayerImpl.getInstance().resume();

                        if (mp3Listener != null) {
                            mp3Listener.updateStatus(true);
                        }
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio);
                    } else {
                        AudioPlayerImpl.getInstance().pause();
                        if (mp3Listener != null) {
                            mp3Listener.updateStatus(false);
                        }
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_play_media).into(imgPlayPauseAudio);
                    }
                    break;
            }
        }
    }

    /**
     * The base row: it finds the shared title, info, thumbnail, time and download views. The audio
     * button and seek bar fields stay null unless MP3ViewHolder fills them.
     */
    class ViewHolder extends BaseHolder<Resource> {
        protected TextView textTitle,
                textInfo,
                textCurrentTime,
                textTotalTime;
        protected ImageView imgThumbnail;
        protected DownloadMp3Layout downloadMp3Layout;
        //audio component
        protected ImageView imgPlayPauseAudio,
                imgForwardAudio;
        protected SeekBar progressBarAudio;
        protected LinearLayout layoutAudioPlayerControl;
        protected ImageView backward;

        ViewHolder(View view) {
            super(view);
            final int colorHighlight = GetPropertiesApp.getHighlightHEX();
            layoutAudioPlayerControl = view.findViewById(R.id.layout_audio_player_control);
            textTitle = view.findViewById(R.id.text_title);
            // Uses the color given to the adapter's constructor; the time labels below use the
            // same color.
            textTitle.setTextColor(textColor);
            FontHandler.setupFont(textTitle, 6);
            textTitle.setTextSize(16);

            textInfo = view.findViewById(R.id.text_info);
            // Secondary text is a fixed grey, whatever the adapter's color.
            textInfo.setTextColor(Color.parseColor("#666666"));
            textInfo.setTextSize(12);
            FontHandler.setupFontForRest(textInfo);

            imgThumbnail = view.findViewById(R.id.img_thumbnail);
            // The thumbnail icon is tinted with the app's highlight color, as are the audio
            // buttons.
            imgThumbnail.setColorFilter(colorHighlight);

            downloadMp3Layout = view.findViewById(R.id.download_mp3);

            textCurrentTime = view.findViewById(R.id.txt_currentTime);
            textTotalTime = view.findViewById(R.id.txt_totalTime);

            FontHandler.setupFontForRest(textCurrentTime);
            textCurrentTime.setTextColor(textColor);
            textCurrentTime.setTextSize(12);

            FontHandler.setupFontForRest(textTotalTime);
            textTotalTime.setTextColor(textColor);
            textTotalTime.setTextSize(12);
        }

        @Override
        public void bind(Resource obj, int position) {
            String title = obj.getTitle();
            // Each tab becomes six spaces, for example "A\tB" is shown as "A      B".
            title = title.replace("\t", "      ");
            textTitle.setText(title);
        }
    }
}
