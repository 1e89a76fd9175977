package com.ralreno.oncon.data;

/**
 * What the conference screen is entered with: the conference, its password and its reservation.
 */
public class ConfEnterData extends ConfInfoData {
    private final String reserveId;

    public ConfEnterData(String confId, String confPass, String reservationid, String reserveId) {
        super(confId, confPass, reservationid);
        this.reserveId = reserveId;
    }

    public String getReserveId() {
        return reserveId;
    }
}
