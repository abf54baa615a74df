/*
 * Base for banners that subclasses inflate and describe; the abstract hooks supply the layout, the
 * stub id, whether showing is allowed and setup of the inflated view. showInStub inflates into a
 * ViewStub found in the activity. showInGroup inflates through createView, adds the view to a
 * group and may schedule a slide-out animation. The lifecycle hooks do nothing by default.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBanner {
    BannerView view;
    boolean visible;

    protected abstract boolean canShow();

    protected abstract int getLayoutId();

    protected abstract int getStubId();

    protected abstract boolean onViewInflated(View view);

    public SlidingBanner() {
        this.visible = false;
    }

    protected void onAttach(Activity activity) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onDetach(Activity activity) {
    }

    protected void onStart(Activity activity) {
    }

    protected void onStop(Activity activity) {
    }

    protected void onDestroy(Activity activity) {
    }

    public boolean showInStub(Activity activity) {
        if (!canShow() || activity == null) {
            return false;
        }
        boolean isViewInflated = false;
        ViewStub stub = (ViewStub) activity.findViewById(getStubId());
        if (activity == null || stub == null) {
            return false;
        }
        if (BannerAvailability.isAvailable(activity)) {
            float density = 1.0f;
            if (activity != null) {
                density = activity.getResources().getDisplayMetrics().density;
            }
            // 50dp minimum height in pixels
            int minHeight = (int) ((density * 50.0f) + 0.5f);
            stub.setLayoutResource(getLayoutId());
            // With View.NO_ID the inflated view keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated != null) {
                if (minHeight > 0) {
                    inflated.setMinimumHeight(minHeight);
                }
                // The subclass decides success; a false return leads to the stub being hidden and
                // false returned.
                isViewInflated = onViewInflated(inflated);
            }
        }
        if (isViewInflated) {
            return true;
        }
        // Reached when canShow passed but the banner is unavailable or the subclass rejected the
        // view.
        stub.setVisibility(View.GONE);
        return false;
    }

    public boolean showInGroup(Activity activity, ViewGroup group, SlideDirection position) {
        if (activity == null || group == null) {
            return false;
        }
        // createView returns null when canShow is false, which ends the call before anything is
        // added.
        View view = createView(activity.getLayoutInflater());
        if (view == null) {
            return false;
        }
        group.addView(view);
        // Only UP and DOWN animate, and only when BannerAnimation allows it; other directions
        // leave the view in place.
        switch (position) {
            case UP:
                if (BannerAnimation.isEnabled(activity)) {
                    Handler timingHandler = new Handler();
                    // Slides the view up by its own height over 500 ms, starting 20 seconds after
                    // it is added; the slide-out listener is attached to the same view.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    animation.setDuration(500);
                    animation.setInterpolator(new AccelerateInterpolator(1.0f));
                    animation.setAnimationListener(new SlideOutListener(view));
                    timingHandler.postDelayed(new WeakAnimationStarter(view, animation), 20000);
                    break;
                }
                break;
            case DOWN:
                if (BannerAnimation.isEnabled(activity)) {
                    Handler timingHandler = new Handler();
                    // Same slide as UP but downward by one view height.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    animation.setDuration(500);
                    animation.setInterpolator(new AccelerateInterpolator(1.0f));
                    animation.setAnimationListener(new SlideOutListener(view));
                    timingHandler.postDelayed(new WeakAnimationStarter(view, animation), 20000);
                    break;
                }
                break;
            default:
                break;
        }
        // True once the view is added, whether or not an animation was scheduled.
        return true;
    }

    public View createView(LayoutInflater inflater) {
        View view = null;
        int layoutId = getLayoutId();
        if (canShow() && inflater != null) {
            // A null parent means the layout root's own layout parameters are not applied, and
            // onViewInflated's result is ignored here.
            view = inflater.inflate(layoutId, null);
            if (view != null) {
                onViewInflated(view);
            }
        }
        return view;
    }
}
