/*
 * Builds a ShowcaseView that highlights one view with a title and text in the app's
 * CustomShowcaseTheme style, and returns it so the caller keeps control of it.
 */
package com.nortatec.app.Libraries;

import android.app.Activity;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nortatec.app.R;

public class CustomShowcase {

    public static ShowcaseView display(Activity activity, View target, String title, String text) {
        return new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(target))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(R.style.CustomShowcaseTheme)
                .build();
    }
}
