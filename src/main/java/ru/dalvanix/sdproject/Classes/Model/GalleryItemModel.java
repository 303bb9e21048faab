/*
 * One gallery picture with large and small image URLs and a sort order.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class GalleryItemModel {
    public String largeImg;
    public String smallImg;
    public int orderId;
}
