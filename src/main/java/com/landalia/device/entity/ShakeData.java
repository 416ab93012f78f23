/*
 * Builds outgoing discovery packets and decodes the replies into LocalDevice objects. toBytes
 * writes seven header ints in order. parse checks a reply's length and command, then reads fields
 * at fixed byte offsets. Its layout is chosen by bit 6 of the flag word at offset 12: with the bit
 * set, optional fields are read only when their own bits are set, and without it the fixed long
 * layout applies. The static idFilter, set through any instance, is shared by every parse call.
 */
package com.landalia.device.entity;

import com.hdl.udpsenderlib.UDPResult;
import com.landalia.device.utils.MUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShakeData {
    public int cmd;
    public int error_code;
    public int structSize;
    public int msgVersion;
    public int id;
    public int type;
    public int flag;
    public int subType;
    public boolean isFoundNewId;
    public int contactNewId;
    public int localP2PPort;
    public int localP2PRes;
    /**
     * Static, so setIdFilter on one instance changes filtering for every later parse. null turns
     * filtering off.
     */
    public static int[] idFilter;

    public static class Cmd {
    }

    public int getCmd() {
        return this.cmd;
    }

    public int getErrorCode() {
        return this.error_code;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getId() {
        return this.id;
    }

    public int getStructSize() {
        return this.structSize;
    }

    public int getSubType() {
        return this.subType;
    }

    public int getType() {
        return this.type;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setIdFilter(int[] idFilter) {
        ShakeData.idFilter = idFilter;
    }

    @Override
    public String toString() {
        return "ShakeData{cmd=" + this.cmd + ", error_code=" + this.error_code + ", structSize=" + this.structSize + ", msgVersion=" + this.msgVersion + ", id=" + this.id + ", type=" + this.type + ", flag=" + this.flag + ", subType=" + this.subType + ", isFoundNewId=" + this.isFoundNewId + ", contactNewId=" + this.contactNewId + ", localP2PPort=" + this.localP2PPort + ", localP2PRes=" + this.localP2PRes + '}';
    }

    /**
     * Writes cmd, error code, struct size, id, type, flag and subtype as big-endian ints, 28 bytes
     * in all. msgVersion is not written.
     */
    public static byte[] toBytes(ShakeData shakeData) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putInt(shakeData.getCmd());
        buffer.putInt(shakeData.getErrorCode());
        buffer.putInt(shakeData.getStructSize());
        buffer.putInt(shakeData.getId());
        buffer.putInt(shakeData.getType());
        buffer.putInt(shakeData.getFlag());
        buffer.putInt(shakeData.getSubType());
        // Returns the whole 1024-byte backing array, so bytes 28 to 1023 are zero. The clear after
        // it only resets the position.
        byte[] bytes = buffer.array();
        ((Buffer) buffer).clear();
        return bytes;
    }

    public static LocalDevice parse(UDPResult receivedPacket) {
        if (receivedPacket == null) {
            return null;
        }
        // Copies the datagram into a big-endian buffer of its exact length. Every later read uses
        // an absolute index, so the position left by put has no effect.
        ByteBuffer buffer = ByteBuffer.allocate(receivedPacket.getResultData().length);
        buffer.put(receivedPacket.getResultData());
        int matched = 0;
        int length = buffer.capacity();
        // Rejects replies shorter than the 28-byte header or whose command int at offset 0 is not
        // 2.
        if (length < 28 || buffer.getInt(0) != 2) {
            return null;
        }
        LocalDevice localDevice = new LocalDevice();
        // rawData is the buffer's own backing array, so the device keeps the full received bytes.
        localDevice.setRawData(buffer.array());
        localDevice.setIp(receivedPacket.getIp());
        localDevice.setId(String.valueOf(buffer.getInt(16)));
        localDevice.setType(buffer.getInt(20));
        localDevice.setFlag(buffer.getInt(24));
        byte[] macHead;
        int flags = buffer.getInt(12);
        // bit 6 set: the remaining fields are only present when their own flag bit is set
        if (MUtils.isBitSet(flags, 6)) {
            // Bit 0 marks a custom id at offset 68, which needs at least 72 bytes.
            if (MUtils.isBitSet(flags, 0)) {
                if (length < 72) {
                    return null;
                }
                int customId = buffer.getInt(68);
                if ((buffer.getInt(12) & 1) != 0) {
                    localDevice.setCustomId(customId);
                } else {
                    localDevice.setCustomId(0);
                }
            }
            // Bit 4 marks a subtype at offset 80, which needs 84 bytes.
            if (MUtils.isBitSet(flags, 4)) {
                if (length < 84) {
                    return null;
                }
                localDevice.setSubType(buffer.getInt(80));
            }
            // Bit 7 marks the new-id block: only the value 1 at offset 88 counts as found, and
            // then the contact id at 92 needs 96 bytes.
            if (MUtils.isBitSet(flags, 7)) {
                if (length < 92) {
                    return null;
                }
                boolean foundNewId;
                if (buffer.getInt(88) == 1) {
                    foundNewId = true;
                } else {
                    foundNewId = false;
                }
                localDevice.setFoundNewId(foundNewId);
                if (localDevice.isFoundNewId()) {
                    if (length < 96) {
                        return null;
                    }
                    localDevice.setContactNewId(buffer.getInt(92));
                }
            }
            // Bit 8 marks a MAC split over bytes 60-61 and 64-67.
            if (MUtils.isBitSet(flags, 8)) {
                if (length < 68) {
                    return null;
                }
                byte[] raw = buffer.array();
                macHead = new byte[2];
                byte[] macTail = new byte[4];
                System.arraycopy(raw, 60, macHead, 0, 2);
                System.arraycopy(raw, 64, macTail, 0, 4);
                // Each part goes through MUtils.reverseBytes before the two-byte part and the
                // four-byte part are joined into six bytes and formatted with ":" separators.
                macHead = MUtils.reverseBytes(macHead);
                macTail = MUtils.reverseBytes(macTail);
                byte[] macBytes = new byte[6];
                System.arraycopy(macHead, 0, macBytes, 0, 2);
                System.arraycopy(macTail, 0, macBytes, 2, 4);
                localDevice.setMac(MUtils.bytesToHex(macBytes, ":"));
            }
        } else {
            // Without bit 6 every field is read, so the reply must be at least 96 bytes long.
            if (length < 96) {
                return null;
            }
            localDevice.setSubType(buffer.getInt(80));
            boolean foundNewId;
            if (buffer.getInt(88) == 1) {
                foundNewId = true;
            } else {
                foundNewId = false;
            }
            localDevice.setFoundNewId(foundNewId);
            if (localDevice.isFoundNewId()) {
                localDevice.setContactNewId(buffer.getInt(92));
            }
            // low 16 bits: port, high 16 bits: res
            int portAndRes = buffer.getInt(84);
            // The port is read as unsigned 16 bits and the res cast to short sign-extends:
            // 0x0001C350 gives port 50000 and res 1.
            localDevice.setLocalP2PPort(portAndRes & 0xFFFF);
            localDevice.setLocalP2PRes((short) (portAndRes >> 16));
            // The custom id is kept only when bit 0 of the flag word is set, and is 0 otherwise.
            int customId = buffer.getInt(68);
            if ((buffer.getInt(12) & 1) != 0) {
                localDevice.setCustomId(customId);
            } else {
                localDevice.setCustomId(0);
            }
            byte[] raw = buffer.array();
            macHead = new byte[2];
            byte[] macTail = new byte[4];
            System.arraycopy(raw, 60, macHead, 0, 2);
            System.arraycopy(raw, 64, macTail, 0, 4);
            macHead = MUtils.reverseBytes(macHead);
            macTail = MUtils.reverseBytes(macTail);
            byte[] macBytes = new byte[6];
            System.arraycopy(macHead, 0, macBytes, 0, 2);
            System.arraycopy(macTail, 0, macBytes, 2, 4);
            localDevice.setMac(MUtils.bytesToHex(macBytes, ":"));
        }
        // a filter entry of 0 accepts any device, otherwise the custom id must match
        if (idFilter != null) {
            for (int index = 0; index < idFilter.length; index++) {
                int filterId = idFilter[index];
                // The id part of a match also needs bit 0 set and at least 72 bytes; a filter of {
                // 0 } accepts every reply, and an empty array rejects all of them.
                if (filterId == 0 || (buffer.getInt(12) & 1) != 0 && length >= 72 && buffer.getInt(68) == filterId) {
                    matched = 1;
                    break;
                }
            }
            ((Buffer) buffer).clear();
            if (matched == 0) {
                return null;
            }
        }
        ((Buffer) buffer).clear();
        return localDevice;
    }
}
