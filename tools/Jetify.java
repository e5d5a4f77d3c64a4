/*
 * Rewrites, in place, every file ending in .class under the directory given as the first argument,
 * turning support-library class names into their androidx ones. main gathers the paths, and fix
 * parses each file's constant pool, sends every UTF-8 entry through map and copies every other
 * entry unchanged. Descriptors and signatures are UTF-8 entries too, so they are renamed along
 * with class names.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/** Rewrites the .class files under DIR in place from the old Android support library to androidx (what the
 *  Android Gradle plugin's jetifier does): SmartRefreshLayout is published for the support library only. */
public class Jetify {
    /**
     * Order matters: map applies every pair in turn, so a class-specific entry must come before
     * its package prefix; "android/support/v4/view/ViewPager" first becomes
     * androidx/viewpager/widget/ViewPager, which the later v4/view prefix no longer matches.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        // Each file is overwritten as soon as it is fixed, so an exception partway through leaves
        // earlier files already rewritten.
        for (Path f : files) Files.write(f, fix(Files.readAllBytes(f)));
    }

    static String map(String s) {
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        return s;
    }

    static byte[] fix(byte[] b) throws IOException {   // edits the constant pool
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // These 8 bytes are the 4-byte magic number followed by the minor and major version
        // shorts.
        out.writeLong(in.readLong());   // magic, version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count-1, which is why the loop starts at 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> out.writeUTF(map(in.readUTF()));
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // Long and double constants take two pool slots, so the index skips one.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte; it refers to entries by index, and
        // the entry count is unchanged.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
