/*
 * Mutable container for a single value of type T, null until setValue.
 */
package com.drasalor.tdwt.base;

public class ValueHolder<T> {

    protected T value;

    public ValueHolder(){}

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
