/*
 * Callback with one method, called without data when logging in completes.
 */
package com.telnevex.conversationdelete.interfaces;

public interface LoginInterface {
    public void onLogInComplete();
}
