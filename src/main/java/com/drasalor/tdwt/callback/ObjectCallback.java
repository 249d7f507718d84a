package com.drasalor.tdwt.callback;

import java.util.Objects;

/**
 * Single-method listener that receives one result value through onResult.
 */
public interface ObjectCallback {
    void onResult(Objects message);
}
