package com.soldenia.yajm;

/**
 * A bundle value that stores itself as a JSON value.
 */
public interface JsonConvertible {
    /**
     * Returns the JSON value stored in place of this object.
     */
    Object toJsonValue();
}
