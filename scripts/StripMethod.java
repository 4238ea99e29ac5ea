/*
 * Rewrites a class file with every method of a given name and descriptor removed, leaving all
 * other bytes as they were. main reads the file in its fixed order: header, constant pool, class
 * indices, interfaces. It records each Utf8 constant by its pool index, then passes the fields and
 * then the methods to copyMembers, which looks up each member's name and descriptor in that table.
 * Fields are passed a null name, so none matches. The constant pool is not changed, so the removed
 * method's strings stay in it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Copies a class file without one method: java scripts/StripMethod.java IN OUT NAME DESCRIPTOR.
 * The build uses it to compile against android-all as against the public SDK, where the hidden
 * Context.getUser() does not exist.
 */
public class StripMethod {
  public static void main(String[] args) throws IOException {
    DataInputStream in = new DataInputStream(Files.newInputStream(Paths.get(args[0])));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The first int holds the magic number; the second holds the minor and major version.
    out.writeInt(in.readInt());
    out.writeInt(in.readInt());
    int count = in.readUnsignedShort();
    out.writeShort(count);
    String[] utf8 = new String[count];
    // Pool indices start at 1, so entry 0 is never read and utf8[0] stays null.
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      if (tag == 1) {
        // A class-file Utf8 entry has the same u2-length, modified UTF-8 layout that readUTF and
        // writeUTF use, so it copies through unchanged.
        utf8[i] = in.readUTF();
        out.writeUTF(utf8[i]);
      } else {
        // The byte counts follow the class-file layout for each tag; any tag not listed is copied
        // as 4 bytes.
        int size = tag == 5 || tag == 6 ? 8 : tag == 15 ? 3 : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4;
        byte[] entry = new byte[size];
        in.readFully(entry);
        out.write(entry);
        // Long and Double constants take two pool slots, so the next index is skipped.
        if (tag == 5 || tag == 6) i++;
      }
    }
    // These are the access flags, this_class and super_class, 2 bytes each.
    out.write(in.readNBytes(6));
    int interfaces = in.readUnsignedShort();
    out.writeShort(interfaces);
    out.write(in.readNBytes(2 * interfaces));
    copyMembers(in, out, utf8, null, null);
    copyMembers(in, out, utf8, args[2], args[3]);
    // The class attributes that follow the methods are copied whole.
    out.write(in.readAllBytes());
    Files.write(Paths.get(args[1]), bytes.toByteArray());
  }

  private static void copyMembers(DataInputStream in, DataOutputStream out, String[] utf8, String name, String descriptor)
      throws IOException {
    // A dropped member changes the count, so the kept members are buffered and the count is
    // written before them.
    int count = in.readUnsignedShort();
    ByteArrayOutputStream kept = new ByteArrayOutputStream();
    int keptCount = 0;
    for (int i = 0; i < count; i++) {
      ByteArrayOutputStream member = new ByteArrayOutputStream();
      DataOutputStream m = new DataOutputStream(member);
      int access = in.readUnsignedShort();
      int nameIndex = in.readUnsignedShort();
      int descriptorIndex = in.readUnsignedShort();
      int attributes = in.readUnsignedShort();
      m.writeShort(access);
      m.writeShort(nameIndex);
      m.writeShort(descriptorIndex);
      m.writeShort(attributes);
      for (int a = 0; a < attributes; a++) {
        m.writeShort(in.readUnsignedShort());
        int length = in.readInt();
        m.writeInt(length);
        m.write(in.readNBytes(length));
      }
      // Every member whose name and descriptor both match is dropped, not only the first.
      if (!(utf8[nameIndex].equals(name) && utf8[descriptorIndex].equals(descriptor))) {
        kept.write(member.toByteArray());
        keptCount++;
      }
    }
    out.writeShort(keptCount);
    out.write(kept.toByteArray());
  }
}
