package com.garnenix.membersapp.managers;

import android.content.Context;

import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.User;

import java.math.BigInteger;

/**
 * Caregiver read-only mode: while a caregiver views one of the members under his care, the member's
 * ids are kept here with the caregiver's own identity, which HeaderReadOnly copies back into User
 * when the caregiver leaves the member's view.
 */
public class CaregiverManager {

    private static CaregiverManager instance;

    private String memberProfileId;
    private int memberBeneficiaryId;
    private String displayName;
    private String username;
    private String genderShortName;
    private BigInteger totalRewardsPoints;
    private float starsRating;

    public static synchronized CaregiverManager getInstance() {
        if (instance == null) {
            instance = new CaregiverManager();
        }
        return instance;
    }

    public boolean isInReadOnlyMode() {
        return memberProfileId != null;
    }

    /**
     * A member's protected id (one of User.getMembers()) enters read-only mode for that member and
     * keeps the caregiver's identity; null leaves it. Either way the data cached for the previous
     * view is flagged stale.
     */
    public void setMemberProfileId(String memberProfileId, Context context) {
        User user = User.getInstance();
        if (memberProfileId != null && this.memberProfileId == null) {
            displayName = user.getDisplayName();
            username = user.getUsername();
            genderShortName = user.getGenderShortName();
            totalRewardsPoints = user.getTotalRewardsPoints();
            starsRating = user.getStarsRating();
        }
        memberBeneficiaryId = 0;
        if (memberProfileId != null && user.getMembers() != null) {
            for (Beneficiary member : user.getMembers()) {
                if (memberProfileId.equals(member.getBeneficiaryProtectedId())) memberBeneficiaryId = member.getBeneficiaryId();
            }
        }
        this.memberProfileId = memberProfileId;
        Helper.clearProfileFlags(context);
        Helper.cleanHealthFlags(context);
        Helper.clearServicesFlags(context);
        Helper.clearDirectoryFlags(context);
        Helper.clearRewardsFlags(context);
    }

    public String getMemberProfileId() {
        return memberProfileId;
    }

    public int getMemberBeneficiaryId() {
        return memberBeneficiaryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getGenderShortName() {
        return genderShortName;
    }

    public BigInteger getTotalRewardsPoints() {
        return totalRewardsPoints;
    }

    public float getStarsRating() {
        return starsRating;
    }
}
