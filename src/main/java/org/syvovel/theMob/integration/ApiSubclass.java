/*
 * objective builds a code source from the location of this class's own jar and creates a fresh
 * Loader whose parent is the base's loader. It then defines the bytes from bytes() under that
 * domain and calls the new class's public no-argument constructor by reflection. bytes writes a
 * complete class file for the fixed name NAME, with the given superclass in internal slash form,
 * so the returned object is an instance of base.
 */
package org.syvovel.theMob.integration;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

/**
 * Makes, at run time, a public class that extends an API base class with a public no-argument
 * constructor calling super(). The class file is written by hand (no bytecode library): it lives in
 * its own class loader whose parent is the base's loader, and its protection domain names this
 * plug-in's jar as code source, which is where the host plug-in reads the module name from.
 */
final class ApiSubclass {
    private static final String NAME = "org/syvovel/theMob/integration/TheMobKillObjective";

    /**
     * Exists only to expose defineClass, which is protected, with an explicit protection domain.
     */
    private static final class Loader extends ClassLoader {
        Loader(ClassLoader parent) { super(parent); }
        Class<?> define(byte[] bytes, ProtectionDomain domain) { return defineClass(NAME.replace('/', '.'), bytes, 0, bytes.length, domain); }
    }

    static Object objective(Class<?> base) throws ReflectiveOperationException {
        CodeSource source = new CodeSource(ApiSubclass.class.getProtectionDomain().getCodeSource().getLocation(), (Certificate[]) null);
        // A new Loader on each call lets the fixed class name be defined again; two calls give two
        // distinct classes that share a name.
        Loader loader = new Loader(base.getClassLoader());
        // The domain carries no permissions or principals, only the code source and the new
        // loader.
        ProtectionDomain domain = new ProtectionDomain(source, null, loader, null);
        try {
            // The base name goes into internal form, for example "a.b.Base" becomes "a/b/Base",
            // because the constant pool stores class names with slashes.
            return loader.define(bytes(base.getName().replace('.', '/')), domain).getConstructor().newInstance();
        } catch (LinkageError | SecurityException failure) {
            // Errors raised while defining or linking are wrapped, so callers see a
            // ReflectiveOperationException as the method declares.
            throw new ClassNotFoundException("Unterklasse von " + base.getName() + " nicht erzeugbar", failure);
        }
    }

    /** Class file version 52 with one method, so no stack map frames are needed. */
    private static byte[] bytes(String superName) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Standard class-file magic, then minor version 0 and major version 52.
            out.writeInt(0xCAFEBABE); out.writeShort(0); out.writeShort(52);
            out.writeShort(10); // constant pool entries 1..9
            out.writeByte(1); out.writeUTF(NAME);            // #1 Utf8 this
            out.writeByte(7); out.writeShort(1);             // #2 Class #1
            out.writeByte(1); out.writeUTF(superName);       // #3 Utf8 super
            out.writeByte(7); out.writeShort(3);             // #4 Class #3
            out.writeByte(1); out.writeUTF("<init>");        // #5
            out.writeByte(1); out.writeUTF("()V");           // #6
            out.writeByte(12); out.writeShort(5); out.writeShort(6); // #7 NameAndType
            out.writeByte(10); out.writeShort(4); out.writeShort(7); // #8 Methodref super.<init>
            out.writeByte(1); out.writeUTF("Code");          // #9
            out.writeShort(0x0021); out.writeShort(2); out.writeShort(4); // public super, this, super
            out.writeShort(0); out.writeShort(0);            // no interfaces, no fields
            out.writeShort(1);                               // one method: public <init>()V
            // Method header: access public, name #5, descriptor #6, followed by exactly one
            // attribute, the Code attribute.
            out.writeShort(0x0001); out.writeShort(5); out.writeShort(6); out.writeShort(1);
            out.writeShort(9); out.writeInt(17);             // Code attribute, 12 + 5 code bytes
            // max_stack 1 and max_locals 1 are enough: the body only pushes this, which sits in
            // local 0, and then passes it to the super constructor.
            out.writeShort(1); out.writeShort(1); out.writeInt(5);
            out.write(new byte[] {0x2a, (byte) 0xb7, 0x00, 0x08, (byte) 0xb1}); // aload_0, invokespecial #8, return
            out.writeShort(0); out.writeShort(0);            // no exception table, no code attributes
            out.writeShort(0);                               // no class attributes
            out.flush();
            return buffer.toByteArray();
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private ApiSubclass() {}
}
