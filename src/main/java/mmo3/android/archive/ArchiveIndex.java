/*
 * Reads a two-level string index from a raw resource and answers whether a top-level key has a
 * sub-key ending in a given suffix. readIndex parses the stream as a signed 16-bit key count
 * followed, for each key, by a UTF key, a signed 16-bit sub-key count and that many UTF sub-keys;
 * hasEntryEndingWith then scans the arrays it filled.
 */
package mmo3.android.archive;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ArchiveIndex
{
  /**
   * Parallel arrays: subKeys[i] holds the sub-keys of keys[i], or null when the stream gave that
   * key a count of zero or less.
   */
  public String[] keys;
  public String[][] subKeys;
  
  private ArchiveIndex()
  {
    keys = null;
    subKeys = null;
  }
  
  // Returns null unless the index was read completely and holds at least one key.
  public static ArchiveIndex readIndex(String parIndexName)
  {
    ArchiveIndex result = null;
    if (parIndexName == null) {
      return null;
    }
    InputStream is = null;
    InputStream data = null;
    try
    {
      data = Layout.openResource(Layout.resourceId(parIndexName, "raw"));
      if (data != null)
      {
        ArchiveIndex index = new ArchiveIndex();
        InputStream dataStream = is = new DataInputStream(data);
        // readShort is signed, so a count of zero or below leaves result null; for example, header
        // bytes 00 03 give three keys.
        short key_count = ((DataInputStream)dataStream).readShort();
        if (key_count > 0)
        {
          index.keys = new String[key_count];
          index.subKeys = new String[key_count][];
          for (int key_idx = 0; key_idx < key_count; key_idx++)
          {
            index.keys[key_idx] = ((DataInputStream)is).readUTF();
            short sub_key_count = ((DataInputStream)is).readShort();
            if (sub_key_count > 0)
            {
              index.subKeys[key_idx] = new String[sub_key_count];
              for (int sub_key_idx = 0; sub_key_idx < sub_key_count; sub_key_idx++) {
                index.subKeys[key_idx][sub_key_idx] = ((DataInputStream)is).readUTF();
              }
            }
          }
          // Set only after every key is read, so an exception partway through returns null rather
          // than a partial index.
          result = index;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally
    {
      Layout.closeQuietly(data);
      Layout.closeQuietly(is);
    }
    return result;
  }
  
  public final boolean hasEntryEndingWith(String parEntryName, String parExtension) {
    if ((parEntryName == null) || (parExtension == null)) {
      return false;
    }
    // Only the first equal key is examined; a later duplicate of the same key is never reached.
    for (int key_idx = 0; key_idx < keys.length; key_idx++)
    {
      if (parEntryName.equals(keys[key_idx]))
      {
        // Keys stored without sub-keys have no array.
        if (subKeys[key_idx] == null) {
          return false;
        }
        for (int sub_key_idx = 0; sub_key_idx < subKeys[key_idx].length; sub_key_idx++)
        {
          if (subKeys[key_idx][sub_key_idx].endsWith(parExtension)) {
            return true;
          }
        }
        return false;
      }
    }
    return false;
  }
}
