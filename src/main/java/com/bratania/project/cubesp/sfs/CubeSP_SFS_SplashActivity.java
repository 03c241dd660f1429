package com.bratania.project.cubesp.sfs;

import com.bratania.cube.SplashActivity;

/**
 * The start screen of the roof-trolley flavour, which BootstrapActivity enables instead of
 * SplashActivity. It runs the same steps; AppHelper.getMainIntent picks this flavour's main screen.
 */
public class CubeSP_SFS_SplashActivity extends SplashActivity {
}
