/*
 * Plain holder of a window's id, name and URL, which start at -1 and empty strings rather than 0
 * and null.
 */
package com.garrevio.feportal.business.model;

public class ContainerInfo {
    public int windowId = -1;
    public String windowName = "";
    public String url = "";
}
