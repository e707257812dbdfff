package DraviRen;

/* Registers.java
   This class contains only static methods. These provide access to the
   multicycle registers during simulation.
*/

public class Registers {

  private static int PC = 0;   
  private static int IR = 0;            // Register holding the current instruction

  // Work registers 
  private static int[] registers;
      

  static {
    // Register numbers run 0-31. Other indexes throw ArrayIndexOutOfBoundsException.
    registers = new int[32];
  }
  

  // Set and get PC.
  public static void putPC(int val) { PC = val;}
  public static int getPC() { return PC; }
  
  // Set and get IR.
  public static void putIR(int val) { IR = val;}
  public static int getIR() { return IR;}

  // Get and put the work registers.
  public static int getRegister(int regNum) { return registers[regNum]; }
  public static void putRegister(int regNum, int val) { registers[regNum] = val; }

  // Display the contents of the PC and the work registers.
  public static void dump() {
    System.out.println(" PC: 0x" + Utils.formatHex(PC));
    // Row i shows Ri, Ri+8, Ri+16 and Ri+24, the same grouping the loader reads.
    for (int i = 0; i < 8; i++) {
      for (int j = 0; j < 4; j++)
        System.out.format("R%02d: 0x%08X  ", i + 8 * j, getRegister(i + 8 * j));
      System.out.println();
    }
  }

}
