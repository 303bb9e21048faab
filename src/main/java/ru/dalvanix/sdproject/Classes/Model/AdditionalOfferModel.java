/*
 * Holds the id of one offer listed as additional for a brand.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class AdditionalOfferModel {
    public String offerId;
}
