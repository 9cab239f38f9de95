/*
 * Predicates on the two type bytes of a packet, read as unsigned values from offset 6 for the
 * major type and offset 7 for the minor type. Every check that takes a byte array needs at least 8
 * bytes; the int checks compare a major type that has already been read.
 */
package com.torbevio.wefam.mina;

public final class PacketHeaders {
    public static boolean isType64(int majorType) {
        return majorType == 64;
    }

    public static boolean isAckPacket(byte[] package_) {
        int minorType = getMinorType(package_);
        // Matches major type 64 with minor 17 or 23; isCode64x18or24 matches minor 18 or 24 under
        // the same major type.
        return hasMajor64(package_) && (minorType == 17 || minorType == 23);
    }

    public static boolean isType65(int majorType) {
        return majorType == 65;
    }

    public static boolean isCode112x1(byte[] package_) {
        return getMajorType(package_) == 112
                && getMinorType(package_) == 1;
    }

    public static boolean isCode31x47(byte[] package_) {
        return getMajorType(package_) == 31
                && getMinorType(package_) == 47;
    }

    public static boolean isCode16x2(byte[] package_) {
        return getMajorType(package_) == 16
                && getMinorType(package_) == 2;
    }

    public static boolean isCode64x18or24(byte[] package_) {
        return getMajorType(package_) == 64
                && (getMinorType(package_) == 18 || getMinorType(package_) == 24);
    }

    public static boolean hasMajor64(byte[] package_) {
        return getMajorType(package_) == 64;
    }

    public static int getMajorType(byte[] data) {
        // Masking gives a value from 0 to 255; for example, byte -64 reads as 192.
        return data[6] & 0xFF;
    }

    public static int getMinorType(byte[] data) {
        return data[7] & 0xFF;
    }
}
