/*
 * Cuts the inbound byte stream into whole frames and emits each one as a byte[]. The
 * CumulativeProtocolDecoder base keeps unconsumed bytes between reads and calls doDecode again
 * while it returns true; false means wait for more data.
 */
package com.torbevio.wefam.mina;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder {


    // A frame starts with two 0x10 bytes and has a 14-byte header; the body length sits at offsets 10 and 11.
    @Override
    protected boolean doDecode(IoSession ioSession, IoBuffer buffer, ProtocolDecoderOutput out) {
	    int loc = buffer.position();
        // buffLen is one less than the remaining byte count, so the header check needs at least 14
        // bytes.
        int buffLen = buffer.remaining() - 1;
        if( buffLen >= 13 &&
            buffer.get(loc) == 16 &&
            buffer.get(loc+1) == 16 ) {
            byte[] sizeBytes = new byte[2];
            sizeBytes[0] = buffer.get(loc+10);
            sizeBytes[1] = buffer.get(loc+11);
            // Frame size is the 14-byte header plus the body length; e.g. a body length of 20
            // gives 34, so with 30 bytes buffered the decoder rewinds and waits, and with 40 it
            // emits 34 bytes and leaves 6 for the next call.
            int size = 14 + ByteUtils.readUnsignedShort(sizeBytes);
            if( buffLen<size-1 ) {
                buffer.position(loc);
                return false;
            } else {
                byte[] messageChunk = new byte[size];
                for( int i=loc, l=0; i<loc+size; i++, l++ ) {
                    messageChunk[l] = buffer.get(i);
                }
                out.write(messageChunk);
                if (buffLen > 0) {

                    buffer.position(loc+size);
                }
            }
        } else {

            // No header at the position: scan for the next 0x10 0x10 pair and skip the bytes
            // before it; a pair at the very start can only mean fewer than 14 bytes so far, so
            // wait.
            for( int i=loc; i<loc+buffLen; i++ ) {
                if( buffer.get(i) == 16 &&
                        buffer.get(i+1) == 16 ) {
                    if( i == loc ) {
                        return false;
                    }
                    buffer.position(i);
                    return true;
                }
            }
            // No pair found: all but the last byte are dropped, since it may be the first 0x10 of
            // a marker split across reads; a single remaining byte is kept.
            if( buffLen > 0 ) {
                buffer.position(loc+buffLen);
            }
            return false;

        }
        return true;
    }
}
