package com.garnenix.membersapp.model;

import java.util.List;

/** The OTC providers of a beneficiary, each with its catalogs. */
public class OTCProviderResponseModel {
    public List<OTCProvider> providers;
}
