package com.braverel.pivot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.widgets.NavigationController;

/**
 * Opens screens the same way on phones and tablets. On a phone (or any activity that is not in
 * multi-pane mode) the screen's activity is started with the bundle as extras; in a multi-pane
 * activity the screen's fragment is pushed onto the right-pane navigation stack instead.
 */
public class TabletCompat {

    private TabletCompat() {}

    public static void startNextScreen(Activity activity, Class<?> activityClass, Class<?> fragmentClass, Bundle bundle) {
        startScreen(activity, null, activityClass, fragmentClass, bundle, null, null, -1, -1, null);
    }

    public static void startNextScreen(Activity activity, Class<?> activityClass, Class<?> fragmentClass, Bundle bundle,
            String tag, String title) {
        startScreen(activity, null, activityClass, fragmentClass, bundle, tag, title, -1, -1, null);
    }

    public static void startNextScreen(Activity activity, Class<?> activityClass, Class<?> fragmentClass, Bundle bundle,
            String tag, String title, int level) {
        startScreen(activity, null, activityClass, fragmentClass, bundle, tag, title, level, -1, null);
    }

    public static void startNextScreen(Activity activity, Class<?> activityClass, Class<?> fragmentClass, Bundle bundle,
            String tag, int titleRes) {
        startScreen(activity, null, activityClass, fragmentClass, bundle, tag, activity.getString(titleRes), -1, -1, null);
    }

    /**
     * @param level the depth the fragment takes in the right-pane stack (1 = root); fragments at
     *              that depth and deeper are replaced. Without a level the fragment goes on top.
     */
    public static void startNextScreen(Activity activity, Class<?> activityClass, Class<?> fragmentClass, Bundle bundle,
            String tag, int titleRes, int level) {
        startScreen(activity, null, activityClass, fragmentClass, bundle, tag, activity.getString(titleRes), level, -1, null);
    }

    /**
     * Like startNextScreen; the result comes back to the fragment's onActivityResult (activity
     * started) or to the listener when the pushed fragment finishes (multi-pane).
     */
    public static void startNextScreenForResult(Activity activity, Fragment fragment, Class<?> activityClass,
            Class<?> fragmentClass, Bundle bundle, String tag, int titleRes, int requestCode,
            BaseFragment.OnFinishListener listener) {
        startScreen(activity, fragment, activityClass, fragmentClass, bundle, tag, activity.getString(titleRes), -1,
                requestCode, listener);
    }

    /** Opens a screen from a screen shown as a modal view: the activity is always started. */
    public static void startScreenFromModalView(Activity activity, Class<?> activityClass, Class<?> fragmentClass,
            Bundle bundle) {
        activity.startActivity(createIntent(activity, activityClass, bundle, null));
    }

    public static void startScreenFromModalViewForResult(Activity activity, Fragment fragment, Class<?> activityClass,
            Class<?> fragmentClass, Bundle bundle, int requestCode, BaseFragment.OnFinishListener listener) {
        startScreen(activity, fragment, activityClass, fragmentClass, bundle, null, null, -1, requestCode, listener);
    }

    /**
     * Shows the activity as a window floating over the previous screen. Call before the activity's
     * content view is set.
     */
    public static void showAsModalView(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.width = (int) (metrics.widthPixels * 0.7f);
        params.height = (int) (metrics.heightPixels * 0.8f);
        window.setAttributes(params);
    }

    private static Intent createIntent(Activity activity, Class<?> activityClass, Bundle bundle, String title) {
        Intent intent = new Intent(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!StrUtil.isEmpty(title)) {
            intent.putExtra(BaseActivity.TITLE_INTENT_KEY, title);
        }
        return intent;
    }

    private static void startScreen(Activity activity, Fragment fromFragment, Class<?> activityClass,
            Class<?> fragmentClass, Bundle bundle, String tag, String title, int level, int requestCode,
            BaseFragment.OnFinishListener listener) {
        NavigationController navController = null;
        if (activity instanceof ActivityInterface && ((ActivityInterface) activity).isInMultiPane()) {
            navController = ((ActivityInterface) activity).getNavigationController();
        }
        if (navController == null) {
            Intent intent = createIntent(activity, activityClass, bundle, title);
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else if (fromFragment != null) {
                fromFragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return;
        }

        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), bundle);
        if (requestCode >= 0 && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setRequestCode(requestCode);
            ((BaseFragment) fragment).setOnFinishListener(listener);
        }
        navController.pushFragment(fragment, tag, title,
                level > 0 ? level : navController.getFragmentStackSize() + 1);
    }

    /** Implemented by activities that can host the screens opened here. */
    public interface ActivityInterface {
        FragmentTransaction getFragmentTransaction();

        NavigationController getNavigationController();

        int getRightPaneContainerId();

        int getRootFragmentContainerId();

        boolean isInMultiPane();

        void setIsMultiPane(boolean isMultiPane);

        boolean isTablet();
    }

    /** Implemented by activities that show as a modal view (on tablets). */
    public interface ModalViewInterface {
        boolean isStartAsModal();
    }
}
