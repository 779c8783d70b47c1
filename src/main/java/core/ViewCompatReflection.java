package core;

import java.lang.reflect.Field;

/** View fields reached by reflection. */
public final class ViewCompatReflection {
    // The reflected field, kept once looked up; null until then.
    public static Field cachedField;
}
