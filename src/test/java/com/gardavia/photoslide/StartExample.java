/*
 * Builds ActMain under Robolectric and prints its visible view tree to standard output, one line
 * per view with its class's simple name, indented two spaces per level; it asserts nothing.
 */
package com.gardavia.photoslide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.photoslide.activity.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host: Robolectric creates MyApplication and the launcher, and this prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews, and subclasses such as Button, add their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
