/*
 * Callbacks a list builder uses to report a progress percentage with a message, whether more pages
 * remain, and the finished list.
 */
package com.telnevex.conversationdelete.messagedelete;

import java.util.List;

public interface ListGeneratorProgress {
    public void getProgress(int progress, String work);
    public void onCompleteProgress(List<ListModel> list);
    public void hasnext(Boolean hasNext);
}
