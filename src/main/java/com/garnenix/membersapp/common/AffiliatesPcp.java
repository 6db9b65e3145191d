/*
 * Plain data holder for the member's primary care physician. It has one getter and one setter per
 * field and no validation, so any field reads null, or 0 for the id, until something sets it.
 */
package com.garnenix.membersapp.common;

/**
 * The member's primary care physician.
 */
public class AffiliatesPcp {

    /**
     * Primitive, so it reads 0 until set, while every string field below reads null.
     */
    private int providerId;
    private String name;
    private String specialty;
    private String address;
    private String city;
    /**
     * The zip code, phone number, NPI and effective date are all strings, stored and returned
     * exactly as the setter received them, with no parsing or format check.
     */
    private String zipCode;
    private String phoneNumber;
    private String npi;
    /**
     * The date is not parsed here, so comparing or sorting by it is left to whoever reads it.
     */
    private String effectiveDate;

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNpi() {
        return npi;
    }

    public void setNpi(String npi) {
        this.npi = npi;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
