/*
 * Holds a value that a factory builds on the first get() and that is cached afterwards. In
 * thread-safe mode, double-checked locking on the volatile field means concurrent first calls
 * create the value only once. Otherwise two threads racing can each call create().
 */
package com.dalsaria.msg.push.log.lazy;

import android.support.annotation.NonNull;

public class Lazy<T> {
    private volatile T  value;
    private boolean     threadSafe = true;
    private Factory<T> supplier;

    public Lazy(boolean threadSafe, @NonNull Factory<T> supplier) {
        this.threadSafe = threadSafe;
        this.supplier = supplier;
    }

    private T getSynchronized() {
        T local = value;
        // A null result from create() is not cached, so create() runs again on the next call.
        if (local == null) {
            synchronized(this) {
                local = value;
                if (local == null) {
                    local = supplier.create();
                    value = local;
                }
            }
        }
        return local;
    }

    private T getUnsynchronized() {
        T local = value;
        if (local == null) {
            local = supplier.create();
            value = local;
        }
        return local;
    }

    public T get() {
        return this.threadSafe ? getSynchronized() : getUnsynchronized();
    }
}
