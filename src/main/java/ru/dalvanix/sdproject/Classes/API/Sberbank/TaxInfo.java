/*
 * Tax data for one line item; OrderBundle always sets taxType 0.
 */
package ru.dalvanix.sdproject.Classes.API.Sberbank;

public class TaxInfo {
    public int taxType;

}
