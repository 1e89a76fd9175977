package unnamed;

import java.io.Serializable;

/**
 * A user invited to the conference or waiting to join it.
 */
public class ConfPendingUser implements Serializable {
    public String mobile;
}
