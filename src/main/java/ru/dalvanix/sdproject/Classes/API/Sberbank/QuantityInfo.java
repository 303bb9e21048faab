/*
 * Quantity of one line item; Gson writes valueNumber under the key value.
 */
package ru.dalvanix.sdproject.Classes.API.Sberbank;

import com.google.gson.annotations.SerializedName;

public class QuantityInfo {
    @SerializedName("value")
    public int valueNumber;
    public String measure;
}
