/*
 * Launches the app from its launcher without the validated flag and prints what the first screen
 * shows. The output starts with the backend address and the screen's class and title. It then
 * lists every visible text view in view-tree order, with its hint.
 */
package com.ralvavo.yescustomer.itcfood;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: opens the app from its launcher with the backend stand-in running,
 * and prints what the first screen holds.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        // Takes back the VALID flag that the base setup wrote, so the launch starts from an
        // unvalidated device.
        preferences.edit().remove("VALID").commit();
        LoginActivity screen = launch();
        StringBuilder texts = new StringBuilder("Backend stand-in on " + server.getPath() + "\n");
        texts.append("Screen ").append(screen.getClass().getSimpleName()).append(": ").append(screen.getTitle()).append('\n');
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(texts);
    }

    private void collect(View view, StringBuilder texts) {
        // isShown skips texts inside hidden parents; each line reads [text] followed by the hint,
        // or nothing when there is no hint.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            texts.append("  [").append(text.getText()).append("] ").append(text.getHint() == null ? "" : text.getHint()).append('\n');
        }
        // Depth first, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
