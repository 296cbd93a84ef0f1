/*
 * Holds settings for one country: a code and three IP strings. They are public fields with
 * matching getters and setters that store and return values without checks.
 */
package com.evdelia.CRBT;

public class CountryDetails {
    /**
     * Public, so callers can also bypass the accessors.
     */
    public String countryCode, countryIP, countryContentIP, phoneManagerIP;

    public String getPhoneManagerIP() {
        return phoneManagerIP;
    }

    public void setPhoneManagerIP(String phoneManagerIP) {
        this.phoneManagerIP = phoneManagerIP;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryIP() {
        return countryIP;
    }

    public void setCountryIP(String countryIP) {
        this.countryIP = countryIP;
    }

    public String getCountryContentIP() {
        return countryContentIP;
    }

    public void setCountryContentIP(String countryContentIP) {
        this.countryContentIP = countryContentIP;
    }


}
