package unnamed;

import java.util.Locale;

public class AccountHelper {

    /**
     * Gives the address trimmed and lower-cased; an address without a local part or a domain is
     * refused.
     */
    public static String normalize(String address) throws ChatException {
        String value = address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
        int at = value.indexOf('@');
        if (at <= 0 || at == value.length() - 1) {
            throw new ChatException("Not an account address: " + address);
        }
        return value;
    }
}
