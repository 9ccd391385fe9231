/*
 * Looks up WebViewAct's views by id and stores them in its annotated fields, then routes clicks on
 * the sdbutton view to turnOnShowAll. bind must run before the activity reads those fields; unbind
 * sets them back to null.
 */
package com.dalnono.mailapp.android.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalnono.mailapp.android.R;

public class WebViewAct$$ViewBinder<T extends WebViewAct> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when an id is missing from the layout, so
   * all six ids must be present. castView then assigns each view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.imageUser, "field 'imageUser'");
    target.imageUser = finder.castView(view, R.id.imageUser, "field 'imageUser'");
    view = finder.findRequiredView(source, R.id.imageRefresh, "field 'imageRefresh'");
    target.imageRefresh = finder.castView(view, R.id.imageRefresh, "field 'imageRefresh'");
    view = finder.findRequiredView(source, R.id.whiteImage, "field 'whiteImage'");
    target.whiteImage = finder.castView(view, R.id.whiteImage, "field 'whiteImage'");
    view = finder.findRequiredView(source, R.id.sdbutton, "method 'turnOnShowAll'");
    // The debouncing listener filters out rapid repeat clicks before forwarding one to
    // turnOnShowAll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.turnOnShowAll();
      }
    });
  }

  /**
   * Only the five view fields are cleared; the click listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.progressBar = null;
    target.imageUser = null;
    target.imageRefresh = null;
    target.whiteImage = null;
  }
}
