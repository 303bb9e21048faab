/*
 * One payment line item; Gson writes nameStr as name, and prices are whole minor units.
 */
package ru.dalvanix.sdproject.Classes.API.Sberbank;

import com.google.gson.annotations.SerializedName;

public class SberbankItem {
    public int positionId;
    @SerializedName("name")
    public String nameStr;
    public int itemPrice;
    public int itemAmount;
    public String itemCode;
    public QuantityInfo quantity;
    public TaxInfo tax;

}
