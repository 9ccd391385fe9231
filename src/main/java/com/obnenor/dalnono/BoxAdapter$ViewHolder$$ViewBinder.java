/*
 * Binds the two text views of a BoxAdapter list row to its ViewHolder fields and clears them
 * again.
 */
package com.obnenor.dalnono;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class BoxAdapter$ViewHolder$$ViewBinder<T extends BoxAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by id in the row and casts it to its field's type; if a view is absent, the
   * lookup fails with the quoted field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textLogin, "field 'login'");
    target.login = finder.castView(view, R.id.textLogin, "field 'login'");
    view = finder.findRequiredView(source, R.id.textServer, "field 'server'");
    target.server = finder.castView(view, R.id.textServer, "field 'server'");
  }

  @Override public void unbind(T target) {
    target.login = null;
    target.server = null;
  }
}
