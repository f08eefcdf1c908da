/*
 * Binds the three view fields of WelcomeAdapter.WelcomePageViewHolder. bind looks each view up in
 * the source by id and casts it to the field's type, and unbind clears the fields again.
 * findRequiredView fails when a view is missing, and the quoted field names are the text used in
 * those failures.
 */
package com.brivirel.applock.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivirel.applock.R;

public class WelcomeAdapter$WelcomePageViewHolder$$ViewBinder<T extends WelcomeAdapter.WelcomePageViewHolder>
        implements ButterKnife.ViewBinder<T> {
    public WelcomeAdapter$WelcomePageViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_welcome_title,
                "field \'mTitle\'"), R.id.tv_welcome_title, "field \'mTitle\'");
        target.mDesc = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_welcome_desc, "field " +
                "\'mDesc\'"), R.id.tv_welcome_desc, "field \'mDesc\'");
        target.mExtrasContainer = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.container_extras
                , "field \'mExtrasContainer\'"), R.id.container_extras, "field \'mExtrasContainer\'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields keeps the holder from retaining the page views after unbinding.
        target.mTitle = null;
        target.mDesc = null;
        target.mExtrasContainer = null;
    }
}
