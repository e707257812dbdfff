package DraviRen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Loader.java
This class contains only static methods. These methods perform
loading the state of the multicycle for debugging.
*/

public class Loader {
  
  private static Pattern registerLine = Pattern.compile("R[0-7]");
  private static Matcher matcher = null;

  // Load the state of Multicycle. Return true if successful else return false.
  public static boolean loadLogFile(String fileName) {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(fileName));
      String aLine = null;
      while ((aLine = br.readLine()) != null) {
        if (aLine.startsWith(" PC ")) {
          // The PC's eight hex digits sit at columns 11-18. Unsigned parsing accepts values of
          // 0x80000000 and above.
          Registers.putPC(Integer.parseUnsignedInt(aLine.substring(11,19), 16));
        } else if ((matcher = registerLine.matcher(aLine)).find()) {
          //Match the line with register values.
          int firstNum = Integer.parseInt(matcher.group().substring(1));
          // Each register line holds four registers, Rn, Rn+8, Rn+16 and Rn+24, whose values start
          // at column 11 and are 21 columns apart.
          for (int i = 0; i < 4; i++) {
            int n = 11 + 21*i;
            Registers.putRegister((firstNum+i*8), Integer.parseUnsignedInt(aLine.substring(n, n+8), 16));
          }
        } else if (aLine.startsWith("[0x")) {
          //Match the line with memory info.
          long address = Long.parseLong(aLine.substring(3, 11), 16);
          // A lowercase 'x' at column 21 marks an instruction line with a single word at columns
          // 22-29.
          if (aLine.charAt(21) == 'x') {
            // Line is for the instruction part.
            long value = Long.parseLong(aLine.substring(22, 30), 16);
            Memory.memWrite((int)address, (int)value);
          } else if (aLine.length() > 81) {
            // Line is for the data part.
            for (int i=0; i<4; i++) {
              // Data words start at columns 38, 50, 62 and 74 and go to address, address+4, +8 and
              // +12. The last word ends at column 82, hence the length check.
              long value = Long.parseLong(aLine.substring((38+12*i), (46+12*i)), 16);
              Memory.memWrite((int)address+(i*4), (int)value);
            }
          }
        }
      }
      // This returns true even if no line matched. Only I/O errors give false.
      return true;
    } catch (IOException e) {
      System.err.println("Loading "+fileName+": "+e.getMessage());
      return false;
    }
  }
  
}
