// Stands in for the fragment library's pending request record: the requesting fragment's who id.
package androidx.fragment.app;

public class y_2 {
    public final String d;

    public y_2(String d) {
        this.d = d;
    }
}
