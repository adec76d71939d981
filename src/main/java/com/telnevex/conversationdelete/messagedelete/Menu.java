/*
 * Shows the start screen: a two-column grid of six deletion options, a purchase card, and a card
 * that opens another app's store listing. onCreate starts the billing handler and checks premium
 * status at once. A premium user gets the purchase card hidden and the isPremium flag set; anyone
 * else gets the ad SDK initialized instead. A later purchase arrives through onPurchase, which
 * hides the card and redraws the grid, and onDestroy releases the billing handler.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.android.facebook.ads;
import com.appodeal.ads.Appodeal;
import com.telnevex.conversationdelete.BillingHandeler;
import com.telnevex.conversationdelete.BillingInterface;
import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.R;

import java.util.ArrayList;
import java.util.List;

public class Menu extends AppCompatActivity implements BillingInterface{
    CardView premiumLayout;
    Functions functions;
    Context context;
    BillingHandeler billingHandeler;
    /**
     * Starts false and becomes true either in onCreate from the billing state or in onPurchase;
     * nothing here sets it back to false.
     */
    boolean isPremium=false;
    String tag = "Menu_";
    boolean isInitad=false;
    MainListAdapter mainListAdapter;
    int clickCount=0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
// After the default back handling, the task is sent to the background and the process is ended, so
// no earlier activity in the stack resumes.
moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);


        premiumLayout = findViewById(R.id.gp);

        functions= new Functions(this);
        context = this;
        billingHandeler = new BillingHandeler(this);
        billingHandeler.init();
        // The premium answer is read right after init, so the value at that moment decides whether
        // the ad SDK is initialized for this screen.
        if(billingHandeler.isPremium()){
            premiumLayout.setVisibility(View.GONE);
            isPremium=true;
        }
        else{
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 3);
        }


        List<MainActivityButtonModel> mainActivityButtonModelList = new ArrayList<>();
        // Each entry pairs a label with a raw resource and an index; the six indexes run 0 to 5 in
        // display order.
        mainActivityButtonModelList.add(new MainActivityButtonModel("Delete Normal Conversations", R.raw.chat,0));
        mainActivityButtonModelList.add(new MainActivityButtonModel("Delete Group Conversations",R.raw.teamwork,1));
        mainActivityButtonModelList.add(new MainActivityButtonModel("Delete Marketplace Conversations",R.raw.shop,2));
        mainActivityButtonModelList.add(new MainActivityButtonModel("Delete Message Requests",R.raw.question,3));
        mainActivityButtonModelList.add(new MainActivityButtonModel("Delete Archived Conversations",R.raw.archive,4));
        mainActivityButtonModelList.add(new MainActivityButtonModel("Delete Unread Messages",R.raw.unread_message,5));


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mainListAdapter = new MainListAdapter(mainActivityButtonModelList,this);
        // With two columns, the six entries fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setAdapter(mainListAdapter);


        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same product id is requested from the purchase card in Remover.
                billingHandeler.purchase("forever_message_delete");
            }
        });

        CardView adCardview = findViewById(R.id.ad);
        adCardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI opens the store app; if no activity can handle it, the catch
                // retries with the https store page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.telnevex.fbstorydownloader")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.telnevex.fbstorydownloader")));
                }
            }
        });


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing handler created in onCreate.
        billingHandeler.destroy();
    }

    @Override
    public void onSkuListGet(final List<SkuDetails> data) {

        Toast.makeText(context, "Your purchase is successful", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchase() {
        premiumLayout.setVisibility(View.GONE);
        isPremium=true;
        // Redraws every grid item, so items that depend on premium state update without rebuilding
        // the list.
        mainListAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        // ads.get runs before the superclass onResume.
        ads.get(this);
        super.onResume();

    }




}
