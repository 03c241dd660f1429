package layer;

/** Stand-in for WorldWind Android (not served): a layer of the globe; it draws nothing. */
public class Layer {
    private String displayName = "";

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }
}
