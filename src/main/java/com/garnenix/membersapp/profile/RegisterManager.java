package com.garnenix.membersapp.profile;

import androidx.fragment.app.Fragment;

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
    private String username;
    private String email;
    private String password;
    private String confirmPassword;
    private int currentStep;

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
        currentStep = 0;
    }

    /** The steps of the running flow; the last ones of a new account depend on the chosen type. */
    private String[] flow() {
        if (becomeCaregiverProcess) return new String[]{"memberId", "caregiverInfo"};
        if (becomeAffiliateProcess || addAffiliateProcess) return new String[]{"memberId", "beneficiaryInfo"};
        return new String[]{"type", "terms", "memberId", memberRegistration ? "beneficiaryInfo" : "caregiverInfo", "account", "questions"};
    }

    private Fragment step(int step) {
        switch (flow()[step - 1]) {
            case "type": return new RegisterTypeFragment();
            case "terms": return new TermsOfUseFragment();
            case "memberId": return new MemberIdFragment();
            case "beneficiaryInfo": return new BeneficiaryInfoFragment();
            case "caregiverInfo": return new CaregiverInfoFragment();
            case "account": return new AffiliateProfileFragment();
            default: return new SecurityQuestionsFragment();
        }
    }

    /** Moves to the following step (the last one stays) and returns its screen. */
    public Fragment nextStep() {
        currentStep = Math.min(currentStep + 1, flow().length);
        return step(currentStep);
    }

    /** Moves back one step (the first one stays) and returns its screen. */
    public Fragment prevStep() {
        currentStep = Math.max(currentStep - 1, 1);
        return step(currentStep);
    }

    /** 1 for the first step of the flow. */
    public int getCurrentStep() {
        return currentStep;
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

    public String getAffiliatePhone() {
        return affiliatePhone;
    }

    public String getAffiliateZipCode() {
        return affiliateZipCode;
    }

    public String getAffiliateDob() {
        return affiliateDob;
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

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    /** The account the new user signs in with, kept for the final account call. */
    public void setAccount(String username, String email, String password, String confirmPassword) {
        this.username = username;
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }
}
