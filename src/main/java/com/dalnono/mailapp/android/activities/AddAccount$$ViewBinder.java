/*
 * Wires the AddAccount activity's eight view fields to their layout views. bind looks up each view
 * by resource id through the ButterKnife finder and casts it to the field's declared type, and
 * unbind sets those same fields back to null. AddAccount.onCreate reaches bind through
 * ButterKnife.bind(this) after setContentView, so the layout has to be inflated first.
 */
package com.dalnono.mailapp.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dalnono.mailapp.android.R;

public class AddAccount$$ViewBinder<T extends AddAccount> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout, and the quoted field
    // description is used only in that error message.
    view = finder.findRequiredView(source, R.id.addButton, "field 'addButton'");
    // castView casts to the target field's type, so a layout element of a different view class
    // fails here at bind time rather than later.
    target.addButton = finder.castView(view, R.id.addButton, "field 'addButton'");
    view = finder.findRequiredView(source, R.id.loginEdit, "field 'loginEdit'");
    target.loginEdit = finder.castView(view, R.id.loginEdit, "field 'loginEdit'");
    view = finder.findRequiredView(source, R.id.passwordEdit, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.passwordEdit, "field 'passwordEdit'");
    view = finder.findRequiredView(source, R.id.serverEdit, "field 'serverEdit'");
    target.serverEdit = finder.castView(view, R.id.serverEdit, "field 'serverEdit'");
    view = finder.findRequiredView(source, R.id.dev_switch_show_dev_only, "field 'dev_switch_show_dev_only'");
    target.dev_switch_show_dev_only = finder.castView(view, R.id.dev_switch_show_dev_only, "field 'dev_switch_show_dev_only'");
    view = finder.findRequiredView(source, R.id.titleAccount, "field 'titleAccount'");
    target.titleAccount = finder.castView(view, R.id.titleAccount, "field 'titleAccount'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.imageUser, "field 'imageUser'");
    target.imageUser = finder.castView(view, R.id.imageUser, "field 'imageUser'");
  }

  /**
   * Clears every field that bind sets, which drops the activity's references to its views; any
   * field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.addButton = null;
    target.loginEdit = null;
    target.passwordEdit = null;
    target.serverEdit = null;
    target.dev_switch_show_dev_only = null;
    target.titleAccount = null;
    target.mainLayout = null;
    target.imageUser = null;
  }
}
