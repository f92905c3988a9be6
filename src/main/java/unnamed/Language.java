package unnamed;

/**
 * Languages known to the analysis.
 */
public enum Language {

    Python,
    JavaScript,
    DotNet;

    /**
     * returns a copy of the enum values
     *
     * @return the enum values
     */
    public static Language[] values2() {
        // Returns a new array, so changing it has no effect on the enum constants.
        return Language.values().clone();
    }
}
