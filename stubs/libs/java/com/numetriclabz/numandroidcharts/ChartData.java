package com.numetriclabz.numandroidcharts;

/**
 * STAND-IN for numAndroidCharts' ChartData (com.numetriclabz:numAndroidCharts), which cannot be
 * had here. Holds one chart value: the sector value a donut chart draws.
 */
public class ChartData {

    private float sectorValue;

    public ChartData() {
    }

    public void setSectorValue(float sectorValue) {
        this.sectorValue = sectorValue;
    }

    public float getSectorValue() {
        return sectorValue;
    }
}
