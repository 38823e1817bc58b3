// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): the codecs this mod uses, writing real bytes.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    private class_9135() {
    }

    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    public static final class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);

    public static final class_9139<ByteBuf, Double> field_48553 = class_9139.method_56437(ByteBuf::writeDouble, ByteBuf::readDouble);

    /** VAR_INT: seven bits a byte, low bits first, the high bit set while more bytes follow. */
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(
            (buf, value) -> {
                int rest = value;
                while ((rest & ~0x7F) != 0) {
                    buf.writeByte((rest & 0x7F) | 0x80);
                    rest >>>= 7;
                }
                buf.writeByte(rest);
            },
            buf -> {
                int value = 0;
                for (int shift = 0; ; shift += 7) {
                    if (shift >= 35) {
                        throw new DecoderException("VarInt too big");
                    }
                    byte b = buf.readByte();
                    value |= (b & 0x7F) << shift;
                    if ((b & 0x80) == 0) {
                        return value;
                    }
                }
            });

    /** STRING: the UTF-8 byte count as a var-int, then the bytes. */
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56437(
            (buf, value) -> {
                // No maximum length is enforced when writing or reading here, unlike Minecraft's
                // STRING codec, which throws for strings over 32767 characters.
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                field_48550.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = field_48550.decode(buf);
                if (length < 0 || length > buf.readableBytes()) {
                    throw new DecoderException("Invalid string length: " + length);
                }
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });
}
