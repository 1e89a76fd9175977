package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * What the conference screen is entered with: the conference, its password and its reservation.
 */
public class ConfEnterData implements Serializable {
    private final String confId;
    private final String confPass;
    private final String reservationid;
    private final String reserveId;

    public ConfEnterData(String confId, String confPass, String reservationid, String reserveId) {
        this.confId = confId;
        this.confPass = confPass;
        this.reservationid = reservationid;
        this.reserveId = reserveId;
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

    public String getReserveId() {
        return reserveId;
    }
}
