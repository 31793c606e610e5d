/*
 * Holds one menu entry: its label text, the drawable resource id for its icon, and the tag string
 * the options adapter sends as the selected event.
 */
package com.velvono.app.optionsList;

public class Option {
    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    private String tag;
    private String text;
    private int icon;

    /**
     * Arguments come in the order text, icon, tag.
     */
    public Option(String text, int icon, String tag){
        this.tag= tag;
        this.text=text;
        this.icon=icon;
    }
}
