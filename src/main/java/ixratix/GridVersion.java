package ixratix;

/**
 * Version of the Dutch RDNAPTRANS grids; the number names the grid folder (assets_rdnaptrans2008,
 * assets_rdnaptrans2018). The ordinals select the transform engine: 1 the 2008 one, 2 the 2018 one.
 */
public enum GridVersion {
    none(0),
    v2008(2008),
    v2018(2018);

    private final int versionNumber;

    GridVersion(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getVersionNumber() {
        return versionNumber;
    }
}
