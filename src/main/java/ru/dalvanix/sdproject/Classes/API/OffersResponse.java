/*
 * Holds two public lists, CategoryModel items and OfferModel items, with no logic or link between
 * them.
 */
package ru.dalvanix.sdproject.Classes.API;

import java.util.List;

import ru.dalvanix.sdproject.Classes.Model.CategoryModel;
import ru.dalvanix.sdproject.Classes.Model.OfferModel;

public class OffersResponse {

    public List<CategoryModel> categories;

    public List<OfferModel> offers;
}
