/*
 * Base for the activity tests, with helpers that start activities, drain the main looper, wait on
 * background work and read list rows.
 */
package com.telnevex.conversationdelete.messagedelete;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * Each test runs signed in against the stand-in site, loaded afresh, with an unpaid store account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void signIn() throws Exception {
        SiteServer.start();
        SiteServer.signIn();
    }

    @After
    public void unpaid() {
        // Resets the store so a test that buys premium does not leave the next test paid.
        BillingClient.setPaysForTest(false);
        // Drops any alternative site data file a test pointed the server at.
        System.clearProperty("site.data");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds, draining the main looper before each check so
        // results posted from background threads are applied; past the deadline the test fails
        // with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(50);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent list(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), MsgListActivity.class).putExtra("type", type);
    }

    static MsgListActivity loaded(int type) throws InterruptedException {
        MsgListActivity activity = start(MsgListActivity.class, list(type));
        // A list counts as loaded once the adapter's itemList is set, even when it is empty.
        waitFor(() -> activity.adapter.itemList != null);
        return activity;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling and idling first makes the row bound; findViewHolderForAdapterPosition gives
        // null for a position that has no bound view.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> names(List<ListModel> models) {
        List<String> names = new ArrayList<>();
        // Names are trimmed, so padding around a displayed name does not break the comparisons.
        for (ListModel model : models) names.add(model.getName().trim());
        return names;
    }
}
