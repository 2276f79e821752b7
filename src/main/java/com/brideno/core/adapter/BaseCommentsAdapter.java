/*
 * Shows a comment thread in a RecyclerView by flattening each root comment and its responses into
 * one display list, or by showing a single loading or error placeholder row instead. The
 * constructor starts with a loading row when given null; otherwise the list goes through
 * initCommentData, as it does later through updateData and refreshData. The error row replaces the
 * data when the list is null or empty, or when the user is signed out. getItemViewType maps each
 * row to one of four view types, and onCreateViewHolder inflates the matching holder, taking root
 * and reply layouts from the subclass. Each holder's bind fills its row, and taps on a reply link
 * go to the ReplyListener.
 */
package com.brideno.core.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.core.api.modules.response.ErrorComment;
import com.brideno.core.api.modules.response.LoadingCommentItem;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.tab.module.CommentInboxHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for all comment adapter classes.
 */
public abstract class BaseCommentsAdapter extends RecyclerView.Adapter<BaseCommentsAdapter.ViewHolder> {
    /**
     * These are the view type ids that getItemViewType returns and onCreateViewHolder dispatches
     * on; any value other than the error, loading and root-comment ids inflates a reply row.
     */
    public static final int COMMENT_TYPE = 10001;
    public static final int RESPONSE_TYPE = 10002;
    public static final int COMMENT_ERROR = 10003;
    public static final int COMMENT_LOADING = 10004;

    /**
     * The display list: each root comment followed by its responses, or one placeholder row
     * standing in for the whole thread.
     */
    protected List<CommentItem> comments;
    /**
     * The last list given to initCommentData, held by reference and kept even when it was judged
     * invalid; it stays null if the adapter was only ever built with null.
     */
    protected List<Comment> storeComments;

    /**
     * Static, so every adapter instance and holder shares one value, and each new adapter
     * overwrites it with the current normal text colour.
     */
    private static int textColor;

    /**
     * May be null; the reply click handler checks it before calling.
     */
    private CommentInboxHandler.ReplyListener listener;
    /**
     * Decides whether reply links appear; when it is null, every row hides its link.
     */
    private IItem item;

    /**
     * Passing null shows a loading row and leaves storeComments null, so refreshData does nothing
     * until updateData supplies a list.
     */
    public BaseCommentsAdapter(List<Comment> comments, IItem item) {
        if (comments == null) {
            this.comments = new ArrayList<>();
            this.comments.add(new LoadingCommentItem());
        } else {
            initCommentData(comments);
        }

        textColor = GetPropertiesApp.getTextNormal();

        this.item = item;
    }

    private void initCommentData(List<Comment> comments) {
        // Stored before validation so that a later refreshData, for example after sign-in, can
        // rebuild the thread from the same list that first produced the error row.
        storeComments = comments;
        if (!isCheckValidComment(comments)) {
            if (this.comments == null)
                this.comments = new ArrayList<>();
            else
                this.comments.clear();
            this.comments.add(new ErrorComment());
        } else {
            initData(comments);
        }
    }

    private void initData(List<Comment> comments) {
        // A reversed copy is shown, so storeComments keeps the caller's order and a refreshData
        // does not flip it back.
        if (LVATabUtilities.getDataSource().equals("Kajabi")) {
            comments = new ArrayList<>(comments);
            Collections.reverse(comments);
        }
        expand(comments);
    }

    public void setListener(CommentInboxHandler.ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * A list passes only if it is non-null, non-empty and the user is signed in; a signed-out user
     * with three comments still gets the error row.
     */
    private boolean isCheckValidComment(List<Comment> comments) {
        return comments != null && comments.size() > 0 && Utilities.userIsSignedIn();
    }

    /**
     * Only the display list changes; storeComments does not, so a later refreshData drops this
     * comment. A lone error or loading placeholder row is removed first.
     */
    public void addItemAtFirst(Comment comment) {
        if (comments == null)
            comments = new ArrayList<>();
        // Placeholder rows are only ever added as the sole row, so checking a single-row list is
        // enough to find one.
        if (comments.size() == 1 && (comments.get(0).isErrorItem() || comments.get(0).isLoadingItem())) {
            comments.clear();
            // The removal is reported before the insert, so RecyclerView sees the placeholder
            // leave and the new comment arrive at position 0.
            notifyItemRemoved(0);
        }
        comments.add(0, comment);
        notifyItemInserted(0);
    }

    /**
     * Flattens root comments in order, each followed by its responses; for example, A with
     * responses a1 and a2, then B with none, gives A, a1, a2, B. The existing list is cleared and
     * reused rather than replaced.
     */
    private void expand(List<Comment> comments) {
        if (this.comments == null)
            this.comments = new ArrayList<>();
        else
            this.comments.clear();
        for (Comment comment : comments) {
            this.comments.add(comment);
            this.comments.addAll(comment.getResponses());
        }
    }

    /**
     * Used only for COMMENT_TYPE rows; it must contain every id that ViewHolder(View root) looks
     * up.
     */
    @LayoutRes
    protected abstract int getRootCommentLayout();

    /**
     * Used for every non-placeholder row that is not a root comment.
     */
    @LayoutRes
    protected abstract int getReplyCommentLayout();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // The error message is a sign-in prompt if signed out, otherwise the empty-thread prompt;
        // bind picks it again, since a reused holder may outlive a sign-in.
        if (viewType == COMMENT_ERROR) {
            if (!Utilities.userIsSignedIn()) {
                View commentErrorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error_comment, parent, false);
                String errorText = LVATabUtilities.getLocalizedString(commentErrorView.getResources().getString(R.string.sign_in_before_read_comment));
                viewHolder = new ErrorViewHolder(commentErrorView, errorText);
            } else {
                View commentErrorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error_comment, parent, false);
                String errorText = LVATabUtilities.getLocalizedString(commentErrorView.getResources().getString(R.string.the_first_person_comment));
                viewHolder = new ErrorViewHolder(commentErrorView, errorText);
            }
        } else if (viewType == COMMENT_LOADING) {
            View commentLoadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_comment, parent, false);
            viewHolder = new LoadingViewHolder(commentLoadingView);
        } else if (COMMENT_TYPE == viewType) {
            View rootCommentView = LayoutInflater.from(parent.getContext()).inflate(getRootCommentLayout(), parent, false);
            viewHolder = new CommentViewHolder(rootCommentView);
        } else {
            View replyCommentView = LayoutInflater.from(parent.getContext()).inflate(getReplyCommentLayout(), parent, false);
            viewHolder = new RespondViewHolder(replyCommentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentItem currentComment = comments.get(position);
        // Dispatches to the holder's own bind; the error and loading holders override it, because
        // they have no comment fields.
        holder.bind(currentComment);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        CommentItem comment = comments.get(position);
        // Placeholder flags are tested before isResponses, so a placeholder item is never treated
        // as a reply.
        if (comment.isErrorItem()) {
            return COMMENT_ERROR;
        } else if (comment.isLoadingItem()) {
            return COMMENT_LOADING;
        } else if (comment.isResponses()) {
            return RESPONSE_TYPE;
        } else {
            return COMMENT_TYPE;
        }

    }

    public void updateData(List<Comment> comments) {
        initCommentData(comments);
        // notifyDataSetChanged is used because the whole list may be swapped, including a switch
        // between placeholder and thread rows.
        notifyDataSetChanged();
    }

    /**
     * Replays the stored list, which re-checks sign-in and reapplies any reordering from the
     * caller's original order.
     */
    public void refreshData() {
        if (storeComments != null) {
            updateData(storeComments);
        }
    }

    /**
     * An inner class, so holders read the adapter's current comments, listener and item; it serves
     * as the click listener for its own reply link.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateComment;
        TextView labelName;
        TextView labelContent;
        RoundedImageView ivAvatar;
        TextView replyComment;

        /**
         * Wraps the view only and leaves every comment field null; the boolean is not read, and
         * subclasses built through this constructor override bind.
         */
        public ViewHolder(View itemView, boolean isErrorItem) {
            super(itemView);
        }

        /**
         * The layout must contain every id looked up here. ivAvatar, dateComment and replyComment
         * are dereferenced right away and throw if missing.
         */
        public ViewHolder(View root) {
            super(root);

            labelName = root.findViewById(R.id.labelName);
            labelContent = root.findViewById(R.id.labelContent);
            ivAvatar = root.findViewById(R.id.ivAvatar);
            ivAvatar.setOval(true);
            dateComment = root.findViewById(R.id.date_comment);
            FontHandler.setupFont(dateComment, 9);
            dateComment.setTextColor(textColor);

            FontHandler.setupFont(labelName, 5);
            labelName.setTextColor(textColor);
            labelContent.setTextColor(textColor);
            FontHandler.setupFont(labelContent, 9);
            replyComment = root.findViewById(R.id.reply_comment);
            replyComment.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.context.getString(R.string.cmt_reply)));
            FontHandler.setupFont(replyComment, 9);
            replyComment.setTextColor(textColor);

            // Only for the data source matched here, tapping anywhere on the row opens a dialog
            // rather than doing anything else.
            if (LVATabUtilities.getDataSource().equals("Kajabi")) {

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built on the shared main activity, not on the row's own
                        // context.
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sorry)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_use_the_website)))
                                .setNegativeButton(
                                        LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                        new DialogInterface.OnClickListener() {
                                            // The empty handler means the OK button only closes
                                            // the dialog.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .show();
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            // Only the reply link is registered with this listener, and that happens in bind.
            if (view.getId() == R.id.reply_comment) {
                int pos = getAdapterPosition();
                // getAdapterPosition can be negative while a layout update is pending, and the
                // bounds check drops such a click.
                if (pos >= 0 && pos < comments.size()) {
                    CommentItem comment = comments.get(pos);
                    if (listener != null)
                        listener.onReplyListener(comment);
                }
            }
        }

        public void bind(CommentItem currentComment) {
            // An empty or null name is written as blank, so a recycled holder does not keep the
            // previous row's text.
            if (!TextUtils.isEmpty(currentComment.getName())) {
                labelName.setText(currentComment.getName());
            } else {
                labelName.setText("");
            }

            if (!TextUtils.isEmpty(currentComment.getTextComment())) {
                // Comment text is trimmed of surrounding whitespace before display.
                labelContent.setText(currentComment.getTextComment().trim());
            } else {
                labelContent.setText("");
            }

            // Glide shows the default avatar while loading and if the load fails; without a URL,
            // the default avatar is set directly.
            if (!TextUtils.isEmpty(currentComment.getUrlThumbnail())) {
                Glide.with(ivAvatar.getContext())
                        .load(currentComment.getUrlThumbnail())
                        .placeholder(R.drawable.ic_avt_default)
                        .error(R.drawable.ic_avt_default)
                        .into(ivAvatar);
            } else {
                ivAvatar.setImageDrawable(LVATabUtilities.context.getDrawable(R.drawable.ic_avt_default));
            }

            // The reply link appears only on root comments whose item allows writing; the click
            // listener is set again on every bind.
            if (!currentComment.isResponses() && item != null && item.canWriteComments()) {
                replyComment.setVisibility(View.VISIBLE);
                replyComment.setOnClickListener(this);
            } else {
                replyComment.setVisibility(View.GONE);
            }
            dateComment.setText(currentComment.getDateTextComment());
        }
    }

    /**
     * It behaves the same as the base holder; the separate class only marks reply rows.
     */
    public class RespondViewHolder extends ViewHolder {

        public RespondViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * It behaves the same as the base holder; the separate class only marks root comment rows.
     */
    public class CommentViewHolder extends ViewHolder {

        public CommentViewHolder(View root) {
            super(root);
        }
    }

    /**
     * A placeholder holder whose layout needs only the text and image ids, not the comment field
     * ids.
     */
    public class ErrorViewHolder extends ViewHolder {
        TextView textView;
        ImageView imageView;

        public ErrorViewHolder(View itemView, String text) {
            super(itemView, true);
            textView = itemView.findViewById(R.id.text);
            textView.setText(text);
            imageView = itemView.findViewById(R.id.image);
            // The placeholder image is tinted with the divider colour.
            imageView.setColorFilter(itemView.getResources().getColor(R.color.color_divider));
            FontHandler.setupFont(textView, 9);
        }

        /**
         * The placeholder layout has no comment fields to fill; only the message follows the
         * current sign-in state.
         */
        @Override
        public void bind(CommentItem currentComment) {
            textView.setText(LVATabUtilities.getLocalizedString(itemView.getResources().getString(
                    Utilities.userIsSignedIn() ? R.string.the_first_person_comment : R.string.sign_in_before_read_comment)));
        }
    }

    /**
     * The loading text is fixed when the holder is created, so bind has nothing to update.
     */
    public class LoadingViewHolder extends ViewHolder {
        TextView textView;

        public LoadingViewHolder(View itemView) {
            super(itemView, true);
            textView = itemView.findViewById(R.id.text);
            String loadingText = LVATabUtilities.getLocalizedString(textView.getResources().getString(R.string.loading_comment));
            textView.setText(loadingText + "...");
            FontHandler.setupFont(textView, 9);
        }

        @Override
        public void bind(CommentItem currentComment) {

        }
    }
}
