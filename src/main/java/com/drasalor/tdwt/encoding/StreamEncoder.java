package com.drasalor.tdwt.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

//The subclass overrides routines to implement a simple encoding scheme.
public abstract class StreamEncoder {

    //Override this routine if you need to write out a beginning line.
    protected void writePrefix (PushbackInputStream inStream,
                                OutputStream outStream) throws IOException { }

    //Override this routine if you need to write out an ending line.
    protected void writeSuffix (PushbackInputStream inStream,
                                OutputStream outStream) throws IOException { }


    //Get the number of bytes that should be output on this line.
    //After each line, writeLineEnd is called.
    protected int getLineBytes (PushbackInputStream inStream,
                                OutputStream outStream) throws IOException {
	// By default every line has the same length; override to vary it per line.
	return getBytesPerLine ();
    }


    //Write whatever appropriate characters are required to end a line, e.g.
    //a newline character.
    protected void writeLineEnd (PushbackInputStream inStream,
                                 OutputStream outStream) throws IOException { }


    //Encode a single unit (out of a line).
    //Throw StopEncodingException to stop encoding; by default encoding stops.
    protected void encodeUnit (PushbackInputStream inStream,
                               OutputStream outStream,
			       int unitBytes) throws IOException {
	// With this default, the first unit ends encoding and only the prefix and suffix are written.
	throw new StopEncodingException();
    }


    //Tries to read the length of the requested block into tempBuffer at offset.
    //Returns the number of bytes read, fewer if there is no more data.
    //Return -1 if there wasn't even one byte available.
    //This isn't an exceptional condition.
    protected int readBytes (InputStream inStream, byte tempBuffer[],
                                 int offset, int requestedLength)
	    throws IOException {
	// Reads one byte at a time; offset plus requestedLength must fit in tempBuffer.
	int totalLength = 0, dataRead;

	while (totalLength < requestedLength) {
	    dataRead = inStream.read ();
	    if (dataRead == -1) {
		// -1 means nothing was read at all; a short positive count means the data ended partway.
		if (totalLength == 0)
		    return -1;
		return totalLength;
	    }
	    tempBuffer[totalLength + offset] = (byte) dataRead;
	    totalLength++;
	}
	return requestedLength;
    }


    //Call writePrefix, then handle each line, subdividing it into units of
    //size getBytesPerUnit.  Each unit is passed to encodeUnit, after each line
    //writeLineEnd is called.  Once encodeUnit stops the encoding, writeSuffix
    //is called.
    public void encode (InputStream inStream, OutputStream outStream)
            throws IOException {
	int		j;
        PushbackInputStream inPbStream = new PushbackInputStream (inStream);
	int		totalBytesOutput = 0;
	int		thisLineSize;

	writePrefix (inPbStream, outStream);

	//Loop once for each line.
	try {
            // This loop ends only when encodeUnit throws StopEncodingException; any other
            // IOException propagates and writeSuffix is skipped.
            while (true) {
		thisLineSize = getLineBytes (inPbStream, outStream);
		// Stops one unit early so the last unit, full or partial, is handled below. With 3-byte
		// units, a 10-byte line gives units at 0, 3 and 6 here, then 1 byte at 9; a 9-byte line
		// gives 0 and 3 here, then a full unit at 6.
		for (j = 0;  (j + getBytesPerUnit()) < thisLineSize;
			j += getBytesPerUnit()) {
		    encodeUnit (inPbStream, outStream, getBytesPerUnit());
		    totalBytesOutput += getBytesPerUnit();
		}
		if ((j + getBytesPerUnit()) == thisLineSize) {
		    encodeUnit (inPbStream, outStream, getBytesPerUnit());
		    totalBytesOutput += getBytesPerUnit();
		} else {
		    // A zero-length line still makes one encodeUnit call with 0 bytes.
		    encodeUnit (inPbStream, outStream, thisLineSize - j);
		    totalBytesOutput += (thisLineSize - j);
		}
		writeLineEnd (inPbStream, outStream);
            }
	} catch (StopEncodingException e) {
	    //If we get here, it implies that encodeUnit has processed
	    //   everything except the suffix.
	    writeSuffix (inPbStream, outStream);
	}
    }


    //Write a whole string into a byte array, using encode (InputStream, OutputStream) as the
    //controlling function.
    public byte[] encodeToBytes (String data) throws IOException {
        //create an input stream from data
	byte[]			byteData = new byte[data.length()];
	// This String.getBytes overload keeps only the low eight bits of each char, so chars above
	// U+00FF are not preserved.
	data.getBytes (0, data.length(), byteData, 0);
	ByteArrayInputStream	inStream = new ByteArrayInputStream (byteData);
	ByteArrayOutputStream	outStream = new ByteArrayOutputStream ();
	encode (inStream, outStream);

	return outStream.toByteArray();
    }


    public byte[] encodeToBytes (InputStream inStream) throws IOException {
	ByteArrayOutputStream	outStream = new ByteArrayOutputStream ();
	encode (inStream, outStream);

	return outStream.toByteArray();
    }


    public ByteBuffer encodeToBuffer (String data) throws IOException {
	byte[]	byteBuffer;
	byteBuffer = encodeToBytes (data);
	// The wrapped buffer starts at position 0 with limit equal to the encoded length.
	return ByteBuffer.wrap (byteBuffer);
    }

    public ByteBuffer encodeToBuffer (InputStream inStream) throws IOException {
	byte[]	byteBuffer;
	byteBuffer = encodeToBytes (inStream);
	return ByteBuffer.wrap (byteBuffer);
    }
    

    //Return the number of bytes that will be passed to encodeUnit for every unit.
    protected abstract int getBytesPerUnit();

    //Return the number of bytes that make up every line.
    protected abstract int getBytesPerLine();
}
