/*
 * Builds one-time help overlays for particular screens and tracks whether each has been seen.
 * Every screen class in SINGLE_SHOT_ID_MAP has a fixed numeric id. createShowcaseView hands that
 * id to the builder through singleShot. isOverlayHelpHasShown and resetOverlayHelpHistory read and
 * write the matching "hasShot"+id flags in the "showcase_internal" preferences. The activity and
 * fragment showHelp overloads that return a builder all pass through createShowcaseView, starting
 * from getBuilder. The void overload instead retargets an overlay that already exists.
 */
package com.braverel.pivot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.ui.chat.ChatRoomFragment;
import com.braverel.pivot.ui.details.ServiceCallsActivity;
import com.braverel.pivot.ui.home.Favourites;
import com.braverel.pivot.ui.home.Home;
import com.braverel.pivot.ui.home.HomePage;
import com.braverel.pivot.ui.home.InstrumentPage;
import com.braverel.pivot.ui.notification.NotificationActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OverlayHelpHelper {
    /**
     * Ids must stay distinct, because two classes sharing an id would share one seen flag. A class
     * missing from the map gets no single-shot id.
     */
    static Map<Class, Long> SINGLE_SHOT_ID_MAP = new HashMap<>();
    static {
        SINGLE_SHOT_ID_MAP.put(NotificationActivity.class, 0L);
        SINGLE_SHOT_ID_MAP.put(Home.class, 1L);
        SINGLE_SHOT_ID_MAP.put(HomePage.class, 2L);
        SINGLE_SHOT_ID_MAP.put(ServiceCallsActivity.class, 3L);
        SINGLE_SHOT_ID_MAP.put(InstrumentPage.class, 4L);
        SINGLE_SHOT_ID_MAP.put(ChatRoomFragment.class, 5L);
        SINGLE_SHOT_ID_MAP.put(Favourites.class, 6L);
    }

    /**
     * Returns null only when the activity is null. A resource id of -1 means the text or title is
     * left unset. The shot id is applied only for mapped classes, so an unmapped class gets a
     * builder with no shot id.
     */
    private static ShowcaseView.Builder createShowcaseView(BaseActivity activity, Class cls, Target showcaseTarget, int titleResId, int textResId) {
        if (activity == null) {
            return null;
        }

        ShowcaseView.Builder showcaseViewBuilder = OverlayHelpHelper.getBuilder(activity, cls).setTarget(showcaseTarget);
        showcaseViewBuilder.useDecorViewAsParent();
        if(textResId != -1) {
            showcaseViewBuilder.setContentText(textResId);
        }
        if(titleResId != -1) {
            showcaseViewBuilder.setContentTitle(titleResId);
        }

        Long shotId = SINGLE_SHOT_ID_MAP.get(cls);
        if(shotId != null) showcaseViewBuilder.singleShot(shotId);

        return showcaseViewBuilder;
    }

    /**
     * Shared starting point for every overlay: the material showcase, the app's overlay theme, and
     * all touches blocked.
     */
    public static ShowcaseView.Builder getBuilder(Activity activity, Class<?> showcaseActvitiyClass) {
        return new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setStyle(R.style.overlay_help_theme)
                .blockAllTouches();
    }

    /**
     * Precondition: cls must be a key of the map. For any other class, the null Long is unboxed to
     * long and throws NullPointerException.
     */
    public static long getShotId(Class cls) {
        return SINGLE_SHOT_ID_MAP.get(cls);
    }

    /**
     * A null class or an unmapped class counts as already shown. Otherwise it reads, for example,
     * "hasShot2" for HomePage, which defaults to false if it was never written.
     */
    public static boolean isOverlayHelpHasShown(Class<?> cls) {
        if (cls == null) return true;

        SharedPreferences shared = MyApplication.getContext().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);

        Long shotId = SINGLE_SHOT_ID_MAP.get(cls);
        if (shotId == null) return true;

        return shared.getBoolean("hasShot" + shotId, false);
    }

    /**
     * Stores the inverse of reset for every mapped id. With reset=true all flags become false, so
     * every overlay counts as unseen. apply() saves asynchronously.
     */
    public static void resetOverlayHelpHistory(boolean reset) {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).edit();
        Iterator iter = SINGLE_SHOT_ID_MAP.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry pairs = (Map.Entry)iter.next();
            editor.putBoolean("hasShot" + pairs.getValue(), !reset);
        }
        editor.apply();
    }

    public static ShowcaseView.Builder showHelp(BaseActivity activity, Class cls, int targetViewResId, int titleResId, int textResId) {
        if (activity == null) {
            return null;
        }

        return createShowcaseView(activity, cls,
                new ViewTarget(targetViewResId, activity), titleResId, textResId);
    }

    public static ShowcaseView.Builder showHelp(BaseActivity activity, Class cls, View targetView, int titleResId, int textResId) {
        if (activity == null) {
            return null;
        }

        return createShowcaseView(activity, cls,
                new ViewTarget(targetView), titleResId, textResId);
    }

    /**
     * The host activity is cast to BaseActivity. A detached fragment gives a null activity, so the
     * result is null.
     */
    public static ShowcaseView.Builder showHelp(BaseFragment fragment, Class cls, int targetViewResId, int titleResId, int textResId) {
        if (fragment == null) {
            return null;
        }

        return showHelp((BaseActivity) fragment.getActivity(), cls, targetViewResId, titleResId, textResId);
    }

    /**
     * Updates an existing overlay: only ids other than -1 replace the title or text, then the
     * showcase moves to targetView with animation.
     */
    public static void showHelp(BaseActivity activity, ShowcaseView showcaseView, View targetView, int titleResId, int textResId) {
        if (showcaseView == null) {
            return;
        }

        if(titleResId != -1) {
            showcaseView.setContentTitle(activity.getString(titleResId));
        }
        if(textResId != -1) {
            showcaseView.setContentText(activity.getString(textResId));
        }
        showcaseView.setShowcase(new ViewTarget(targetView), true);
    }

}
