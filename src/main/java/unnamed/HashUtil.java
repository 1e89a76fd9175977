package unnamed;

public class HashUtil {
    /** "1" for true, "0" for false. */
    public static String toFlag(boolean flag) {
        return flag ? "1" : "0";
    }
}
