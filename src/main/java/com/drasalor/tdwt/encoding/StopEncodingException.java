package com.drasalor.tdwt.encoding;

import java.io.IOException;

//Exception thrown by encodeUnit to stop further encoding (but still output
//the already encoded data).  This is not an error condition.
public class StopEncodingException extends IOException { }
