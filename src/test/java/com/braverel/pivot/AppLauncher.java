/*
 * Starts the app from its launcher activity under Robolectric and walks it forward the way a host
 * would. After each stretch of main-looper time, `settle` builds every activity the current screen
 * asked to start and makes it the new `current`. An optional `steps` property then types into
 * fields, clicks views or waits, with the screen printed after each step. `print` and `dump` write
 * out the visible text of the current window and of any dialog that is still showing.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braverel.pivot.ui.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B test -Dtest=AppLauncher): launches the app from its launcher
 * activity as the host would, against the stand-in server, follows the screens it starts, and prints
 * the screen it reaches. -Dsteps="type:ID=text;click:ID;wait:MS" drives a person's later steps.
 * Left out of the normal test run by surefire's excludes.
 */
public class AppLauncher extends AppTestBase {

    /**
     * The screen that `view` and `print` read from; `settle` replaces it each time it follows a
     * started activity.
     */
    private Activity current;

    @Test
    public void launch() {
        System.out.println("stand-in server at " + server.baseUrl());
        // the person allows what LogIn asks for
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The MAIN/LAUNCHER intent matches the one the host sends, and `setup()` takes Splash
        // through create, start and resume.
        current = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 2500 ms of looper time lets Splash's posted work run, and `settle` follows whatever
        // screen it starts.
        settle(2500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            // The limit of 2 keeps any later colons inside the argument, so in
            // "type:edit_user_name=a:b" the text stays "a:b".
            String[] kv = step.trim().split(":", 2);
            if (kv[0].equals("wait")) {
                settle(Long.parseLong(kv[1]));
            } else if (kv[0].equals("type")) {
                // This splits only at the first '=', so the typed text may itself contain '='.
                String[] idText = kv[1].split("=", 2);
                ((EditText) view(idText[0])).setText(idText[1]);
            } else if (kv[0].equals("click")) {
                view(kv[1]).performClick();
                // After a click, 500 ms gives posted work and any activity it starts time to run
                // before the screen is printed.
                settle(500);
            }
            System.out.println("after " + step.trim() + ":");
            print();
        }
        // The start screen is printed here only when no steps were given; steps made only of
        // separators print nothing.
        if (steps.isEmpty()) print();
    }

    private View view(String idName) {
        // This resolves an id name from the steps, such as button_login, to its R.id value at run
        // time.
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        return current.findViewById(id);
    }

    /** Runs the main looper on and follows each activity the current one starts. */
    private void settle(long ms) {
        // The clock runs first so that posted work can start activities before the queue is read.
        advance(ms);
        Intent next;
        // Each intent found becomes `current` and gets its own run of time, so intents started by
        // that new screen are picked up in the next pass of the loop.
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            // An intent with no component (an implicit request) is only reported and is never
            // followed.
            if (next.getComponent() == null) {
                System.out.println("(the app asked the host for " + next + ")");
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            advance(ms);
        }
    }

    private void print() {
        System.out.println("=== screen: " + current.getClass().getName());
        dump(current.getWindow().getDecorView(), "  ");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void dump(View v, String indent) {
        // Anything not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
            // An empty field falls back to its hint; a view with neither text nor hint prints
            // nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println(indent + kind + ": " + s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children keep the same indent, so the output is a flat list of texts in tree order.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
