/*
 * Checks that purchases made from the menu, a purchase dialog or Remover unlock premium, that
 * premium hides the purchase cards and star and stops ads and the rate prompt, and how the rate
 * prompt's answers let deletion go on.
 */
package com.telnevex.conversationdelete.messagedelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.telnevex.conversationdelete.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PremiumTest extends AppTest {
    static boolean logged(String tag, String message) {
        // True when any log line under the tag starts with the message, so one prefix matches
        // lines with any suffix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(message)) return true;
        return false;
    }

    static MsgListActivity selectFirst(int type) throws InterruptedException {
        MsgListActivity activity = loaded(type);
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.checkbox).performClick();
        return activity;
    }

    @Test
    public void menuPremiumCardUnlocksOnlyWhenTheStorePays() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        // An unpaid menu initialises ads with type 3.
        assertTrue(logged("Appodeal", "initialize 3"));
        assertTrue(logged("ads", "get Menu"));
        menu.premiumLayout.performClick();
        // With the store not paying, the purchase attempt leaves the card shown.
        assertEquals(View.VISIBLE, menu.premiumLayout.getVisibility());
        assertFalse(menu.billingHandeler.isPremium());

        BillingClient.setPaysForTest(true);
        menu.premiumLayout.performClick();
        assertEquals(View.GONE, menu.premiumLayout.getVisibility());
        // Once paid, the card and the star on entry 2 both disappear, with a success toast.
        assertEquals(View.GONE, row(menu.findViewById(R.id.recyclerView), 2).findViewById(R.id.star).getVisibility());
        assertEquals("Your purchase is successful", ShadowToast.getTextOfLatestToast());

        // Clearing the log makes the next check see only the new menu's lines.
        ShadowLog.clear();
        Menu again = Robolectric.buildActivity(Menu.class).setup().get();
        assertTrue(again.billingHandeler.isPremium());
        assertEquals(View.GONE, again.premiumLayout.getVisibility());
        // A menu opened while premium is owned hides the card at once and does not initialise ads.
        assertFalse(logged("Appodeal", "initialize"));
    }

    @Test
    public void marketplaceDeleteNeedsThePurchaseSheetThenPremiumSkipsPromptAndAds() throws Exception {
        MsgListActivity activity = selectFirst(2);
        activity.unfriendBtn.performClick();
        // Deleting a marketplace conversation without premium opens a purchase dialog instead of
        // Remover.
        View buy = ShadowDialog.getLatestDialog().findViewById(R.id.purchse);
        buy.performClick();
        assertFalse(activity.isFinishing());
        BillingClient.setPaysForTest(true);
        buy.performClick();
        assertEquals("Your purchase is successful", ShadowToast.getTextOfLatestToast());

        // The count reaches 3, so canShow is true, yet the premium list below goes straight to
        // Remover without a rate prompt.
        for (int i = 0; i < 3; i++) activity.rateDialog.increaseCount();
        assertTrue(activity.rateDialog.canShow());
        ShadowLog.clear();
        MsgListActivity premium = selectFirst(2);
        // Waiting 1.5 s lets any delayed ad run before the log is checked for a show call.
        Thread.sleep(1500);
        idle();
        assertFalse(logged("Appodeal", "show"));
        premium.unfriendBtn.performClick();
        assertEquals(Remover.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptComesDueAndOnceAnsweredLetsDeletionGoOn() throws Exception {
        MsgListActivity activity = selectFirst(0);
        // An unpaid list shows an interstitial, type 3.
        waitFor(() -> logged("Appodeal", "show 3"));
        for (int i = 0; i < 3; i++) activity.rateDialog.increaseCount();
        activity.unfriendBtn.performClick();
        // "Not now" resets the count, so the next delete click goes ahead and finishes the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        activity.unfriendBtn.performClick();
        assertTrue(activity.isFinishing());

        MsgListActivity again = selectFirst(0);
        for (int i = 0; i < 3; i++) again.rateDialog.increaseCount();
        again.unfriendBtn.performClick();
        // "Rate now" opens this app's own store page and sets "rated", so the next delete click
        // goes to Remover.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.telnevex.conversationdelete", shadowOf(again).getNextStartedActivity().getDataString());
        again.unfriendBtn.performClick();
        assertEquals(Remover.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void archivedDeleteNeedsPremiumWhichRemoversCardSells() throws Exception {
        Filtered archived = start(Filtered.class, new Intent(RuntimeEnvironment.getApplication(), Filtered.class)
                .putExtra("title", "Archived Messages").putExtra("url", "https://mbasic.facebook.com/messages/?folder=action%3Aarchived"));
        waitFor(() -> archived.adapter.itemList != null);
        row(archived.findViewById(R.id.recyclerView), 0).findViewById(R.id.checkbox).performClick();
        archived.delete.performClick();
        // Archived deletion also needs premium and opens the purchase dialog, leaving the folder
        // page open.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.purchse) != null);
        assertFalse(archived.isFinishing());

        Remover remover = start(Remover.class, new Intent(RuntimeEnvironment.getApplication(), Remover.class)
                .putExtra("sList", new ArrayList<>(archived.adapter.selectedList)));
        waitFor(() -> remover.stop.getText().toString().equals("Back"));
        BillingClient.setPaysForTest(true);
        // Buying through Remover's premium card unlocks deletion on the archived page too.
        remover.premiumLayout.performClick();
        assertEquals("Your purchase is successful", ShadowToast.getTextOfLatestToast());
        archived.delete.performClick();
        Remover premium = start(Remover.class, shadowOf(archived).getNextStartedActivity());
        // Remover opened with premium owned hides its purchase card.
        assertEquals(View.GONE, premium.premiumLayout.getVisibility());
        waitFor(() -> premium.stop.getText().toString().equals("Back"));
    }
}
