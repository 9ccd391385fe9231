/*
 * Butter Knife binder for BoxAdapter.ViewHolder: bind looks up the textLogin and textServer views
 * under the row and assigns them to the holder's login and server fields, and unbind sets both
 * fields back to null.
 */
package com.dalnono.mailapp.android;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BoxAdapter$ViewHolder$$ViewBinder<T extends BoxAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textLogin, "field 'login'");
    target.login = finder.castView(view, R.id.textLogin, "field 'login'");
    view = finder.findRequiredView(source, R.id.textServer, "field 'server'");
    target.server = finder.castView(view, R.id.textServer, "field 'server'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.login = null;
    target.server = null;
  }
}
