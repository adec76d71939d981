/*
 * Sorts a caller's list of conversations in place, either by message count or by timing. It
 * reports progress to the context, which must implement ListGeneratorProgress, and then hands the
 * same list back through onCompleteProgress. Because the constructor keeps the caller's reference,
 * sorting reorders the list for everyone who holds it.
 */
package com.telnevex.conversationdelete;

import android.content.Context;
import android.util.Log;

import com.telnevex.conversationdelete.messagedelete.ListGeneratorProgress;
import com.telnevex.conversationdelete.messagedelete.ListModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Sort {
    List<ListModel> list;
    ListGeneratorProgress listGeneratorProgress;


    public Sort(List<ListModel> list , Context context){
        this.list = list;
        // The cast throws ClassCastException at construction if the context does not implement
        // ListGeneratorProgress.
        listGeneratorProgress = (ListGeneratorProgress) context;
    }


    /**
     * Types 0 and 1 order by message count and types 2 and 3 by timing. Any other value leaves the
     * order as it is but still reports completion.
     */
    public void getSortedList(int type){

        // Progress is reported at 90 before sorting starts, so the listener sees this step as near
        // the end of list generation.
        listGeneratorProgress.getProgress(90,"Sorting List...");
        switch (type){
            case 0 :
                Collections.sort(list,new SortByMessageUp());
                break;
            case 1 :
                Collections.sort(list,new SortByMessageDown());
                break;
            case 2 :
                Collections.sort(list,new SortByTimeDown());
                break;
            case 3 :

                Collections.sort(list,new SortByTimeUp());
                break;
        }

        Log.i("sort" ,"default");
        listGeneratorProgress.onCompleteProgress(list);

    }

    /**
     * Subtracting o1 from o2 puts larger counts first. For counts 3 and 8, compare gives 8-3 = 5,
     * so 8 sorts ahead.
     */
    class SortByMessageUp implements Comparator<ListModel>{

        @Override
        public int compare(ListModel o1, ListModel o2) {
            return o2.getMessageCount() - o1.getMessageCount();
        }
    }
    /**
     * The negation puts smaller counts first. For counts 3 and 8, compare gives -(8-3) = -5, so 3
     * sorts ahead.
     */
    class SortByMessageDown implements Comparator<ListModel>{

        @Override
        public int compare(ListModel o1, ListModel o2) {
            return -(o2.getMessageCount() - o1.getMessageCount());
        }
    }

    class SortByTimeUp implements Comparator<ListModel>{

        @Override
        public int compare(ListModel o1, ListModel o2) {
            // Comparing o2 with o1 puts the larger timing first.
            return Integer.compare(o2.getTiming(), o1.getTiming());
        }
    }

    class SortByTimeDown implements Comparator<ListModel>{

        @Override
        public int compare(ListModel o1, ListModel o2) {
            // Negating the reversed comparison orders timings low to high; for example, timings
            // 100 and 40 give -compare(40,100) = 1, which puts 40 first.
            return -Integer.compare(o2.getTiming(), o1.getTiming());
        }
    }
}
