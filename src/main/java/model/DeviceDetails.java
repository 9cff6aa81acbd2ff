/*
 * Serializable holder for a device's identity, account contact details and license state. It is
 * filled through its setters.
 */
package model;

import java.io.Serializable;

public class DeviceDetails implements Serializable {
    /**
     * Starts null until setPid is called. Like every field here, it has no default value.
     */
    private String pid;
    private String userName;
    private String phoneNumber;
    private String email;
    /**
     * Set through setToken. As a non-transient field it is included whenever the object is
     * serialized.
     */
    private String token;
    /**
     * Set through setLicenseKey and, like token, carried along by serialization.
     */
    private String licenseKey;
    /**
     * Defaults to false until setActive(true) is called.
     */
    private boolean active;

    public String getPid() {
        return pid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public boolean isActive() {
        return active;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
