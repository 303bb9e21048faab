/*
 * Opening and closing times as strings, one pair of fields per weekday from Monday to Sunday; no
 * format is checked here.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class ShopHoursModel {
    public String mon_open;
    public String mon_close;
    public String tue_open;
    public String tue_close;
    public String wed_open;
    public String wed_close;
    public String thu_open;
    public String thu_close;
    public String fri_open;
    public String fri_close;
    public String sat_open;
    public String sat_close;
    public String sun_open;
    public String sun_close;
}
