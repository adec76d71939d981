/*
 * Shows the main-screen buttons as cards and routes a tap by the model's id. Ids 0 to 2 open
 * MsgListActivity with a type extra, and ids 3 to 5 open Filtered with a title and the URL of a
 * message folder. The BillingHandeler set up in the constructor decides whether a star badge is
 * shown.
 */
package com.telnevex.conversationdelete.messagedelete;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnevex.conversationdelete.BillingHandeler;
import com.telnevex.conversationdelete.R;

import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.ViewHolder> {
    int permissionStatus;
    Context context;
    List<MainActivityButtonModel> list;
    Activity activity;
    Intent intent;
    BillingHandeler billingHandeler;

    public MainListAdapter(List<MainActivityButtonModel> list, Context context) {
        this.list = list;
        this.context = context;
        // The context must be an Activity, or the cast throws; the billing handler is created and
        // initialised once per adapter.
        activity=(Activity)this.context;
        // One intent is shared by ids 0 to 2, and putExtra overwrites "type" on each tap, so the
        // extra matches the button tapped last.
        intent=new Intent(context,MsgListActivity.class);
        billingHandeler=new BillingHandeler(activity);
        billingHandeler.init();
    }
    String storagePermission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
    
    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MainActivityButtonModel model=list.get(position);
        Glide.with(context).load(model.getPicture()).into(holder.icon);
        holder.textView.setText(model.getText());

        // Premium users never see the star; other users see it only on ids 2 and 4. Both branches
        // set visibility because recycled holders keep their last state.
        if (billingHandeler.isPremium()){
            holder.star.setVisibility(View.GONE);
        } else {
            if (model.id == 2 || model.id == 4){
                holder.star.setVisibility(View.VISIBLE);
            }else {
                holder.star.setVisibility(View.GONE);
            }
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh Filtered intent is made on each tap; ids outside 0 to 5 match no case
                // and open nothing.
                Intent filtered = new Intent(context, Filtered.class);

                switch (model.getId()){
                    case 0 :
                        intent.putExtra("type",0);
                        context.startActivity(intent);
                        break;
                    case 1 :
                        intent.putExtra("type",1);
                        context.startActivity(intent);
                        break;
                    case 2 :
                        intent.putExtra("type",2);
                        context.startActivity(intent);
                        break;
                    case 3 :
                        filtered.putExtra("title","Message Requests");
                        filtered.putExtra("url","https://mbasic.facebook.com/messages/?folder=pending");
                        context.startActivity(filtered);
                        break;
                    case 4:
                        filtered.putExtra("title","Archived Messages");
                        filtered.putExtra("url","https://mbasic.facebook.com/messages/?folder=action%3Aarchived");
                        context.startActivity(filtered);
                        break;
                    case 5:
                        filtered.putExtra("title","Unread Messages");
                        filtered.putExtra("url"," https://mbasic.facebook.com/messages/?folder=unread");
                        context.startActivity(filtered);
                        break;
                }
                
            }
            
        });
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.button_item,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon,star;
        TextView textView;
        CardView card;

        public ViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card);
            icon=itemView.findViewById(R.id.icon);
            star=itemView.findViewById(R.id.star);
            textView=itemView.findViewById(R.id.text);
        }
    }
}
