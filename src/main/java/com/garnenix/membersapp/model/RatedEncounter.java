/*
 * Read-only record of an encounter rating: the star count, free-text comments, the creation date
 * and the per-question answers. The class has no setters, so nothing here fills the fields.
 */
package com.garnenix.membersapp.model;

import com.garnenix.membersapp.common.RateEncounterAnswer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The member's rating of an encounter, as stored by the server.
 */
public class RatedEncounter implements Serializable {

    private int starsRating;
    private String comments;
    /**
     * Kept as the server's string; no date parsing happens here.
     */
    private String createdDate;
    private ArrayList<RateEncounterAnswer> answers;

    public int getStarsRating() {
        return starsRating;
    }

    public String getComments() {
        return comments;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public ArrayList<RateEncounterAnswer> getAnswers() {
        return answers;
    }
}
