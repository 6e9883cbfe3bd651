/*
 * Maps equal strings to one shared instance using a concurrent map, so callers can reuse a single
 * copy.
 */
package com.draletro.mobile.daisy.navigation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class StringPool {

    private static final int initialCapacity = 1000;
    private static final int maxCapacity = 10000;
    private ConcurrentMap pool;

    public StringPool()
    {
        this.pool = new ConcurrentHashMap(initialCapacity);
    }

    public final String intern(String string)
    {
        String canonical = string;

        // Once the pool holds more than 10000 entries it is emptied. Strings interned before that
        // no longer share instances with equal strings interned after it.
        if (this.pool.size() > maxCapacity)
            pool.clear();

        // putIfAbsent returns the instance already stored under an equal key, or null if this
        // string was just added and is therefore the canonical one. A null string throws
        // NullPointerException.
        Object result = this.pool.putIfAbsent(string, string);
        if (result != null)
        {
            canonical = (String) result;
        }

        return canonical;
    }
}
