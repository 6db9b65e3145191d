/*
 * Holds one delivery address with a primary and a secondary phone and a selected flag, and
 * converts it into the OTCBeneficiaryAddress that RestAPIClient.postOTCBeneficiaryAddress sends.
 * The conversion copies the address lines, the state and the zip code, and puts the country name
 * into the city field.
 */
package com.garnenix.membersapp.model;

import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.components.OTCBeneficiaryAddress;

import java.io.Serializable;

/**
 * A delivery address of an order: the address (city or county in countryName), two phones and
 * whether it is the chosen one.
 */
public class OTCAddress implements Serializable {
    /**
     * Starts as an empty Address, but the setter may still store null, and
     * convertToOTCBeneficiaryAddress tolerates that.
     */
    private Beneficiary.Address beneficiaryAddress = new Beneficiary.Address();
    private String primaryPhone;
    private String secondaryPhone;
    /**
     * Marks the address the member picked among several; the conversion does not copy it.
     */
    private boolean selected;

    public Beneficiary.Address getBeneficiaryAddress() {
        return beneficiaryAddress;
    }

    public void setBeneficiaryAddress(Beneficiary.Address beneficiaryAddress) {
        this.beneficiaryAddress = beneficiaryAddress;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Copies field by field. When the address is null, only the phones are set and the address
     * fields of the target keep their defaults. source itself must not be null.
     */
    public static OTCBeneficiaryAddress convertToOTCBeneficiaryAddress(OTCAddress source) {
        OTCBeneficiaryAddress target = new OTCBeneficiaryAddress();
        Beneficiary.Address address = source.getBeneficiaryAddress();
        if (address != null) {
            target.streetAddress = address.getAddressLine1();
            target.suiteApartment = address.getAddressLine2();
            // city takes countryName, which the class comment says holds the city or county.
            target.city = address.getCountryName();
            target.state = address.getStateName();
            target.zipCode = address.getZipCode();
        }
        target.primaryPhone = source.getPrimaryPhone();
        target.secondaryPhone = source.getSecondaryPhone();
        return target;
    }
}
