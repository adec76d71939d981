/*
 * Builds and immediately shows a bottom sheet offering the premium purchase, so constructing the
 * object is enough to display it. Tapping the animated button asks the passed billing handler to
 * buy "forever_message_delete".
 */
package com.telnevex.conversationdelete;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PurchaseDialog {
    BottomSheetDialog bottomSheetDialog ;
    LottieAnimationView purchaseButton;
    Context context;
 public PurchaseDialog(Activity activity , Context context , BillingHandeler billingHandeler){
        this.context = context;
     bottomSheetDialog = new BottomSheetDialog(context);
     bottomSheetDialog.setContentView(R.layout.premium);
     // findViewById on the dialog only finds the button after setContentView has inflated the
     // layout, and the listener below needs that view to be present.
     purchaseButton = bottomSheetDialog.findViewById(R.id.purchse);
     purchaseButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             billingHandeler.purchase("forever_message_delete");
         }
     });
     bottomSheetDialog.show();
     
 }
}
