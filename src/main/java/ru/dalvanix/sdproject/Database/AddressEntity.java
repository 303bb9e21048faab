/*
 * Stored address record that Realm persists as a RealmObject, with getters and setters generated
 * by Lombok. Two methods build the same comma-separated address text from city and street plus the
 * optional house, apartment, floor and room parts. They differ only in where the trailing comment
 * comes from: formatAddressString uses the stored comment, while formatAddressStringForAPI takes
 * one as an argument.
 */
package ru.dalvanix.sdproject.Database;

import io.realm.RealmObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddressEntity extends RealmObject {

    private String idString;

    private String city;
    private String street;
    private String house;
    private String apartment;
    private String floor;
    private String room;
    private String comment;

    public String formatAddressString(){
        // City and street are always written; a null city throws NullPointerException, and a null
        // street prints as null. E.g. city Moscow, street Lenina, house 5 gives Moscow, ул.
        // Lenina, д. 5.
        String formatString = this.getCity().concat(String.format(", ул. %s", this.getStreet()));
        // Each optional part is appended only when it is non-null and non-empty, always in the
        // order house, apartment, floor, room, comment.
        if (this.getHouse() != null && this.getHouse().length() > 0){
            formatString = formatString.concat(String.format(", д. %s", this.getHouse()));
        }
        if (this.getApartment() != null && this.getApartment().length() > 0){
            formatString = formatString.concat(String.format(", под. %s", this.getApartment()));
        }
        if (this.getFloor() != null && this.getFloor().length() > 0){
            formatString = formatString.concat(String.format(", эт. %s", this.getFloor()));
        }
        if (this.getRoom() != null && this.getRoom().length() > 0){
            formatString = formatString.concat(String.format(", кв. %s", this.getRoom()));
        }

        if (this.getComment() != null && this.getComment().length() > 0){
            formatString = formatString.concat(String.format(", комментарий: %s", this.getComment()));
        }
        return formatString;
    }

    public String formatAddressStringForAPI(String addressComment){
        // Follows the same steps as formatAddressString, so a change to a label or to the part
        // order must be made in both methods.
        String formatString = this.getCity().concat(String.format(", ул. %s", this.getStreet()));
        if (this.getHouse() != null && this.getHouse().length() > 0){
            formatString = formatString.concat(String.format(", д. %s", this.getHouse()));
        }
        if (this.getApartment() != null && this.getApartment().length() > 0){
            formatString = formatString.concat(String.format(", под. %s", this.getApartment()));
        }
        if (this.getFloor() != null && this.getFloor().length() > 0){
            formatString = formatString.concat(String.format(", эт. %s", this.getFloor()));
        }
        if (this.getRoom() != null && this.getRoom().length() > 0){
            formatString = formatString.concat(String.format(", кв. %s", this.getRoom()));
        }

        // The argument replaces the stored comment, so a null or empty argument drops the comment
        // even when one is stored.
        if (addressComment != null && addressComment.length() > 0){
            formatString = formatString.concat(String.format(", комментарий: %s", addressComment));
        }
        return formatString;
    }
}
