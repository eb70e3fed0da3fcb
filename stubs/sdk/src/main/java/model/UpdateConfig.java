// Stand-in for the update library's behaviour settings.
package model;

public class UpdateConfig {
    private boolean checkWifi; // kept only: the stand-in downloads on any network
    private boolean needCheckMd5;
    private boolean force;

    public void setCheckWifi(boolean checkWifi) { this.checkWifi = checkWifi; }
    public void setNeedCheckMd5(boolean needCheckMd5) { this.needCheckMd5 = needCheckMd5; }
    public void setForce(boolean force) { this.force = force; }
    public boolean isNeedCheckMd5() { return needCheckMd5; }
    public boolean isForce() { return force; }
}
