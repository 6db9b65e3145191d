/*
 * Holds the member's overall stars rating together with the list of quality measures behind it.
 * The nested StarMeasure type describes each measure's id, name, completion flag and completion
 * date.
 */
package com.garnenix.membersapp.common;

import java.util.List;

/**
 * The member's stars rating and the measures behind it.
 */
public class StarsInfo {

    /**
     * A float, so a fractional rating such as 3.5 is kept exactly; it stays 0 until set.
     */
    private float starsRating;
    /**
     * Stays null until set; nothing here replaces it with an empty list.
     */
    private List<StarMeasure> starMeasures;

    public float getStarsRating() {
        return starsRating;
    }

    public void setStarsRating(float starsRating) {
        this.starsRating = starsRating;
    }

    public List<StarMeasure> getStarMeasures() {
        return starMeasures;
    }

    public void setStarMeasures(List<StarMeasure> starMeasures) {
        this.starMeasures = starMeasures;
    }

    /** One quality measure behind the rating. */
    public static class StarMeasure {

        private int measureId;
        private String name;
        private boolean completed;
        /**
         * Nothing here ties this date to the completed flag, so keep the two in step when setting
         * them.
         */
        private String completedDate;

        public int getMeasureId() {
            return measureId;
        }

        public void setMeasureId(int measureId) {
            this.measureId = measureId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isCompleted() {
            return completed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public String getCompletedDate() {
            return completedDate;
        }

        public void setCompletedDate(String completedDate) {
            this.completedDate = completedDate;
        }
    }
}
