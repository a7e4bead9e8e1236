/*
 * Wraps one inflated activity_detail layout as typed references to six of its child views, so
 * callers reach them without their own findViewById calls. Both inflate methods build the view
 * tree and pass its root to bind. bind looks up each child by ID, stops at the first one it cannot
 * find and throws with that ID's resource name. Only a complete set of views reaches the private
 * constructor, and getRoot hands back the layout's root.
 */
package com.qualetra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beanpole.R;
import com.qualetra.app.webview.util.MWebview;
import com.qualetra.app.widgets.fnb.FnbLayout;
import com.qualetra.app.widgets.gnb.GnbLayout;
import com.qualetra.app.widgets.lnb.LnbLayout;
import com.qualetra.app.widgets.lnbweb.LnbWebLayout;

public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FnbLayout fnbLayout;

  @NonNull
  public final GnbLayout gnbLayout;

  @NonNull
  public final LnbLayout lnbLayout;

  @NonNull
  public final LnbWebLayout lnbWebLayout;

  @NonNull
  public final ProgressBar mainProgressBar;

  @NonNull
  public final MWebview webview;

  /**
   * Only stores the references; bind is the only caller and has already checked that each view is
   * non-null.
   */
  private ActivityDetailBinding(@NonNull RelativeLayout rootView, @NonNull FnbLayout fnbLayout,
      @NonNull GnbLayout gnbLayout, @NonNull LnbLayout lnbLayout,
      @NonNull LnbWebLayout lnbWebLayout, @NonNull ProgressBar mainProgressBar,
      @NonNull MWebview webview) {
    this.rootView = rootView;
    this.fnbLayout = fnbLayout;
    this.gnbLayout = gnbLayout;
    this.lnbLayout = lnbLayout;
    this.lnbWebLayout = lnbWebLayout;
    this.mainProgressBar = mainProgressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no layout params from a parent, and the caller
    // must add it to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build the root's layout params
    // from parent without adding it. Attaching separately means bind always gets the layout's own
    // root, never the parent. When attachToParent is true, parent must be non-null, or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.fnbLayout;
      FnbLayout fnbLayout = ViewBindings.findChildViewById(rootView, id);
      if (fnbLayout == null) {
        break missingId;
      }

      id = R.id.gnb_layout;
      GnbLayout gnbLayout = ViewBindings.findChildViewById(rootView, id);
      if (gnbLayout == null) {
        break missingId;
      }

      id = R.id.lnbLayout;
      LnbLayout lnbLayout = ViewBindings.findChildViewById(rootView, id);
      if (lnbLayout == null) {
        break missingId;
      }

      id = R.id.lnbWebLayout;
      LnbWebLayout lnbWebLayout = ViewBindings.findChildViewById(rootView, id);
      if (lnbWebLayout == null) {
        break missingId;
      }

      id = R.id.mainProgressBar;
      ProgressBar mainProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mainProgressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      MWebview webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout. Any other root type fails here
      // with a ClassCastException, after every child has already been found.
      return new ActivityDetailBinding((RelativeLayout) rootView, fnbLayout, gnbLayout, lnbLayout, lnbWebLayout,
          mainProgressBar, webview);
    }
    // For example, if gnb_layout is missing, the search stops there with id still set to
    // R.id.gnb_layout, and the message ends with id/gnb_layout. The fnbLayout already found is
    // discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
