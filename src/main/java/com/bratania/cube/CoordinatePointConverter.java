package com.bratania.cube;

public class CoordinatePointConverter {
}
