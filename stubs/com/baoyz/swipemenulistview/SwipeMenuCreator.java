/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no registry
 * reachable here serves: a small working replacement written from the app's calls.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu that a row shows when it is swiped.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
