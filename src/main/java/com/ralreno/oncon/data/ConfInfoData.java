package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A conference as a conference list shows it: its number, password and reservation.
 */
public class ConfInfoData implements Serializable {
    private final String confId;
    private final String confPass;
    private final String reservationid;

    public ConfInfoData(String confId, String confPass, String reservationid) {
        this.confId = confId;
        this.confPass = confPass;
        this.reservationid = reservationid;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfPass() {
        return confPass;
    }

    public String getReservationid() {
        return reservationid;
    }
}
