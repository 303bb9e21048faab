/*
 * Holds an order id, an integer rating and a comment string.
 */
package ru.dalvanix.sdproject.Classes.API;

public class OrderFeedbackRequest{

    public String orderId;

    public int rating;

    public String comment;
}
