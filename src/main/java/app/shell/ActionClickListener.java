/*
 * Click handler for retrying a page. It rebuilds the activity's web view if it is gone, then
 * reloads the activity's current URL in it.
 */
package app.shell;

import android.view.View;

import rent.kakdoma.nativeapp.MainActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.webView == null) {
            activity.setupWebView();
        }
        // Checked again after setup, so navigation runs only when a web view actually exists.
        if (activity.webView != null) {
            activity.navigateTo(activity.currentUrl);
        }
    }

}
