package cg.cz.server;

/**
 * Odkud mxx soubor pochází: servr (web/package) nebo dialogup.
 */
public enum Origin {
    /**
     * Constant names are written verbatim into the origin attribute, so renaming them changes the
     * output.
     */
    cgmserver, dialogup
}
