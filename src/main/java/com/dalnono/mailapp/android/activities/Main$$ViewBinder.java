/*
 * Binds Main's account list and add-account image by resource id through the ButterKnife finder,
 * failing if either id is missing from the layout; unbind clears both fields again.
 */
package com.dalnono.mailapp.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dalnono.mailapp.android.R;

public class Main$$ViewBinder<T extends Main> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.addAccount, "field 'addAccount'");
    target.addAccount = finder.castView(view, R.id.addAccount, "field 'addAccount'");
  }

  /**
   * Drops the two view references that bind set.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.addAccount = null;
  }
}
