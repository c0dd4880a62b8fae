/*
 * Factory asked by tag; returning null lets the next registered creator try.
 */
package com.soldenia.yajm;

public abstract class JobCreator {

    public abstract Job create(String tag);
}
