/*
 * Holds coordinates as doubles, nullable Integer status and bearing, and a telephone string.
 */
package ru.dalvanix.sdproject.Classes.API;

public class OrderLocationResultInfo {

    public double lng;

    public double lat;

    public Integer status;

    public String telephone;

    public Integer bearing;
}
