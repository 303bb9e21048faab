/*
 * Holds the id of one category listed as additional for a brand.
 */
package ru.dalvanix.sdproject.Classes.Model;

public class AdditionalCategoryModel {
    public String catId;
}
