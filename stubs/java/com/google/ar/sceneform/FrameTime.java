package com.google.ar.sceneform;

// Stand-in for Sceneform's FrameTime (Sceneform is not served): the time of one frame update.
public class FrameTime {
}
