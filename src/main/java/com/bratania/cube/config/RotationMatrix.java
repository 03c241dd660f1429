package com.bratania.cube.config;

public class RotationMatrix {
}
