/*
 * Holds one main-screen button: its label, the picture resource loaded by Glide, the id that
 * MainListAdapter switches on, and a count string that defaults to "0" when the three-argument
 * constructor is used.
 */
package com.telnevex.conversationdelete.messagedelete;

public class MainActivityButtonModel {
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    int id;

    public String getListCount() {
        return listCount;
    }

    public void setListCount(String listCount) {
        this.listCount = listCount;
    }

    String listCount="0";

    public MainActivityButtonModel(String text, int picture, int id) {
        this.text = text;
        this.picture = picture;
        this.id = id;
    }

    public MainActivityButtonModel(String text, int picture, int id,String listCount) {
        this.text = text;
        this.picture = picture;
        this.id = id;
        this.listCount = listCount;
    }

    public int getPicture() {
        return picture;
    }

    public void setPicture(int picture) {
        this.picture = picture;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    int picture;
    String text;
}
