/*
 * Maps objects to int ids through weak references, so an object can be passed around by id without
 * this map keeping it alive. put uses the object's hashCode as the id. get returns null once the
 * object is gone and drops the stale entry.
 */
package com.zenvono.pay.utils;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class PayResultStore {

    private static SparseArray<WeakReference<?>> refs;
    static {
        refs = new SparseArray<WeakReference<?>>();
    }

    public static int put(Object obj) {
        int id = obj.hashCode();
        refs.put(id, new WeakReference<>(obj));
        return id;
    }

    public static Object get(int id) {
        WeakReference<?> ref = refs.get(id);
        Object obj = null;
        if (ref == null || ref.get() == null) {
            if (ref != null) {
                refs.remove(id);
            }
        }
        else
            obj = ref.get();
        return obj;
    }
}
