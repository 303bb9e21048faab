/*
 * Holds a payment form URL plus an error code and message, all strings.
 */
package ru.dalvanix.sdproject.Classes.API.Sberbank;

public class RegisterResponse {
    public String formUrl;
    public String errorCode;
    public String errorMessage;
}
