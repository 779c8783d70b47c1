// Stands in for the fragment library's Fragment: only the permission-result callback, empty as the
// library's default, which a caller's fragment overrides.
package androidx.fragment.app;

public class Fragment {
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
