/*
 * Mutable bean for one laboratory test: three integer ids, its name, the latest result with
 * reference range, date and units, and two lists of TestHistory entries. Setters store what they
 * are given with no validation. Getters return the same list objects, so a caller's changes to a
 * returned list show in this object. On a fresh instance the ints are 0 and the other fields are
 * null until set.
 */
package com.garnenix.membersapp.common;

import java.util.ArrayList;

public class LaboratoryTest {

    private int testId;
    private int labTestId;
    private int sampleId;
    private String testName;
    private String lastResult;
    /**
     * Kept as text; nothing here parses it, so its format is whatever the caller supplies.
     */
    private String range;
    private String resultDate;
    private String units;
    private ArrayList<TestHistory> testHistory;
    private ArrayList<TestHistory> testHistoryLast;

    public int getTestId(){
        return testId;
    }
    public void setTestId(int testId){
        this.testId = testId;
    }
    public int getLabTestId(){
        return labTestId;
    }
    public void setLabTestId(int labTestId){
        this.labTestId = labTestId;
    }
    public int getSampleId(){
        return sampleId;
    }
    public void setSampleId(int sampleId){
        this.sampleId = sampleId;
    }
    public String getTestName(){
        return testName;
    }
    public void setTestName(String testName){
        this.testName = testName;
    }
    public String getLastResult(){
        return lastResult;
    }
    public void setLastResult(String lastResult){
        this.lastResult = lastResult;
    }
    public String getRange(){
        return range;
    }
    public void setRange(String range){
        this.range = range;
    }
    public String getResultDate(){
        return resultDate;
    }
    public void setResultDate(String resultDate){
        this.resultDate = resultDate;
    }
    public String getUnits(){
        return units;
    }
    public void setUnits(String units){
        this.units = units;
    }
    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public ArrayList<TestHistory> getTestHistory(){
        return testHistory;
    }
    public void setTestHistory(ArrayList<TestHistory> testHistory)
    {
        this.testHistory = testHistory;
    }
    public ArrayList<TestHistory> getTestHistoryLast(){
        return testHistoryLast;
    }
    public void setTestHistoryLast(ArrayList<TestHistory> testHistoryLast)
    {
        this.testHistoryLast = testHistoryLast;
    }
}
