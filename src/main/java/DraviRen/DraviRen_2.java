/*
 * For each log file named on the command line, clears simulated memory, loads register and memory
 * state from that file, and prints both when loading succeeds.
 */
package DraviRen;

import java.io.IOException;

/* DraviRen_2.java
   This is the main class.
*/

public class DraviRen_2 {

  public static void main(String[] args) throws IOException {
    if (args.length == 0) {
      System.err.println("Usage: java DraviRen SPIMlogfile ...");
      System.exit(1);
    }
    for (String fileName : args) {
      System.out.println("SPIM log file: " + fileName);
      // Memory is reset per file so words loaded from an earlier log do not show up in this file's
      // dump.
      Memory.memInit();
      if (Loader.loadLogFile(fileName)) {
        Registers.dump();
        Memory.dumpAll();
      }
    }
    System.exit(0);
  }

}
