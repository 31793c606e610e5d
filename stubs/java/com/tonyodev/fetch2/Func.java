package com.tonyodev.fetch2;

/** Stand-in for Fetch's callback type (Fetch is not served by any registry). */
public interface Func<T> {
    void call(T result);
}
