/*
 * Assembles a minimal class file: a constant pool, a header, interfaces, and the fields and
 * methods linked in by their writers, with no class attributes. Each new* method looks up a
 * scratch key in a chained hash table of Entry objects. On a miss it appends the item's bytes to
 * pool and stores a new Entry under the next pool index, so equal constants are written only once.
 * visit fills the header indexes. toByteArray then sums the sizes, allocates once and writes
 * everything in class file order.
 */
package app.bytecode;

public class ClassWriter {

    public int version;

    public int access;

    public int thisClassIndex;

    public int superClassIndex;

    public int interfaceCount;

    public int[] interfaces;

    public FieldWriter firstField;

    public FieldWriter lastField;

    public MethodWriter firstMethod;

    public MethodWriter lastMethod;

    public int poolCount;

    public final ByteVector pool;

    /**
     * Hash buckets whose chains are linked through Entry.next. threshold is the poolCount above
     * which put grows the table.
     */
    public Entry[] entries;
    public int threshold;

    /**
     * There are three scratch keys because lookups nest. newMethodItem and newFieldItem fill key3,
     * then call newClass and newNameTypeItem, which use key2, and those call newUTF8Item, which
     * uses key. Each outer key stays intact until its own Entry is created.
     */
    public final Entry key = new Entry();
    public final Entry key2 = new Entry();
    public final Entry key3 = new Entry();
    public String className;

    public ClassWriter() {
        // Constant pool index 0 is never used, so the first item gets index 1.
        poolCount = 1;
        pool = new ByteVector();
        entries = new Entry[256];
        // 0.75 of 256 buckets gives a threshold of 192.
        threshold = (int) (0.75d * entries.length);
    }

    // The argument is ignored.
    public ClassWriter(int flags) {
        this();
    }

    public final Entry get(final Entry key) {
        Entry[] entries = this.entries;
        // The bucket is the hash modulo the table length. A hit needs the same type and a
        // successful matches.
        int index = key.hash % entries.length;
        Entry e = entries[index];
        while (e != null && (e.type != key.type || !key.matches(e))) {
            e = e.next;
        }
        return e;
    }

    public Entry newClass(final String value) {
        // 7: CONSTANT_Class
        this.key2.set(7, value, null, null);
        Entry result = get(this.key2);
        if (result == null) {
            // newUTF8Item runs first while the argument is evaluated. Its Utf8 item is therefore
            // appended to pool, and numbered, before this Class item's 3 bytes.
            pool.putMedium(7, newUTF8Item(value));
            result = new Entry(poolCount++, key2);
            put(result);
        }
        return result;
    }

    public Entry newMethodItem(final String owner, final String name, final String desc, final boolean itf) {
        // 11: CONSTANT_InterfaceMethodref, 10: CONSTANT_Methodref
        int type = itf ? 11 : 10;
        key3.set(type, owner, name, desc);
        Entry result = get(key3);
        if (result == null) {
            // The owner class and the name-and-type item are created before the reference is
            // written, so their bytes precede it in pool.
            int tag1 = newClass(owner).index;
            int tag2 = newNameTypeItem(name, desc).index;
            pool.putMedium(type, tag1).putShort(tag2);
            result = new Entry(poolCount++, key3);
            put(result);
        }
        return result;
    }

    public Entry newFieldItem(final String owner, final String name, final String desc) {
        // 9: CONSTANT_Fieldref
        key3.set(9, owner, name, desc);
        Entry result = get(key3);
        if (result == null) {
            int tag1 = newClass(owner).index;
            int tag2 = newNameTypeItem(name, desc).index;
            pool.putMedium(9, tag1).putShort(tag2);
            result = new Entry(poolCount++, key3);
            put(result);
        }
        return result;
    }

    public Entry newNameTypeItem(final String name, final String desc) {
        // 12: CONSTANT_NameAndType
        key2.set(12, name, desc, null);
        Entry result = get(key2);
        if (result == null) {
            int tag1 = newUTF8Item(name);
            int tag2 = newUTF8Item(desc);
            pool.putMedium(12, tag1).putShort(tag2);
            result = new Entry(poolCount++, key2);
            put(result);
        }
        return result;
    }

    private Entry newInteger(final int value) {
        key.set(value);
        Entry result = get(key);
        if (result == null) {
            // 3: CONSTANT_Integer
            pool.putByte(3).putInt(value);
            result = new Entry(poolCount++, key);
            put(result);
        }
        return result;
    }

    public final Entry newString(final String value) {
        // 8: CONSTANT_String
        key2.set(8, value, null, null);
        Entry result = get(key2);
        if (result == null) {
            pool.putMedium(8, newUTF8Item(value));
            result = new Entry(poolCount++, key2);
            put(result);
        }
        return result;
    }

    public int newUTF8Item(final String desc) {
        // 1: CONSTANT_Utf8
        key.set(1, desc, null, null);
        Entry result = get(key);
        if (result == null) {
            // putUTF8 throws UnsupportedOperationException for any char outside 0x01 to 0x7F and
            // 0x4E00 to 0x9FFF.
            pool.putByte(1).putUTF8(desc);
            result = new Entry(poolCount++, key);
            put(result);
        }
        return result.index;
    }

    public Entry newConstItem(final Object cst) {
        if (cst instanceof Integer) {
            int val = ((Integer) cst).intValue();
            return newInteger(val);
        } else if (cst instanceof String) {
            return newString((String) cst);
        } else if (cst instanceof ConstantValue) {
            ConstantValue cv = (ConstantValue) cst;
            // ConstantValue tag 10 uses className(); any other tag uses typeName(). Either way a
            // Class item results.
            if (cv.tag == 10) {
                return newClass(cv.className());
            } else {
                return newClass(cv.typeName());
            }
        } else {
            throw new IllegalArgumentException("value " + cst);
        }
    }

    public final void put(final Entry entry) {
        // Growth doubles the table plus one and relinks every chain, so 256 buckets become 513
        // with a threshold of 384.
        if (poolCount > threshold) {
            int oldCapacity = entries.length;
            int newCapacity = oldCapacity * 2 + 1;
            Entry[] newEntries = new Entry[newCapacity];
            for (int i = oldCapacity - 1; i >= 0; --i) {
                Entry e = entries[i];
                while (e != null) {
                    int index = e.hash % newEntries.length;
                    Entry next = e.next;
                    e.next = newEntries[index];
                    newEntries[index] = e;
                    e = next;
                }
            }
            entries = newEntries;
            threshold = (int) (newCapacity * 0.75d);
        }

        int index = entry.hash % entries.length;
        entry.next = entries[index];
        entries[index] = entry;
    }

    public byte[] toByteArray() {
        // 24 covers magic, version, pool count, access, this, super, the interfaces, fields,
        // methods and attributes counts, plus 2 bytes per interface.
        int size = 24 + 2 * interfaceCount;
        int fieldsCount = 0;
        FieldWriter fb = firstField;
        while (fb != null) {
            ++fieldsCount;
            size += fb.getSize();
            fb = fb.next;
        }
        int methodsCount = 0;
        MethodWriter mb = firstMethod;
        while (mb != null) {
            ++methodsCount;
            size += mb.getSize();
            mb = mb.next;
        }
        int attributesCount = 0;
        size += pool.count;

        ByteVector out = new ByteVector(size);
        // version is written as one int, so it must hold the minor version in its high 16 bits and
        // the major version in its low 16.
        out.putInt(0xCAFEBABE).putInt(version);
        out.putShort(poolCount).putBytes(pool.data, 0, pool.count);
        // Bits above 0xFFFF are not valid class file access flags.
        int mask = 0x60000;
        out.putShort(access & ~mask).putShort(thisClassIndex).putShort(superClassIndex);
        out.putShort(interfaceCount);
        for (int i = 0; i < interfaceCount; ++i) {
            out.putShort(interfaces[i]);
        }
        out.putShort(fieldsCount);
        fb = firstField;
        while (fb != null) {
            fb.put(out);
            fb = fb.next;
        }
        out.putShort(methodsCount);
        mb = firstMethod;
        while (mb != null) {
            mb.put(out);
            mb = mb.next;
        }
        out.putShort(attributesCount);
        // Returns the whole backing array, which is exactly the class bytes only when the size
        // computed above matches what was written.
        return out.data;
    }

    public void visit(final int version, final int access, final String name, final String superName, final String[] interfaces) {
        this.version = version;
        this.access = access;
        thisClassIndex = newClass(name).index;
        this.className = name;
        // A null superName writes super_class as 0.
        superClassIndex = superName == null ? 0 : newClass(superName).index;
        // A null or empty array leaves interfaceCount and interfaces unchanged.
        if (interfaces != null && interfaces.length > 0) {
            interfaceCount = interfaces.length;
            this.interfaces = new int[interfaceCount];
            for (int i = 0; i < interfaceCount; ++i) {
                this.interfaces[i] = newClass(interfaces[i]).index;
            }
        }
    }
}
