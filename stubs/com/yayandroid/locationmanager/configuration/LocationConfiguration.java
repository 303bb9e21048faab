// Stand-in for the location library's LocationConfiguration: the messages of its default setup.
package com.yayandroid.locationmanager.configuration;

/**
 * Holds the permission rationale and the GPS prompt; this replacement asks for neither, it only
 * reads what the device already allows.
 */
public class LocationConfiguration {

    private final String rationalMessage;
    private final String gpsMessage;

    LocationConfiguration(String rationalMessage, String gpsMessage) {
        this.rationalMessage = rationalMessage;
        this.gpsMessage = gpsMessage;
    }
}
