// Stands in for the activity library's result callback interface.
package androidx.activity.result;

/**
 * Not generic, unlike the library's ActivityResultCallback<O>, so results arrive as Object.
 */
public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
