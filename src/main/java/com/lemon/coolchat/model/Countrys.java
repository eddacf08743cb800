package com.lemon.coolchat.model;

import java.util.List;

/**
 * The pay channels of one country.
 */
public class Countrys {

    private String country;
    private String countryName;
    /**
     * May be null. Nothing here replaces a missing list with an empty one.
     */
    private List<PayMentModel> payments;

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public List<PayMentModel> getPayments() {
        return payments;
    }
}
