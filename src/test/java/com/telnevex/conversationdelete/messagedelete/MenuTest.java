/*
 * Checks the menu grid's six entries, the star marks on two of them, the activity each entry
 * starts with its extras, and the promotion card's store intent.
 */
package com.telnevex.conversationdelete.messagedelete;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevex.conversationdelete.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTest {
    @Test
    public void gridOpensEachCategoryAndPromoOpensStoreListing() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.gp).getVisibility());
        String[] titles = {null, null, null, "Message Requests", "Archived Messages", "Unread Messages"};
        for (int i = 0; i < 6; i++) {
            View item = row(grid, i);
            // Only entries 2 and 4 carry the star while the account is unpaid.
            assertEquals(i == 2 || i == 4 ? View.VISIBLE : View.GONE, item.findViewById(R.id.star).getVisibility());
            item.findViewById(R.id.card).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(i < 3 ? MsgListActivity.class.getName() : Filtered.class.getName(), started.getComponent().getClassName());
            // The first three entries open the list with their position as the type and no title;
            // the rest open a folder page with a title.
            if (i < 3) assertEquals(i, started.getIntExtra("type", -1));
            assertEquals(titles[i], started.getStringExtra("title"));
        }
        menu.findViewById(R.id.ad).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The promotion opens the store listing of a different package from this app's own.
        assertEquals("market://details?id=com.telnevex.fbstorydownloader", store.getDataString());
    }
}
