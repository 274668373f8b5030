/*
 * Gson model of a customer's contact record. Each JSON key maps to a field through
 * @SerializedName, so the Java names can change freely. Only the first name has a setter; the
 * other fields are filled by parsing.
 */
package com.elrilin.mgc_gas_app.absher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so a record can be placed in an Intent or Bundle extra as one object.
 */
public class CustContactRecord implements Serializable {

    @SerializedName("FirstName") private String firstName;
    @SerializedName("LastName") private String lastName;
    @SerializedName("ContactEmail") private String contactEmail;
    @SerializedName("ContactDateOfBirth") private String contactDateOfBirth;
    @SerializedName("ContactGender") private String contactGender;
    /**
     * Integer city ID, the same kind of key that AbsherCity holds in CityID.
     */
    @SerializedName("CityID") private int cityID;
    @SerializedName("CustAddress") private String custAddress;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactDateOfBirth() {
        return contactDateOfBirth;
    }

    public String getContactGender() {
        return contactGender;
    }

    public int getCityID() {
        return cityID;
    }

    public String getCustAddress() {
        return custAddress;
    }
}
