/*
 * Holds the list of payment line items that OrderBundle fills from the basket.
 */
package ru.dalvanix.sdproject.Classes.API.Sberbank;

import java.util.List;

public class CartItems {
    public List<SberbankItem> items;

}
