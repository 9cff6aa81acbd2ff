package com.belvator.security.suite.entities;

/**
 * The kinds of threat a scan reports, by the server's status code 1 to 4.
 */
public enum VirusType {
    INFECTED, OFFENSIVE_ADWARE, ADWARE, TRACKWARE
}
