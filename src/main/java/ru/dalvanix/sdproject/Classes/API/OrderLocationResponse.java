/*
 * Pairs a nullable Integer error with one OrderLocationResultInfo result.
 */
package ru.dalvanix.sdproject.Classes.API;

public class OrderLocationResponse {

    public Integer error;

    public OrderLocationResultInfo result;
}
