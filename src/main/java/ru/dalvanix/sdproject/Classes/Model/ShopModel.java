/*
 * One shop with contact data, latitude and longitude, and opening hours.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class ShopModel {
    public String cafeId;
    public String title;
    public String address;
    public String phone;
    public double lat;
    public double lng;
    public ShopHoursModel hours;

}
