/*
 * Fetches, caches and prunes the list of message conversations for the account whose user id the
 * session cookie carries as c_user. getMsgList runs a thread query on a worker thread, turns each
 * returned thread into a ListModel and sorts the list. It then hands the list to the
 * ListGeneratorProgress callback on the main thread and stores it with saveList as a JSON array
 * under c_user + "list_data". getSavedList reads that array back and falls back to a fresh fetch
 * when the stored value is "null", and removeFromLocal deletes stored entries by id.
 * generateSecondaryList scrapes one HTML page of a message folder into ListModels and keeps the
 * older-page link, so getNextSecondaryList can continue from it.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.Sort;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListHelper {
    Context context;
    Handler handler;
    Functions functions;
    /**
     * Keyed by user id; updateDpUrl only changes entries already present in it, and getDp turns
     * its values into the delivered list.
     */
    HashMap<String,ListModel> friendMap;
    String data="", url;
    /**
     * The context cast to the callback that receives progress text, hasnext flags and finished
     * lists; only the one-argument constructor sets it.
     */
    ListGeneratorProgress listGeneratorProgress;
    List<ListModel> list;
    String sourceCode;
    List<ListModel> filterList;
    /**
     * Older-page link found by the last generateSecondaryList call; stays at its previous value
     * when a page has no such link.
     */
    String nextUrl;
    /**
     * Account's own user id, used to tell the account's own entries apart from the other side of a
     * conversation.
     */
    String cUser;

    /**
     * The context must implement ListGeneratorProgress, or the cast throws ClassCastException; the
     * handler is bound to the main looper so that results posted from worker threads reach the
     * callback on the UI thread.
     */
    public ListHelper(Context context){
        functions = new Functions(context);
        friendMap=new HashMap<>();
        listGeneratorProgress = (ListGeneratorProgress) context;
        this.context = context;
        handler=new Handler(Looper.getMainLooper());
        cUser = functions.getCookie().c_user;
    }

    /**
     * The flag value is never read; this constructor skips the callback cast and cUser, so both
     * stay null and only methods that use neither, such as saveList, removeFromLocal and remove,
     * can be called after it.
     */
    public ListHelper(Context context, int flag){
        functions = new Functions(context);
        friendMap=new HashMap<>();
        this.context = context;
        handler=new Handler(Looper.getMainLooper());
    }




    /**
     * A new empty list replaces the field before the worker starts, so an earlier result is
     * dropped even if this fetch fails.
     */
    private void getMsgList(){
        list = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                listGeneratorProgress.getProgress(10,"Fetching Conversation list...");
                try {
                    // Waits two seconds before the request; an interruption is only printed and
                    // the fetch goes on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                data=functions.getPostData("viewer(){message_threads{count,nodes{customization_info{emoji,outgoing_bubble_color,participant_customizations{participant_id,nickname}},all_participants{nodes{messaging_actor{name,id,profile_picture}}},thread_type,name,messages_count,image,id}}}");

                Log.i("getIdMuName", "data : " +data);
                String query = "viewer(){message_threads{count,nodes{customization_info{emoji,outgoing_bubble_color,participant_customizations{participant_id,nickname}},all_participants{nodes{messaging_actor{name,id,profile_picture}}},thread_type,name,messages_count,image,id}}}";

                Log.i("url",query);

                try {
                    functions.printBigData("data__",data);
                    JSONObject response=new JSONObject(data);
                    Log.i("tag__",response.toString());
                    // A missing "viewer" or "message_threads" object throws JSONException, which
                    // the catch below swallows, so an empty or partial list is still sorted,
                    // delivered and saved.
                    JSONObject threads=response.getJSONObject("viewer").getJSONObject("message_threads");
                    JSONArray messageArray=threads.getJSONArray("nodes");
                    // Counts one-to-one threads so that only the first one that parses records the
                    // account's own name and picture.
                    int one_count=0;
                    for (int i=0;i<messageArray.length();i++) {
                        JSONObject message = messageArray.getJSONObject(i);
                        String threadType = message.getString("thread_type");
                        Log.i("participate",threadType);
                        int messageCount;
                        String name="",dp="",id="";
                        // Type codes: 0 for one-to-one, and also the fallback when a
                        // non-one-to-one thread fails to parse; 1 for group, 2 for marketplace, 3
                        // for any other thread type. The secondary list uses 5.
                        int type=2;
                        if(threadType.equals("ONE_TO_ONE")) {
                            // The second participant of the first one-to-one thread is the logged-in user
                            if(one_count==0){
                                try {
                                    // Any failure here, such as a thread with fewer than two
                                    // participants, is swallowed and leaves one_count at 0, so the
                                    // next one-to-one thread tries again.
                                    String gName = message.getJSONObject("all_participants").getJSONArray("nodes").getJSONObject(1).getJSONObject("messaging_actor").getString("name");
                                    String img = message.getJSONObject("all_participants").getJSONArray("nodes").getJSONObject(1).getJSONObject("messaging_actor").getJSONObject("profile_picture").getString("uri");
                                    functions.write(cUser + "dp", img);
                                    functions.write(cUser + "name", gName);
                                    one_count++;
                                } catch (Exception e){
                                }
                            }else {
                                one_count++;
                            }
                            Log.i("ONE_TO_ONE", message.toString());
                            // The participant at index 0 supplies the other side's id, name and
                            // picture; these reads sit outside any inner try, so a failure ends
                            // the whole loop through the outer JSONException catch.
                            id = message.getJSONObject("all_participants").getJSONArray("nodes").getJSONObject(0).getJSONObject("messaging_actor").getString("id");
                            name = message.getJSONObject("all_participants").getJSONArray("nodes").getJSONObject(0).getJSONObject("messaging_actor").getString("name");
                            dp = message.getJSONObject("all_participants").getJSONArray("nodes").getJSONObject(0).getJSONObject("messaging_actor").getJSONObject("profile_picture").getString("uri");
                            type=0;
                        } else {
                            Log.i("other", message.toString());
                            try {
                                // Other thread ids are base64 encoded with a prefix before ':'
                                id = message.getString("id");
                                // Example: if the decoded text is "prefix:12345", indexOf finds
                                // the colon and substring keeps "12345"; with no colon, indexOf
                                // gives -1 and substring(0) keeps the whole decoded text.
                                byte[] data = Base64.decode(id, Base64.DEFAULT);
                                String text = new String(data, StandardCharsets.UTF_8);
                                int separator = text.indexOf(":");
                                id = text.substring(separator + 1);
                                Log.i("other_id", id);



                                name = message.getString("name");
                                if(threadType.equals("GROUP")){
                                    type=1;
                                } else if(threadType.equals("MARKETPLACE")){
                                    type=2;
                                } else {
                                    type=3;
                                }
                            } catch (Exception e){
                                Log.i("error__",e.getMessage());
                                // On failure the thread is still added as type 0, with whatever id
                                // was last assigned and possibly an empty name.
                                type=0;
                            }
                        }

                        // This read sits outside the inner try, so a thread without a count aborts
                        // the remaining loop.
                        messageCount=message.getInt("messages_count");

                        // The response position i is stored as the timing value, so the server's
                        // order is kept as the time field.
                        ListModel listModel=new ListModel(name,id,dp,messageCount,i,type);
                        list.add(listModel);
                        Log.i("post_data",name+messageCount+id);
                        Log.i("message_l",message.toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sort gets the same list instance that is later delivered and saved.
                Sort sort=new Sort(list,context);
                sort.getSortedList(0);
                // Delivery and saving run on the main thread through the handler, after the worker
                // has finished with the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listGeneratorProgress.onCompleteProgress(list);
                        saveList(list);
                    }
                });




            }
        }).start();


    }

    /**
     * The string "null" from read means nothing is stored, and a fresh network fetch then takes
     * over. Otherwise each object is parsed with the keys saveList writes, and a malformed entry
     * stops parsing there, keeping the entries before it.
     */
    public void getSavedList(){

        String save=functions.read(functions.getCookie().c_user + "list_data");
        Log.i("saved_list",save);
        List<ListModel> list=new ArrayList<>();
        if(save.equals("null")){
            updateList();
            return;
        }
        // Progress is reported on the calling thread, since no worker thread is used here.
        listGeneratorProgress.getProgress(50,"Getting Saved List...");



        try {
            JSONArray jsonArray = new JSONArray(save);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String dp = jsonObject.getString("dp");
                int messageCount = jsonObject.getInt("message");
                int time = jsonObject.getInt("time");
                int type = jsonObject.getInt("type");

                list.add(new ListModel(name,id,dp,messageCount,time,type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Sort sort=new Sort(list,context);
        sort.getSortedList(0);
    }

    /**
     * Public entry point to the network fetch, which also saves its result.
     */
    public void updateList(){
        getMsgList();
    }

    /**
     * Scans the friend typeahead response as plain text rather than as JSON, then updates
     * friendMap pictures and delivers the map's values.
     */
    private void getDp(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                listGeneratorProgress.getProgress(50,"Fetching all profile pictures...");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String dpUrl="https://www.facebook.com/ajax/typeahead/first_degree.php?__a=1&filter[0]=user&lazy=0&viewer="+functions.getCookie().c_user+"&token=v7&stale_ok=0&options[0]=friends_only&options[1]=nm&fb_dtsg="+functions.getFbDtsg();
                String data=functions.page(dpUrl).text().toString();
                Log.i("data",data);
                // Each pass reads the next uid value (after "uid": up to the comma), then the next
                // photo value. It then cuts data at the end of that photo, so the following pass
                // starts at the next entry.
                while(data.contains("uid")){
                    int startIndex=data.indexOf("\"uid\":")+6;
                    int endIndex=data.indexOf(",",startIndex);
                    if(startIndex<0||endIndex<0){
                        break;
                    }
                    String id=data.substring(startIndex,endIndex);
                    if(id.equals(cUser)){
                        // The offset 8 skips "text": and its opening quote, so the name runs from
                        // there to the next quote-comma.
                        int nameStart=data.indexOf("\"text\":")+8;
                        int nameEnd=data.indexOf("\",",nameStart);
                        String name=data.substring(nameStart,nameEnd);
                        functions.write(cUser + "name",name);
                    }

                    startIndex=data.indexOf("\"photo\":\"")+9;
                    endIndex=data.indexOf("\",",startIndex);
                    if(startIndex<0||endIndex<0){
                        break;
                    }
                    String photoUrl = "";
                    try {
                        photoUrl = data.substring(startIndex, endIndex);
                        photoUrl = photoUrl.replaceAll("\\\\/","//");
                        photoUrl = photoUrl.replaceAll("//", "/");
                    } catch (Exception e){

                    }
                    if(id.equals(cUser)){
                        Log.i("dppppp", id + photoUrl);
                        functions.write(cUser + "dp", photoUrl);
                    }
                    updateDpUrl(id,photoUrl);
                    Log.i("data", id + photoUrl);
                    try{
                        // Dropping everything before the photo's end moves the scan forward;
                        // without it the same uid would be found forever.
                        data=data.substring(endIndex);
                    }catch (Exception e){
                        break;
                    }
                }
                // The list is built from friendMap values in hash order and then sorted before
                // delivery and saving.
                List<ListModel> list=new ArrayList<>();
                for(String key:friendMap.keySet()){
                    Log.i("map", "key : " +key);
                    list.add(friendMap.get(key));
                }

                Sort sort=new Sort(list,context);
                sort.getSortedList(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listGeneratorProgress.onCompleteProgress(list);
                        saveList(list);
                    }
                });




            }
        }).start();

    }
    /**
     * An id missing from friendMap gives null, and the NullPointerException from setDpUrl is
     * swallowed, so unknown ids are ignored.
     */
    private void updateDpUrl(String id,String dpUrl){
        try {
            ListModel listModel = friendMap.get(id);
            listModel.setDpUrl(dpUrl);
            friendMap.put(id, listModel);
        }catch (Exception e){

        }
    }

    void saveToken(){

        new Thread(new Runnable() {
            @Override
            public void run() {


                String tokenPageUrl="https://m.facebook.com/composer/ocelot/async_loader/?publisher=feed";
                String data=functions.getSourceCode(tokenPageUrl);
                // The offset 16 is the length of the escaped accessToken marker, so the token runs
                // from just after it to the next escaped quote, and is stored under c_user +
                // "token".
                int startIndex=data.indexOf("accessToken\\\":\\\"")+16;
                int endIndex=data.indexOf("\\\"",startIndex);
                String token=data.substring(startIndex,endIndex);
                functions.write(functions.getCookie().c_user+"token",token);
                Log.i("access_token","saved");
            }
        }).start();
    }

    /**
     * The progress message is posted to the main thread, while fetching and parsing run on a
     * worker thread; the result replaces filterList.
     */
    void generateSecondaryList(final String url){
        this.url=url;
        filterList = new ArrayList<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listGeneratorProgress.getProgress(20,"Fetching list...");
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("sourceCode",url);
                sourceCode=functions.getSourceCode(url);
                // The first href after the older-threads marker becomes nextUrl, with semicolons
                // turned into ampersands and the host prefixed, and hasnext tells the callback
                // whether an older page exists.
                if(sourceCode.contains("see_older_threads")){
                    int end=sourceCode.indexOf("see_older_threads");
                    int startIndex=sourceCode.indexOf("href=\"",end)+6;
                    int endIndex=sourceCode.indexOf("\"", startIndex);

                    String next=sourceCode.substring(startIndex,endIndex);
                    next=next.replaceAll(";","&");
                    nextUrl = "https://mbasic.facebook.com"+next;
                    Log.i("next_url",next);
                    listGeneratorProgress.hasnext(true);
                }else {
                    listGeneratorProgress.hasnext(false);
                }
                // Parsing is limited to the region between these two markers. A missing marker
                // leaves that end of the page open.
                int startIndex=Math.max(0,sourceCode.indexOf("Search for messages"));
                int endIndex=sourceCode.indexOf("MORE OPTIONS");
                sourceCode=sourceCode.substring(startIndex,endIndex<startIndex?sourceCode.length():endIndex);
                Log.i("sourceCode",sourceCode);

                // Each pass handles one table cell; the first cell without a read link ends the
                // whole scan.
                while(sourceCode.contains("<td class")){
                    startIndex=sourceCode.indexOf("<td class")+9;
                    endIndex=sourceCode.indexOf("</td>",startIndex);

                    String cell=sourceCode.substring(startIndex,endIndex);
                    if(!cell.contains("/messages/read/")){
                        break;
                    }

                    Log.i("sourceCode","da"+cell);

                    // The id text starts ten characters after "tid=cid" and runs to the next
                    // "&amp".
                    int idStart=cell.indexOf("tid=cid")+10;
                    int idEnd=cell.indexOf("&amp",idStart);
                    String tid=cell.substring(idStart,idEnd);
                    String id;
                    // Group threads take the id between "?tid=cid.g." and the next "&".
                    if(cell.contains("?tid=cid.g.")){

                        int groupStart=cell.indexOf("?tid=cid.g.")+11;
                        id=cell.substring(groupStart,cell.indexOf("&",groupStart));
                    } else
                    if(tid.contains(cUser)){
                        // One-to-one ids hold both user ids separated by "%3A"
                        int separator=cell.indexOf("%3A");
                        // Example: for a tid of "111%3A222" with cUser 111, the first part equals
                        // cUser, so the id becomes "222"; had the first part been 222, it would be
                        // kept.
                        id=cell.substring(idStart,separator);
                        if(id.equals(cUser)){
                            id=cell.substring(separator+3,idEnd);
                        }
                    } else {
                        // Threads that are neither group nor contain the account's id get an empty
                        // id.
                        id="";
                    }
                    Log.i("id_data","id="+id);

                    String finalData="";
                    // Collects the cell's visible text: each pass takes the text between the next
                    // '>' and '<', keeps pieces longer than one character and then cuts the cell
                    // at that '<'. Example: "x>Ann<y>hi<" yields "Ann\nhi\n".
                    do{
                        int textStart = cell.indexOf(">") + 1;
                        int textEnd = cell.indexOf("<", textStart);
                        String name = "";
                        try {
                            name = cell.substring(textStart, textEnd).trim();
                        } catch (Exception e) {
                            break;
                        }
                        if (name.length() > 1) {

                            String trimedData=name.replaceAll("\\n","");
                            Log.i("trimed","h"+trimedData+"h");
                            finalData = finalData + trimedData;
                            finalData = finalData + "\n";
                            Log.i("sourceCode", "in while loop" + textEnd + " " + textStart);
                        }
                        try {
                            cell = cell.substring(textEnd);
                        } catch (Exception e) {
                            break;
                        }
                    }while(cell.contains(">"));

                    Log.i("sourceCode","da"+finalData);
                    // The gathered text serves as the name, with type 5, zero count and timing,
                    // and no picture.
                    ListModel listModel=new ListModel(finalData,id,"",0,0,5);
                    filterList.add(listModel);
                    // Cutting at the cell's end lets the next pass find the following cell.
                    sourceCode=sourceCode.substring(endIndex);

                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listGeneratorProgress.onCompleteProgress(filterList);
                    }
                });
            }
        }).start();
    }

    /**
     * Relies on a previous generateSecondaryList call having found an older-page link; otherwise
     * nextUrl is still null when passed on.
     */
    void getNextSecondaryList(){
        Log.i("next_url","next"+nextUrl);
        generateSecondaryList(nextUrl);
    }

    /**
     * Writes the keys that getSavedList reads and overwrites the whole stored list; a model whose
     * fields fail to go into JSON is skipped silently.
     */
    void saveList(List<ListModel> list){

        JSONArray jsonArray = new JSONArray();
        for(ListModel listModel:list){
            try {
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("id",listModel.getId());
                jsonObject.put("name",listModel.getName());
                jsonObject.put("dp",listModel.getDpUrl());
                jsonObject.put("message",listModel.getMessageCount());
                jsonObject.put("time",listModel.getTiming());
                jsonObject.put("type",listModel.getType());
                jsonArray.put(jsonObject);
            }catch (Exception e){
            }

        }
        Log.i("json",jsonArray.toString());
        functions.write(functions.getCookie().c_user+"list_data",jsonArray.toString());
        System.out.println(jsonArray);
    }

    /**
     * Each model's id removes at most one stored entry, and the pruned array is written back under
     * the same key.
     */
    public void removeFromLocal(List<ListModel> listModels) throws JSONException {
        // If nothing has been saved, the stored "null" means there is nothing to remove.
        String data=functions.read(functions.getCookie().c_user+"list_data");
        if(data.equals("null")) return;
        JSONArray savedArray = new JSONArray(data);
        for(int i = 0;i<listModels.size();i++){
            savedArray = remove(savedArray,listModels.get(i).getId());
        }
        functions.write(functions.getCookie().c_user+"list_data",savedArray.toString());
    }

    /**
     * Changes and returns the same array; the break stops at the first match, so a duplicate id
     * stays, and no index shifts under the loop.
     */
    public JSONArray remove(JSONArray jsonArray, String id) throws JSONException{
        for(int i=0;i<jsonArray.length();i++){
            JSONObject item = jsonArray.getJSONObject(i);
            if(item.getString("id").equals(id)){

                jsonArray.remove(i);
                break;
            }

        }
        return jsonArray;
    }
}
