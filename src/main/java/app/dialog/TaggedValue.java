/*
 * Wraps a value of any type so that equality and hashing follow the wrapped value. A wrapper
 * equals another wrapper with an equal value, or the raw value itself. buildLabel derives a
 * "(Type)" tag from the value's runtime class, or, when empty, from a Label annotation or this
 * class's name, and toString appends the value.
 */
package app.dialog;

import app.dialog.Core.Label;

import java.util.HashMap;
import java.util.WeakHashMap;

public class TaggedValue<T> {

    public static boolean verbose = false;

    private T value;

    private static final WeakHashMap<Object, HashMap<String, Object>> extras = new WeakHashMap<Object, HashMap<String, Object>>();

    public TaggedValue(T value) {
        this.value = value;
    }

    /**
     * For example, Integer 5 gives "(Integer)", while an empty plain wrapper gives "(TaggedValue)
     * Not initialized".
     */
    public String buildLabel() {
        String thisType;
        if (value != null) {
            thisType = value.getClass().getSimpleName();
        } else {
            Label labelAnnotation = this.getClass().getAnnotation(Label.class);
            if (labelAnnotation != null) {
                thisType = labelAnnotation.value();
            } else {
                thisType = this.getClass().getSimpleName();
            }
        }

        // Keeps only the part after the last dot, so an annotation value "a.b.Name" becomes
        // "Name".
        int dot = thisType.lastIndexOf(".");
        if (dot > -1) {
            thisType = thisType.substring(dot + 1);
        }
        String tag = "(" + thisType + ")";
        if (value == null) {
            tag += " Not initialized";
        }
        return tag;
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        // null counts as equal to an empty wrapper.
        if (o == null) return this.value == null;
        Object t;
        if (o instanceof TaggedValue) {
            TaggedValue self = (TaggedValue)o;
            if (this.value == null) return self.value == null;
            t = this.value;
            o = self.value;
        } else {
            if (this.value == null) return false;
            t = this.value;
        }
        // For a raw argument this uses the value's equals, so a wrapper of Integer 5 equals 5.
        return t.equals(o);
    }

    @Override
    public int hashCode () {
        // An empty wrapper hashes to 0, which matches equals treating all empty wrappers as equal.
        return (this.value == null)? 0: value.hashCode();
    }

    @Override
    public String toString() {
        String tag = buildLabel();
        if (this.value != null) {
            tag += String.format(" %s", this.value.toString());
        }

        return tag;
    }
}
