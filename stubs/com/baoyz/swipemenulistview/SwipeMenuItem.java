/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no registry
 * reachable here serves: a small working replacement written from the app's calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * One button of a row's menu: its title, its width in pixels, its title size in sp and colour,
 * and its background as a colour or drawable resource id.
 */
public class SwipeMenuItem {
    String title;
    int width;
    int titleSize;
    int titleColor;
    int background;

    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
