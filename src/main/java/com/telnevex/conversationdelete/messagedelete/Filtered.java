/*
 * Shows a second-level conversation list that ListHelper fetches from the URL in the launching
 * intent, lets the user tick conversations, and sends the selection to Remover. ListHelper reports
 * back through ListGeneratorProgress: getProgress drives a loader dialog, hasnext records whether
 * more pages exist, and onCompleteProgress adds each page to msgList and refreshes the adapter.
 * The Load button fetches the next page only while hasNext is true. Delete checks premium status,
 * a rating prompt and the selection before opening Remover or a purchase sheet.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.telnevex.conversationdelete.AdHelper;
import com.telnevex.conversationdelete.BillingHandeler;
import com.telnevex.conversationdelete.BillingInterface;
import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.Loader;
import com.telnevex.conversationdelete.PurchaseDialog;
import com.telnevex.conversationdelete.R;
import com.telnevex.conversationdelete.RateDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Filtered extends AppCompatActivity implements ListGeneratorProgress, BillingInterface {
    TextView title, count;
    Button load, delete;
    Context context;
    List<ListModel> msgList;
    CheckBox checkBox;
    RecyclerView recyclerView;
    Adapter adapter;
    RateDialog rateDialog;
    Functions functions;
    Loader loader;
    Handler handler;
    ListHelper listHelper;
    BillingHandeler billingHandeler;
    /**
     * Starts true so the first Load tap is allowed before any hasnext report arrives.
     */
    Boolean hasNext = true;

    @Override
    public void getProgress(int progress, String s) {
        // Posts the loader updates to the main thread, so this callback may be made from any
        // thread. showLoader runs on every update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.showLoader();
                loader.setMessage(s);
                loader.setProgress(progress);
            }
        });
    }

    @Override
    public void hasnext(Boolean next) {
        hasNext = next;
    }

    /**
     * Appends in order into msgList itself and returns that same list, so the adapter and msgList
     * share one reference.
     */
    List<ListModel> joinList(List<ListModel> listModel) {
        for (int i = 0; i < listModel.size(); i++) {
            msgList.add(listModel.get(i));
        }
        return msgList;
    }

    @Override
    public void onCompleteProgress(List<ListModel> list) {

        for (ListModel listModel : list) {
            Log.i("archived_id", listModel.getId());
        }

        // The first page adopts the incoming list object as msgList, and later pages are appended
        // to it. Pages of 20 and then 15 show Count 20 and then Count 35.
        if (msgList.size() == 0) {
            msgList = list;
            adapter.setItemList(list);
            adapter.notifyDataSetChanged();
            count.setText("  Count : " + msgList.size());
        } else {
            List<ListModel> listModelList = joinList(list);
            adapter.setItemList(listModelList);
            adapter.notifyDataSetChanged();
            count.setText("  Count : " + listModelList.size());
        }

        // The layout manager and adapter are set again on every completion, not only the first.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        loader.dismiss();

        // Non-premium users see an ad after every page loads.
        if(!billingHandeler.isPremium()){
            AdHelper.showAd(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtered_conversation);
        // init runs here, before isPremium is read in the delete handler and after each page
        // loads.
        billingHandeler = new BillingHandeler(this);
        billingHandeler.init();
        title = findViewById(R.id.title);
        checkBox = findViewById(R.id.checkbox);
        recyclerView = findViewById(R.id.recyclerView);
        listHelper = new ListHelper(this);
        load = findViewById(R.id.load);
        delete = findViewById(R.id.delete);
        count = findViewById(R.id.count);
        title.setText(" " + getIntent().getStringExtra("title"));
        context = this;
        // The callbacks use adapter, handler, loader and msgList, which are assigned below. They
        // must therefore not arrive until onCreate has finished.
        listHelper.generateSecondaryList(getIntent().getStringExtra("url"));
        // The adapter starts with no list and type 1, so its rows use the filtered layout without
        // a picture or count.
        adapter = new Adapter(null, this, 1);
        handler = new Handler(getMainLooper());
        loader = new Loader(this);
        msgList = new ArrayList<>();
        rateDialog = new RateDialog(this);
        functions = new Functions(this);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    // The header checkbox either selects up to the adapter's first 20 items or
                    // clears the selection.
                    adapter.selectAllItems();
                } else {
                    adapter.deSelectAllItems();
                }
            }
        });

        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasNext) {
                    listHelper.getNextSecondaryList();
                } else {
                    Toast.makeText(context, "No more conversation found", Toast.LENGTH_SHORT).show();
                }

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For non-premium users, a rating prompt that is due is shown instead of deleting.
                // Next, an empty selection gets a toast. Then the "Archived Messages" title opens
                // the purchase sheet rather than Remover. Premium users skip the prompt and the
                // title check.
                if (!billingHandeler.isPremium()) {
                    if (rateDialog.canShow()) {

                        rateDialog.showDialog();
                    } else {
                        if (adapter.selectedList.size() == 0) {

                            Toast.makeText(context, "No one is selected", Toast.LENGTH_SHORT).show();
                        } else {
                                // Compares against the raw title extra, not the displayed text,
                                // which has a leading space. A missing extra throws here.
                                if (getIntent().getStringExtra("title").equals("Archived Messages")) {
                                    new PurchaseDialog(Filtered.this, Filtered.this, billingHandeler);
                                } else {
                                    openDelete();
                                }
                        }
                    }
                } else {
                    if (adapter.selectedList.size() == 0) {

                        Toast.makeText(context, "No one is selected", Toast.LENGTH_SHORT).show();
                    } else {
                        openDelete();
                    }
                }
           }
        });
    }

    public void openDelete() {
        Intent intent = new Intent(this, Remover.class);
        // The selected list goes in as a Serializable extra, so its ListModel items must be
        // serializable for the extra to be written.
        intent.putExtra("sList", (Serializable) adapter.selectedList);
        startActivity(intent);
        AdHelper.showAd(this);
        // finish closes this screen, so Back from Remover does not return here.
        finish();
    }

    @Override
    public void onSkuListGet(List<SkuDetails> skuDetailsList) {

    }

    @Override
    public void onPurchase() {
        // Only shows a toast. Premium status is read again from billingHandeler on the next Delete
        // tap.
        Toast.makeText(context, "Your purchase is successful", Toast.LENGTH_SHORT).show();
    }

}
