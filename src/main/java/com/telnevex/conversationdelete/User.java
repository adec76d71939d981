/*
 * Pairs the strings c_user and xs in public fields set by the constructor.
 */
package com.telnevex.conversationdelete;

public class User {
     public String c_user , xs;

    public User(String c_user , String xs){
        this.c_user = c_user;
        this.xs = xs;
    }
}
