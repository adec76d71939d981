/*
 * Lists one type of conversation, chosen by the "type" intent extra, with controls to select all,
 * sort and delete. loadList either restores a saved list through ListHelper or asks it for a fresh
 * one. ListHelper then reports back through getProgress and onCompleteProgress, and both post
 * their UI work to handler, which runs on the main looper whatever thread calls them. The delete
 * button puts the rate dialog first for non-premium users, and for type 2 a purchase dialog.
 * Otherwise it hands the selected items to Remover and finishes this screen.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.telnevex.conversationdelete.AdHelper;
import com.telnevex.conversationdelete.BillingHandeler;
import com.telnevex.conversationdelete.BillingInterface;
import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.Loader;
import com.telnevex.conversationdelete.PurchaseDialog;
import com.telnevex.conversationdelete.R;
import com.telnevex.conversationdelete.RateDialog;
import com.telnevex.conversationdelete.Sort;
import com.telnevex.conversationdelete.WebviewDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MsgListActivity extends AppCompatActivity implements ListGeneratorProgress,
        PopupMenu.OnMenuItemClickListener, BillingInterface {

// Reads the published version from the Play Store page and offers an update when it is newer
class UpdateChecker extends AsyncTask{
/**
 * Stays null if the page fetch fails; the indexOf call in onPostExecute then throws, the empty
 * catch absorbs it, and no dialog appears.
 */
String data=null;
String cverson;
    @Override
    protected Object doInBackground(Object[] objects) {
        // Writes the activity's packageName field, which the dialog's update button reads later.
        packageName = getPackageName();
        try {
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName).get();
            data = document.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            // "Current Version" is 15 characters long, so adding 15 moves the position just past
            // that label; if the label is missing, indexOf gives -1 and the search restarts near
            // position 14.
            int fValuePosition = data.indexOf("Current Version") + 15;
            // Each indexOf starts from the previous result, so the markers must appear in this
            // order; the fixed offsets step past each marker before the next search.
            int lvindex=data.indexOf("IQ1z0d",fValuePosition)+7;
            int vstart=data.indexOf("htlgb",lvindex)+7;
            int vend=data.indexOf("</span>",vstart);
            // Takes the text between the last marker and the next "</span>"; a missing "</span>"
            // gives -1 and substring throws, which the outer catch absorbs.
            cverson=data.substring(vstart,vend);
            // A value such as "2.5" parses to 2.5f; text like "1.2.3" or "Varies" throws
            // NumberFormatException and is swallowed below.
            float lastversion=Float.parseFloat(cverson);
Log.i("version",cverson);
            if(Float.parseFloat("")<lastversion) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MsgListActivity.this);
                alertDialogBuilder.setTitle("Update available");
                // Because setCancelable is false, the dialog can only be closed through one of its
                // two buttons.
                alertDialogBuilder
                        .setMessage("New update available. Update your app to fix problems and to get new features.")
                        .setCancelable(false)
                        .setPositiveButton("Update now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Tries the store app first and falls back to the https page when
                                // no activity handles market: links.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }

                            }
                        })
                        .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
        catch (Exception e){}
    }
}
    TextView friendsCountTv,nameTv;
    List<ListModel> modelList;
    RecyclerView recyclerView;
    Handler handler;
    Context context;
    Functions functions;
    CircleImageView dpView;
    LinearLayout optionBtn,profileLayout;
    CheckBox checkBox;
    Spinner spinner;
    /**
     * The spinner position, 0 to 3, indexes these labels and is passed to Sort.getSortedList; the
     * arrows mark ascending and descending order.
     */
    String[] items = new String[] { "Message \u2191", "Message \u2193", "Time \u2191" ,"Time \u2193"};
    int sortType = 0;
    Button unfriendBtn;
    Adapter adapter;
    RateDialog rateDialog;
    Dialog animation;
    WebviewDialog webviewDialog;
    /**
     * Set to false both on pause and when leaving for Remover.
     */
    Boolean isOnActivity=true;
    /**
     * Counts spinner callbacks. Setting the adapter triggers one onItemSelected for the initial
     * position, so the first call is skipped and sorting only happens on the user's picks.
     */
    int selectionCount=0;
    int type=0;
    ListHelper listHelper;
    BillingHandeler billingHandeler;
    Loader loader;
    String packageName=null;
    RelativeLayout topBannerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        billingHandeler = new BillingHandeler(this);
        billingHandeler.init();
        // Defaults to 0 without an extra; it filters loaded models by getType and is forwarded to
        // Remover.
        type=getIntent().getIntExtra("type",0);
        optionBtn = findViewById(R.id.option_btn);
        webviewDialog = new WebviewDialog(this);
        dpView = findViewById(R.id.dp);
        spinner = findViewById(R.id.spinner);
        functions = new Functions(this);
        recyclerView = findViewById(R.id.recyclerView);
        profileLayout = findViewById(R.id.profile_layout);
        friendsCountTv = findViewById(R.id.friendsCountTv);
        nameTv = findViewById(R.id.nameTv);
        checkBox = findViewById(R.id.checkbox);
        unfriendBtn=findViewById(R.id.unfriend_btn);
        topBannerView = findViewById(R.id.adView);
        topBannerView.setVisibility(View.GONE);


        modelList=new ArrayList<>();
        context=this;
        handler=new Handler(this.getMainLooper());
        loader = new Loader(this);
        listHelper = new ListHelper(this);
        // Starts with a null list as a placeholder; onCompleteProgress swaps in a new adapter that
        // holds the filtered list.
        adapter=new Adapter(null,this,0);
        rateDialog=new RateDialog(this);
        animation=new Dialog(this);
        animation.setContentView(R.layout.loadingview);
        final ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(sortAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionCount++;
                // Example: the initial callback makes the count 1 and is skipped; the user then
                // picks "Time ↑", the count becomes 2, and position 2 is sorted. Sort works on
                // modelList, which holds every loaded type.
                if(selectionCount>1){
                    Sort sort=new Sort(modelList,context);
                    sort.getSortedList(position);
                }
                Log.i("onItemSelected","onItemSelected");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Called before the button listeners are set; results arrive later through the progress
        // callbacks.
        loadList();
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the checkbox state after the click has toggled it, so checking selects
                // every row and unchecking clears the selection.
                if(checkBox.isChecked())
                    adapter.selectAllItems();
                else
                    adapter.deSelectAllItems();
            }
        });

        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces a fresh fetch even when a saved list exists.
                listHelper.updateList();
            }
        });

        unfriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-premium users see the rate dialog whenever canShow allows it, and that click
                // ends there. Otherwise an empty selection shows a toast, and type 2 opens the
                // purchase dialog instead of deleting. Premium users only pass the empty-selection
                // check.
                if(!billingHandeler.isPremium()){
                if(rateDialog.canShow()){
                    rateDialog.showDialog();
                }
                else {
                    if(adapter.selectedList.size()==0){
                        Toast.makeText(context, "No conversation is selected", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (type != 2) {
                            openDeleteActivity();
                        } else {
                            new PurchaseDialog(MsgListActivity.this, MsgListActivity.this, billingHandeler);
                        }
                    }
                }
                }
                else {
                    if(adapter.selectedList.size()==0){
                        Toast.makeText(context, "No conversation is selected", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        openDeleteActivity();
                    }
                }
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewDialog.showWebView("https://m.facebook.com/profile.php");
            }
        });

    }




    @Override
    protected void onPause() {
        super.onPause();
isOnActivity=false;


    }

    /**
     * Passes adapter.selectedList through a cast to Serializable, so that list must be
     * serializable or the cast throws. This screen finishes itself; Remover's back handling
     * reopens it with the same type.
     */
    void openDeleteActivity(){

        Intent intent = new Intent(MsgListActivity.this, Remover.class);
        intent.putExtra("sList", (Serializable) adapter.selectedList);
        intent.putExtra("type",type);
        startActivity(intent);
        isOnActivity=false;
        finish();


    }


    @Override
    public void onCompleteProgress(final List<ListModel> loadedList) {
        // Keeps the full unfiltered list, every type included, for sorting; only the rows matching
        // type are shown.
        modelList=loadedList;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ListModel> list=new ArrayList<>();
                // Example: loaded types 0, 1, 0, 2, 0 with type 0 give three rows.
                for(ListModel model:loadedList)
                {
                    Log.i("msg_id",model.getId());
                    if(model.getType()==type){
                        list.add(model);
                    }
                }
                // A new adapter replaces the old one, so earlier selections are dropped and the
                // select-all checkbox acts on the new adapter.
                adapter = new Adapter(list, context, 0);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                // The picture URL and the name are read from stored values keyed by the c_user
                // cookie plus the suffix "dp" or "name".
                Log.i("dp_url",functions.read(functions.getCookie().c_user + "dp"));
                Glide.with(context).load(functions.read(functions.getCookie().c_user+"dp")).into(dpView);
                nameTv.setText(functions.read(functions.getCookie().c_user+"name"));
                // Shows loadedList.size(), the count before filtering, so it can be larger than
                // the number of rows shown.
                friendsCountTv.setText("Conversations : "+loadedList.size() );
                // A background thread waits one second, then posts back to the main thread to
                // dismiss the loader and, for non-premium users, show an ad.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                                if (!billingHandeler.isPremium()) {
                                    AdHelper.showAd(MsgListActivity.this);
                                }
                            }
                        });
                    }

                });
                thread.start();


            }
        });

    }





    @Override
    public void getProgress(final int progress, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each progress update calls showLoader again before setting the message and the
                // progress value.
                loader.showLoader();
                loader.setMessage(msg);
                loader.setProgress(progress);
            }
        });

    }

    @Override
    public void hasnext(Boolean hasnext) {

    }

    @Override
    public void onPurchase() {
        Toast.makeText(context, "Your purchase is successful", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Built once before the switch; only the first three cases start it, and the refresh case
        // reuses ListHelper instead.
        Intent intent = new Intent(context, Filtered.class);
        switch (item.getItemId()) {
            case R.id.request:
                intent.putExtra("title","Message Requests");
                intent.putExtra("url","https://mbasic.facebook.com/messages/?folder=pending");
                startActivity(intent);
return true;
            case R.id.archived:
                intent.putExtra("title","Archived Messages");
                intent.putExtra("url","https://mbasic.facebook.com/messages/?folder=action%3Aarchived");
                startActivity(intent);
return true;
            case R.id.unread:
                intent.putExtra("title","Unread Messages");
                intent.putExtra("url"," https://mbasic.facebook.com/messages/?folder=unread");
                startActivity(intent);
return true;
            case R.id.refresh:
                listHelper.updateList();
                return true;
        }
        // Returns false for unhandled item ids so other handlers can process the click.
        return false;}


    @Override
    public void onSkuListGet(List<SkuDetails> data) {

    }

    /**
     * Reads the cached list stored under c_user + "list_data". The texts "null" and "[]" both
     * count as having no saved list, which leads to a fresh fetch.
     */
    void loadList() {
        String data = functions.read(functions.getCookie().c_user + "list_data");
        Log.i("List_data", data);
        if (!data.equals("null") && !data.equals("[]")) {
            listHelper.getSavedList();
        } else {
            listHelper.updateList();
        }
    }



}
