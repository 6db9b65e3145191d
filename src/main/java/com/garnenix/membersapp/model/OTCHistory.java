package com.garnenix.membersapp.model;

import java.io.Serializable;
import java.util.List;

/** Past orders of one catalog, newest first as the server sends them. */
public class OTCHistory implements Serializable {
    private List<OTCOrder> orders;

    public List<OTCOrder> getOrders() {
        return orders;
    }
}
