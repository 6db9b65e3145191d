/*
 * Carries one encounter from the encounter calls to the screens. Several fields have only a getter
 * and are filled when the object is built, while the type, the diagnostics and the rating link can
 * be set afterwards. Putting the object into an Intent serializes every field, so each nested type
 * held here must be Serializable as well, or the write fails.
 */
package com.garnenix.membersapp.common;

import com.garnenix.membersapp.model.RatedEncounter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One encounter (visit) of the beneficiary, as the encounter calls return it. Serializable: it
 * travels as the "BeneficiaryEncounter" extra of the getEncounter broadcast.
 */
public class BeneficiaryEncounter implements Serializable {

    private int encounterId;
    /**
     * The type is text here, while EncountersReceiver and Beneficiary key encounter lists by an
     * int type.
     */
    private String encounterType;
    private String encounterDate;
    private Pcp pcp;
    /**
     * These are two separate fields: diagnoses holds Diagnosis objects and has only a getter,
     * while diagnostic holds plain strings and has only a setter.
     */
    private List<Diagnosis> diagnoses;
    private ArrayList<String> diagnostic;
    /**
     * A float, so fractional ratings such as 3.5 are kept; it reads 0 when it was never filled.
     */
    private float starsRating;
    private String comment;
    private String rateDate;
    private ArrayList<RateEncounterAnswer> rateEncounterAnswer;
    private RatedEncounter ratedEncounter;

    public int getEncounterId() {
        return encounterId;
    }

    public String getEncounterType() {
        return encounterType;
    }

    public void setEncounterType(String encounterType) {
        this.encounterType = encounterType;
    }

    public String getEncounterDate() {
        return encounterDate;
    }

    public Pcp getPcp() {
        return pcp;
    }

    public List<Diagnosis> getDiagnoses() {
        return diagnoses;
    }

    public void setDiagnostic(ArrayList<String> diagnostic) {
        this.diagnostic = diagnostic;
    }

    public float getStarsRating() {
        return starsRating;
    }

    public String getComment() {
        return comment;
    }

    public String getRateDate() {
        return rateDate;
    }

    public ArrayList<RateEncounterAnswer> getRateEncounterAnswer() {
        return rateEncounterAnswer;
    }

    public RatedEncounter getRatedEncounter() {
        return ratedEncounter;
    }

    public void setRatedEncounter(RatedEncounter ratedEncounter) {
        this.ratedEncounter = ratedEncounter;
    }

    /** The provider seen at the encounter. */
    public static class Pcp implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }
}
