/*
 * Holds a list of BrandModel items and one deliveryInfo string.
 */
package ru.dalvanix.sdproject.Classes.API;

import java.util.List;

import ru.dalvanix.sdproject.Classes.Model.BrandModel;

public class BrandsResponse {

    public List<BrandModel> brands;

    public String deliveryInfo;
}
