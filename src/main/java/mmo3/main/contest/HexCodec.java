/*
 * Converts a hex string to bytes, two characters per byte; null gives an empty array.
 */
package mmo3.main.contest;

public final class HexCodec {
   // Odd-length input is padded with a trailing '0'; parsing stops at the first invalid pair.
   public static byte[] toBytes(String hex) {
      byte[] bytes;
      if (hex != null) {
         int length = hex.length();
         if ((length & 1) == 1) {
            length = hex.length() + 1;
            hex = hex + "0";
         }

         bytes = new byte[length / 2];
         int offset = 0;

         for(int i = 0; i < bytes.length; ++i) {
            try {
               // 'A1F' is padded to 'A1F0' and gives {0xA1, 0xF0}; 'FF' wraps to -1, and bytes
               // after a bad pair stay 0.
               bytes[i] = (byte)Integer.parseInt(hex.substring(offset, offset + 2), 16);
               offset += 2;
            } catch (NumberFormatException e) {
               e.printStackTrace();
               break;
            }
         }
      } else {
         bytes = new byte[0];
      }

      return bytes;
   }
}
