/*
 * Plain data for one menu category with title, image and sort order.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class CategoryModel {
    public String catId;
    public String title;
    public String image;
    public int orderId;
}
