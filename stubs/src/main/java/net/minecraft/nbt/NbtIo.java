// Stand-in for Minecraft's NbtIo: writes and reads a compound tag as gzipped binary NBT (vanilla's layout).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Creates missing parent folders first, where Minecraft's NbtIo opens the file as it is.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            writePayload(tag, output);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream input = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (input.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound tag");
            }
            input.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, input);
        }
    }

    private static void writePayload(Tag tag, DataOutput output) throws IOException {
        if (tag instanceof NumericTag number) {
            switch (number.getId()) {
                case Tag.TAG_BYTE -> output.writeByte(number.value().byteValue());
                case Tag.TAG_INT -> output.writeInt(number.value().intValue());
                case Tag.TAG_LONG -> output.writeLong(number.value().longValue());
                default -> output.writeDouble(number.value().doubleValue());
            }
        } else if (tag instanceof StringTag string) {
            output.writeUTF(string.value());
        } else if (tag instanceof ListTag list) {
            output.writeByte(list.getElementType());
            output.writeInt(list.size());
            for (Tag element : list) {
                writePayload(element, output);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                Tag child = compound.get(key);
                output.writeByte(child.getId());
                output.writeUTF(key);
                writePayload(child, output);
            }
            output.writeByte(0);
        }
    }

    /**
     * No size or depth limit is applied, where Minecraft's reader counts bytes and nesting with an
     * accounter.
     */
    private static Tag readPayload(byte type, DataInput input) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> new NumericTag(Tag.TAG_BYTE, input.readByte());
            case Tag.TAG_INT -> new NumericTag(Tag.TAG_INT, input.readInt());
            case Tag.TAG_LONG -> new NumericTag(Tag.TAG_LONG, input.readLong());
            case Tag.TAG_DOUBLE -> new NumericTag(Tag.TAG_DOUBLE, input.readDouble());
            case Tag.TAG_STRING -> new StringTag(input.readUTF());
            case Tag.TAG_LIST -> {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(elementType, input));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte childType = input.readByte(); childType != 0; childType = input.readByte()) {
                    String key = input.readUTF();
                    compound.m_128365_(key, readPayload(childType, input));
                }
                yield compound;
            }
            // Short, float and array tag types are not read here and end in this error, while
            // Minecraft's reader handles them.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
