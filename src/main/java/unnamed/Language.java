/*
 * Enumerates three language constants: Python, JavaScript and DotNet.
 */
package unnamed;

public enum Language {

    Python,
    JavaScript,
    DotNet;
}
