/*
 * Binds one item's comments to a RecyclerView and keeps them in step with the API. The constructor
 * builds the adapter with the root and reply row layouts, routes its reply callback to a text
 * dialog, attaches the adapter to the list and starts the first load. A reply posts ItemId, Text
 * and ParentId. Both outcomes of that post call loadComments again, so the list is refetched
 * whether or not the send worked.
 */
package com.brideno.refactor.tab.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.IItem;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.adapter.BaseCommentsAdapter;
import com.brideno.core.adapter.CommentItem;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.helper.SharedPreferences;
import com.brideno.usecase.RetrofitRequestUseCase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows an item's comment threads in a list: the loading row first, then the comments the API
 * returns for the item. A reply is written in a dialog, sent to the API, and the threads reload.
 */
public class CommentInboxHandler {
    /**
     * Its id keys both the comment fetch and every reply sent from this list.
     */
    private final IItem item;
    private final BaseCommentsAdapter adapter;

    public CommentInboxHandler(final RecyclerView list, IItem item) {
        this.item = item;
        // Created with null data before any request runs; the anonymous subclass supplies only the
        // two row layouts.
        adapter = new BaseCommentsAdapter(null, item) {
            @Override
            protected int getRootCommentLayout() {
                return R.layout.item_comment_root;
            }

            @Override
            protected int getReplyCommentLayout() {
                return R.layout.item_comment_reply;
            }
        };
        // Reply taps arrive as CommentItem and are cast to Comment, so the adapter must hand out
        // Comment objects or this throws ClassCastException.
        adapter.setListener(new ReplyListener() {
            @Override
            public void onReplyListener(CommentItem comment) {
                showReplyDialog(list.getContext(), (Comment) comment);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        // Runs only after the adapter is attached, so the first response fills a list that is
        // already showing.
        loadComments();
    }

    /**
     * A failed request shows the error row.
     */
    private void loadComments() {
        new RetrofitRequestUseCase<List<Comment>, String>(item.getItemId()) {
            @Override
            protected Call<List<Comment>> request(Callback<List<Comment>> callback) {
                return getService().getComments(LVATabUtilities.getAppId(), getParams());
            }
        }.execute(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                // Retrofit gives a null body for a non-2xx reply, so an HTTP error reaches the
                // adapter the same way as a network failure.
                adapter.updateData(response.body());
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                adapter.updateData(null);
            }
        });
    }

    private void showReplyDialog(Context context, final Comment comment) {
        // A plain EditText; its text is read only when OK is tapped.
        final EditText input = new EditText(context);
        // The title and the OK label go through getLocalizedString, while Cancel uses the platform
        // string and simply closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(LVATabUtilities.getLocalizedString(context.getString(R.string.cmt_reply)))
                .setView(input)
                .setPositiveButton(LVATabUtilities.getLocalizedString(context.getString(R.string.ok)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is sent exactly as typed, including empty input.
                                sendReply(comment, input.getText().toString());
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void sendReply(Comment parent, String text) {
        // ParentId ties the reply to the thread of the comment whose reply control was tapped.
        Map<String, String> body = new HashMap<>();
        body.put("ItemId", item.getItemId());
        body.put("Text", text);
        body.put("ParentId", parent.getCommentId());
        new RetrofitRequestUseCase<Comment, Map<String, String>>(body) {
            @Override
            protected Call<Comment> request(Callback<Comment> callback) {
                // The customer id and access token go in the query, and the map goes as the
                // request body.
                return getService().addComment(LVATabUtilities.getAppId(), Utilities.getExternalCustomerID(),
                        SharedPreferences.getAccessToken(), getParams());
            }
        }.execute(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                // A reply shows up only once the reloaded list from the API contains it.
                loadComments();
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                loadComments();
            }
        });
    }

    /**
     * Implemented in the constructor to open the reply dialog for the tapped comment.
     */
    public interface ReplyListener {
        void onReplyListener(CommentItem comment);
    }
}
