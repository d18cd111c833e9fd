/*
 * Reads a whole class file into memory, indexes its constant pool, then reports a narrow slice of
 * it to a TypeCollector. The constructor records where each constant pool item starts and how
 * large the biggest Utf8 item is. accept then runs in this order: it finds the class-level
 * RuntimeVisibleAnnotations attribute and passes each annotation type string to classVisitor.d,
 * then hands every method_info to readMethod. readMethod passes the method to classVisitor.e and
 * feeds each LocalVariableTable entry to the returned sink. Decoded Utf8 strings are cached in
 * cpStrings, and one char buffer is reused for every decode.
 */
package app.bytecode;

import com.alibaba.fastjson.asm.TypeCollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassReader {

    /**
     * When false, accept never looks at the class attributes, so classVisitor.d is not called.
     */
    public boolean parseAnnotations;

    /**
     * The bytes of the class to be parsed.
     */
    public final byte[] classBytes;

    /**
     * Indexed by constant pool index, each element holds the offset just past that item's tag
     * byte. Slot 0, and the second slot of each Long or Double, stay 0.
     */
    public final int[] cpOffsets;
    /**
     * A lazily filled cache of decoded Utf8 strings, keyed by constant pool index and filled by
     * readUtf8.
     */
    public final String[] cpStrings;
    /**
     * The largest Utf8 item size, header bytes included. Each encoded byte decodes to at most one
     * char, so a char buffer of this size can hold any Utf8 string in the pool.
     */
    public final int maxCharBufferSize;
    // Offset of the class access_flags field, right after the constant pool.
    public final int accessOffset;

    /**
     * Constructs a new {@link ClassReader} object.
     *
     * @param inputStream the input stream. It is closed once it has been read.
     * @param parseAnnotations whether {@link #accept} reports the class annotations.
     * @throws IOException if an exception occurs during reading.
     */
    public ClassReader(final InputStream inputStream, boolean parseAnnotations) throws IOException {
        this.parseAnnotations = parseAnnotations;
        int readCount;
        byte[] inputBuffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Reads 1024-byte chunks until read returns -1. A read of zero bytes adds nothing but
        // keeps the loop going.
        while (true) {
            readCount = inputStream.read(inputBuffer);
            if (readCount != -1) {
                if (readCount > 0) {
                    outputStream.write(inputBuffer, 0, readCount);
                }
            } else {
                break;
            }
        }
        inputStream.close();
        this.classBytes = outputStream.toByteArray();
        // constant_pool_count sits at offset 8, after the 4-byte magic and the two 2-byte version
        // fields. The array is that long, so valid indexes run from 1 to count - 1.
        cpOffsets = new int[readUnsignedShort(8)];
        int itemCount = cpOffsets.length;
        cpStrings = new String[itemCount];
        // Compute the offset of each constant pool item, and the maximum length of a
        // CONSTANT_Utf8_info item, so a single char buffer can be reused to read them.
        int itemIndex = 1;
        int maxCharBufferSize = 0;
        // The first cp_info tag is at offset 10, right after constant_pool_count.
        int currentCpEntryOffset = 10;
        while (itemIndex < itemCount) {
            // Stores the offset after the tag, so the first item at offset 10 gets cpOffsets[1] =
            // 11.
            cpOffsets[itemIndex++] = currentCpEntryOffset + 1;
            int cpInfoSize;
            switch (classBytes[currentCpEntryOffset]) {
                case 9: // Fieldref
                case 10: // Methodref
                case 11: // InterfaceMethodref
                case 3: // Integer
                case 4: // Float
                case 12: // NameAndType
                case 18: // InvokeDynamic
                    cpInfoSize = 5;
                    break;
                case 5: // Long
                case 6: // Double
                    cpInfoSize = 9;
                    // Long and Double occupy two constant pool indexes, so the next index is
                    // skipped and its slot keeps 0.
                    ++itemIndex;
                    break;
                case 1: // Utf8
                    // Counts the tag byte, the 2-byte length and the bytes themselves, so a Utf8
                    // of length 5 spans 8 bytes.
                    cpInfoSize = 3 + readUnsignedShort(currentCpEntryOffset + 1);
                    if (cpInfoSize > maxCharBufferSize) {
                        maxCharBufferSize = cpInfoSize;
                    }
                    break;
                case 15: // MethodHandle
                    cpInfoSize = 4;
                    break;
                case 7: // Class
                case 8: // String
                case 16: // MethodType
                case 19: // Module
                case 20: // Package
                    cpInfoSize = 3;
                    break;
                default:
                    // Any tag not listed is stepped over as 3 bytes.
                    cpInfoSize = 3;
                    break;
            }
            currentCpEntryOffset += cpInfoSize;
        }
        this.maxCharBufferSize = maxCharBufferSize;
        this.accessOffset = currentCpEntryOffset;
    }


    // Returns the offset of the class attributes_count field. While skipping the fields and
    // methods, the offset stays two bytes behind the start of the current member.
    public final int skipMembers() {
        // accessOffset + 6 is interfaces_count. Adding 8 steps over access_flags, this_class,
        // super_class and that count, then 2 bytes per interface. With two interfaces this lands
        // on fields_count at accessOffset + 12.
        int offset = accessOffset + 8 + readUnsignedShort(accessOffset + 6) * 2;
        int fieldsCount = readUnsignedShort(offset);
        while (fieldsCount > 0) {
            // Because offset is the member start minus 2, attributes_count is at offset + 8 and
            // the first attribute_length is at offset + 12. Adding length + 6 keeps the same
            // relation for the next attribute.
            int attributesCount = readUnsignedShort(offset + 8);
            while (attributesCount > 0) {
                offset += readInt(offset + 12) + 6;
                attributesCount--;
            }
            offset += 8;
            fieldsCount--;
        }
        // Moves from two bytes behind methods_count onto methods_count itself. The first method
        // then starts two bytes further on, so the same invariant holds.
        offset += 2;
        int methodsCount = readUnsignedShort(offset);
        while (methodsCount > 0) {
            int attributesCount = readUnsignedShort(offset + 8);
            while (attributesCount > 0) {
                offset += readInt(offset + 12) + 6;
                attributesCount--;
            }
            offset += 8;
            methodsCount--;
        }
        // Moves onto the class attributes_count, which is the value returned.
        offset += 2;
        return offset;
    }


    public void accept(TypeCollector classVisitor) {
        // One buffer sized by maxCharBufferSize serves every readUtf8 call in this pass and in
        // readMethod.
        char[] charBuffer = new char[maxCharBufferSize];
        // Look for the RuntimeVisibleAnnotations attribute.
        int runtimeAnnotationsOffset = 0;
        boolean runtimeAnnotations = false;
        if (parseAnnotations) {
            // Starts at the class attributes_count.
            int currentAttributeOffset = skipMembers();
            int attributeCount = readUnsignedShort(currentAttributeOffset);
            while (attributeCount > 0) {
                // The offset stays two bytes behind the current attribute_info.
                String attributeName = readUtf8(currentAttributeOffset + 2, charBuffer);
                if ("RuntimeVisibleAnnotations".equals(attributeName)) {
                    // Skips the 2-byte name index and the 4-byte length of the attribute that
                    // starts at offset + 2, landing on num_annotations.
                    runtimeAnnotationsOffset = currentAttributeOffset + 8;
                    runtimeAnnotations = true;
                    break;
                }
                // attribute_length is at the attribute start + 2, which is offset + 4.
                currentAttributeOffset += readInt(currentAttributeOffset + 4) + 6;
                attributeCount--;
            }
        }
        int currentOffset = this.accessOffset;
        // The super_class entry is looked up but not used.
        int superClassOffset = cpOffsets[readUnsignedShort(currentOffset + 4)];
        int interfacesCount = readUnsignedShort(currentOffset + 6);
        currentOffset += 8;
        for (int i = 0; i < interfacesCount; ++i) {
            currentOffset += 2;
        }
        // Saves the fields_count position and the first field's position for the second pass over
        // the members below.
        int fieldsCountOffset = currentOffset;
        int memberOffset = currentOffset + 2;
        // Skip the fields.
        int fieldsCount = readUnsignedShort(currentOffset);
        currentOffset += 2;
        while (fieldsCount > 0) {
            // In this walk the offset sits exactly on the member start, so attributes_count is at
            // + 6 and each attribute's length at + 2.
            int attributesCount = readUnsignedShort(currentOffset + 6);
            currentOffset += 8;
            while (attributesCount > 0) {
                int attributeLength = readInt(currentOffset + 2);
                currentOffset += 6 + attributeLength;
                attributesCount--;
            }
            fieldsCount--;
        }
        // Skip the methods.
        int methodsCount = readUnsignedShort(currentOffset);
        currentOffset += 2;
        while (methodsCount > 0) {
            int attributesCount = readUnsignedShort(currentOffset + 6);
            currentOffset += 8;
            while (attributesCount > 0) {
                int attributeLength = readInt(currentOffset + 2);
                currentOffset += 6 + attributeLength;
                attributesCount--;
            }
            methodsCount--;
        }
        // Skip the class attributes.
        int attributesCount = readUnsignedShort(currentOffset);
        currentOffset += 2;
        while (attributesCount > 0) {
            int attributeLength = readInt(currentOffset + 2);
            currentOffset += 6 + attributeLength;
            attributesCount--;
        }
        if (runtimeAnnotations) {
            int numAnnotations = readUnsignedShort(runtimeAnnotationsOffset);
            int annotationOffset = runtimeAnnotationsOffset + 2;
            // Each annotation is skipped whole, so the offset reaches the type of the next one.
            while (numAnnotations > 0) {
                // annotationOffset points at type_index, so readUtf8 resolves the annotation's
                // type string.
                String annotationName = readUtf8(annotationOffset, charBuffer);
                classVisitor.d(annotationName);
                annotationOffset = skipAnnotation(annotationOffset);
                numAnnotations--;
            }
        }

        // Skip the fields again, then visit the methods.
        fieldsCount = readUnsignedShort(fieldsCountOffset);
        while (fieldsCount > 0) {
            int fieldAttributesCount = readUnsignedShort(memberOffset + 6);
            memberOffset += 8;
            while (fieldAttributesCount > 0) {
                memberOffset += readInt(memberOffset + 2) + 6;
                fieldAttributesCount--;
            }
            fieldsCount--;
        }
        methodsCount = readUnsignedShort(memberOffset);
        memberOffset += 2;
        while (methodsCount > 0) {
            // readMethod returns the offset just past the method_info, which chains the calls from
            // one method to the next.
            memberOffset = readMethod(classVisitor, charBuffer, memberOffset);
            methodsCount--;
        }
    }

    // Takes the offset of an annotation's type_index and returns the offset just after it.
    private int skipAnnotation(int offset) {
        // The offset points at type_index. num_element_value_pairs follows at + 2, and the pairs
        // begin at + 4.
        int pairsCount = readUnsignedShort(offset + 2);
        offset += 4;
        while (pairsCount > 0) {
            // Each pair is a two-byte element_name_index followed by an element_value.
            offset = skipElementValue(offset + 2);
            pairsCount--;
        }
        return offset;
    }

    // Takes the offset of an element_value's tag and returns the offset just after it.
    private int skipElementValue(int offset) {
        switch (classBytes[offset]) {
            case 'e':
                // An enum value is the tag plus two 2-byte indexes, 5 bytes in all.
                return offset + 5;
            case '@':
                // A nested annotation starts right after the tag byte, at its own type_index.
                return skipAnnotation(offset + 1);
            case '[':
                int valuesCount = readUnsignedShort(offset + 1);
                // Steps over the tag and the 2-byte num_values before skipping each element in
                // turn.
                offset += 3;
                while (valuesCount > 0) {
                    offset = skipElementValue(offset);
                    valuesCount--;
                }
                return offset;
            default:
                // Constant and class values are the tag plus one 2-byte index.
                return offset + 3;
        }
    }

    public final int readInt(final int offset) {
        byte[] classBuffer = classBytes;
        // Assembles four bytes big-endian. Masking each byte with 0xFF stops sign extension from
        // corrupting the higher bits.
        return ((classBuffer[offset] & 0xFF) << 24) | ((classBuffer[offset + 1] & 0xFF) << 16) | ((classBuffer[offset + 2] & 0xFF) << 8) | (classBuffer[offset + 3] & 0xFF);
    }

    public final int readMethod(TypeCollector classVisitor, char[] charBuffer, int methodInfoOffset) {
        // Read the method_info's access_flags, name_index and descriptor_index fields.
        int currentOffset = methodInfoOffset;
        int accessFlags = readUnsignedShort(currentOffset);
        String name = readUtf8(currentOffset + 2, charBuffer);
        String descriptor = readUtf8(currentOffset + 4, charBuffer);
        int codeOffset = 0;
        // The offset of the current attribute.
        int currentAttributeOffset = methodInfoOffset + 8;

        int attributesCount = readUnsignedShort(methodInfoOffset + 6);
        // Walks every attribute to find the end of the method_info. It also keeps the position
        // just after the Code attribute's 6-byte header, and if several Code attributes appear,
        // the last one wins.
        while (attributesCount > 0) {
            String attributeName = readUtf8(currentAttributeOffset, charBuffer);
            int attributeLength = readInt(currentAttributeOffset + 2);
            currentAttributeOffset += 6;
            if (attributeName.equals("Code")) {
                codeOffset = currentAttributeOffset;
            }
            currentAttributeOffset += attributeLength;
            attributesCount--;
        }

        // If e returns null, the code is not scanned. The returned offset is still correct because
        // the attributes have already been walked.
        LocalVariableSink methodVisitor = classVisitor.e(accessFlags, name, descriptor);
        if (methodVisitor == null) {
            return currentAttributeOffset;
        }

        // Visit the method code attribute, if any.
        if (codeOffset != 0) {
            // Skip max_stack, max_locals, code_length and the code itself.
            int codeLength = readInt(codeOffset + 4);
            currentOffset = codeOffset + 8;
            currentOffset += codeLength;

            int exceptionTableLength = readUnsignedShort(currentOffset);
            currentOffset += 2;
            while (exceptionTableLength > 0) {
                // Each exception_table entry is four 2-byte fields, 8 bytes in all.
                currentOffset += 8;
                --exceptionTableLength;
            }
            // Read the Code attributes to find the LocalVariableTable and
            // LocalVariableTypeTable attributes.
            attributesCount = readUnsignedShort(currentOffset);
            currentOffset += 2;
            int localVariableTableOffset = 0;
            int localVariableTypeTableOffset = 0;
            while (attributesCount > 0) {
                String attributeName = readUtf8(currentOffset, charBuffer);
                if (attributeName.equals("LocalVariableTable")) {
                    // Adding 6 steps over the attribute header, leaving the offset on
                    // local_variable_table_length.
                    localVariableTableOffset = currentOffset + 6;
                } else if (attributeName.equals("LocalVariableTypeTable")) {
                    localVariableTypeTableOffset = currentOffset + 6;
                }
                currentOffset += 6 + readInt(currentOffset + 2);
                attributesCount--;
            }
            if (localVariableTableOffset != 0) {
                if (localVariableTypeTableOffset != 0) {
                    // The table is filled but not read afterwards.
                    int[] signatureIndexTable = new int[readUnsignedShort(localVariableTypeTableOffset) * 3];
                    localVariableTypeTableOffset += 2;
                    // Fills the table from its end. Each 10-byte entry yields its start_pc, its
                    // signature index at + 8, and the offset of its own index field at + 6.
                    for (int i = signatureIndexTable.length; i > 0; i -= 3) {
                        signatureIndexTable[i - 1] = localVariableTypeTableOffset + 6;
                        signatureIndexTable[i - 2] = readUnsignedShort(localVariableTypeTableOffset + 8);
                        signatureIndexTable[i - 3] = readUnsignedShort(localVariableTypeTableOffset);
                        localVariableTypeTableOffset += 10;
                    }
                }
                int localVariableTableLength = readUnsignedShort(localVariableTableOffset);
                localVariableTableOffset += 2;

                while (localVariableTableLength > 0) {
                    // Each 10-byte entry holds start_pc, length, name_index, descriptor_index and
                    // index. The slot is at + 8 and the name at + 4. Entries are reported in table
                    // order, so one slot may be reported more than once.
                    int index = readUnsignedShort(localVariableTableOffset + 8);
                    String name2 = readUtf8(localVariableTableOffset + 4, charBuffer);
                    methodVisitor.visitLocalVariable(name2, index);
                    localVariableTableOffset += 10;
                    localVariableTableLength--;
                }
            }
        }
        // The offset just past this method_info, whether or not it had Code.
        return currentAttributeOffset;
    }

    public final String readUtf8Chars(int utfOffset, int utfLen, char[] charBuffer) {
        int end = utfOffset + utfLen;
        byte[] b = classBytes;
        // st counts the continuation bytes still needed for the current char, and c holds the bits
        // gathered so far.
        int st = 0;
        int cc = 0;
        int nChars = 0;
        char c = 0;
        while (utfOffset < end) {
            byte b0 = b[utfOffset++];
            switch (st) {
                case 0:
                    cc = b0 & 0xff;
                    if (cc < 0x80) {
                        charBuffer[nChars++] = (char) cc;
                    } else if (cc >= 0xe0 || cc <= 0xbf) {
                        c = (char) (cc & 0x0F);
                        st = 2;
                    } else {
                        c = (char) (cc & 0x1F);
                        st = 1;
                    }
                    break;
                case 1:
                    charBuffer[nChars++] = (char) ((c << 6) | (b0 & 0x3F));
                    st = 0;
                    break;
                case 2:
                    c = (char) ((c << 6) | (b0 & 0x3F));
                    st = 1;
                    break;
                default:
                        break;
            }
        }
        // nChars never exceeds utfLen, so charBuffer needs at least utfLen chars, which
        // maxCharBufferSize provides.
        return new String(charBuffer, 0, nChars);
    }

    public final String readUtf8(final int constantPoolEntryIndex, final char[] charBuffer) {
        // The argument is the offset of a 2-byte constant pool index, not the index itself.
        int cpIndex = readUnsignedShort(constantPoolEntryIndex);
        String type = cpStrings[cpIndex];
        if (type != null) {
            return type;
        }
        int cpInfoOffset = cpOffsets[cpIndex];
        // A Utf8 item stores its 2-byte byte count at its offset, with the bytes following at + 2.
        String value = readUtf8Chars(cpInfoOffset + 2, readUnsignedShort(cpInfoOffset), charBuffer);
        return cpStrings[cpIndex] = value;
    }


    public final int readUnsignedShort(final int offset) {
        byte[] classBuffer = classBytes;
        // A big-endian 16-bit read, always in the range 0 to 65535.
        return ((classBuffer[offset] & 0xFF) << 8) | (classBuffer[offset + 1] & 0xFF);
    }
}
