package app.rotation;

/**
 * Methods used for horizontal transforms
 */
public enum CalcMethod {
    /**
     * Each constant is given a code: -1 for UNKNOWN and 0 to 20 for the others in declaration
     * order. The ordinal is therefore the code plus one; for example, BILINEAR has ordinal 4 and
     * code 3.
     */
    UNKNOWN(-1),
    GFXROTTRSL_OPT_CALCMETHOD_MONOSCALE(0),
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALE(1),
    GFXROTTRSL_OPT_CALCMETHOD_SCALEBYDIST(2),
    GFXROTTRSL_OPT_CALCMETHOD_BILINEAR(3), //bilinear coords transf
    GFXROTTRSL_OPT_CALCMETHOD_MONOSCALE2(4), //secondo metodo monoscala
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALEORTHO(5), //metodo dual-scala ortogonale
    GFXROTTRSL_OPT_CALCMETHOD_AFFINE(6), //matrice affine
    GFXROTTRSL_OPT_CALCMETHOD_MONOSCALE_WEIGHTED(7), //versione pesata
    GFXROTTRSL_OPT_CALCMETHOD_MONOSCALE2_WEIGHTED(8),//versione pesata
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALE_WEIGHTED(9), //duale con pesatura
    GFXROTTRSL_OPT_CALCMETHOD_RIGID_WEIGHTED(10),//trasformazioen rigida con pesatura
    GFXROTTRSL_OPT_CALCMETHOD_RIGID_WEIGHTED2(11),//trasformazioen rigida con pesatura - metodo 2
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALEORTHO_LINEARIZED_WEIGHTED_2015(12), //DUAL SCALE ORTOGONALE linearizzato, 2015 , pesatura
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALEORTHO_LINEARIZED_WEIGHTED2_2015(13), //DUAL SCALE ORTOGONALE linearizzato, 2015 , pesatura 2
    GFXROTTRSL_OPT_CALCMETHOD_ANTASOLDSTANDARD_NOSCALING(14), //Stesse modalità standard di ANTAS - non viene ricalcolata la risoluzione
    GFXROTTRSL_OPT_CALCMETHOD_ANTASOLDSTANDARD_MONOSCALE(15), //Stesse modalità standard di ANTAS - viene ricalcolata la risoluzione come unica media di tutti i punti
    GFXROTTRSL_OPT_CALCMETHOD_ANTASOLDSTANDARD_DUALSCALE(16), //Stesse modalità standard di ANTAS - le modalità comprendono il calcolo delle risoluzioni in X e in Y
    GFXROTTRSL_OPT_CALCMETHOD_AFFINE_WEIGHTED(17), //trasformazioen affine con pesatura
    GFXROTTRSL_OPT_CALCMETHOD_HOMOGRAPHY2D(18), // obbligatorio almeno 4 punti
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALEORTHO_LINEARIZED_WEIGHTED_2017(19), //DUAL SCALE semi-ORTOGONALE linearizzato, 2017 , pesatura
    GFXROTTRSL_OPT_CALCMETHOD_DUALSCALEORTHO_LINEARIZED_WEIGHTED2_2017(20); //DUAL SCALE semi-ORTOGONALE linearizzato, 2017 , pesatura 2

    /**
     * The code argument is not stored, so it cannot be read back from a constant. Only name() and
     * ordinal() are available.
     */
    CalcMethod(int defines) {
    }
}
