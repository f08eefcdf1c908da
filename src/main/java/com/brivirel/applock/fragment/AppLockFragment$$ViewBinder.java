/*
 * Wires the fragment's progress bar, recycler view and banner view to the views with matching ids
 * in a given source, and clears those three fields again. The fragment's ButterKnife.bind call in
 * onCreateView reaches bind, and ButterKnife.unbind in onDestroyView reaches unbind.
 */
package com.brivirel.applock.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.mopub.mobileads.OptimizedBannerView;

public class AppLockFragment$$ViewBinder<T extends AppLockFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the quoted field description, when the id is absent, so a
    // layout missing any of these three ids stops binding.
    view = finder.findRequiredView(source, R.id.progress1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress1, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ad_banner_view, "field 'mMoPubView'");
    target.mMoPubView = finder.castView(view, R.id.ad_banner_view, "field 'mMoPubView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.mMoPubView = null;
  }
}
