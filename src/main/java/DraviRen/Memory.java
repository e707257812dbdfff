package DraviRen;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/* Memory.java
   This class contains only static methods. These methods provide for
   reading and writing an arbitrary amount of memory during simulation.
   Memory addressing is word by word inside, but interface is byte by byte. */

public class Memory {

  // Memory is implemented as a hashtable mapping addresses
  // to data words. A hashtable is used so memory does
  // not need to be allocated in advance.
  // Key is an Integer containing the word base address.
  // Data is an Integer containing the value of the word.
  // All data words in memory must be on a word boundary, so we
  // just ignore the low two bits of word addresses, shifting them off.
  // This works for processors with either byte ordering (big or little endian).
  private static HashMap<Integer,Integer> memory = new HashMap<Integer,Integer>();

  // Read from memory, using byte addressing.
  // Only word length (4-byte) reads are implemented, not unaligned reads.
  public static int memRead(int byteAddress) {
    // The key is the word index with the top two bits cleared, so keys are never negative. Byte
    // 0x10010004 maps to key 0x04004001, and 0x10010005 reads the same word.
    Integer wordAddress = (byteAddress >> 2) & 0x3FFFFFFF;
    if (memory.containsKey(wordAddress)) {
      return memory.get(wordAddress);
    } else {
      // Reading an unwritten address is an error rather than giving zero.
      throw new RuntimeException("Attempt to read from uninitialized memory address " +
                                 Integer.toHexString(byteAddress));
    }
  }

  // Write data into memory. Uses byte addressing as with memRead.
  public static void memWrite(int byteAddress, int data){
    // A later write to the same word replaces the earlier value.
    memory.put((byteAddress >> 2) & 0x3FFFFFFF, data);
  }

  public static void memInit() {
    memory = new HashMap<Integer,Integer>();
  }

  // Display contents of memory.
  public static void dumpAll() throws IOException {

    byte[] inBuf = new byte[256];

    // Confirm printing out if more than 100 entries.
    if (memory.size() > 100) {
      System.out.print("Display all " + memory.size() + " words? [Y/n] ");
      // Only a lowercase 'n' as the first character skips the dump. Enter or anything else prints
      // it.
      System.in.read(inBuf);
      if (inBuf[0] == 'n')
        return;
    }

    // Get the keys (addresses for which there is data).
    // These are in a random order, so sort them.
    Set<Integer> keys = memory.keySet();
    List<Integer> keyList = new Vector<Integer>();
    for (Integer key : keys)
      keyList.add(key);
    // Keys are non-negative, so numeric order is address order, which the line grouping below
    // relies on.
    Collections.sort(keyList);

    // Display the data:  an address and up to four word values on each line.
    int indexOnLine = 0;
    // -1 means no line is open, since real line starts are never negative.
    long firstAddrOnLine = -1;
    int[] valuesOnLine = {-1,-1,-1,-1};
 
    for (Integer thisInteger : keyList) {
      // This widens the key to long. The key is already non-negative, so the value is unchanged.
      long   thisWordAddress = ~0L & thisInteger;
      long   thisByteAddress = thisWordAddress << 2;
      // Keys ascend, so a word belongs to the open line exactly when its address is below the line
      // start plus 16.
      if (firstAddrOnLine >= 0) {
        // Not the first line.  Is this part of the current line?
        if (thisByteAddress < firstAddrOnLine + 16) {
          // Yes.  Add to set of values on line.
          indexOnLine = (int) (thisByteAddress-firstAddrOnLine)/4;
          valuesOnLine[indexOnLine] = memory.get(thisInteger).intValue();
          if (indexOnLine == 3) {
            // Line is complete.  
            printLine((int)firstAddrOnLine, valuesOnLine);
            firstAddrOnLine = -1; // Don't use this as it has been used
          }
        } else {
          // This is a new line.  Print out previous line.
          printLine((int)firstAddrOnLine, valuesOnLine);
          // Start a fresh line with this address.
          firstAddrOnLine = thisWordAddress >> 2;
          firstAddrOnLine = firstAddrOnLine << 4; 
          // Insert the value in the new line 
          indexOnLine = (int) (thisByteAddress-firstAddrOnLine)/4;
          valuesOnLine[indexOnLine] = memory.get(thisInteger).intValue();
          if (indexOnLine == 3) {
            // Line is complete.
            printLine((int)firstAddrOnLine, valuesOnLine);
            firstAddrOnLine = -1; // Don't use this as it has been used
          }
        }
      } else {
        // Either the very first line or new line.
        // Start a fresh line with this address.
        firstAddrOnLine = thisWordAddress >> 2;
        firstAddrOnLine = firstAddrOnLine << 4; // 16 bytes per line
        indexOnLine = (int) (thisByteAddress-firstAddrOnLine)/4;
        valuesOnLine[indexOnLine] = memory.get(thisInteger).intValue();
        if (indexOnLine == 3) {
          // Line is complete.
          printLine((int)firstAddrOnLine, valuesOnLine);
          firstAddrOnLine = -1; // Don't use this as it has been used
        }
      }      
    }
    // Print out the last line if it is non-empty, ie
    // the last one which was not printed.
    if (firstAddrOnLine != -1) {
       // This prints a final line that ended before its fourth slot.
       printLine((int)firstAddrOnLine,valuesOnLine);
    }
  }

  // Print one line on the display (from dumpAll).
  private static void printLine(int first, int[] values) {
    StringBuffer sb = new StringBuffer(Utils.formatHex(first));
    sb.append(":  ");
    for (int i=0; i<values.length; i++) {
      // Blank slots are found by checking the map rather than the -1 filler, because -1 can be a
      // stored value.
      if (memory.containsKey(((first >> 2) & 0x3FFFFFFF) + i)) {
        sb.append(Utils.formatHex(values[i]) + " ");
      } else {
        sb.append("         ");
      }
      // Resetting the slot makes the next line start empty.
      values[i] = -1;
    }
    System.out.println(sb);
  }
 
}
