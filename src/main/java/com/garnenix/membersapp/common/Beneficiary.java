/*
 * Holds the signed-in beneficiary's cached data for the session as one mutable object reached
 * through User, so getInstance and User.getBeneficiary() return the same instance. Many fields are
 * lists that a setter replaces whole and a getter returns as stored. Three maps key results by
 * encounter type, by benefit call or by service list name, so fetches for different keys do not
 * overwrite each other. The two ids fall back to User's basic profile unless they were set for a
 * member of a caregiver's list. Nested types model chronic conditions, drugs, addresses and
 * phones.
 */
package com.garnenix.membersapp.common;

import com.garnenix.membersapp.model.OtcBalance;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in beneficiary's cached data, held by User (User.getBeneficiary()). The handlers fill
 * it and set the matching Helper cache flag; the screens read it.
 */
public class Beneficiary {

    private BeneficiaryProduct product;
    /**
     * List fields start as null, not empty, so readers must check for null until the matching
     * handler has filled them.
     */
    private ArrayList<HealthConditions> healthConditions;
    private ArrayList<Drugs> drugs;
    /**
     * Same element type as drugs but a separate list, so filling one leaves the other untouched.
     */
    private ArrayList<Drugs> prescriptedMedications;
    /**
     * Kept as the raw Gson JsonArray rather than a model class, so readers parse its elements
     * themselves.
     */
    private JsonArray preventiveCareMeasures;
    /**
     * A single encounter, separate from the per-type map below; setting it does not touch that
     * map.
     */
    private BeneficiaryEncounter encounter;
    /**
     * The lab result list; the tests of one sample are held in laboratoryTests instead, so opening
     * a sample does not replace this list.
     */
    private ArrayList<LabResult> labResults;
    /**
     * Uses the same ProductBenefit type as the benefit balances map but its own field, so neither
     * overwrites the other.
     */
    private ArrayList<ProductBenefit> myExpensesSummary;
    private ArrayList<BeneficiaryPreAuthorization> preAuthorizations;
    private OtcBalance otcBalance;
    private List<EOBItem> eobItems;
    /**
     * The whole document is held in memory as one Base64 string, stored and returned as given,
     * without decoding.
     */
    private String eobDocBase64;
    private List<Address> addresses;
    private List<Phone> phoneNumbers;
    /** Encounters by encounter type (1 PCP, 2 specialist, ...). */
    private Map<Integer, ArrayList<BeneficiaryEncounter>> encounters = new HashMap<>();
    /** Tests of the lab sample last fetched (ActionGetLabResultDetailHandler). */
    private ArrayList<LaboratoryTest> laboratoryTests;
    /** Benefit balances by call: "moop", "pharmacy", "vision". */
    private Map<String, ArrayList<ProductBenefit>> benefitBalances = new HashMap<>();
    /**
     * Rewards and redeemed rewards are separate lists, each replaced whole by its own setter.
     */
    private ArrayList<Reward> redeemedRewards;
    private ArrayList<Reward> rewards;
    /** Lists no screen models yet, as the server sends them: "reimbursements", "referrals", "activities", "completedActivities". */
    private Map<String, JsonArray> serviceLists = new HashMap<>();

    /** The User's beneficiary, so that both ways of reaching it share one object. */
    public static Beneficiary getInstance() {
        // Goes through User on each call instead of holding its own static, so a beneficiary
        // replaced on User is seen at once.
        return User.getInstance().getBeneficiary();
    }

    /** Own ids only on the members of a caregiver's list (ActionGetMyMembersHandler). */
    private Integer beneficiaryId;
    /**
     * As with beneficiaryId, null here means the value on User's basic profile is used.
     */
    private String beneficiaryProtectedId;
    /**
     * These two fields have no setter, so this class never assigns them; they stay null unless
     * they are filled without going through the setters.
     */
    private String displayName;
    private String genderShortName;

    public String getDisplayName() {
        return displayName;
    }

    public String getGenderShortName() {
        return genderShortName;
    }

    /** The id lives on User (basic profile), except for a member of a caregiver's list. */
    public int getBeneficiaryId() {
        // Unboxes the Integer only when it is non-null. For example, a caregiver's member holding
        // 42 returns 42, while the signed-in beneficiary, whose field is null, returns User's id.
        return beneficiaryId != null ? beneficiaryId : User.getInstance().getBeneficiaryId();
    }

    public String getBeneficiaryProtectedId() {
        // Same fallback as getBeneficiaryId, but for the string id.
        return beneficiaryProtectedId != null ? beneficiaryProtectedId : User.getInstance().getBeneficiaryProtectedId();
    }

    public ArrayList<BeneficiaryEncounter> getEncounters(int encounterType) {
        // A type that was never stored, or was stored as null, reads as empty.
        ArrayList<BeneficiaryEncounter> list = encounters.get(encounterType);
        // The empty list is new and not stored, so adding to it changes nothing in the cache; a
        // stored list is returned itself, so changes made to it stay.
        return list == null ? new ArrayList<>() : list;
    }

    public void setEncounters(int encounterType, ArrayList<BeneficiaryEncounter> list) {
        // Replaces any list already held for that type while other types keep theirs; for example,
        // setting type 1 leaves type 2's list in place.
        encounters.put(encounterType, list);
    }

    public BeneficiaryProduct getProduct() {
        return product;
    }

    public void setProduct(BeneficiaryProduct product) {
        this.product = product;
    }

    public ArrayList<HealthConditions> getHealthConditions() {
        return healthConditions;
    }

    public void setHealthConditions(ArrayList<HealthConditions> healthConditions) {
        this.healthConditions = healthConditions;
    }

    public ArrayList<Drugs> getDrugs() {
        return drugs;
    }

    public void setDrugs(ArrayList<Drugs> drugs) {
        this.drugs = drugs;
    }

    public ArrayList<Drugs> getPrescriptedMedications() {
        return prescriptedMedications;
    }

    public void setPrescriptedMedications(ArrayList<Drugs> prescriptedMedications) {
        this.prescriptedMedications = prescriptedMedications;
    }

    public JsonArray getPreventiveCareMeasures() {
        return preventiveCareMeasures;
    }

    public void setPreventiveCareMeasures(JsonArray preventiveCareMeasures) {
        this.preventiveCareMeasures = preventiveCareMeasures;
    }

    public BeneficiaryEncounter getEncounter() {
        return encounter;
    }

    public void setEncounter(BeneficiaryEncounter encounter) {
        this.encounter = encounter;
    }

    public ArrayList<LabResult> getLabResults() {
        return labResults;
    }

    public void setLabResults(ArrayList<LabResult> labResults) {
        this.labResults = labResults;
    }

    public ArrayList<ProductBenefit> getMyExpensesSummary() {
        return myExpensesSummary;
    }

    public void setMyExpensesSummary(ArrayList<ProductBenefit> myExpensesSummary) {
        this.myExpensesSummary = myExpensesSummary;
    }

    public ArrayList<BeneficiaryPreAuthorization> getPreAuthorizations() {
        return preAuthorizations;
    }

    public void setPreAuthorizations(ArrayList<BeneficiaryPreAuthorization> preAuthorizations) {
        this.preAuthorizations = preAuthorizations;
    }

    public OtcBalance getOtcBalance() {
        return otcBalance;
    }

    public void setOtcBalance(OtcBalance otcBalance) {
        this.otcBalance = otcBalance;
    }

    public List<EOBItem> getEobItems() {
        return eobItems;
    }

    public void setEobItems(List<EOBItem> eobItems) {
        this.eobItems = eobItems;
    }

    public String getEobDocBase64() {
        return eobDocBase64;
    }

    public void setEobDocBase64(String eobDocBase64) {
        this.eobDocBase64 = eobDocBase64;
    }

    public ArrayList<LaboratoryTest> getLaboratoryTests() {
        return laboratoryTests;
    }

    public void setLaboratoryTests(ArrayList<LaboratoryTest> laboratoryTests) {
        this.laboratoryTests = laboratoryTests;
    }

    public ArrayList<ProductBenefit> getBenefitBalances(String key) {
        // Unlike getEncounters, this returns null for a key that was never set, so callers must
        // check for it.
        return benefitBalances.get(key);
    }

    public void setBenefitBalances(String key, ArrayList<ProductBenefit> balances) {
        // Keyed by call name, so a "vision" fetch replaces only the vision list.
        benefitBalances.put(key, balances);
    }

    public ArrayList<Reward> getRedeemedRewards() {
        return redeemedRewards;
    }

    public void setRedeemedRewards(ArrayList<Reward> redeemedRewards) {
        this.redeemedRewards = redeemedRewards;
    }

    public ArrayList<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<Reward> rewards) {
        this.rewards = rewards;
    }

    public JsonArray getServiceList(String key) {
        // Returns null for a key that was never set, as getBenefitBalances does.
        return serviceLists.get(key);
    }

    public void setServiceList(String key, JsonArray list) {
        serviceLists.put(key, list);
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public List<Phone> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<Phone> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /** A chronic condition of the clinical information. */
    public static class HealthConditions {

        private int beneficiaryChronicDiagnosisId;
        private String diagnosisTitle;
        private String diagnosisDescription;

        public int getBeneficiaryChronicDiagnosisId() {
            return beneficiaryChronicDiagnosisId;
        }

        public void setBeneficiaryChronicDiagnosisId(int beneficiaryChronicDiagnosisId) {
            this.beneficiaryChronicDiagnosisId = beneficiaryChronicDiagnosisId;
        }

        public String getDiagnosisTitle() {
            return diagnosisTitle;
        }

        public void setDiagnosisTitle(String diagnosisTitle) {
            this.diagnosisTitle = diagnosisTitle;
        }

        public String getDiagnosisDescription() {
            return diagnosisDescription;
        }

        public void setDiagnosisDescription(String diagnosisDescription) {
            this.diagnosisDescription = diagnosisDescription;
        }
    }

    /** A medication (clinical information or PCP medications). */
    public static class Drugs {

        private int drugId;
        private String drugName;
        private String drugType;
        private String drugStrength;
        /**
         * Quantity is a whole number, while strength and type are text kept as given.
         */
        private int drugQuantity;
        /**
         * The dispense date is a string and is not parsed or checked here.
         */
        private String dispenseDate;

        public int getDrugId() {
            return drugId;
        }

        public void setDrugId(int drugId) {
            this.drugId = drugId;
        }

        public String getDrugName() {
            return drugName;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public String getDrugType() {
            return drugType;
        }

        public void setDrugType(String drugType) {
            this.drugType = drugType;
        }

        public String getDrugStrength() {
            return drugStrength;
        }

        public void setDrugStrength(String drugStrength) {
            this.drugStrength = drugStrength;
        }

        public int getDrugQuantity() {
            return drugQuantity;
        }

        public void setDrugQuantity(int drugQuantity) {
            this.drugQuantity = drugQuantity;
        }

        public String getDispenseDate() {
            return dispenseDate;
        }

        public void setDispenseDate(String dispenseDate) {
            this.dispenseDate = dispenseDate;
        }
    }

    /** A postal address; addressTypeId 2 is the delivery address. */
    public static class Address {

        /**
         * An int, so an address whose type was never set reads 0 and is never taken for the
         * delivery address.
         */
        private int addressTypeId;
        private String addressLine1;
        private String addressLine2;
        private String countryName;
        private String stateName;
        private String zipCode;

        public int getAddressTypeId() {
            return addressTypeId;
        }

        public void setAddressTypeId(int addressTypeId) {
            this.addressTypeId = addressTypeId;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public void setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public void setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
        }

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public String getStateName() {
            return stateName;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }
    }

    /** A phone number of the beneficiary. */
    public static class Phone {

        private String phoneNumber;
        /**
         * Primitive, so a phone never marked reads false; this class does not limit a list to one
         * primary number.
         */
        private boolean primary;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public boolean isPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }
    }
}
