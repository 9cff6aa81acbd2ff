package com.belvator.security.suite.entities;

/**
 * A remote lock command from the server: the PIN that unlocks the device and whether an alert
 * sound was asked for.
 */
public class RemoteLockItem {
    private String _pinCode;
    private boolean _soundAlert;

    public RemoteLockItem(String pinCode, boolean soundAlert) {
        this._pinCode = pinCode;
        this._soundAlert = soundAlert;
    }

    public String get_pinCode() {
        return _pinCode;
    }
}
