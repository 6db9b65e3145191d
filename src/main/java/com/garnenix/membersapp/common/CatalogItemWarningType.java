package com.garnenix.membersapp.common;

/**
 * The disclaimers a catalog item can carry, by the warningTypeId the catalog sends.
 */
public enum CatalogItemWarningType {
    NO_WARNING(0), DUAL_PURPOSE(1), PART_B_D(2), SAFE_PEOPLE_BLOOD_PRESSURE(3), SAFE_PEOPLE_DIABETES(4),
    HOME_DELIVERY(5), MINIMUM_POUND(6), REFRIGERATION_REQUIRED(7), IS_RESTRICTED(8);

    private final int warningTypeId;

    CatalogItemWarningType(int warningTypeId) {
        this.warningTypeId = warningTypeId;
    }

    /** An unknown id is no warning, never null. */
    public static CatalogItemWarningType getWarningType(int warningTypeId) {
        for (CatalogItemWarningType type : values()) {
            if (type.warningTypeId == warningTypeId) {
                return type;
            }
        }
        return NO_WARNING;
    }
}
