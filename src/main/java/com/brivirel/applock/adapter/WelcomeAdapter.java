/*
 * Provides the onboarding pager's pages from the Page enum, one page per constant in declaration
 * order. Each page is inflated from its layout, given its title and description, and then extended
 * by the constant's PageBuilder inside the extras container. The permissions page is also wired to
 * a PermissionView, hides the entries for permissions already granted and can switch to success
 * texts. resume and pause forward to the PermissionChecker2 that shares that PermissionView.
 */
package com.brivirel.applock.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.permission.PermissionChecker2;
import com.brivirel.applock.permission.PermissionType;
import com.brivirel.applock.permission.PermissionView;

public class WelcomeAdapter extends PagerAdapter {
    /**
     * Shared with permissionManager, and attached to the permissions panel only while that page
     * exists.
     */
    private final PermissionView permissionTracker = new PermissionView();
    private final PermissionChecker2 permissionManager;
    /**
     * Read only in createPage, so a change affects the permissions page only when that page is
     * next created.
     */
    private boolean permissionsGranted;

    public WelcomeAdapter(Activity activity) {
        permissionManager = new PermissionChecker2(activity, permissionTracker);
    }

    public void resume() {
        permissionManager.checkPermissions();
    }

    public void pause() {
        permissionManager.dismiss();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes Page.values(), so the page order follows the enum, as does the
        // count returned by getCount.
        final ViewGroup page = createPage(Page.values()[position], container);
        // Each page view is tagged with its position as a string.
        page.setTag(String.valueOf(position));
        return page;
    }

    private ViewGroup createPage(Page page, ViewGroup container) {
        final Context context = container.getContext();
        final ViewGroup pageContainer = (ViewGroup) LayoutInflater.from(context)
                .inflate(page.getLayoutRes(), container, false);
        final WelcomePageViewHolder holder = new WelcomePageViewHolder(pageContainer);
        holder.mTitle.setText(page.getTitleRes());
        holder.mDesc.setText(page.getDescRes());
        // The builder receives the extras container and returns the view the permission tracker
        // attaches to; for the permissions page this is the panel inside the container.
        final ViewGroup extrasContainer = page.getBuilder().build(holder.mExtrasContainer);
        if (page == Page.PERMISSIONS) {
            permissionTracker.attachTo(extrasContainer);
            final PermissionType[] types = PermissionType.values();
            for (PermissionType t : types) {
                // Each permission type names its view in the panel: a granted type's view is
                // hidden, and types without a view are skipped.
                final View v = holder.mExtrasContainer.findViewById(t.getViewIdRes());
                if (v != null) {
                    v.setVisibility(t.isGranted(context) ? View.GONE : View.VISIBLE);
                }
            }
            if (permissionsGranted) {
                holder.mTitle.setText(R.string.tutorial_permissions_OK_title);
                holder.mDesc.setText(R.string.tutorial_permissions_OK_desc);
            }
        }
        container.addView(pageContainer);
        return pageContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Detaching here keeps the tracker from pointing at a panel the pager has removed.
        if (position == Page.PERMISSIONS.ordinal()) {
            permissionTracker.setContainer(null);
        }
    }

    @Override
    public int getCount() {
        return Page.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == obj;
    }

    public void setPermissionsGranted(boolean permissionsGranted) {
        this.permissionsGranted = permissionsGranted;
    }

    public static class WelcomePageViewHolder {
        @Bind(R.id.tv_welcome_title)
        public TextView mTitle;

        @Bind(R.id.tv_welcome_desc)
        public TextView mDesc;

        @Bind(R.id.container_extras)
        public RelativeLayout mExtrasContainer;

        public WelcomePageViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface PageBuilder {
        ViewGroup build(ViewGroup root);
    }

    /**
     * Constants are listed in page order; all three share the page_welcome layout and differ only
     * in texts and builder.
     */
    public enum Page {
        WELCOME(R.layout.page_welcome, R.string.tutorial_welcome_title, R.string.tutorial_welcome_desc, new
                PageBuilder() {
            @Override
            public ViewGroup build(ViewGroup root) {
                // Adds the app icon as a square of welcome_image_size, horizontally centred below
                // welcome_top_margin, and returns the container itself.
                Context context = root.getContext();
                int imageSize = context.getResources().getDimensionPixelSize(R.dimen.welcome_image_size);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.ic_application_icon);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
                params.topMargin = context.getResources().getDimensionPixelSize
                        (R.dimen.welcome_top_margin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(params);
                root.addView(imageView);
                return root;
            }
        }), HOW_TO_LOCK(R.layout.page_welcome, R.string.tutorial_lock_title, R.string.tutorial_lock_desc, new
                PageBuilder() {
            @Override
            public ViewGroup build(ViewGroup root) {
                // With attachToRoot set, inflate returns root, so the container itself is
                // returned.
                return (ViewGroup) LayoutInflater.from(root.getContext()).inflate(R.layout.welcome_how_to_lock, root,
                        true);
            }
        }), PERMISSIONS(R.layout.page_welcome, R.string.tutorial_permissions_title, R.string
                .tutorial_permissions_desc, new PageBuilder() {
            @Override
            public ViewGroup build(ViewGroup root) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(root.getContext())
                        .inflate(R.layout.panel_permissions, root, true);
                // Because inflate with attachToRoot returns root, getChildAt(0) is the container's
                // first child, which is the panel's top view when the container starts empty.
                return (ViewGroup) view.getChildAt(0);
            }
        });
        private int layoutRes;
        private int titleRes;
        private int descRes;
        private PageBuilder builder;

        Page(int layoutRes, int titleRes, int descRes, PageBuilder builder) {
            this.layoutRes = layoutRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.builder = builder;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getDescRes() {
            return descRes;
        }

        public PageBuilder getBuilder() {
            return builder;
        }
    }
}
