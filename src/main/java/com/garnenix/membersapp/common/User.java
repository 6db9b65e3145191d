/*
 * Keeps the signed-in user's session data in one shared, process-wide User. getInstance creates
 * that object lazily, getInstanceState reads it without creating it, and clearInstance drops it
 * and empties MessagesManager. Screens store and read profile, caregiver, provider-search and OTC
 * order data through the accessors. Some getters build empty objects on first access. The
 * beneficiary-id getters for caregiver mode send the lookup to CaregiverManager instead. clone
 * makes a shallow copy, so the copy and the original share every list and nested object.
 */
package com.garnenix.membersapp.common;

import android.content.Context;

import com.garnenix.membersapp.common.responses.SecurityQuestion;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.managers.MessagesManager;
import com.garnenix.membersapp.model.OTCCatalogBalance;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.model.OTCProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class User implements Cloneable {
    /**
     * Null until the first getInstance call, and null again after clearInstance. Every static
     * method here goes through this field.
     */
    private static User instance;
    private Role userRole;
    private int userId;
    private int beneficiaryId;
    private int question1Id;
    private int question2Id;
    private int question3Id;
    private float starsRating;
    private BigInteger totalRewardsPoints;
    private String username;
    private String displayName;
    private String beneficiaryProtectedId;
    private String genderShortName;
    private boolean isMember;
    private boolean isCaregiver;
    private StarsInfo starsInfo;
    private List<SecurityQuestion> securityQuestions;
    private AffiliatesPcp affiliatesPcp;
    private Beneficiary beneficiary;
    private ArrayList<Caregiver> caregivers;
    private Caregiver caregiver;
    private String frontCardImage = "";
    private String backCardImage = "";
    private ArrayList<Beneficiary> members;
    private ArrayList<UserMessage> messages;
    private ArrayList<Specialty> specialtiesList;
    private ArrayList<SpecialtyProviders> specialtyProviderByName;
    private ArrayList<TreeMap<String, ArrayList<SpecialtyProviders>>> specialtyProviderByCity;
    private SpecialtyProviders providerDetail;
    private String mainPhoneNumber;
    private List<OTCProvider> OtcProvider;
    private List<OTCCatalogBalance> OtcCatalogBalance;
    private OTCOrder otcOrder;
    private String temporaryProviderId;
    private String temporaryProtectedProviderId;
    private String medicareBI;
    private int activeOTCCatalogId;

    public int getActiveOTCCatalogId() {
        return activeOTCCatalogId;
    }

    public void setActiveOTCCatalogId(int activeOTCCatalogId) {
        this.activeOTCCatalogId = activeOTCCatalogId;
    }

    public Role getUserRole() {
        return userRole;
    }

    public void setUserRole(Role userRole) {
        this.userRole = userRole;
    }

    private List<CatalogItem> ItemsInCart = new ArrayList<CatalogItem>();

    /**
     * Later getInstance calls build a fresh, empty User. Code that still holds the old object
     * keeps its data.
     */
    public static void clearInstance() {
        instance = null;
        MessagesManager.clear(); // the user's inbox ends with the session
    }

    /**
     * Never returns null. Calling it after clearInstance, for example through hasFeature, quietly
     * starts a new empty session object.
     */
    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * Unlike getInstance, this returns null when no session object exists, so callers can test for
     * one without creating it.
     */
    public static User getInstanceState() {
        return instance;
    }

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

    /**
     * A caregiver in read-only mode gets the member profile id held by CaregiverManager instead of
     * their own. Every other user gets beneficiaryProtectedId.
     */
    public String getBeneficiaryProtectedIdForATuMesa() {
        if (this.isCaregiverATuMesaMode())
            return CaregiverManager.getInstance().getMemberProfileId();

        return this.getBeneficiaryProtectedId();
    }

    /**
     * Works the same way as the protected-id variant. For a caregiver in read-only mode, it
     * returns CaregiverManager's member beneficiary id instead of this user's beneficiaryId.
     */
    public int getBeneficiaryIdForATuMesa() {
        if (this.isCaregiverATuMesaMode())
            return CaregiverManager.getInstance().getMemberBeneficiaryId();

        return this.getBeneficiaryId();
    }

    public void setBeneficiaryProtectedId(String beneficiaryProtectedId) {
        this.beneficiaryProtectedId = beneficiaryProtectedId;
    }

    public String getGenderShortName() {
        return genderShortName;
    }

    public void setGenderShortName(String genderShortName) {
        this.genderShortName = genderShortName;
    }

    /**
     * Lazily creates and stores an empty Beneficiary, so this never returns null. Changes made to
     * the result persist in this User.
     */
    public Beneficiary getBeneficiary() {
        if (beneficiary == null) {
            beneficiary = new Beneficiary();
        }
        return beneficiary;
    }

    public void setBeneficiary(Beneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    /**
     * Builds a new list on each call. A placeholder question with id 0 and empty text sits at
     * index 0, followed by the stored questions. Three stored questions give four items, the real
     * ones at indexes 1 to 3. Adding to or removing from the result never changes the stored list.
     */
    public List<SecurityQuestion> getSecurityQuestions() {
        List<SecurityQuestion> items = new ArrayList<>();
        items.add(0, new SecurityQuestion(0,""));
        if (securityQuestions != null) {
            items.addAll(securityQuestions);
        }
        return items;
    }

    public void setSecurityQuestions(List<SecurityQuestion> securityQuestions) {
        this.securityQuestions = securityQuestions;
    }

    public String getMainPhoneNumber() {
        return mainPhoneNumber;
    }

    public void setMainPhoneNumber(String mainPhoneNumber) {
        this.mainPhoneNumber = mainPhoneNumber;
    }

    public int getQuestion1Id() {
        return question1Id;
    }

    public void setQuestion1Id(int question1Id) {
        this.question1Id = question1Id;
    }

    public int getQuestion3Id() {
        return question3Id;
    }

    public void setQuestion3Id(int question3Id) {
        this.question3Id = question3Id;
    }

    public int getQuestion2Id() {
        return question2Id;
    }

    public List<OTCProvider> getOtcProvider()
    {
        return OtcProvider;
    }

    public List<OTCCatalogBalance> getOtcCatalogBalance()
    {
        return OtcCatalogBalance;
    }

    public void setQuestion2Id(int question2Id) {
        this.question2Id = question2Id;
    }

    public StarsInfo getStarsInfo() {
        return starsInfo;
    }

    public void setStarsInfo(StarsInfo starsInfo) {
        this.starsInfo = starsInfo;
    }

    /**
     * Lazily creates and stores an empty AffiliatesPcp, so this never returns null.
     */
    public AffiliatesPcp getAffiliatesPcp() {
        if(affiliatesPcp == null) {
            affiliatesPcp = new AffiliatesPcp();
        }
        return affiliatesPcp;
    }

    public void setAffiliatesPcp(AffiliatesPcp affiliatesPcp) {
        this.affiliatesPcp = affiliatesPcp;
    }

    public ArrayList<Caregiver> getCaregivers() {
        return caregivers;
    }

    public void setCaregivers(ArrayList<Caregiver> caregivers) {
        this.caregivers = caregivers;
    }

    /**
     * Lazily creates and stores an empty Caregiver. This object is separate from the isCaregiver
     * flag and from the caregivers list.
     */
    public Caregiver getCaregiver() {
        if(caregiver == null) {
            caregiver = new Caregiver();
        }
        return caregiver;
    }

    public void setCaregiver(Caregiver caregiver) {
        this.caregiver = caregiver;
    }

    public String getFrontCardImage() {
        return frontCardImage;
    }

    public void setFrontCardImage(String frontCardImage) {
        this.frontCardImage = frontCardImage;
    }

    public String getBackCardImage() {
        return backCardImage;
    }

    public void setBackCardImage(String backCardImage) {
        this.backCardImage = backCardImage;
    }

    public BigInteger getTotalRewardsPoints() {
        return totalRewardsPoints;
    }

    public void setTotalRewardsPoints(BigInteger totalRewardsPoints) {
        this.totalRewardsPoints = totalRewardsPoints;
    }

    public ArrayList<Beneficiary> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Beneficiary> members) {
        this.members = members;
    }

    public ArrayList<UserMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<UserMessage> messages) {
        this.messages = messages;
    }

    public ArrayList<Specialty> getSpecialtiesList() {
        return specialtiesList;
    }

    public void setSpecialtiesList(ArrayList<Specialty> specialtiesList) {
        this.specialtiesList = specialtiesList;
    }

    public ArrayList<TreeMap<String, ArrayList<SpecialtyProviders>>> getSpecialtyProviderByCity() {
        return specialtyProviderByCity;
    }

    public void setSpecialtyProviderByCity(ArrayList<TreeMap<String, ArrayList<SpecialtyProviders>>> specialtyProviderByCity) {
        this.specialtyProviderByCity = specialtyProviderByCity;
    }

    public ArrayList<SpecialtyProviders> getSpecialtyProviderByName() {
        return specialtyProviderByName;
    }

    public void setSpecialtyProviderByName(ArrayList<SpecialtyProviders> specialtyProviderByName) {
        this.specialtyProviderByName = specialtyProviderByName;
    }

    public SpecialtyProviders getProviderDetail() {
        return providerDetail;
    }

    public void setProviderDetail(SpecialtyProviders providerDetail) {
        this.providerDetail = providerDetail;
    }

    public void setOtcProvider(List<OTCProvider> otcProvider) {
        OtcProvider = otcProvider;
    }

    public void setOtcCatalogBalance(List<OTCCatalogBalance> otcCatalogBalance) {
        OtcCatalogBalance = otcCatalogBalance;
    }

    public OTCOrder getOtcOrder() {
        return otcOrder;
    }

    public void setOtcOrder(OTCOrder otcOrder) {
        this.otcOrder = otcOrder;
    }

    public String getMedicareBI() {
        return medicareBI;
    }

    public void setMedicareBI(String medicareBI) {
        this.medicareBI = medicareBI;
    }

    //region Public Static Method(s)
    /**
     * Permite verificar si el usuario autenticado en la aplicación posee o no
     * un feature particular.
     * @param featureId El identificador del feature.
     * @return Si el usuario tiene el feature o no.
     */
    public static boolean hasFeature(int featureId) {

        // With no role, the answer is false. Otherwise the role's features are scanned in order
        // and the first id match returns true. Because this calls getInstance, using it without a
        // session creates an empty User, which then reports false.
        if(User.getInstance().getUserRole() != null) {
            // Recorrer los features de la instancia actual y verificar si existe el feature.
            for (Feature feature : User.getInstance().getUserRole().getFeatures()) {
                if (feature.getId() == featureId) {
                    return true;
                }
            }
        }

        return false;
    }
    //endregion

    @Override
    public User clone()  {
        // super.clone already copies every field, including the ones never re-set below, such as
        // activeOTCCatalogId, medicareBI and the temporary provider ids. The setters only assign
        // the same values again. Lists and nested objects are shared, not copied, so changing the
        // clone's members or caregivers changes the original's too. getAffiliatesPcp,
        // getBeneficiary and getCaregiver also create their empty defaults on the original if they
        // are null.
        try{
            User user =  (User) super.clone();
            user.setUserId(this.getUserId());
            user.setBeneficiaryId(this.getBeneficiaryId());
            user.setBeneficiaryProtectedId(this.getBeneficiaryProtectedId());
            user.setQuestion1Id(this.getQuestion1Id());
            user.setQuestion2Id(this.getQuestion2Id());
            user.setQuestion3Id(this.getQuestion3Id());
            user.setTotalRewardsPoints(this.getTotalRewardsPoints());
            user.setStarsRating(this.getStarsRating());
            user.setUsername(this.getUsername());
            user.setDisplayName(this.getDisplayName());
            user.setGenderShortName(this.getGenderShortName());
            user.setMember(this.isMember());
            user.setCaregiver(this.isCaregiver());
            user.setStarsRating(this.getStarsRating());
            // Reads the field directly, because getSecurityQuestions would add the placeholder
            // entry at index 0 and the clone would then hold it as a real question.
            user.setSecurityQuestions(this.securityQuestions);
            user.setAffiliatesPcp(this.getAffiliatesPcp());
            user.setBeneficiary(this.getBeneficiary());
            user.setStarsInfo(this.getStarsInfo());
            user.setCaregivers(this.getCaregivers());
            user.setMembers(this.getMembers());
            user.setCaregiver(this.getCaregiver());
            user.setFrontCardImage(this.getFrontCardImage());
            user.setBackCardImage(this.getBackCardImage());
            user.setMessages(this.getMessages());
            user.setSpecialtiesList(this.getSpecialtiesList());
            user.setSpecialtyProviderByName(this.getSpecialtyProviderByName());
            user.setSpecialtyProviderByCity(this.getSpecialtyProviderByCity());
            user.setProviderDetail(this.getProviderDetail());
            user.setMainPhoneNumber(this.getMainPhoneNumber());
            user.setOtcProvider(this.getOtcProvider());
            user.setOtcCatalogBalance(this.getOtcCatalogBalance());
            // Either branch gives the same reference, so the clone shares the original's order.
            // resetOrder on either object empties the cart for both.
            user.setOtcOrder(null != this.getOtcOrder() ? this.getOtcOrder() : null);
            user.setUserRole(this.getUserRole());
            return user;
        }
        catch (CloneNotSupportedException e)
        {
            // User implements Cloneable, so super.clone cannot throw here. The AssertionError only
            // marks a path that should never run.
            throw new AssertionError();
        }
    }

    public void setTemporaryProviderId(String temporaryProviderId)
    {
        this.temporaryProviderId = temporaryProviderId;
    }

    public String getTemporaryProviderId()
    {
        return this.temporaryProviderId;
    }

    public void setTemporaryProtectedProviderId(String temporaryProtectedProviderId)
    {
        this.temporaryProtectedProviderId = temporaryProtectedProviderId;
    }

    public String getTemporaryProtectedProviderId()
    {
        return this.temporaryProtectedProviderId;
    }

    /**
     * Keeps the order object but clears its payment method and empties both cart collections in
     * place. Any other holder of those same collections, such as a clone, also sees them emptied.
     * With no order, the call does nothing.
     */
    public static void resetOrder(User user) {
        if(user.getOtcOrder() != null){
            user.getOtcOrder().setPaymentMethod(null);
            if (user.getOtcOrder().getItemsInCart() != null){
                user.getOtcOrder().getItemsInCart().clear();
            }
            if (user.getOtcOrder().getItemsInCartMap() != null){
                user.getOtcOrder().getItemsInCartMap().clear();
            }
        }
    }

    /**
     * Clears only the payment method and leaves the cart untouched. With no order, the call does
     * nothing.
     */
    public static void resetPaymentMethod(User user){
        if(user.getOtcOrder() != null){
            user.getOtcOrder().setPaymentMethod(null);
        }
    }

    /**
     * Both conditions must hold. A caregiver who is not in CaregiverManager's read-only mode, or a
     * member, uses their own ids in the ATuMesa getters.
     */
    public boolean isCaregiverATuMesaMode() {
        return (this.isCaregiver() && CaregiverManager.getInstance().isInReadOnlyMode());
    }

    /**
     * Passes a null member profile id, along with the context, to CaregiverManager. Neither this
     * User's fields nor the isCaregiver flag changes.
     */
    public void resetCaregiverATuMesaMode(Context context) {
        CaregiverManager.getInstance().setMemberProfileId(null, context);
    }

    /**
     * Returns BigDecimal.ZERO when no order exists, so callers can add or compare totals without
     * first checking for a null order.
     */
    public BigDecimal getOtcOrderTotal() {
        return (null != this.otcOrder) ? this.otcOrder.getTotal() : BigDecimal.ZERO;
    }
}
