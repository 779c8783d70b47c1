/*
 * Pairs a value with a kind code: 0 for a serializable value and 1 for an array buffer. getString
 * returns the value only for kind 0 and throws IllegalStateException for any other kind.
 */
package app.webview;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;

/**
 * Message value tagged with the type of the data it holds.
 */
public final class TypedData {
    private static final int TYPE_STRING = 0;
    private static final int TYPE_ARRAYBUFFER = 1;

    public final Object value;
    public final int kind;

    public TypedData(Serializable messageAsObject) {
        value = messageAsObject;
        kind = TypedData.TYPE_STRING;
    }

    public TypedData(byte[] messageAsBuffer) {
        value = null;
        kind = TypedData.TYPE_ARRAYBUFFER;
        // The buffer is only checked for null and value stays null; a null buffer throws
        // NullPointerException after the fields are set.
        Objects.requireNonNull(messageAsBuffer);
    }

    public TypedData() {
        kind = TypedData.TYPE_ARRAYBUFFER;
        // The no-argument form holds a one-element list containing null, under the array-buffer
        // kind.
        value = Collections.singletonList(null);
    }

    public String getString() {
        if (TypedData.TYPE_STRING != kind) {
            throw new IllegalStateException("Wrong data accessor type detected. " +
                    ((kind == TypedData.TYPE_STRING) ? "String"
                            : (kind == TypedData.TYPE_ARRAYBUFFER) ? "ArrayBuffer"
                            : "Unknown") + " expected, but got "
                    + "String");
        }
        // This cast throws ClassCastException if the stored Serializable is not a String.
        return (String) value;
    }

}
