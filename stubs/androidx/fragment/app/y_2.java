// Stands in for the fragment library's pending request record: the requesting fragment's who id
// and the request's code.
package androidx.fragment.app;

public class y_2 {
    public final String d;
    public final int e;

    public y_2(String d, int e) {
        this.d = d;
        this.e = e;
    }
}
