/*
 * Back callback for the platform's back-invoked API that forwards every back event to the
 * activity's handleBack method.
 */
package app.shell;

import android.window.OnBackInvokedCallback;

import rent.kakdoma.nativeapp.MainActivity;

public final class BackInvokeCallback implements OnBackInvokedCallback {

    public final MainActivity activity;

    public BackInvokeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        activity.handleBack();
    }

}
