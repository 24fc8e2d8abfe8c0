/*
 * Lets tests feed an in-memory byte array to code that reads from a ReadableByteChannel, by
 * filling ByteBuffers from the ByteArrayInputStream.
 */
package jp.quadevex.mmosf.server.test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class ByteArrayReadableChannel extends ByteArrayInputStream implements ReadableByteChannel

{
    ByteArrayReadableChannel(byte[] buf,

                             int offset,

                             int length)
    {
        super(buf, offset, length);
    }

    ByteArrayReadableChannel(byte[] buf)
    {
        super(buf);
    }

    public int read(ByteBuffer dst) throws IOException
    {
        int rlen = 0;

        if (dst.remaining() > 0) {
            byte[] buff = new byte[dst.capacity()];
            // At most remaining() bytes are read: with 6 bytes of room and 4 left, rlen is 4; at
            // end of stream the -1 is returned unchanged.
            rlen        = read(buff, 0, dst.remaining());
            if (rlen <= 0) { return rlen; }
            dst.put(buff, 0, rlen);
        }
        return rlen;
    }

    public boolean isOpen() { return true; }
}
