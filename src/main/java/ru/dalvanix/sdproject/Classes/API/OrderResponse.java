/*
 * Holds one public orderId string and nothing else.
 */
package ru.dalvanix.sdproject.Classes.API;

public class OrderResponse {

    public String orderId;
}
