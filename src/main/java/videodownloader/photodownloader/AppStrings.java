/*
 * Builds five constant strings when the class is initialized, each from a fixed table of int
 * constants instead of a literal. Each field is set by creating a throwaway anonymous Object and
 * calling its toString once. That method fills a fixed-length byte array, taking one byte per
 * constant, and turns the array into a String. The fields share no state: each anonymous object
 * has its own scratch int, and the stored results are immutable Strings that stay fixed for the
 * life of the class.
 */
package videodownloader.photodownloader;

// Each string is assembled byte by byte from shifted int constants.
public final class AppStrings {

    /**
     * The anonymous subclass exists only so that toString can run inside a field initializer. The
     * object is not kept; only the returned String is stored in the field.
     */
    public static final String stringOne = new Object() {
        // Scratch slot that is overwritten before every byte. Each read uses only the value
        // assigned on the line just above it, so nothing carries over between bytes, but each
        // assign-then-shift pair must stay in order.
        int t;

        @Override
        public String toString() {
            // The array length equals the number of assign-then-shift pairs below and fixes the
            // length of the byte sequence. Adding a byte needs both a larger array and a new pair,
            // or the write throws ArrayIndexOutOfBoundsException.
            byte[] buf = new byte[28];
            t = -1747008421;
            // The cast keeps only the low 8 bits of the shifted value, so the stored byte is bits
            // shift through shift+7 of the constant. For example, a constant of 0x12345678 shifted
            // by 8 gives 0x00123456, and the stored byte is 0x56. No shift in this class exceeds
            // 24, so those eight bits always lie inside the int, and >>> gives the same byte that
            // >> would.
            buf[0] = (byte) (t >>> 5);
            t = 1424086078;
            buf[1] = (byte) (t >>> 17);
            t = 1919497352;
            buf[2] = (byte) (t >>> 24);
            t = -1244966177;
            buf[3] = (byte) (t >>> 1);
            t = -1445942071;
            buf[4] = (byte) (t >>> 5);
            t = 1081200036;
            buf[5] = (byte) (t >>> 2);
            t = -1687889719;
            buf[6] = (byte) (t >>> 19);
            t = 1102223771;
            buf[7] = (byte) (t >>> 15);
            t = -1345925987;
            buf[8] = (byte) (t >>> 23);
            t = 945182477;
            buf[9] = (byte) (t >>> 4);
            t = 2023381839;
            buf[10] = (byte) (t >>> 3);
            t = -1249095738;
            buf[11] = (byte) (t >>> 18);
            t = -1470632991;
            buf[12] = (byte) (t >>> 14);
            t = -2114839230;
            buf[13] = (byte) (t >>> 6);
            t = -417308373;
            buf[14] = (byte) (t >>> 20);
            t = 1500267459;
            buf[15] = (byte) (t >>> 16);
            t = 1529708422;
            buf[16] = (byte) (t >>> 10);
            t = 1828985425;
            buf[17] = (byte) (t >>> 21);
            t = -1234919604;
            buf[18] = (byte) (t >>> 16);
            t = -125070590;
            buf[19] = (byte) (t >>> 18);
            t = 1909535071;
            buf[20] = (byte) (t >>> 19);
            t = 1380483835;
            buf[21] = (byte) (t >>> 14);
            t = -29603318;
            buf[22] = (byte) (t >>> 6);
            t = -888165190;
            buf[23] = (byte) (t >>> 2);
            t = 1386628519;
            buf[24] = (byte) (t >>> 20);
            t = -159047804;
            buf[25] = (byte) (t >>> 7);
            t = -2060834113;
            buf[26] = (byte) (t >>> 21);
            t = -1574474923;
            buf[27] = (byte) (t >>> 20);
            // new String(byte[]) decodes with the platform default charset, so any byte at or
            // above 0x80 may decode differently on a device with a different default.
            return new String(buf);
        }
    }.toString();

    /**
     * Same scheme as stringOne with 44 bytes. Each constant is paired with its own shift, so
     * changing either one changes exactly one byte.
     */
    public static final String stringTwo = new Object() {
        // Like the other fields, this scratch int belongs to its own anonymous object, so the five
        // initializers cannot disturb each other.
        int t;

        @Override
        public String toString() {
            // 44 pairs follow, for indices 0 through 43. The highest index must stay one below the
            // array length.
            byte[] buf = new byte[44];
            t = -1981627529;
            buf[0] = (byte) (t >>> 19);
            t = -2089902281;
            buf[1] = (byte) (t >>> 19);
            t = -1283509527;
            buf[2] = (byte) (t >>> 7);
            t = 981085980;
            buf[3] = (byte) (t >>> 23);
            t = -2058605231;
            buf[4] = (byte) (t >>> 13);
            t = 605478495;
            buf[5] = (byte) (t >>> 21);
            t = 515301546;
            buf[6] = (byte) (t >>> 9);
            t = -311716727;
            buf[7] = (byte) (t >>> 11);
            t = 302810872;
            buf[8] = (byte) (t >>> 4);
            t = 1241178575;
            buf[9] = (byte) (t >>> 9);
            t = 1588779016;
            buf[10] = (byte) (t >>> 15);
            t = -1282057249;
            buf[11] = (byte) (t >>> 19);
            t = 1635898133;
            buf[12] = (byte) (t >>> 10);
            t = 2138682587;
            buf[13] = (byte) (t >>> 16);
            t = -789149267;
            buf[14] = (byte) (t >>> 18);
            t = 1645251237;
            buf[15] = (byte) (t >>> 10);
            t = -839259788;
            buf[16] = (byte) (t >>> 21);
            t = -1836999587;
            buf[17] = (byte) (t >>> 10);
            t = 1460525527;
            buf[18] = (byte) (t >>> 3);
            t = -1261530073;
            buf[19] = (byte) (t >>> 23);
            t = -380409404;
            buf[20] = (byte) (t >>> 11);
            t = -270857423;
            buf[21] = (byte) (t >>> 11);
            t = -843874135;
            buf[22] = (byte) (t >>> 15);
            t = -107528716;
            buf[23] = (byte) (t >>> 18);
            t = 431424603;
            buf[24] = (byte) (t >>> 5);
            t = 874552505;
            buf[25] = (byte) (t >>> 16);
            t = 1236101517;
            buf[26] = (byte) (t >>> 2);
            t = -1606444066;
            buf[27] = (byte) (t >>> 6);
            t = -174797360;
            buf[28] = (byte) (t >>> 5);
            t = -1401693463;
            buf[29] = (byte) (t >>> 1);
            t = 727280320;
            buf[30] = (byte) (t >>> 14);
            t = -281605379;
            buf[31] = (byte) (t >>> 15);
            t = 1140401385;
            buf[32] = (byte) (t >>> 1);
            t = -376485636;
            buf[33] = (byte) (t >>> 14);
            t = 398123285;
            buf[34] = (byte) (t >>> 3);
            t = -2021785276;
            buf[35] = (byte) (t >>> 3);
            t = 774009961;
            buf[36] = (byte) (t >>> 24);
            t = 581078925;
            buf[37] = (byte) (t >>> 20);
            t = -807873710;
            buf[38] = (byte) (t >>> 22);
            t = -605910710;
            buf[39] = (byte) (t >>> 3);
            t = 2123502149;
            buf[40] = (byte) (t >>> 1);
            t = -342852225;
            buf[41] = (byte) (t >>> 15);
            t = 1767045205;
            buf[42] = (byte) (t >>> 12);
            t = 1055853435;
            buf[43] = (byte) (t >>> 24);
            // This runs once during class initialization; later reads of stringTwo return the same
            // String without running the method again.
            return new String(buf);
        }
    }.toString();

    /**
     * Static fields initialize in textual order, so stringThree is built after stringTwo and
     * before stringFour, though none reads another.
     */
    public static final String stringThree = new Object() {
        int t;

        @Override
        public String toString() {
            // Eighteen bytes, filled from index 0 upward by the 18 pairs below.
            byte[] buf = new byte[18];
            t = -481823676;
            buf[0] = (byte) (t >>> 1);
            t = 983208518;
            buf[1] = (byte) (t >>> 23);
            t = -2079432703;
            buf[2] = (byte) (t >>> 13);
            t = 1701131685;
            buf[3] = (byte) (t >>> 24);
            t = -1819222335;
            buf[4] = (byte) (t >>> 19);
            t = 1932086748;
            buf[5] = (byte) (t >>> 5);
            t = 1394282435;
            buf[6] = (byte) (t >>> 11);
            t = -752980621;
            buf[7] = (byte) (t >>> 8);
            t = 1624322758;
            buf[8] = (byte) (t >>> 7);
            t = 624251437;
            buf[9] = (byte) (t >>> 4);
            t = -320315219;
            buf[10] = (byte) (t >>> 18);
            t = 1683899797;
            buf[11] = (byte) (t >>> 9);
            t = 1967462241;
            buf[12] = (byte) (t >>> 13);
            t = -1799792149;
            buf[13] = (byte) (t >>> 18);
            t = -1790128138;
            buf[14] = (byte) (t >>> 23);
            t = -1399588482;
            buf[15] = (byte) (t >>> 12);
            t = -407494574;
            buf[16] = (byte) (t >>> 1);
            t = 158632106;
            buf[17] = (byte) (t >>> 6);
            // Same default-charset decoding as the other fields.
            return new String(buf);
        }
    }.toString();

    /**
     * Six-byte string built with the same per-byte shift-and-truncate step.
     */
    public static final String stringFour = new Object() {
        int t;

        @Override
        public String toString() {
            byte[] buf = new byte[6];
            t = -2032060553;
            buf[0] = (byte) (t >>> 11);
            t = 1442406373;
            buf[1] = (byte) (t >>> 8);
            t = 2098718498;
            buf[2] = (byte) (t >>> 14);
            t = 851614661;
            buf[3] = (byte) (t >>> 17);
            t = 262065712;
            buf[4] = (byte) (t >>> 15);
            t = 752363619;
            buf[5] = (byte) (t >>> 1);
            return new String(buf);
        }
    }.toString();

    /**
     * Same scheme with 6 bytes. It is independent of stringFour even though the lengths match.
     */
    public static final String stringFive = new Object() {
        int t;

        @Override
        public String toString() {
            // Each of the six bytes comes from its own constant and shift; none is taken from
            // stringFour.
            byte[] buf = new byte[6];
            t = -1016600989;
            buf[0] = (byte) (t >>> 13);
            t = 797601287;
            buf[1] = (byte) (t >>> 23);
            t = 742764481;
            buf[2] = (byte) (t >>> 7);
            t = 862013021;
            buf[3] = (byte) (t >>> 16);
            t = -1427462220;
            buf[4] = (byte) (t >>> 5);
            t = 109979171;
            buf[5] = (byte) (t >>> 5);
            return new String(buf);
        }
    }.toString();
}
