package com.drasalor.tdwt.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

//Let the subclass define how many bytes to read at a time.
//The subclass overrides routines to implement a simple encoding scheme.
public abstract class TextEncoder {
    //Print stream wrapping the current output stream
    protected PrintStream out;

    //Allow initialization of a print stream
    protected void openPrintStream(OutputStream ostream) throws IOException {
        // Replaced on every encode call; writeLineEnd writes through it, so it must be opened
        // before any line is ended.
        out = new PrintStream (ostream);
    }

    //Override this routine if you need to write out an ending line.
    protected void writeSuffix (OutputStream outStream) throws IOException { }

    //Override this routine if you want to write out a prefix for this line.
    protected void writeLinePrefix(OutputStream outStream, int lineLength) throws IOException { }


    //Write whatever is required to end a line, by default a newline.
    protected void writeLineEnd (OutputStream outStream) throws IOException {
        // PrintStream uses the line.separator property and records I/O errors in its error flag
        // rather than throwing.
        out.println();
    }


    //Tries to fill the buffer.  Returns the number of bytes read, fewer
    //if there is no more data, 0 if there wasn't even one byte available.
    protected int readBytes (InputStream inStream, byte tempbuf[]) throws IOException {
        // Always fills from index 0; 0, not -1, signals end of input.
        int j = 0;
        int c;

        while (j < tempbuf.length) {
            c = inStream.read();
            if (c < 0) {
                return j;
            }
            tempbuf [j] = (byte) c;
            j++;
        }
        return j;
    }


    public void encode (InputStream inStream, OutputStream outStream)
            throws IOException {
        int		j;
        int		numBytes;
        byte	tempbuffer [];
        // One buffer equals one output line.
        tempbuffer = new byte[getBufferSize()];

        //Install a print stream on the output.
        openPrintStream(outStream);

        //Loop once for each line.
        while (true) {
            numBytes = readBytes (inStream, tempbuffer);
            if (numBytes == 0)
                break;
            writeLinePrefix(outStream, numBytes);
            // Units are cut from the buffer. With 3-byte units and 10 bytes read, units start at
            // 0, 3 and 6 with 3 bytes, and at 9 with 1 byte.
            for (j = 0;  j < numBytes;  j += getBytesPerUnit()) {
                if ((j + getBytesPerUnit()) <= numBytes) {
                    encodeUnit (outStream, tempbuffer, j, getBytesPerUnit());
                } else {
                    encodeUnit (outStream, tempbuffer, j, numBytes - j);
                }
            }
            // A short buffer means input ended, so the last line gets no line end. Input that is
            // an exact multiple of the buffer size ends every line, and the next read returns 0.
            // Empty input writes only the suffix.
            if (numBytes < getBufferSize()) {
                break;
            } else {
                writeLineEnd (outStream);
            }
        }

        writeSuffix (outStream);
    }


    public void encode (byte[] data, OutputStream outStream) throws IOException {
        InputStream inStream = new ByteArrayInputStream(data);
        encode (inStream, outStream);
    }


    //Write a whole array of bytes into a string.
    public String encodeToString (byte[] data) {
        String stringBuf;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
        ByteArrayInputStream inStream = new ByteArrayInputStream (data);
        try {
            encode (inStream, outStream);
            //ISO-8859-1 maps every byte to exactly one char.
            stringBuf = outStream.toString("8859_1");
        } catch (Exception e) {
            // Any exception, checked or not, becomes an Error, so this method declares no checked
            // exception.
            throw new Error ("CharacterEncoder.encode internal error");
        }

        return stringBuf;
    }


    /**
     * Always consumes the buffer. The backing array is returned as is only when it spans the whole
     * buffer, so the result may share storage with inBuf. Buffers without an accessible array,
     * such as read-only ones, are copied.
     */
    private byte[] bufferToBytes (ByteBuffer inBuf) {
        byte[]		inBytes = null;
        if (inBuf.hasArray()) {
            inBytes = inBuf.array();
            // Equal capacity and remaining mean position 0 and limit at the end, with the array
            // covering exactly the buffer's content.
            if ((inBytes.length != inBuf.capacity())
                    || (inBytes.length != inBuf.remaining()))
                inBytes = null;
            else
                inBuf.position(inBuf.limit());
        }
        if (inBytes == null) {
            inBytes = new byte[inBuf.remaining()];
            inBuf.get(inBytes);
        }
        return inBytes;
    }


    public void encode (ByteBuffer bb, OutputStream outStream) throws IOException {
        byte[]		byteBuffer;
        byteBuffer = bufferToBytes (bb);
        encode (byteBuffer, outStream);
    }


    public String encodeToString (ByteBuffer inBuf) {
        byte[]		byteBuffer;
        byteBuffer = bufferToBytes (inBuf);
        return encodeToString (byteBuffer);
    }


    //Encode a single unit (out of a line) as text
    protected abstract void encodeUnit (OutputStream outStream, byte tempBytes[],
                                        int start, int numBytes) throws IOException;


    public void encodeBuffer (InputStream inStream, OutputStream outStream)
            throws IOException {
        int j;
        int numBytes;
        byte	tempBuffer [];

        tempBuffer = new byte[getBufferSize()];

        //Install a print stream on the output.
        openPrintStream(outStream);

        while (true) {
            numBytes = readBytes (inStream, tempBuffer);
            if (numBytes == 0)
                break;
            writeLinePrefix(outStream, numBytes);
            for (j = 0;  j < numBytes;  j += getBytesPerUnit()) {
                if ((j + getBytesPerUnit()) <= numBytes) {
                    encodeUnit (outStream, tempBuffer, j, getBytesPerUnit());
                } else {
                    encodeUnit (outStream, tempBuffer, j, numBytes - j);
                }
            }
            // Unlike encode, every line, including a short last one, gets a line end.
            writeLineEnd (outStream);
            if (numBytes < getBufferSize()) {
                break;
            }
        }

        writeSuffix (outStream);
    }


    //Encode a whole array of bytes, using encodeBuffer (InputStream, OutputStream) as the
    //controlling function.
    public void encodeBuffer (byte[] data, OutputStream outStream) throws IOException {
        //create an input stream from data
        InputStream inStream = new ByteArrayInputStream (data);
        encodeBuffer (inStream, outStream);
    }


    //Write a whole array of bytes into a string.
    public String encodeBufferToString (byte[] data) {
        String	stringBuf;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
        //create an input stream from data
        ByteArrayInputStream inStream = new ByteArrayInputStream (data);
        try {
            encodeBuffer (inStream, outStream);
        } catch (Exception e) {
            throw new Error ("CharacterEncoder.encodeBuffer internal error");
        }

        // Decodes with the platform default charset, unlike encodeToString, which uses ISO-8859-1.
        stringBuf = outStream.toString();
        return stringBuf;
    }


    public void encodeBuffer (ByteBuffer bb, OutputStream outStream) throws IOException {
        byte[]		byteBuffer;
        byteBuffer = bufferToBytes (bb);
        encodeBuffer (byteBuffer, outStream);
    }


    public String encodeBufferToString (ByteBuffer inBuf) {
        byte[]			byteBuffer;
        byteBuffer = bufferToBytes (inBuf);
        return encodeBufferToString (byteBuffer);
    }


    //Return the size of a buffer to allocate
    protected abstract int getBufferSize();

    //Return the number of bytes that will be passed to encodeUnit for every unit.
    protected abstract int getBytesPerUnit();
}
