/*
 * Flat address record with public fields. convertToOtcAddress copies it into the OTCAddress form
 * that the checkout list shows: street, suite, city, state and zip go into the nested
 * Beneficiary.Address, and the two phones go onto the OTCAddress itself.
 */
package com.garnenix.membersapp.components;

import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.model.OTCAddress;

import java.io.Serializable;

/**
 * A delivery address kept on the server (body and answer of addAddress), with the keys the
 * AddressDeserializer reads.
 */
public class OTCBeneficiaryAddress implements Serializable {
    public String streetAddress;
    public String suiteApartment;
    public String city;
    public String state;
    public String zipCode;
    public String primaryPhone;
    public String secondaryPhone;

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

    public static OTCAddress convertToOtcAddress(OTCBeneficiaryAddress source) {
        OTCAddress otcAddress = new OTCAddress();
        // Expects a new OTCAddress to already hold a Beneficiary.Address, since the setters below
        // are called on it with no null check.
        Beneficiary.Address address = otcAddress.getBeneficiaryAddress();
        address.setAddressLine1(source.streetAddress);
        address.setAddressLine2(source.suiteApartment);
        // The city goes into the country-name field, as in BeneficiaryDeliveryInfoResponseModel,
        // and OTCAddressesAdapter prints it on the third line with state and zip.
        address.setCountryName(source.city);
        address.setStateName(source.state);
        address.setZipCode(source.zipCode);
        otcAddress.setPrimaryPhone(source.primaryPhone);
        otcAddress.setSecondaryPhone(source.secondaryPhone);
        return otcAddress;
    }
}
