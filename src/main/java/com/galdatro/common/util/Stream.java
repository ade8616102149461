/*
 * Static byte-stream helpers copy one stream into another, drain a stream into a byte array or a
 * UTF-8 string, and turn strings into UTF-8 bytes or a readable stream. A further helper exposes
 * an inclusive byte range of a stream. The two private InputStream classes back fromString and
 * range respectively. None of these helpers closes the streams it is given.
 */
package com.galdatro.common.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

@SuppressWarnings({ "unused" })
public final class Stream {

  private static class ByteBufferBackedInputStream extends InputStream {
    ByteBuffer buf;

    ByteBufferBackedInputStream(ByteBuffer buf) {
      this.buf = buf;
    }

    public synchronized int read() throws IOException {
      if (!buf.hasRemaining()) {
        return -1;
      }
      // Masking turns a signed byte into 0..255, so a data byte 0xFF reads as 255 rather than the
      // end marker -1.
      return buf.get() & 0xFF;
    }

    public synchronized int read(byte[] bytes, int off, int len) throws IOException {
      len = Math.min(len, buf.remaining());
      if (len == 0) {
        return -1;
      }
      buf.get(bytes, off, len);
      return len;
    }
  }

  private static class RangeInputStream extends InputStream {
    private InputStream parent;
    private long remaining;

    /**
     * Both bounds are byte offsets and end is inclusive: start 10 and end 19 skips 10 bytes and
     * then allows 10 reads.
     */
    public RangeInputStream(InputStream parent, long start, long end) throws IOException {
      if (end < start) {
        throw new IllegalArgumentException("end < start");
      }

      // A short skip, which InputStream.skip is allowed to return, counts as failure here.
      if (parent.skip(start) != start) {
        throw new IOException("Unable to skip leading bytes");
      }

      this.parent = parent;

      this.remaining = end - start + 1;
    }

    /**
     * Only the single-byte read is overridden, so bulk reads fall back to InputStream's loop over
     * read(). The parent may still end first and return -1.
     */
    public int read() throws IOException {
      if (--remaining >= 0) {
        return parent.read();
      }

      return -1;
    }
  }

  private Stream() {
    // Prevents instantiation by default.
  }

  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    final int BUFFER_SIZE = 1024;

    byte[] buffer = new byte[BUFFER_SIZE];

    while (true) {
      final int bytesRead = in.read(buffer);

      if (bytesRead == -1) {
        break;
      }

      // Only an EOFException while writing stops the copy quietly; other IOExceptions from either
      // stream propagate.
      try {
        out.write(buffer, 0, bytesRead);
      } catch (final EOFException e) {
        // Assume the other end of the pipe is gone.
        Log.error(Stream.class, "Client closed connection");

        break;
      }
    }
  }

  public static byte[] toByteArray(InputStream in) throws IOException {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    final int BUFFER_SIZE = 1024;

    final byte[] data = new byte[BUFFER_SIZE];

    int nRead;

    while ((nRead = in.read(data, 0, data.length)) != -1) {
      buffer.write(data, 0, nRead);
    }

    buffer.flush();

    return buffer.toByteArray();
  }

  public static String toString(InputStream content) {
    try {
      final ByteArrayOutputStream buf = new ByteArrayOutputStream();

      int bytesRead;

      byte[] buffer = new byte[1024];

      while ((bytesRead = content.read(buffer)) != -1) {
        buf.write(buffer, 0, bytesRead);
      }

      return buf.toString("UTF-8");

    } catch (IOException e) {
      // On IOException the error is logged and null is returned instead of a partial string.
      Log.error(Stream.class, e);
    }

    return null;
  }

  public static byte[] toBytes(String data) {
    if (data == null) {
      // A null string gives an empty array rather than an exception.
      return new byte[0];
    }

    try {
      return data.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  public static InputStream fromString(String string) {
    final Charset charSet = Charset.forName("UTF-8");

    final ByteBuffer byteBuffer = charSet.encode(string);

    return new ByteBufferBackedInputStream(byteBuffer);
  }

  // The skip happens at once on the parent. Its IOException is rethrown unchecked, while end <
  // start surfaces as IllegalArgumentException.
  public static InputStream range(InputStream parent, long start, long end) {
    try {
      return new RangeInputStream(parent, start, end);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
