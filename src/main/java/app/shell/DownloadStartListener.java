package app.shell;

import android.webkit.DownloadListener;

import rent.kakdoma.nativeapp.MainActivity;

public final class DownloadStartListener implements DownloadListener {

    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        // Downloads are never handled in-app. Only the URL is used, and it goes to openExternal.
        activity.openExternal(str);
    }

}
