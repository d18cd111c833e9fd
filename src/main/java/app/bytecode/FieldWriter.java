/*
 * Writes one field_info with no attributes. The constructor appends the writer to the
 * ClassWriter's field list and adds its name and descriptor as Utf8 items, whose indexes put later
 * writes.
 */
package app.bytecode;

public final class FieldWriter {

    public final int access;

    public final int nameIndex;

    public final int descriptorIndex;

    public FieldWriter next;

    public FieldWriter(final ClassWriter cw, final int access, final String name, final String descriptor) {
        if (cw.firstField == null) {
            cw.firstField = this;
        } else {
            cw.lastField.next = this;
        }
        cw.lastField = this;
        this.access = access;
        nameIndex = cw.newUTF8Item(name);
        descriptorIndex = cw.newUTF8Item(descriptor);
    }

    public void visitEnd() {
    }

    public int getSize() {
        // access_flags, name_index, descriptor_index and attributes_count, 2 bytes each.
        int size = 8;
        return size;
    }

    public void put(final ByteVector output) {
        // Bits above 0xFFFF are not valid class file access flags.
        int mask = 0x60000;
        output.putShort(access & ~mask).putShort(nameIndex).putShort(descriptorIndex);
        int attributeCount = 0;
        output.putShort(attributeCount);
    }
}
