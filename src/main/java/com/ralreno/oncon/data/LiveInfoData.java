package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A live broadcast whose invite can be shared.
 */
public class LiveInfoData implements Serializable {
    private final String liveId;

    public LiveInfoData(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveId() {
        return liveId;
    }
}
