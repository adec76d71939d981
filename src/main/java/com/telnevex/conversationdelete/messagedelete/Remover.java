/*
 * Deletes the conversations passed in the "sList" extra with one POST request and shows progress
 * in a text log. onCreate reads the list and starts a thread that calls deleteCoversation. That
 * method runs DeleteAllCon on a single-thread executor and blocks until it gets the result. The UI
 * and the worker share shouldrun: Stop and Back set it to false, and the worker checks it after
 * queuing each id. setLog adds each new line to the top and posts the text to the main-thread
 * handler.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.SkuDetails;
import com.telnevex.conversationdelete.AdHelper;
import com.telnevex.conversationdelete.BillingHandeler;
import com.telnevex.conversationdelete.BillingInterface;
import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.R;
import com.telnevex.conversationdelete.RateDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class Remover extends AppCompatActivity implements BillingInterface{
    List<ListModel> itemList;
    String dtsg;
    String xs;
    String userId;
    Functions functions;
    Handler handler;
    TextView log;
    List<ListModel> slist;
    Button stop;
    ListHelper listHelper;
    BillingHandeler billingHandeler;
    RateDialog rateDialog;
    /**
     * Written on the UI thread and read on the worker thread; volatile makes the write visible to
     * the worker without extra locking.
     */
    volatile Boolean shouldrun=true;
    int adshow=1;
    CardView premiumLayout;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!billingHandeler.isPremium()){
            AdHelper.showAd(this);
        }
        if(adshow==1){
            adshow=0;
        }
        // Stops the queuing loop at its next check; a POST that has already started is not
        // cancelled.
        shouldrun=false;
        try {
            // Reopens MsgListActivity with the same type, because that screen finished itself when
            // it opened this one.
            int type = getIntent().getIntExtra("type", 0);
            Intent intent = new Intent(this, MsgListActivity.class);
            intent.putExtra("type",type);
            startActivity(intent);
        }
        catch (Exception e){

        }
        finally {
            finish();
        }

    }
    private class DeleteAllCon implements Callable<String>{
        List<ListModel> sList;

        private DeleteAllCon(List<ListModel> list) {
            this.sList=list;
        }

        @Override
        public String call() throws Exception {


            // The session is rebuilt from the stored c_user and xs cookie values.
            final Map<String, String> cookies = new HashMap<>();

            final Map<String, String> headers = new HashMap<>();
            headers.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
            headers.put("accept-language", "en-IN,en-US;q=0.9,en;q=0.8");

            headers.put("cache-control", "max-age=0");
            headers.put("content-type","application/x-www-form-urlencoded");


            headers.put("origin", "https://www.facebook.com");

            headers.put("referer", "https://www.facebook.com");

            headers.put("sec-fetch-dest", "document");

            headers.put("sec-fetch-mode", "navigate");

            headers.put("sec-fetch-site", "same-origin");

            headers.put("sec-fetch-user", "?1");

            headers.put("upgrade-insecure-requests", "1");
            headers.put("user-agent", functions.getUserAgent());



            cookies.put("c_user", functions.getCookie().c_user);
            cookies.put("xs",functions.getCookie().xs);

            // The form token is sent as fb_dtsg with the ids in the same POST body.
            String fbDtsg=functions.getFbDtsg();


            Map<String, String> data=new HashMap<>();
            data.put("fb_dtsg",fbDtsg);
            data.put("dpr","1");

            // every selected conversation goes into one delete request as ids[i]
            for(int i=0;i<sList.size();i++){
                // Example: three selected items give ids[0], ids[1] and ids[2]. Each queued id
                // adds a 200 ms pause, so ten items take at least two seconds before the request.
                data.put("ids["+i+"]",sList.get(i).getId());
                setLog("Adding "+sList.get(i).getName()+" to list");
                Thread.sleep(200);
                // Stop or back tapped while queueing: nothing is sent.
                if(!shouldrun){
                    // The exception leaves call(), future.get wraps it in an ExecutionException,
                    // and deleteCoversation's catch reports a failure.
                    throw new InterruptedException("stopped");
                }
            }

            try {
                setLog("Deleting all...");
                // Returns the response body; any network or HTTP error is caught below and
                // returned as null instead of thrown.
                String body= Jsoup.connect("https://www.facebook.com/ajax/mercury/delete_thread.php").userAgent(functions.getUserAgent()).data(data).cookies(cookies).headers(headers).method(Connection.Method.POST).execute().body();
                Log.i("post_data",body);
                return body;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("post_error",e.toString());
                return null;
            }






        }
    }

    public Boolean deleteCoversation(List<ListModel> sList){
        // A new executor is made for each call; shutdown right after submit lets its thread end
        // once the task finishes, while future.get still returns the result.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future =executor.submit(new DeleteAllCon(sList));
        executor.shutdown();


        try {
            // Blocks the thread started in onCreate, not the UI thread, until the request finishes
            // or fails.
            String data = future.get();
            Log.i("msg_delete_data",data);
            // Removes the selected items from the locally saved list, so MsgListActivity's cached
            // list no longer shows them.
            listHelper.removeFromLocal(slist);
            setLog("All selected conversation is deleted successfully");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stop.setText("Back");
                }
            });

            // Counts one successful run for the rate dialog, which MsgListActivity checks with
            // canShow.
            rateDialog.increaseCount();

            return true;
        } catch (Exception e) {
            Log.i("error__",e.getMessage());
            e.printStackTrace();
            setLog("Something went wrong while deleting conversations");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stop.setText("Back");
                }
            });
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfriend_main);

        billingHandeler= new BillingHandeler(this);

        billingHandeler.init();
        premiumLayout=findViewById(R.id.gp);
        if(billingHandeler.isPremium()){
            premiumLayout.setVisibility(View.GONE);
        }
        else {
            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billingHandeler.purchase("forever_message_delete");
                }
            });
        }
        Intent intent = getIntent();
        // The cast is unchecked; the list is the one MsgListActivity put under "sList".
        slist=(List<ListModel>)intent.getSerializableExtra("sList");

        stop=findViewById(R.id.stop);
        functions=new Functions(this);
        handler=new Handler(this.getMainLooper());
        log=findViewById(R.id.log);
        listHelper = new ListHelper(this,0);
        rateDialog =new RateDialog(this);


        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!billingHandeler.isPremium()){
                    AdHelper.showAd(Remover.this);
                }
            if(adshow==1){
                adshow=0;
            }
                // Unlike back, Stop only finishes this screen without reopening the list screen.
                shouldrun=false;
                finish();
            }
        });

        setLog("You selected "+slist.size()+" conversation");

        // Deletion starts as soon as the screen opens; the only way to halt it is through
        // shouldrun.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteCoversation(slist);
            }
        });

        thread.start();

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingHandeler.purchase("forever_message_delete");
            }
        });
    }

    @Override
    public void onSkuListGet(final List<SkuDetails> data) {


    }

    @Override
    public void onPurchase() {
        Toast.makeText(this, "Your purchase is successful", Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds every log line, newest first.
     */
    String logText="";

    public void setLog(final String msg){

        // Example: setLog("A") and then setLog("B") leave "B\n\nA\n\n". The posted runnable reads
        // logText when it runs, so several quick calls can show the same latest text.
        logText=msg+"\n\n"+logText;
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    log.setText(logText);
                }
            });
        }
        catch (Exception e){

        }

    }



}
