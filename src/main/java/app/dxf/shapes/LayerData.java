package app.dxf.shapes;

public class LayerData {
    public static class Entry {}
    public static class LoadRequest {}
    public static class Command {}
}
