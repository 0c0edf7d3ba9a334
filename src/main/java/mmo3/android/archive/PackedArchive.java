/*
 * Loads a raw resource of named binary entries fully into memory and serves entry bytes or decoded
 * images by name, with a shared static table for reusing archives. The two constructors differ
 * only in finding the resource by id or by name; both read a signed 16-bit entry count, then a UTF
 * name and a 32-bit size for each entry, then each entry's bytes in the same order. getById and
 * getByName consult the cache first and, on a miss, build and check a new instance, which they do
 * not add to the cache; only putInCache stores archives.
 */
package mmo3.android.archive;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class PackedArchive
{
  /**
   * Shared by all instances; as a Hashtable, each single get, put or remove is synchronized, and
   * keys may be Integer ids or String names.
   */
  private static Hashtable cache;
  private String[] __names;
  private int[] __sizes;
  private byte[][] __data;
  
  private PackedArchive(int parArchiveId) {
    __names = null;
    __sizes = null;
    __data = null;
    loadIndexById(parArchiveId);
  }
  
  private PackedArchive(String parIndexName) {
    __names = null;
    __sizes = null;
    __data = null;
    loadIndexByName(parIndexName);
  }
  
  public static PackedArchive getById(int parArchiveId)
  {
    PackedArchive archive = null;
    if (parArchiveId > 0)
    {
      // The int is autoboxed to an Integer, so only an entry stored under an Integer key can
      // match, while putInCache stores String keys.
      archive = (PackedArchive)cache.get(parArchiveId);
      if (archive == null)
      {
        archive = new PackedArchive(parArchiveId);
        // Any null array means the load threw or read a count of zero or less, so no half-built
        // archive is returned.
        if (archive.__names == null || archive.__sizes == null || archive.__data == null) {
          archive = null;
        }
      }
    }
    return archive;
  }
  
  public static PackedArchive getByName(String parIndexName)
  {
    PackedArchive archive = null;
    if (parIndexName != null)
    {
      // Stripping one leading slash makes "/a.bin" and "a.bin" reach the same cache key.
      if (parIndexName.startsWith("/")) {
        parIndexName = parIndexName.substring(1);
      }
      archive = (PackedArchive)cache.get(parIndexName);
      if (archive == null)
      {
        archive = new PackedArchive(parIndexName);
        if (archive.__names == null || archive.__sizes == null || archive.__data == null) {
          archive = null;
        }
      }
    }
    return archive;
  }
  
  public static void putInCache(PackedArchive parArchive, String parArchiveName)
  {
    if ((parArchive == null) || (parArchiveName == null)) {
      return;
    }
    cache.put(parArchiveName, parArchive);
  }
  
  // Format: entry count, then a name/size pair per entry, then the bytes of each entry.
  private void loadIndexById(int parArchiveId)
  {
    InputStream is = null;
    InputStream data = null;
    if (parArchiveId > 0) {
      try
      {
        data = Layout.openResource(parArchiveId);
        if (data != null)
        {
          InputStream dataStream = is = new DataInputStream(data);
          short count = ((DataInputStream)dataStream).readShort();
          if (count > 0)
          {
            __names = new String[count];
            __sizes = new int[count];
            for (int i = 0; i < count; i++)
            {
              __names[i] = ((DataInputStream)is).readUTF();
              __sizes[i] = ((DataInputStream)is).readInt();
            }
            __data = new byte[count][];
            for (int i = 0; i < count; i++)
            {
              // Entry bytes follow all the headers, so every size is known first; with sizes 4 and
              // 10, readFully takes 4 bytes for entry 0, then 10 for entry 1. A short stream makes
              // readFully throw, which lands in the catch.
              __data[i] = new byte[__sizes[i]];
              ((DataInputStream)is).readFully(__data[i]);
            }
          }
        }
      }
      catch (Exception ex) {
        // Names and sizes may already be set; clearing only the data is enough for the null checks
        // in the getters to reject this instance.
        __data = null;
        ex.printStackTrace();
      }
      finally
      {
        Layout.closeQuietly(data);
        Layout.closeQuietly(is);
      }
    }
  }
  
  public static void removeFromCache(String parArchiveName) {
    if (parArchiveName == null) {
      return;
    }
    cache.remove(parArchiveName);
  }
  
  private void loadIndexByName(String parArchiveName) {
    InputStream is = null;
    InputStream data = null;
    if (parArchiveName != null)
      try
      {
        data = Layout.openResource(Layout.resourceId(parArchiveName, "raw"));
        if (data != null)
        {
          InputStream dataStream = is = new DataInputStream(data);
          short count = ((DataInputStream)dataStream).readShort();
          if (count > 0)
          {
            __names = new String[count];
            __sizes = new int[count];
            for (int i = 0; i < count; i++)
            {
              __names[i] = ((DataInputStream)is).readUTF();
              __sizes[i] = ((DataInputStream)is).readInt();
            }
            __data = new byte[count][];
            for (int i = 0; i < count; i++)
            {
              __data[i] = new byte[__sizes[i]];
              ((DataInputStream)is).readFully(__data[i]);
            }
          }
        }
      }
      catch (Exception ex) {
        __data = null;
        ex.printStackTrace();
      }
      finally
      {
        Layout.closeQuietly(data);
        Layout.closeQuietly(is);
      }
  }
  
  public final byte[] getEntryBytes(String parEntryName)
  {
    if (__names == null || __data == null || parEntryName == null || __sizes == null) {
      return null;
    }
    // Linear scan that returns the first matching name; the stored array itself is returned, so a
    // caller's changes alter the cached entry.
    for (int i = 0; i < __names.length; i++)
    {
      if (__names[i].equals(parEntryName)) {
        return __data[i];
      }
    }
    return null;
  }
  
  public final CachedImage getEntry(String parEntryName)
  {
    CachedImage image = null;
    if (parEntryName != null)
    {
      if (parEntryName.startsWith("/")) {
        parEntryName = parEntryName.substring(1);
      }
      byte[] data = getEntryBytes(parEntryName);
      if (data != null) {
        // The whole stored array is passed as image data together with the slash-stripped name.
        image = CachedImage.fromNamedBytes(data, data.length, parEntryName, null);
      }
    }
    return image;
  }
  
  static
  {
    cache = new Hashtable();
  }
}
