package com.garnenix.membersapp.profile;

/**
 * State of the registration wizard: which flow runs (new member, new caregiver, a member becoming a
 * caregiver, a caregiver becoming a member, a caregiver adding a member) and what was entered so
 * far; RestApiManager sends the card number as MemberId.
 */
public class RegisterManager {

    private static RegisterManager instance;

    private boolean memberRegistration;
    private boolean becomeCaregiverProcess;
    private boolean becomeAffiliateProcess;
    private boolean addAffiliateProcess;
    private String affiliateCardNumber;
    private String affiliatePhone;
    private String affiliateZipCode;
    private String affiliateDob;
    private String caregiverFirstname;
    private String caregiverLastname;
    private String caregiverZipCode;
    private String caregiverPhone;

    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    /** Drops everything entered; the next getInstance starts afresh. */
    public static synchronized void cleanInstance() {
        instance = null;
    }

    public void initialize(boolean becomeCaregiver, boolean becomeAffiliate, boolean addAffiliate) {
        becomeCaregiverProcess = becomeCaregiver;
        becomeAffiliateProcess = becomeAffiliate;
        addAffiliateProcess = addAffiliate;
    }

    public boolean isMemberRegistration() {
        return memberRegistration;
    }

    public void setMemberRegistration(boolean memberRegistration) {
        this.memberRegistration = memberRegistration;
    }

    public boolean isBecomeCaregiverProcess() {
        return becomeCaregiverProcess;
    }

    public void setBecomeCaregiverProcess(boolean becomeCaregiverProcess) {
        this.becomeCaregiverProcess = becomeCaregiverProcess;
    }

    public boolean isBecomeAffiliateProcess() {
        return becomeAffiliateProcess;
    }

    public void setBecomeAffiliateProcess(boolean becomeAffiliateProcess) {
        this.becomeAffiliateProcess = becomeAffiliateProcess;
    }

    public boolean isAddAffiliateProcess() {
        return addAffiliateProcess;
    }

    public String getAffiliateCardNumber() {
        return affiliateCardNumber;
    }

    public void setAffiliateCardNumber(String affiliateCardNumber) {
        this.affiliateCardNumber = affiliateCardNumber;
    }

    public void setAffiliatePhone(String affiliatePhone) {
        this.affiliatePhone = affiliatePhone;
    }

    public void setAffiliateZipCode(String affiliateZipCode) {
        this.affiliateZipCode = affiliateZipCode;
    }

    public void setAffiliateDob(String affiliateDob) {
        this.affiliateDob = affiliateDob;
    }

    public String getCaregiverFirstname() {
        return caregiverFirstname;
    }

    public void setCaregiverFirstname(String caregiverFirstname) {
        this.caregiverFirstname = caregiverFirstname;
    }

    public String getCaregiverLastname() {
        return caregiverLastname;
    }

    public void setCaregiverLastname(String caregiverLastname) {
        this.caregiverLastname = caregiverLastname;
    }

    public String getCaregiverZipCode() {
        return caregiverZipCode;
    }

    public void setCaregiverZipCode(String caregiverZipCode) {
        this.caregiverZipCode = caregiverZipCode;
    }

    public String getCaregiverPhone() {
        return caregiverPhone;
    }

    public void setCaregiverPhone(String caregiverPhone) {
        this.caregiverPhone = caregiverPhone;
    }
}
