/*
 * Turns each outgoing message, which must be a byte[], into an IoBuffer and passes it down the
 * filter chain as is, with no delimiter added. MessageCodecFactory builds one instance and returns
 * it for every session, so per-session state lives only in the session attribute under encoderKey.
 */
package com.torbevio.wefam.mina;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Objects;

import org.apache.mina.common.AttributeKey;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class LineEncoder extends ProtocolEncoderAdapter {
    private final AttributeKey encoderKey = new AttributeKey(LineEncoder.class, "encoder");
    private int maxLineLength = Integer.MAX_VALUE;
    private final Charset charset;

    public LineEncoder( Charset charset, LineDelimiter delimiter ) {
        Objects.requireNonNull(charset, "charset");
        Objects.requireNonNull(delimiter, "delimiter");
        // Both arguments must be non-null, and LineDelimiter.AUTO is refused with
        // IllegalArgumentException; only the charset is kept.
        if (LineDelimiter.AUTO.equals(delimiter)) {
            throw new IllegalArgumentException("AUTO delimiter is not allowed for encoder.");
        }
       this.charset = charset;
    }

    // Writes the raw byte[] message as is; no delimiter is appended.
    @Override
    public void encode(IoSession session, Object message,
            ProtocolEncoderOutput out) {
        CharsetEncoder encoder = (CharsetEncoder) session.getAttribute(encoderKey);
        
        if (encoder == null) {
            encoder = charset.newEncoder();
            session.setAttribute(encoderKey, encoder);
        }

        // The initial capacity comes from the array's toString(), which is not its byte count, so
        // auto-expand lets put grow the buffer to fit the whole message.
        IoBuffer buffer = IoBuffer.allocate(message.toString().length())
                .setAutoExpand(true);



        buffer.put((byte[]) message);

        if (buffer.position() > maxLineLength) {
            throw new IllegalArgumentException("Line length: " + buffer.position());
        }

        buffer.flip();
        out.write(buffer);
    }

}
