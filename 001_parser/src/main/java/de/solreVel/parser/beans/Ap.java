package de.solreVel.parser.beans;

/**
 * One access point as read by a parser and written as a placemark by Kml. The encryption is 0 for
 * an open network, 1 for WEP and 2 for WPA.
 */
public class Ap {

    private String essid;
    private String bssid;
    /**
     * Holds 0, 1 or 2 as described above; encryptionToString turns it into the text shown in a
     * placemark.
     */
    private int encryption;
    private double lat;
    private double lon;

    /**
     * Any code other than 1 or 2, including a negative one, reads as "none", so an unknown value
     * is shown as an open network.
     */
    public static String encryptionToString(int encryption) {
        switch (encryption) {
            case 1:
                return "WEP";
            case 2:
                return "WPA";
            default:
                return "none";
        }
    }

    public String getEssid() {
        return essid;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
