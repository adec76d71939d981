/*
 * Shows conversations in a RecyclerView with a checkbox on each row and records the ticked items
 * in selectedList, which callers read to decide what to delete. The type passed to the constructor
 * picks the layout for every row. Type 0 rows also show a picture and a message count, while other
 * types show only the name. Tapping a row's card opens a web view for that conversation, built
 * from the stored c_user value and the item's id. selectAllItems and deSelectAllItems rewrite the
 * selection and redraw every row.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnevex.conversationdelete.Functions;
import com.telnevex.conversationdelete.R;
import com.telnevex.conversationdelete.WebviewDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter  extends RecyclerView.Adapter<Adapter.ViewHolder> {
    List<ListModel> itemList;
    Context mContext;
    /**
     * Holds the same ListModel objects as itemList. contains and remove rely on ListModel's
     * equals, which is identity unless overridden.
     */
    List<ListModel> selectedList;
     /**
      * Set once in the constructor and applied to every row. It is separate from the per-item
      * getType, which chooses pictures and links.
      */
     int type;
     String document;
     WebviewDialog webviewDialog;
     Handler handler;
     String token , url;
     int lastBoundPosition;
    Functions functions;
    private static  final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;


    public Adapter(List<ListModel> itemList, Context mContext, int type){
        this.itemList = itemList;

        this.mContext = mContext;
        this.type = type;
        selectedList = new ArrayList<>();
        webviewDialog  = new WebviewDialog(mContext);
        functions = new Functions(mContext);
        // Reads a stored value keyed by the current c_user followed by "token". getCookie must
        // return a non-null object here, or construction throws.
        token = functions.read(functions.getCookie().c_user+"token");
        handler = new Handler(mContext.getMainLooper());

    }


    public  class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox checkBox;
        TextView messageCount;
        TextView message;
        CircleImageView dpView;
        TextView react;
        TextView comment;
        TextView sum;

        CardView card;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Only the type 0 layout has these views; in other modes dpView and messageCount stay
            // null and must not be touched.
            if(type==0){
                dpView = itemView.findViewById(R.id.dp);
                messageCount = itemView.findViewById(R.id.mutualTv);
            }

            name = itemView.findViewById(R.id.nameTv);
            checkBox= itemView.findViewById(R.id.checkbox);
            card = itemView.findViewById(R.id.card);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // ViewHolder reads the same type field, so the inflated layout and its view lookups always
        // agree.
        if(type==0){
            v = LayoutInflater.from(mContext).inflate(R.layout.msg_item,parent,false);
        }
        else{
            v = LayoutInflater.from(mContext).inflate(R.layout.filtered_list_item_msg,parent,false);
        }
        return new ViewHolder(v);
    }


    /**
     * Replaces only the reference, so callers must call notifyDataSetChanged themselves.
     * selectedList is not cleared, so items absent from the new list stay selected.
     */
    public void setItemList(List<ListModel> listModelList){
        itemList = listModelList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        lastBoundPosition = position;
        holder.name.setText(itemList.get(position).getName());

        Log.i("dp__",itemList.get(position).getDpUrl()+"ll");
        if(type==0){

            try {

                // An empty picture URL falls back to a bundled animation chosen by item type: type
                // 1 loads teamwork, type 2 loads shop, and other types load nothing. A null URL
                // throws here and lands in the catch, which loads a fixed remote image instead.
                if (itemList.get(position).getDpUrl().equals("")){

                    if(itemList.get(position).getType() == 1) {

                        Glide.with(mContext).load(R.raw.teamwork).into(holder.dpView);
                    }
                    else if(itemList.get(position).getType() == 2 ){
                        Glide.with(mContext).load(R.raw.shop).into(holder.dpView);
                    }


                }
                else {
                    Glide.with(mContext).load(itemList.get(position).getDpUrl()).into(holder.dpView);
                }
            }
            catch (Exception e){
                Glide.with(mContext).load("https://scontent.fccu13-1.fna.fbcdn.net/v/t1.30497-1/cp0/c15.0.50.50a/p50x50/84241059_189132118950875_4138507100605120512_n.jpg?_nc_cat=1&ccb=2&_nc_sid=dbb9e7&_nc_ohc=S-c8yyDwHMcAX-j5VAa&_nc_ht=scontent.fccu13-1.fna&tp=27&oh=4ec9cb0227ccdfe20a03ee8d9c49f50c&oe=6037DD0F").into(holder.dpView);

            }

            holder.messageCount.setText("Message Count : "+itemList.get(position).getMessageCount());
        }

       // The checkbox is reset on each bind from selectedList because holders are recycled.
       // Without the else branch, a reused holder would keep the previous row's tick.
       if(selectedList.contains(itemList.get(position))){
           holder.checkBox.setChecked(true);
       }
       else {
           holder.checkBox.setChecked(false);
       }

        // The listener uses the position from this bind. The checkbox's state after the click
        // decides whether the item is added or removed, and List.remove drops only one matching
        // occurrence.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(holder.checkBox.isChecked()){
                     selectedList.add(itemList.get(position));
                 }
                 else {

                     selectedList.remove(itemList.get(position));
                 }
            }
        });

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item type 0 and any unknown type build a one-to-one link from the user's c_user
                // and the item id, joined by an encoded colon. Types 1 and 2 build the same group
                // link from the id alone.
                if(itemList.get(position).getType()==0) {
                    webviewDialog.showWebView("https://mbasic.facebook.com/messages/read/?tid=cid.c." + functions.getCookie().c_user + "%3A" + itemList.get(position).getId());
                }
                else if(itemList.get(position).getType()==1) {
                    webviewDialog.showWebView("https://mbasic.facebook.com/messages/read/?tid=cid.g." + itemList.get(position).getId());
                }
                else if(itemList.get(position).getType()==2)
                {
                    webviewDialog.showWebView("https://mbasic.facebook.com/messages/read/?tid=cid.g." + itemList.get(position).getId());
                }
                else {

                    webviewDialog.showWebView("https://mbasic.facebook.com/messages/read/?tid=cid.c." + functions.getCookie().c_user + "%3A" + itemList.get(position).getId());

                }
            }
        });


    }


    /**
     * Caps the selection at 20, and the toast fires when the 20th item is added. For 35 items,
     * items 0 to 19 are selected and the notice shows, while a list of 12 is fully selected
     * without a notice.
     */
    public void selectAllItems(){
        selectedList.clear();
        int count = 0 ;
        for(ListModel item:itemList){
            count++;
            selectedList.add(item);
            if(count==20) {
                Toast.makeText(mContext,"First 20 conversations are selected",Toast.LENGTH_SHORT).show();
                break;
            }

        }
        // Redraws every row so that each bind re-reads selectedList for its checkbox.
        notifyDataSetChanged();

    }

    public void deSelectAllItems(){
        selectedList.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // Returns 0 while itemList is still null before setItemList, so the empty list can be
        // drawn.
        try {
            return itemList.size();
        }
        catch (Exception e){
            return 0;}
    }
    @Override
    public int getItemViewType(int position) {
        // Every fifth position starting at 0 reports AD_TYPE (for example 0, 5 and 10), and the
        // rest report CONTENT_TYPE. onCreateViewHolder picks the layout from type alone, not from
        // viewType.
        int viewType = CONTENT_TYPE;
        if (position % 5 == 0)
            viewType = AD_TYPE;

        return viewType;
    }
}
