// Stand-in for the update library's look settings (the stand-in has one plain dialog).
package model;

public class UiConfig {
    private String uiType;

    public void setUiType(String uiType) { this.uiType = uiType; }
}
