/*
 * Integer codes for kinds of network connection, with 0 meaning no connection.
 */
package com.garrevio.feportal.util;

public interface ConnectType {
    int CT_NONE = 0;//network is not connected

    int CT_GPRS = 1;
    int CT_WIFI = 2;
    int CT_GPRS_WAP = 3;
    int CT_GPRS_NET = 4;
    int CT_3G_NET = 5;

}
