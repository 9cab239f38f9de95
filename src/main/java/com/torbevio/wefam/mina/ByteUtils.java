/*
 * Static helpers for a binary packet format, plus hex, integer and UTF-8 conversions. In this
 * format the body length is a big-endian unsigned 16-bit value at offsets 10 and 11, and the body
 * starts at offset 14. extractBodyText reads the body of one packet as text. splitPackets uses the
 * same length field to cut a buffer holding several packets into separate arrays.
 */
package com.torbevio.wefam.mina;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ByteUtils {

    /* 字节转为16进制 */
    public static String toHexString(byte[] data) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255; for example, byte -1 gives ff
            // rather than ffffffff.
            String hex = Integer.toHexString(0xFF & data[i]);
            if (hex.length() == 1) {
                // 如果是十六进制的0f，，默认只显示f，此时要补上0
                hex = '0' + hex;
            }
            // Every byte, including the last, is followed by a space; for example, {0x0F, 0xA0}
            // gives "0F A0 ".
            ret.append(hex.toUpperCase());
            ret.append(" ");
        }
        return ret.toString();
    }

    /**
     * 提取消息体部分的文本
     */
    public static String extractBodyText(byte[] data) {
        // Any exception, such as an index out of range when data is shorter than 14 plus the
        // declared length, is printed, and an empty string is returned.
        try {
            byte[] packetLenBytes = new byte[2];
            packetLenBytes[0] = data[10];
            packetLenBytes[1] = data[11];
            // For example, bytes 0x01 and 0x02 at offsets 10 and 11 give a body of 258 bytes, read
            // from offset 14 through 271.
            int byteLen = readUnsignedShort(packetLenBytes);
            byte[] textBytes = new byte[byteLen];
            for (int i = 0; i < textBytes.length; i++) {
                textBytes[i] = data[i + 14];
            }
            return toUtf8String(textBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 数据拆包
     */
    public static ArrayList<byte[]> splitPackets(ArrayList<byte[]> outputList, byte[] data) {
        // Reads the declared body length of the first packet in data, so data must hold at least
        // 12 bytes.
        byte[] header = new byte[2];
        header[0] = data[10];
        header[1] = data[11];
        int bodyLength = readUnsignedShort(header);
        // A full packet is the 14 header bytes plus the body; for example, a body length of 6
        // gives 20 bytes.
        int packetLength = 14 + bodyLength;
        // An exact match adds data itself, not a copy. If data is shorter than one packet, nothing
        // is added.
        if (data.length == packetLength) {
            outputList.add(data);
        } else if (data.length > packetLength) {
            byte[] slice_1 = new byte[packetLength];
            for (int i = 0; i < packetLength; i++) {
                slice_1[i] = data[i];
            }
            outputList.add(slice_1);

            byte[] slice_2 = new byte[data.length - packetLength];
            int index = 0;
            for (int i = packetLength; i < data.length; i++) {
                slice_2[index++] = data[i];
            }
            // Recurses on the remainder while it holds at least 12 bytes, enough to read the next
            // length field; a shorter remainder is dropped. For example, 50 bytes with a 20-byte
            // first packet leave 30 bytes, which are split again.
            return slice_2.length < 12 ? outputList : splitPackets(outputList, slice_2);
        }
        return outputList;
    }

    /* 字节数组转整形 */
    public static int bytesToInt(byte[] b) {
        // Any length other than 4 returns 0, which callers cannot tell apart from a real value of
        // zero.
        if (b.length != 4) {
            return 0;
        }
        // Big-endian, with b[0] as the most significant byte, and the masks stop sign extension;
        // for example, {0, 0, 1, 0xFF} gives 511.
        return (b[0] << 24 & 0xFF000000) + (b[1] << 16 & 0x00FF0000) + (b[2] << 8 & 0x0000FF00) + (b[3] & 0x000000FF);
    }

    public static byte[] intToBytes(int value) {
        // ByteBuffer is big-endian by default, so this produces the byte order bytesToInt reads.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(value);
        byte[] result = byteBuffer.array();
        return result;
    }

    /**
     * 请勿使用
     */
    @Deprecated
    public static byte[] identity(byte[] data) {
        return data;
    }

    public static byte[] shortToBytes(int value) {
        // Only the low 16 bits are kept; for example, 0x12345 becomes the bytes 0x23 and 0x45.
        int temp = value & 0xffff;
        byte[] result = new byte[2];
        result[0] = (byte) ((temp & 0xff00) >> 8);//0为高字节
        result[1] = (byte) (temp & 0x00ff);//1为低字节
        return result;
    }

    public static String toUtf8String(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads the first two bytes as a big-endian unsigned value from 0 to 65535; for example, 0xFF,
     * 0xFF gives 65535.
     */
    public static int readUnsignedShort(byte[] bytes) {
        int temp = ((bytes[0] << 8) & 0xFF00) + (bytes[1] & 0x00FF);
        return temp;
    }
}
