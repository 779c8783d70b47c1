/*
 * Runnable that closes the activity's popup when built with kind 5; built with any other kind it
 * does nothing when run. The kind is fixed at construction.
 */
package callbacks;

import rent.kakdoma.nativeapp.MainActivity;

/** kind 5: the popup timeout, closes the popup. */
public final class ActivityTask implements Runnable {

    public final int kind;
    public final MainActivity activity;

    public ActivityTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                activity.closePopup();
                break;
            default:
                break;
        }
    }
}
