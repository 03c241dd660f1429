package com.bratania.cube;

/**
 * The v4 registration screen (written here for its helpers AuthV4ResultHandler and AuthResultReceiver): the v5 screen,
 * with the v4 helpers' names for its members. Nothing in this v5 build starts it.
 */
public class Bratania_CubeA_v4_AuthActivity extends Bratania_CubeA_v5_AuthActivity {

    static void applyRootPath(Bratania_CubeA_v4_AuthActivity activity, String rootPath) {
        fillFormFromFile(activity, rootPath);
    }

    static void finishRegistration(Bratania_CubeA_v4_AuthActivity activity, String err, String details, String[] keys,
            String[] values, String ac, String ac2, String ac3, String spc1, String spc2, String spc3) {
        handleRegistrationResult(activity, err.isEmpty() ? "std" : "fail", err, details, keys, values, ac, ac2, ac3, spc1, spc2, spc3);
    }
}
