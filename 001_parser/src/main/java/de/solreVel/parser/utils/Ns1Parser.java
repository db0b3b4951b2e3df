/*
 * Reads a NetStumbler-format save file record by record into a Vector of Ap beans, filling in only
 * BSSID, ESSID and best latitude and longitude. parse opens the file into the shared ns1File field
 * and checks the header. For each declared access point it walks every field in file order,
 * decoding the few it keeps and consuming the rest so the stream reaches the next record.
 * Multi-byte values are little-endian and assembled byte by byte by the private readers.
 * isSupported reuses the same field and header readers, so calls on one instance must not overlap.
 */
package de.solreVel.parser.utils;

import de.solreVel.parser.Parser;
import de.solreVel.parser.beans.Ap;
import de.solreVel.parser.exceptions.Ns1Exception;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/** Parser for NetStumbler (NS1) save files.
 */

public class Ns1Parser extends Parser {
    /**
     * Stream shared by parse, isSupported and every reader helper; each public entry point opens
     * it and closes it in a finally block.
     */
    private DataInputStream ns1File;
    private boolean slow = false;

    /**
     * When true, skipped fields are read one by one through the typed readers; when false (the
     * default), the same byte counts are consumed with single raw reads.
     */
    public void setSpeed(boolean slow){
        this.slow = slow;
    }
    @Override
    public Vector<Ap> parse(File ns1) throws Ns1Exception {
        // A missing file is reported as Ns1Exception before the header is read.
        try {
            ns1File = new DataInputStream(new FileInputStream(ns1));
        } catch (FileNotFoundException ex) {
            throw new Ns1Exception("Could not open Ns1 file.");
        }
        try {
            Vector<Ap> aps = new Vector<>();
            // The header is a 4-byte ASCII signature and a little-endian 4-byte version; only
            // "NetS" with version 12 is accepted, e.g. bytes 0C 00 00 00 give 12.
            String signature = getString(4);
            long version = getInt(4);
            if (!signature.equals("NetS") || version!=12) {
                throw new Ns1Exception("Not supported version of Ns1 file.");
            }
            // Number of access point records that follow, read as unsigned 32 bits; zero returns
            // an empty Vector.
            long count = getInt(4);
            for (long i = 0; i < count; i++) {
                try {
                    // The ESSID is prefixed by a single unsigned length byte, so it is 0 to 255
                    // bytes long.
                    long ssidLength = getInt(1);
                    String essid = getString(ssidLength);
                    String bssid = getBssid();
                    // Five 4-byte ints (20 bytes) plus two 8-byte file times (16 bytes) make the
                    // 36 bytes the fast path skips.
                    if(slow) {
                        getInt(4);
                        getInt(4);
                        getInt(4);
                        getInt(4);
                        getInt(4);
                        readFileTime();
                        readFileTime();
                    } else {
                        // skip the same 36 bytes in one read
                        byte[] b1 = new byte[36];
                        ns1File.read(b1);
                    }
                    double bestLat = getDouble();
                    double bestLon = getDouble();
                    // Each sample entry has a 16-byte fixed part plus an optional 60-byte GPS
                    // block.
                    long dataCount = getInt(4);
                    for (int j = 0; j < dataCount; j++) {
                        // An 8-byte time and two 4-byte ints, 8 + 4 + 4 = 16 bytes, matching b2.
                        if(slow) {
                            readFileTime();
                            getInt(4);
                            getInt(4);
                        } else {
                            byte[] b2 = new byte[16];
                            ns1File.read(b2);
                        }
                        long gpsInfo = getInt(4);
                        // The GPS block is present only when this flag is nonzero: three doubles
                        // (24), one int (4) and four doubles (32) total 60 bytes, matching b3.
                        if (gpsInfo > 0) {
                            if(slow) {
                                getDouble();
                                getDouble();
                                getDouble();
                                getInt(4);
                                getDouble();
                                getDouble();
                                getDouble();
                                getDouble();
                            } else {

                            byte[] b3 = new byte[60];
                            ns1File.read(b3);
                            }
                        }
                    }
                    // The remaining fields are read and discarded only to advance past the record,
                    // ending with a string whose length is a 4-byte value.
                    long nameLength = getInt(1);
                    getString(nameLength);
                    getInt(8);
                    getInt(4);
                    getIp();
                    getInt(4);
                    getInt(4);
                    getInt(4);
                    getIp();
                    getIp();
                    getInt(4);
                    long ssidLength2 = getInt(4);
                    getString(ssidLength2);

                    Ap ap = new Ap();
                    ap.setBssid(bssid);
                    ap.setEssid(essid);
                    ap.setLat(bestLat);
                    ap.setLon(bestLon);
                    aps.add(ap);
                } catch (IOException ex) {
                    throw new Ns1Exception("IO Error while reading Ns1 file: "+ex.getMessage());
                }
            }
            return aps;
        } finally {
            // Runs on success and on every exception, so the stream is closed however parse ends;
            // a failing close is ignored.
            try {
                ns1File.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Decodes each byte on its own with the platform default charset; length 0 returns an empty
     * string, and end of file becomes Ns1Exception.
     */
    private String getString(long length) throws Ns1Exception {
        try {
            String text = "";
            for (long i = 0; i < length; i++) {
                byte read = ns1File.readByte();
                text = text + new String(new byte[]{read});
            }
            return text;
        } catch (IOException ex) {
            throw new Ns1Exception("Error while reading Ns1 file: "+ex.getMessage());
        }
    }

    private double getDouble() throws IOException {
        return readDoubleLittleEndian();
    }

    private Date getTime() throws IOException {   // 64bit filetime to Date()
        byte[] b = new byte[8];
        ns1File.read(b);
        BigInteger bi = new BigInteger(1, b);
        BigInteger offset = new BigInteger("116444736000000000");
        bi = (bi.add(offset.negate())).divide(new BigInteger("10000000"));
        return new Date(bi.longValue());
    }

    /**
     * Width 1 is an unsigned byte, 4 an unsigned little-endian int and 8 a little-endian signed
     * long; any width other than 1, 2, 4 or 8 throws Ns1Exception, as does a read failure.
     */
    private long getInt(int length) throws Ns1Exception {
        try {
            if (length == 1) {
                return ns1File.readUnsignedByte();
            } else if (length == 2) {
                return ns1File.readUnsignedShort();
            } else if (length == 4) {
                return readUnsignedInt();
            } else if (length == 8) {
                return readLongLittleEndian();
            } else {
                throw new Ns1Exception("getInt(): Length " + length + " not supported.");
            }
        } catch (IOException ex) {
            throw new Ns1Exception("Error while reading Ns1 file: " + ex.getMessage());
        }
    }

    /**
     * Assembles four bytes lowest first, e.g. 0C 00 00 00 gives 12 and FF FF FF FF gives
     * 4294967295; using long keeps the top bit from making the result negative.
     */
    public long readUnsignedInt() throws IOException {
        long byte1 = ns1File.readUnsignedByte();
        long byte2 = ns1File.readUnsignedByte();
        long byte3 = ns1File.readUnsignedByte();
        long byte4 = ns1File.readUnsignedByte();
        return (byte4 << 24) + (byte3 << 16) + (byte2 << 8) + byte1;
    }

    /**
     * Six bytes in file order rendered lowercase and colon separated, e.g. 00 1A 2B 3C 4D 5E
     * becomes "00:1a:2b:3c:4d:5e".
     */
    private String getBssid() throws Ns1Exception {
        try {
            int octet1 = ns1File.readUnsignedByte();
            int octet2 = ns1File.readUnsignedByte();
            int octet3 = ns1File.readUnsignedByte();
            int octet4 = ns1File.readUnsignedByte();
            int octet5 = ns1File.readUnsignedByte();
            int octet6 = ns1File.readUnsignedByte();
            // Each octet is two hex digits, so octet 0x0A is written as "0a".
            return String.format("%02x:%02x:%02x:%02x:%02x:%02x", octet1, octet2, octet3, octet4, octet5, octet6);
        } catch (IOException ex) {
            throw new Ns1Exception("Error while reading Ns1 file: "+ex.getMessage());
        }
    }
    private String getIp() throws Ns1Exception {
        try {
            return(ns1File.readUnsignedByte() + "." + ns1File.readUnsignedByte() + "." + ns1File.readUnsignedByte() + "." + ns1File.readUnsignedByte());
        } catch(IOException ex) {
            throw new Ns1Exception("Error while reading Ns1 file: "+ex.getMessage());
        }
    }

    /**
     * Assembles eight bytes lowest first and reinterprets the bits as an IEEE 754 double; masking
     * with 0xff stops a byte such as 0x80 (-128) from sign-extending over the higher bits.
     */
    private double readDoubleLittleEndian() throws IOException {
        long accum = 0;
        for (int shiftBy = 0; shiftBy < 64; shiftBy += 8) {
            accum |= (long) (ns1File.readByte() & 0xff) << shiftBy;
        }
        return Double.longBitsToDouble(accum);
    }

    private int readIntLittleEndian() throws IOException {
        int accum = 0;
        for (int shiftBy = 0; shiftBy < 32; shiftBy += 8) {
            accum |= (ns1File.readByte() & 0xff) << shiftBy;
        }
        return accum;
    }

    /**
     * Same little-endian assembly as the double reader, returning the raw 64 bits as a signed
     * long.
     */
    private long readLongLittleEndian() throws IOException {
        long accum = 0;
        for (int shiftBy = 0; shiftBy < 64; shiftBy += 8) {
            accum |= (long) (ns1File.readByte() & 0xff) << shiftBy;
        }
        return accum;
    }

    /**
     * Builds a 64-character bit string with the least significant bit of each byte first and bytes
     * in file order, so position k carries weight 2^k; a first byte 0x01 followed by seven zero
     * bytes gives result 1.
     */
    private Date readFileTime() throws IOException {
        String bits = "";
        for (int j = 0; j < 8; j++) {
            bits += convertByte2BitString(ns1File.readByte());
        }
        long result = 0;
        for (int k = 0; k < 64; k++) {
            if (bits.substring(k, k + 1).equals("1")) {
                result = (long) (result + Math.pow(2, k));
            }
        }
        // The value counts 100-nanosecond ticks, so dividing by 10000 gives milliseconds, and
        // subtracting the epoch gap moves the origin to the one Date uses.
        long EPOCH_DIFF = 11644473600000L;
        long millisSince1970 = (result / 10000) - EPOCH_DIFF;
        return new Date(millisSince1970);
    }

    /**
     * Emits bit 0 first, e.g. 0x06 becomes "01100000", the order readFileTime relies on for its
     * weights.
     */
    private String convertByte2BitString(byte b) {
        String bitString = "";
        for (int i = 0; i < Byte.SIZE; i++) {
            if ((b & (1 << i)) != 0) {
                bitString = bitString + "1";
            } else {
                bitString = bitString + "0";
            }
        }
        return bitString;
    }

    /**
     * Returns true only for the "NetS" signature with version 12; a missing file, a file shorter
     * than 8 bytes or a read error yields false, and the stream is closed in finally.
     */
    @Override
    public boolean isSupported(File f){
        try {
            ns1File = new DataInputStream(new FileInputStream(f));
            String signature = getString(4);
            long version = getInt(4);
            if (signature.equals("NetS") && version==12) {
                return true;
            }
            return false;
        } catch(Ns1Exception ex){
            return false;
        } catch(FileNotFoundException ex){
            return false;
        } finally {
            try {
                if (ns1File != null) {
                    ns1File.close();
                }
            } catch (IOException ex) {
            }
        }
    }
}
