package com.garnenix.membersapp.components;

import com.garnenix.membersapp.common.Beneficiary;

import java.util.List;

/**
 * Delivery data of the beneficiary: home addresses, phones, saved delivery addresses, and how many
 * delivery addresses the plan allows.
 */
public class BeneficiaryDeliveryInfoResponseModel {
    public BeneficiaryModel beneficiary;
    public Integer limitOtcAddresses;

    public static class BeneficiaryModel {
        public List<AddressModel> addresses;
        public List<PhoneEntry> phones;
        public List<OTCBeneficiaryAddress> otcAddresses;
    }

    public static class AddressModel {
        public String addressLine1;
        public String addressLine2;
        public String city;
        public String state;
        public String zipCode;
    }

    public static class PhoneEntry {
        public PhoneModel phone;
    }

    public static class PhoneModel {
        public String phoneNumber;
    }

    /** primary: mark it as the delivery address type (2), the one the screens look for. */
    public static Beneficiary.Address convertBeneficiaryModelAddressToBeneficiaryAddress(AddressModel model, boolean primary) {
        Beneficiary.Address address = new Beneficiary.Address();
        address.setAddressLine1(model.addressLine1);
        address.setAddressLine2(model.addressLine2);
        address.setCountryName(model.city);
        address.setStateName(model.state);
        address.setZipCode(model.zipCode);
        if (primary) address.setAddressTypeId(2);
        return address;
    }
}
