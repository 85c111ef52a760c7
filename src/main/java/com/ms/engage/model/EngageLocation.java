/*
 * A location fix: whether GPS is on, coordinates, a city and state label, and extras that default
 * to zero.
 */
package com.ms.engage.model;

public class EngageLocation {
    public boolean gpsTurnedOn;
    public double  latitude;
    public double  longitude;
    public String  cityState;

    // to store the additional info
    public long    timeStamp  =0;
    public int     accuracy   =0;
    public double  speed      =0;
    public double  bearing    =0;
}
