package app.dxf.shapes;

public class DrawingLayer {
}
