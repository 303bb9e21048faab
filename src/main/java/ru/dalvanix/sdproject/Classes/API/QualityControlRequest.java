/*
 * Holds a brand id, a client name and phone, and a comment, all set once through its constructor.
 */
package ru.dalvanix.sdproject.Classes.API;

public class QualityControlRequest {

    public String brandId;

    public String cliendName;

    public String clientPhone;

    public String comment;

    public QualityControlRequest(String brandId, String clientName, String clientPhone, String comment){
        this.brandId = brandId;
        // The clientName argument is stored in the field cliendName.
        this.cliendName = clientName;
        this.clientPhone = clientPhone;
        this.comment = comment;
    }

}
