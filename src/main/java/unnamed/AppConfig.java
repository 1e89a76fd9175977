package unnamed;

public class AppConfig {
    public static final String LOG_TAG = "oncon";
    /** Offers opening and closing the AR glass in the conference menu. */
    public static boolean SUPPORT_ALPHALONG_GLASS = false;
    /** Takes a conference's reserve id from getReserveId rather than getReservationid. */
    public static boolean USE_RESERVE_ID = false;
}
