/*
 * Robolectric tests of the details screen's comment list: each case opens a video, waits until the
 * loading row is gone and compares a one-line-per-row dump of the list with expected text.
 * Sign-in, a posted comment or the data source are set up before the screen opens; tearDown clears
 * the data source, which is static, so it cannot leak into the next case.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.adapter.BaseCommentsAdapter;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.tab.module.CommentInboxHandler;
import com.brideno.testing.ApiCalls;
import com.brideno.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 16: the comment threads of the details screen, and their rules. (In this package to set the
 * data source.)
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.start();
    }

    @After
    public void tearDown() {
        // Without this reset a case that switches the data source would change every later case in
        // the same process.
        LVATabUtilities.dataSource = null;
        TestApp.stop();
    }

    private RecyclerView openComments(String videoId) throws Exception {
        BaseBrowseFragment.goToDetailVideo(videoId, null);
        TestApp.idleFor(300);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView()
                .findViewById(R.id.details_comments);
        return waitLoaded(list);
    }

    private static RecyclerView waitLoaded(RecyclerView list) throws Exception {
        // Relies on the adapter holding a row at position 0 from the start, as the last case
        // checks, so an empty list never stalls the wait.
        TestApp.idleUntil(() -> list.getAdapter().getItemViewType(0) != BaseCommentsAdapter.COMMENT_LOADING);
        return list;
    }

    /**
     * Per row: view type, then the texts of labelName, date_comment and whether reply_comment shows.
     */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(list.getAdapter().getItemViewType(i));
            // Rows without labelName are message rows; their single text view is dumped instead,
            // which is how the error cases read the message.
            if (row.findViewById(R.id.labelName) != null) {
                rows.append(' ').append(((TextView) row.findViewById(R.id.labelName)).getText())
                        .append(' ').append(((TextView) row.findViewById(R.id.date_comment)).getText())
                        .append(row.findViewById(R.id.reply_comment).getVisibility() == View.VISIBLE ? " reply" : "");
            } else {
                rows.append(' ').append(((TextView) row.findViewById(R.id.text)).getText());
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    @Test
    public void threadsShowExpandedAndAReplyIsSentAndShown() throws Exception {
        // A signed-in customer is needed for the thread to load instead of the sign-in message.
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        RecyclerView list = openComments("v1");
        // Three rows in server order; the rows of type 10001 offer reply and the 10002 row does
        // not.
        assertEquals("10001 Ana Lee Jan 6, 2026 reply\n10002 Ben Cruz Jan 6, 2026\n10001 Ben Cruz Jan 7, 2026 reply\n",
                rows(list));

        // Replying from the third row opens a dialog whose view is the EditText; confirming sends
        // the text, and the wait ends once a fourth row appears.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.reply_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Yes please");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // The new fourth row must be of type 10002 by the signed-in customer; substring(0, 13)
        // covers only type and name, so the date is not compared.
        assertEquals("10002 Ana Lee", rows(list).split("\n")[3].substring(0, 13));
    }

    @Test
    public void errorRowTellsToSignInWhenSignedOutAndToBeFirstWhenEmpty() throws Exception {
        // Signed out, the list holds one message row asking to sign in.
        assertEquals("10003 " + activity.getString(R.string.sign_in_before_read_comment) + "\n", rows(openComments("v1")));
        // Leaving the details screen makes the next open build a new one.
        activity.onBackPressed();
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        // Signed in on a video without comments, the single row invites the first comment.
        assertEquals("10003 " + activity.getString(R.string.the_first_person_comment) + "\n", rows(openComments("v6")));
    }

    @Test
    public void replyIsOfferedOnlyOnItemsThatAllowWriting() throws Exception {
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        // Posts a comment to v2 straight through the API, so the list shows that comment first,
        // yet no row may offer reply.
        ApiCalls.call("api2_add_comment.php?" + ApiCalls.auth(), "{\"ItemId\":\"v2\",\"Text\":\"Worth it?\"}");
        String rows = rows(openComments("v2"));
        assertTrue(rows, rows.startsWith("10001 Ana Lee") && !rows.contains("reply"));
    }

    @Test
    public void kajabiShowsNewestFirstAndRowsOnlyPointToTheWebsite() throws Exception {
        // Set before the screen opens, since the adapter reads it when loading; tearDown clears
        // it.
        LVATabUtilities.dataSource = "Kajabi";
        ApiCalls.signIn("ana@example.com", "demo-pass-1", null);
        RecyclerView list = openComments("v1");
        assertEquals("10001 Ben Cruz", rows(list).substring(0, 14));
        ((BaseCommentsAdapter) list.getAdapter()).refreshData();
        TestApp.idleFor(100);
        assertEquals("10001 Ben Cruz", rows(list).substring(0, 14));
        // Clicking a row only shows a dialog pointing to the website.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(activity.getString(R.string.pls_use_the_website),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loadingRowComesFirstAndAFailedRequestShowsTheErrorRow() throws Exception {
        // With the server stopped, the handler is built on a bare RecyclerView: it shows the
        // loading row at once and the error row after the request fails.
        TestApp.server.stop();
        RecyclerView list = new RecyclerView(activity);
        new CommentInboxHandler(list, LVATabUtilities.vidAppVideos.get("v1"));
        assertEquals(BaseCommentsAdapter.COMMENT_LOADING, list.getAdapter().getItemViewType(0));
        assertEquals(BaseCommentsAdapter.COMMENT_ERROR, waitLoaded(list).getAdapter().getItemViewType(0));
    }
}
