/*
 * Typed HttpCallback for the callback package, adding no methods of its own.
 */
package com.drasalor.tdwt.callback;

import com.drasalor.tdwt.base.HttpCallback;

public interface TypedCallback<T> extends HttpCallback<T> {
}
