package com.dalnono.mailapp.android.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalnono.mailapp.android.R;

public class AddAccount$$ViewBinder<T extends AddAccount> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.addButton, "field 'addButton'");
    target.addButton = (Button) finder.castView(view, R.id.addButton, "field 'addButton'");
    view = (View) finder.findRequiredView(source, R.id.loginEdit, "field 'loginEdit'");
    target.loginEdit = (EditText) finder.castView(view, R.id.loginEdit, "field 'loginEdit'");
    view = (View) finder.findRequiredView(source, R.id.passwordEdit, "field 'passwordEdit'");
    target.passwordEdit = (EditText) finder.castView(view, R.id.passwordEdit, "field 'passwordEdit'");
    view = (View) finder.findRequiredView(source, R.id.serverEdit, "field 'serverEdit'");
    target.serverEdit = (EditText) finder.castView(view, R.id.serverEdit, "field 'serverEdit'");
    view = (View) finder.findRequiredView(source, R.id.dev_switch_show_dev_only, "field 'dev_switch_show_dev_only'");
    target.dev_switch_show_dev_only = (SwitchCompat) finder.castView(view, R.id.dev_switch_show_dev_only, "field 'dev_switch_show_dev_only'");
    view = (View) finder.findRequiredView(source, R.id.titleAccount, "field 'titleAccount'");
    target.titleAccount = (TextView) finder.castView(view, R.id.titleAccount, "field 'titleAccount'");
    view = (View) finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = (LinearLayout) finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    view = (View) finder.findRequiredView(source, R.id.imageUser, "field 'imageUser'");
    target.imageUser = (ImageView) finder.castView(view, R.id.imageUser, "field 'imageUser'");
  }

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
