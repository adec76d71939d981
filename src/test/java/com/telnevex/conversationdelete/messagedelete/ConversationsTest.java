/*
 * Drives the conversation lists, folder pages and Remover against the test site, checking rows,
 * the saved list under key "100001list_data", sorting, selection, thread links and deletions,
 * including the deletions made on the site.
 */
package com.telnevex.conversationdelete.messagedelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteServer;

public class ConversationsTest extends AppTest {
    @Test
    public void firstVisitFetchesAndSavesThenLaterVisitsReadTheSavedList() throws Exception {
        MsgListActivity normal = loaded(0);
        // The first visit fetches from the site and shows the one-to-one conversations in site
        // order.
        assertEquals(Arrays.asList("Ada Stone", "Cara Lind", "Ben Okafor"), names(normal.adapter.itemList));
        assertEquals("Sam Rivers", normal.nameTv.getText().toString());
        // Six counts all types together: three one-to-one, two groups and one marketplace
        // conversation.
        assertEquals("Conversations : 6", normal.friendsCountTv.getText().toString());
        RecyclerView rows = normal.findViewById(R.id.recyclerView);
        assertEquals("Message Count : 42", ((TextView) row(rows, 0).findViewById(R.id.mutualTv)).getText().toString());
        // The saved list holds every type, since a group name is found in it after loading type 0.
        assertTrue(new Functions(normal).read("100001list_data").contains("Book club"));

        MsgListActivity groups = start(MsgListActivity.class, list(1));
        // No waitFor here: type 1 is read from the saved list, so a single idle is enough to fill
        // the adapter.
        idle();
        assertEquals(Arrays.asList("Book club", "Trip planning"), names(groups.adapter.itemList));
        assertEquals(Arrays.asList("Bike for sale"), names(loaded(2).adapter.itemList));
    }

    @Test
    public void refreshFetchesAgainOverAStaleSavedList() throws Exception {
        Functions functions = new Functions(RuntimeEnvironment.getApplication());
        // Seeds a saved list in the stored JSON shape so the activity shows it without fetching.
        functions.write("100001list_data", "[{\"id\":\"9\",\"name\":\"Old\",\"dp\":\"\",\"message\":1,\"time\":0,\"type\":0}]");
        MsgListActivity activity = start(MsgListActivity.class, list(0));
        idle();
        assertEquals(Arrays.asList("Old"), names(activity.adapter.itemList));
        activity.findViewById(R.id.option_btn).performClick();
        // The refresh button replaces the one saved row with the three fetched ones.
        waitFor(() -> activity.adapter.itemList.size() == 3);
        // The saved copy is overwritten too, not just the adapter.
        assertFalse(functions.read("100001list_data").contains("Old"));
    }

    @Test
    public void spinnerSortsByCountAndTimeBothWays() throws Exception {
        MsgListActivity activity = loaded(0);
        Spinner spinner = activity.findViewById(R.id.spinner);
        String[][] orders = {{"Ben Okafor", "Cara Lind", "Ada Stone"}, {"Ada Stone", "Ben Okafor", "Cara Lind"},
                {"Cara Lind", "Ben Okafor", "Ada Stone"}, {"Ada Stone", "Cara Lind", "Ben Okafor"}};
        for (int i = 0; i < 4; i++) {
            // Selections run 1, 2, 3 then 0; position 0 restores the fetched order. Each expected
            // order is the reverse of another: position 2 gives Ada, Ben, Cara and position 3
            // gives Cara, Ben, Ada.
            spinner.setSelection((i + 1) % 4);
            idle();
            assertEquals(Arrays.asList(orders[i]), names(activity.adapter.itemList));
        }
    }

    @Test
    public void selectingRowsAndOpeningThreadsAndProfile() throws Exception {
        MsgListActivity activity = loaded(0);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        row(rows, 1).findViewById(R.id.checkbox).performClick();
        assertEquals(Arrays.asList("Cara Lind"), names(activity.adapter.selectedList));
        // The header checkbox selects all three rows, and a second click clears the selection.
        activity.checkBox.performClick();
        assertEquals(3, activity.adapter.selectedList.size());
        activity.checkBox.performClick();
        assertEquals(0, activity.adapter.selectedList.size());

        row(rows, 0).findViewById(R.id.card).performClick();
        // The thread link carries both participant ids joined by an encoded colon.
        assertEquals("https://mbasic.facebook.com/messages/read/?tid=cid.c.100001%3A100002", lastWebPage());
        activity.findViewById(R.id.profile_layout).performClick();
        assertEquals("https://m.facebook.com/profile.php", lastWebPage());
    }

    static String lastWebPage() {
        // WebviewDialog sets its WebView as the dialog's content, so it is the first child of the
        // content frame.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void deletingSelectedThreadsRemovesThemOnTheSiteAndFromTheSavedList() throws Exception {
        MsgListActivity activity = loaded(0);
        activity.unfriendBtn.performClick();
        // With nothing selected, a toast is shown and the list stays open.
        assertEquals("No conversation is selected", ShadowToast.getTextOfLatestToast());
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.checkbox).performClick();
        activity.unfriendBtn.performClick();
        // Deleting finishes the list and starts Remover, which this test then starts by hand from
        // the recorded intent.
        assertTrue(activity.isFinishing());

        Remover remover = start(Remover.class, shadowOf(activity).getNextStartedActivity());
        // The stop button reading "Back" marks the end of the run.
        waitFor(() -> remover.stop.getText().toString().equals("Back"));
        assertTrue(remover.logText.startsWith("All selected conversation is deleted successfully"));
        assertFalse(SiteServer.holds("100002"));
        assertTrue(SiteServer.holds("100003"));
        assertFalse(new Functions(remover).read("100001list_data").contains("Ada Stone"));
        // One completed deletion run raises the rate count from nothing to 1.
        assertEquals("1", new Functions(remover).read("rate_count"));
        remover.stop.performClick();
        assertTrue(remover.isFinishing());
        remover.onBackPressed();
        // Back from Remover reopens the list of the deleted conversation's type, here 0.
        Intent back = shadowOf(remover).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("type", -1));
    }

    @Test
    public void folderListsPageThroughAndDeleteThroughRemover() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        String[][] firstPages = {{"Dev Patel", "Eve Moreau", "Finn Walsh"}, {"Gia Russo", "Old team"}, {"Cara Lind"}};
        Filtered[] folders = new Filtered[3];
        for (int i = 0; i < 3; i++) {
            // Grid positions 3 to 5 are the three folders, opened as Filtered pages.
            row(menu.findViewById(R.id.recyclerView), i + 3).findViewById(R.id.card).performClick();
            Filtered folder = folders[i] = start(Filtered.class, shadowOf(menu).getNextStartedActivity());
            waitFor(() -> folder.adapter.itemList != null);
            assertEquals(Arrays.asList(firstPages[i]), names(folder.adapter.itemList));
        }
        Filtered pending = folders[0];
        pending.load.performClick();
        // Load fetches the folder's next page and appends to the current rows, so 3 becomes 4.
        waitFor(() -> pending.adapter.itemList.size() == 4);
        assertEquals("Neighbours", names(pending.adapter.itemList).get(3));
        pending.load.performClick();
        // A further load after the last page only toasts.
        assertEquals("No more conversation found", ShadowToast.getTextOfLatestToast());

        pending.delete.performClick();
        assertEquals("No one is selected", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = pending.findViewById(R.id.recyclerView);
        row(rows, 0).findViewById(R.id.checkbox).performClick();
        // Rows 0 and 3 mix the first page with the appended one.
        row(rows, 3).findViewById(R.id.checkbox).performClick();
        pending.delete.performClick();
        Remover remover = start(Remover.class, shadowOf(pending).getNextStartedActivity());
        waitFor(() -> remover.stop.getText().toString().equals("Back"));
        assertTrue(remover.logText.startsWith("All selected conversation is deleted successfully"));
        assertFalse(SiteServer.holds("100005"));
        assertFalse(SiteServer.holds("300003"));
        assertTrue(SiteServer.holds("100006"));
    }

    @Test
    public void stopWhileQueueingSendsNoDeletion() throws Exception {
        ArrayList<ListModel> picked = new ArrayList<>();
        for (String id : new String[]{"100002", "100003", "300001"}) picked.add(new ListModel(id, id, "", 0, 0, 0));
        Remover remover = start(Remover.class, new Intent(RuntimeEnvironment.getApplication(), Remover.class).putExtra("sList", picked));
        // Stop is pressed before any queued deletion is sent, so all three conversations stay on
        // the site.
        remover.stop.performClick();
        waitFor(() -> remover.stop.getText().toString().equals("Back"));
        assertTrue(SiteServer.holds("100002") && SiteServer.holds("100003") && SiteServer.holds("300001"));
    }

    @Test
    public void folderPageWithoutItsMarkersStillDeliversAList() throws Exception {
        Filtered folder = start(Filtered.class, new Intent(RuntimeEnvironment.getApplication(), Filtered.class)
                .putExtra("title", "Message Requests").putExtra("url", "https://mbasic.facebook.com/missing"));
        waitFor(() -> folder.adapter.itemList != null);
        // A page without the expected markup still ends loading with an empty list rather than
        // null.
        assertEquals(0, folder.adapter.itemList.size());
    }

    @Test
    public void oneToOneThreadWithOneParticipantAndAnEmptySavedList() throws Exception {
        File data = new File("target/one-participant.json");
        // Copies the site data with the pair of participants in a thread reduced to one, so a
        // one-to-one thread lists only the other person.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/site-data.json")), StandardCharsets.UTF_8)
                .replace("[\"100002\", \"100001\"]", "[\"100002\"]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("site.data", data.getPath());
        SiteServer.start();
        // An empty saved list still leads to a fetch, since three rows are expected afterwards.
        new Functions(RuntimeEnvironment.getApplication()).write("100001list_data", "[]");
        MsgListActivity activity = loaded(0);
        assertEquals("Sam Rivers", activity.nameTv.getText().toString());
        assertEquals(Arrays.asList("Ada Stone", "Cara Lind", "Ben Okafor"), names(activity.adapter.itemList));
    }

    @Test
    public void selectAllTakesTheFirstTwentyWithAToast() {
        List<ListModel> many = new ArrayList<>();
        for (int i = 0; i < 25; i++) many.add(new ListModel("n" + i, "" + i, "", i, i, 0));
        Adapter adapter = new Adapter(many, RuntimeEnvironment.getApplication(), 0);
        adapter.selectAllItems();
        // Of 25 rows only the first 20, in list order, are selected.
        assertEquals(many.subList(0, 20), adapter.selectedList);
        assertEquals("First 20 conversations are selected", ShadowToast.getTextOfLatestToast());
    }
}
