package com.telnevex.conversationdelete.messagedelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.util.Arrays;

import site.SiteServer;

public class ConversationsTest extends AppTest {
    static Intent list(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), MsgListActivity.class).putExtra("type", type);
    }

    static MsgListActivity loaded(int type) throws InterruptedException {
        MsgListActivity activity = start(MsgListActivity.class, list(type));
        waitFor(() -> activity.adapter.itemList != null);
        return activity;
    }

    @Test
    public void firstVisitFetchesAndSavesThenLaterVisitsReadTheSavedList() throws Exception {
        MsgListActivity normal = loaded(0);
        assertEquals(Arrays.asList("Ada Stone", "Cara Lind", "Ben Okafor"), names(normal.adapter));
        assertEquals("Sam Rivers", normal.nameTv.getText().toString());
        assertEquals("Conversations : 6", normal.friendsCountTv.getText().toString());
        RecyclerView rows = normal.findViewById(R.id.recyclerView);
        assertEquals("Message Count : 42", ((TextView) row(rows, 0).findViewById(R.id.mutualTv)).getText().toString());
        assertTrue(new Functions(normal).read("100001list_data").contains("Book club"));

        MsgListActivity groups = start(MsgListActivity.class, list(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Book club", "Trip planning"), names(groups.adapter));
        assertEquals(Arrays.asList("Bike for sale"), names(loaded(2).adapter));
    }
}
