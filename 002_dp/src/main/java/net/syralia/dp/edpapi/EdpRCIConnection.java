/*
 * Adapts a Connector that is an RCI into stream-style access. Bytes written to the output stream
 * are buffered until flush sends them to the RCI in one write. The input stream asks the RCI for
 * whole replies, waiting up to the connection's timeout, and then serves the bytes of each reply.
 * Both nested streams keep a reference to the owning connection and read its rci, timeout, error
 * and errorDetail fields directly, so a value set through setTimeout applies to the next read.
 */
package net.syralia.dp.edpapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.syralia.dp.api.Connector;
import net.syralia.dp.rci.RCI;

public class EdpRCIConnection implements EDPConnection
{
    private RCI rci;
    private FacilityInputStream inputStream;
    private FacilityOutputStream outputStream;
    private long timeout;
    private byte[] reply;
    private boolean error;
    private String errorDetail;

    public EdpRCIConnection(Connector connector)
    {
        // The cast requires the supplied connector to implement RCI; any other connector fails
        // here with a ClassCastException.
        this.rci = (RCI)connector;
        reply = null;
        error = false;
        inputStream = new FacilityInputStream(this);
        outputStream = new FacilityOutputStream(this);
        // By default each input-stream read waits up to 10000 ms for a reply, and this value is
        // passed to RCI.read.
        timeout = 10000L;
    }

    public FacilityInputStream getInputStream()
    {
        return inputStream;
    }

    public FacilityOutputStream getOutputStream()
    {
        return outputStream;
    }

    public void setCompressor(byte compressor)
    {
        rci.setCompressor(compressor);
    }

    public void setTracing(boolean state)
    {
        rci.setTracing(state);
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long newTimeout)
    {
        timeout = newTimeout;
    }

    public static class FacilityInputStream extends InputStream
    {
        private ByteArrayInputStream in;

        private int mark;
        private final EdpRCIConnection connection;

        public FacilityInputStream(EdpRCIConnection connection)
        {
            this.connection = connection;
            in = null;
            mark = -1;
        }

        public int available()
        {
            return in == null ? 0 : in.available();
        }

        public void close() throws IOException
        {
            if (in != null) {
                in.close();
            }
        }

        public void mark(int readlimit)
        {
            if (in != null) {
                in.mark(readlimit);
            } else {
                mark = readlimit;
            }
        }

        public boolean markSupported()
        {
            return true;
        }

        public int read() throws IOException
        {
            // Each call asks the RCI for a new reply and replaces the buffered stream with it, so
            // the byte returned is the first byte of that new reply; an empty reply array makes
            // the new stream return -1.
            byte[] reply = connection.rci.read(connection.timeout);
            // a missing reply or a flagged error ends the read
            if ((reply != null) && (connection.error == false)) { 
                in = new ByteArrayInputStream(reply);
                return in.read();
            } else {
                // This one exception covers both a missing reply and a set error flag; when
                // errorDetail is null the IOException has no message.
                throw new IOException(connection.errorDetail);
            }
        }

        /**
         * With nothing buffered, the first byte comes from read(), which loads a reply, and the
         * rest is copied from it; the +1 counts that first byte. A one-byte reply gives 0 bytes
         * beyond the first, and an empty reply gives -1.
         */
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if (in == null) {
                int first = read();
                if (first < 0)
                    return -1;
                buffer[offset] = (byte)first;
                int count = in.read(buffer, offset + 1, length - 1);
                return (count < 0 ? 0 : count) + 1;
            } else {
                // Once a reply is buffered, later calls copy from it without going to the RCI, and
                // return -1 when it is used up.
                return in.read(buffer, offset, length);
            }
        }

        public int read(byte[] buffer) throws IOException
        {
            return read(buffer, 0, buffer.length);
        }

        public void reset()
        {
            if (in != null) {
                in.reset();
            }
        }

        public long skip(long length)
        {
            return in == null ? 0 : in.skip(length);
        }
    }

    /**
     * Output stream for EDP facility connection
     */
    public static class FacilityOutputStream extends ByteArrayOutputStream
    {
        private final EdpRCIConnection connection;

        public FacilityOutputStream(EdpRCIConnection connection)
        {
            super();
            this.connection = connection;
        }

        /**
         * size is only the starting capacity given to ByteArrayOutputStream, which still grows as
         * bytes are written.
         */
        public FacilityOutputStream(EdpRCIConnection connection, int size)
        {
            super(size);
            this.connection = connection;
        }

        public void flush() throws IOException
        {
            super.flush();
            byte[] buffer = null;
            // The buffer is copied and cleared inside one block locked on the owning connection,
            // and the RCI write of the copy happens after that lock is released.
            synchronized (connection) {
                buffer = super.toByteArray();
                super.reset();
            }
            connection.rci.write(buffer);
        }
    }
}
