package model;

/** The project location of a local site. */
public class LocalSite {
    public double latitude;
    public double longitude;
    public double height;
}
