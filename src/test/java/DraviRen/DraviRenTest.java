/*
 * Tests the SPIM log dumper by running it in a child JVM with given standard input and log-file
 * arguments, then comparing captured stdout, stderr and exit status with the expected dump text.
 * Helper methods write temporary logs into a JUnit temp directory, with data lines in the same
 * bracketed layout as the sample log. The last two tests call Loader and Memory directly in this
 * JVM, calling memInit first so earlier writes don't carry over.
 */
package DraviRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* DraviRenTest.java
   Runs DraviRen_2 in a child JVM, as a user does, and checks what it prints;
   read-back and the dumpAll line grouping are checked in this JVM.
*/

public class DraviRenTest {

  private static final String SAMPLE = "src/test/resources/sample.log";

  @TempDir
  Path dir;

  // Run the program with the given input and arguments: {stdout, stderr, exit status}.
  private static String[] run(String input, String... args) throws Exception {
    // Uses the running JVM's own java binary and classpath so the child finds the same compiled
    // classes.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "DraviRen.DraviRen_2"));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).start();
    p.getOutputStream().write(input.getBytes());
    // Closing stdin after writing the answer lets a program reading a reply see end of input
    // instead of waiting.
    p.getOutputStream().close();
    String out = new String(p.getInputStream().readAllBytes());
    String err = new String(p.getErrorStream().readAllBytes());
    // The exit status goes in slot two as text, so tests compare it with "0" or "1".
    return new String[] {out, err, String.valueOf(p.waitFor())};
  }

  private String log(String name, String... lines) throws Exception {
    // Each line is written with a line separator after it; the file's path is returned for use as
    // an argument.
    return Files.write(dir.resolve(name), List.of(lines)).toString();
  }

  private static String dataLine(int address, int... words) {
    // The address is bracketed lowercase hex followed by 24 spaces, and each word is followed by
    // two spaces. For example, dataLine(0x10010000, 5) gives "[0x10010000]", 24 spaces, then
    // "0x00000005  ".
    StringBuilder sb = new StringBuilder(String.format("[0x%08x]%24s", address, ""));
    for (int w : words)
      sb.append(String.format("0x%08x  ", w));
    return sb.toString();
  }

  @Test
  void dumpsOneLog() throws Exception {
    String[] r = run("", SAMPLE);
    // The \s escapes keep trailing spaces that a text block would otherwise strip. The 00400000
    // row has only three words, so its fourth slot is padding.
    assertEquals("""
        SPIM log file: src/test/resources/sample.log
         PC: 0x0040000C
        R00: 0x00000000  R08: 0x0000002A  R16: 0x00000031  R24: 0x00000000 \s
        R01: 0x00000000  R09: 0x00000003  R17: 0x00000000  R25: 0x00000000 \s
        R02: 0x0000000A  R10: 0x00000000  R18: 0x00000000  R26: 0x00000000 \s
        R03: 0x00000000  R11: 0x00000000  R19: 0x00000000  R27: 0x00000000 \s
        R04: 0x10010000  R12: 0x00000000  R20: 0x00000000  R28: 0x00000000 \s
        R05: 0x00000000  R13: 0x00000000  R21: 0x00000000  R29: 0x7FFFEFFC \s
        R06: 0x00000000  R14: 0x00000000  R22: 0x00000000  R30: 0x00000000 \s
        R07: 0x00000000  R15: 0x00000000  R23: 0x00000000  R31: 0x00400018 \s
        00400000:  8FA40000 27A50004 24A60004         \s
        10010000:  00000001 00000002 00000003 00000004\s
        10010020:  0000000A 0000000B 0000000C 0000000D\s
        """, r[0]);
    assertEquals("0", r[2]);
  }

  @Test
  void eachLogGetsItsOwnMemory() throws Exception {
    String second = log("second.log", " PC      = 00400020", dataLine(0x10020000, 5, 6, 7, 8));
    String[] r = run("", SAMPLE, second);
    // Splitting on the header leaves an empty first piece plus one piece per log, hence 3.
    String[] dumps = r[0].split("SPIM log file: ");
    assertEquals(3, dumps.length);
    assertTrue(dumps[1].contains("10010000:  00000001"));
    assertTrue(dumps[2].contains(" PC: 0x00400020"));
    assertTrue(dumps[2].contains("10020000:  00000005 00000006 00000007 00000008"));
    // The second log's dump must not show rows loaded from the first log.
    assertFalse(dumps[2].contains("10010000:"));
  }

  @Test
  void noArgumentsPrintsUsage() throws Exception {
    String[] r = run("");
    assertEquals("", r[0]);
    assertEquals("Usage: java DraviRen SPIMlogfile ...", r[1].trim());
    assertEquals("1", r[2]);
  }

  @Test
  void unreadableFileIsReportedAndSkipped() throws Exception {
    String missing = dir.resolve("missing.log").toString();
    String[] r = run("", missing, SAMPLE);
    assertTrue(r[1].startsWith("Loading " + missing + ": "));
    // The missing file still gets its header line, with nothing after it, before the next log's
    // dump.
    assertTrue(r[0].startsWith("SPIM log file: " + missing + "\nSPIM log file: " + SAMPLE + "\n PC: 0x0040000C"));
    assertTrue(r[0].contains("10010020:  0000000A"));
    assertEquals("0", r[2]);
  }

  @Test
  void overHundredWordsAsksFirst() throws Exception {
    // 26 lines of 4 words make 104 words, over 100, so a prompt appears. The last row is
    // 0x10010000 + 16 * 25 = 0x10010190, holding 25 = 0x19.
    String[] lines = new String[26];
    for (int i = 0; i < lines.length; i++)
      lines[i] = dataLine(0x10010000 + 16 * i, i, i, i, i);
    String big = log("big.log", lines);
    String[] no = run("n\n", big);
    // Answering n ends output right at the prompt.
    assertTrue(no[0].endsWith("Display all 104 words? [Y/n] "));
    String[] yes = run("y\n", big);
    assertTrue(yes[0].contains("[Y/n] 10010000:  00000000"));
    assertTrue(yes[0].endsWith("10010190:  00000019 00000019 00000019 00000019 \n"));
  }

  @Test
  void topBitValuesAreLoadedAndPrinted() throws Exception {
    String high = log("high.log",
        " PC      = 80000180   EPC     = 00000000",
        "R0  (r0) = 00000000  R8  (t0) = ffffffff  R16 (s0) = 00000000  R24 (t8) = 00000000",
        "[0x80000180]        0x0000000c  syscall",
        dataLine(0x10010000, -1, 2, 3, 4));
    // The values ffffffff and 80000180 exceed Integer.MAX_VALUE when read as unsigned hex.
    String[] r = run("", high, SAMPLE);
    assertTrue(r[0].contains(" PC: 0x80000180\nR00: 0x00000000  R08: 0xFFFFFFFF  R16: 0x00000000"));
    // Row 10010000 printed before 80000180 shows rows ordered as unsigned addresses.
    assertTrue(r[0].contains("10010000:  FFFFFFFF 00000002 00000003 00000004 \n80000180:  0000000C   "));
    assertTrue(r[0].contains("SPIM log file: " + SAMPLE + "\n PC: 0x0040000C"));
  }

  @Test
  void loadedStateReadsBack() {
    Memory.memInit();
    assertTrue(Loader.loadLogFile(SAMPLE));
    assertEquals(0x0040000c, Registers.getPC());
    assertEquals(0x2a, Registers.getRegister(8));
    assertEquals(0x7fffeffc, Registers.getRegister(29));
    assertEquals(0x27a50004, Memory.memRead(0x00400004));
    // The test expects a read at 0x10010007 to return the word stored at 0x10010004.
    assertEquals(2, Memory.memRead(0x10010007));
    // The unwritten address 0x10010010 must throw, with the address at the end of the message.
    RuntimeException e = assertThrows(RuntimeException.class, () -> Memory.memRead(0x10010010));
    assertTrue(e.getMessage().endsWith("10010010"));
  }

  @Test
  void dumpAllGroupsWordsByLine() throws Exception {
    Memory.memInit();
    Memory.memWrite(0x100, 1);
    Memory.memWrite(0x108, -1);
    Memory.memWrite(0x120, 5);
    Memory.memWrite(0x12c, 6);
    Memory.memWrite(0x200, 7);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // System.out is swapped to capture the dump, and finally restores it even if dumpAll throws.
    System.setOut(new PrintStream(buf));
    try {
      Memory.dumpAll();
    } finally {
      System.setOut(old);
    }
    // Nine spaces are the width of one word plus its separator, filling slots that were never
    // written.
    String blank = "         ";
    // 0x100 and 0x108 share row 0x100 at slots 0 and 2, and 0x12c falls in slot 3 of row 0x120.
    assertEquals("00000100:  00000001 " + blank + "FFFFFFFF " + blank + "\n"
        + "00000120:  00000005 " + blank + blank + "00000006 \n"
        + "00000200:  00000007 " + blank + blank + blank + "\n", buf.toString());
  }

}
