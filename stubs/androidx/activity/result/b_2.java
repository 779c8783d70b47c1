// Stands in for the activity library's result callback interface.
package androidx.activity.result;

public interface b_2 {
    void b(Object result);
}
