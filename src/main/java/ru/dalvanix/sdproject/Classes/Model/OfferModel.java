/*
 * Plain data for one menu offer: category, texts, weight, price as a double, images and sort
 * order.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class OfferModel {
    public String catId;
    public String offerId;
    public String title;
    public String comment;
    public String weight;
    public double price;
    public String smallImg;
    public String largeImg;
    public int orderId;
}
