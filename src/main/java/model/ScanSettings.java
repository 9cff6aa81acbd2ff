package model;

public class ScanSettings {
    private byte version;
    private boolean enabled;
    private String label;

    /**
     * Defaults are disabled and version 3. label stays null until setLabel is called.
     */
    public ScanSettings() {
        setEnabled(false);
        setVersion((byte) 3);
    }

    public byte getVersion() {
        return version;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }



    public void setEnabled(boolean enabled) {
        this.enabled = enabled ;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
