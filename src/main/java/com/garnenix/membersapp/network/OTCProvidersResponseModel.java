package com.garnenix.membersapp.network;

import com.garnenix.membersapp.model.OTCProvider;

import java.util.List;

/** Wrapper of the catalog providers of one catalog type; RestAPIClient hands on the list. */
public class OTCProvidersResponseModel {
    private List<OTCProvider> providers;

    public List<OTCProvider> getProviders() {
        return providers;
    }
}
