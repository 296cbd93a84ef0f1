/*
 * Holds one shared constant: a socket timeout value of 30000.
 */
package com.evdelia.CRBT;

public class CRBTConstants {
    public static final int socketTimeout = 30000;
}
