package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Disposable;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Frees an object's references by reflection so a released view, screen or entity holds nothing
 * alive: every non-final, non-primitive field (of its class and all superclasses) is set to
 * null. Field values listed in keep are left in place. With dispose, Bitmaps and libGDX
 * Disposables held by the fields are disposed first.
 */
public class Deallocator {

    public static void deallocate(Object object, ArrayList<Object> keep, boolean dispose) {
        if (object == null) {
            return;
        }
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            clearFields(type, object, keep, dispose, false);
        }
    }

    public static void deallocateFields(Object object, ArrayList<Object> keep, boolean dispose) {
        deallocate(object, keep, dispose);
    }

    /**
     * The same for the static fields of one class.
     */
    public static void deallocateStatics(Class<?> type, ArrayList<Object> keep, boolean dispose) {
        if (type != null) {
            clearFields(type, null, keep, dispose, true);
        }
    }

    public static void clearFields(Class<?> type, Object object, ArrayList<Object> keep, boolean dispose, boolean statics) {
        Field[] fields;
        try {
            fields = type.getDeclaredFields();
        } catch (Throwable t) {
            return;
        }
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) != statics || Modifier.isFinal(modifiers)
                    || field.getType().isPrimitive() || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value == null || (keep != null && keep.contains(value))) {
                    continue;
                }
                if (dispose) {
                    disposeValue(value);
                }
                field.set(object, null);
            } catch (Throwable t) {
                Debug.v("Deallocator: " + type.getSimpleName() + "." + field.getName() + ": " + t);
            }
        }
    }

    public static void disposeValue(Object value) {
        try {
            if (value instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) value;
                if (!bitmap.disposed) {
                    bitmap.dispose();
                }
            } else if (value instanceof Disposable) {
                ((Disposable) value).dispose();
            }
        } catch (Throwable t) {
            Debug.v("Deallocator dispose: " + t);
        }
    }
}
