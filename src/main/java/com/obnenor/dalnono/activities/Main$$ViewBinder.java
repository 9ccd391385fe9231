/*
 * Connects Main's account list view and add-account image to its fields, and clears them on
 * unbind.
 */
package com.obnenor.dalnono.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obnenor.dalnono.R;
import com.baoyz.swipemenulistview.SwipeMenuListView;

// Generated code from Butter Knife. Do not modify!
public class Main$$ViewBinder<T extends Main> implements ButterKnife.ViewBinder<T> {
  /**
   * Both lookups are required, so a layout missing either id makes binding fail with the field's
   * name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.addAccount, "field 'addAccount'");
    target.addAccount = finder.castView(view, R.id.addAccount, "field 'addAccount'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.addAccount = null;
  }
}
