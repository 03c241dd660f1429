package util;

public class CoordOriginWriter {
}
