/*
 * Signals an encoding failure as an IOException that carries a message.
 */
package com.drasalor.tdwt.encoding;

import java.io.IOException;

public class EncodingException extends IOException {
    public EncodingException(String msg) {
        super(msg);
    }
}
