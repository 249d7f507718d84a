/*
 * Callback that hands one untyped result object to its receiver.
 */
package com.drasalor.tdwt.callback;

public interface ObjectCallback {
    void onResult(Object message);
}
