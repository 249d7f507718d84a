/*
 * Single-method callback whose run method receives a result typed as java.util.Objects.
 */
package com.drasalor.tdwt.valledex;

import java.util.Objects;

public interface Callback {
    void run(Objects result);
}
