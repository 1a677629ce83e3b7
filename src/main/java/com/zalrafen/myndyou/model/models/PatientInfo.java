package com.zalrafen.myndyou.model.models;

/**
 * What the main screen shows for a date: the drive count and distance, or the walk distance.
 */
public class PatientInfo {
    private int numberOfDrives;
    private double totalDistance;

    public PatientInfo(int numberOfDrives, int totalDistance) {
        this.numberOfDrives = numberOfDrives;
        this.totalDistance = totalDistance;
    }

    public PatientInfo(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getNumberOfDrives() {
        return numberOfDrives;
    }

    public double getTotalDistance() {
        return totalDistance;
    }
}
