package DraviRen;

/* Utils.java
   This class contains only static methods. These help in displaying
   the state of the multicycle.
*/

public class Utils {

  // Format a 32-bit value as exactly 8 uppercase hex digits, zero-padded.
  public static String formatHex(int value) {
    // Negative values print as their two's complement, so -1 gives FFFFFFFF.
    return String.format("%08X", value);
  }

}
