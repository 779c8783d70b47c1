/*
 * Download listener that ignores the user agent, headers, MIME type and length, and hands each
 * download URL to the activity's openExternal, so nothing downloads inside the web view.
 */
package app.shell;

import android.webkit.DownloadListener;

import rent.kakdoma.nativeapp.MainActivity;

public final class DownloadStartListener implements DownloadListener {

    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.openExternal(url);
    }

}
