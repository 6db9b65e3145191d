/*
 * Mutable holder for one user's basic profile: ids, display names, membership and caregiver flags,
 * reward points, plan and location details. Each field has a getter and setter that read or
 * overwrite it with no checks. Fields that are never set read as 0, 0.0f, false or null, depending
 * on their type.
 */
package com.garnenix.membersapp.common.responses;

import java.math.BigInteger;

public class BasicProfileResponse {
    private int userId;
    /**
     * Stored as a float, so fractional ratings such as 4.5 are kept as given.
     */
    private float starsRating;
    private String username;
    private String displayName;
    private boolean isMember;
    private boolean isCaregiver;
    /**
     * The numeric id and the protected string id are separate fields; setting one never changes
     * the other.
     */
    private int beneficiaryId;
    private String beneficiaryProtectedId;
    /**
     * BigInteger gives the point total no fixed upper bound, unlike the int fields here. Its
     * accessors are spelled getTotalRewardsPoints and setTotalRewardsPoints, with an extra s.
     */
    private BigInteger totalRewardPoints;
    private String genderShortName;
    private String healthPlan;
    private String pcp;
    private int age;
    private String city;
    private String medicareBeneficiaryIdentifier;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public float getStarsRating() {
        return starsRating;
    }

    public void setStarsRating(float starsRating) {
        this.starsRating = starsRating;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMember() {
        return isMember;
    }

    /**
     * The boolean setters drop the is prefix: setMember writes isMember and setCaregiver writes
     * isCaregiver, matching the isMember() and isCaregiver() getters.
     */
    public void setMember(boolean member) {
        isMember = member;
    }

    public boolean isCaregiver() {
        return isCaregiver;
    }

    public void setCaregiver(boolean caregiver) {
        isCaregiver = caregiver;
    }

    public int getBeneficiaryId() {
        return beneficiaryId;
    }

    public void setBeneficiaryId(int beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getBeneficiaryProtectedId() {
        return beneficiaryProtectedId;
    }

    public void setBeneficiaryProtectedId(String beneficiaryProtectedId) {
        this.beneficiaryProtectedId = beneficiaryProtectedId;
    }

    /**
     * BigInteger is immutable, so callers that hold the returned value cannot change the stored
     * total through it.
     */
    public BigInteger getTotalRewardsPoints() {
        return totalRewardPoints;
    }

    public void setTotalRewardsPoints(BigInteger totalRewardPoints) {
        this.totalRewardPoints = totalRewardPoints;
    }

    public String getGenderShortName() {
        return genderShortName;
    }

    public void setGenderShortName(String genderShortName) {
        this.genderShortName = genderShortName;
    }

    public String getHealthPlan() {
        return healthPlan;
    }

    public void setHealthPlan(String healthPlan) {
        this.healthPlan = healthPlan;
    }

    public String getPcp() {
        return pcp;
    }

    /**
     * The city accessors sit between getPcp and setPcp; the order of members has no effect.
     */
    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public void setPcp(String pcp) {
        this.pcp = pcp;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getMedicareBeneficiaryIdentifier() {
        return medicareBeneficiaryIdentifier;
    }

    public void setMedicareBeneficiaryIdentifier(String medicareBeneficiaryIdentifier) {
        this.medicareBeneficiaryIdentifier = medicareBeneficiaryIdentifier;
    }
}
