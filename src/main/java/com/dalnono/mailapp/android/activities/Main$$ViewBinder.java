package com.dalnono.mailapp.android.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalnono.mailapp.android.R;

public class Main$$ViewBinder<T extends Main> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (SwipeMenuListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.addAccount, "field 'addAccount'");
    target.addAccount = (ImageView) finder.castView(view, R.id.addAccount, "field 'addAccount'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.addAccount = null;
  }
}
