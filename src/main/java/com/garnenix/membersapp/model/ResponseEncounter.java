/*
 * Response wrapper around one BeneficiaryEncounter, exposed read-only through its getter.
 */
package com.garnenix.membersapp.model;

import com.garnenix.membersapp.common.BeneficiaryEncounter;

public class ResponseEncounter {
    private BeneficiaryEncounter beneficiaryEncounter;

    public BeneficiaryEncounter getBeneficiaryEncounter() {
        return beneficiaryEncounter;
    }
}
