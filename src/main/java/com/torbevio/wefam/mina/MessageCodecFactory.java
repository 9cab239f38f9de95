/*
 * Builds the MINA codec pair for the IM connection: a MessageDecoder that cuts the byte stream
 * into frames and a LineEncoder over the given charset, both created once and returned for every
 * session.
 */
package com.torbevio.wefam.mina;

import java.nio.charset.Charset;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;

public class MessageCodecFactory implements ProtocolCodecFactory {
    private final MessageDecoder decoder;
	private final LineEncoder encoder;

    public MessageCodecFactory( Charset charset ) {
        encoder = new LineEncoder(charset, LineDelimiter.UNIX);
        decoder = new MessageDecoder();
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

}
