// Stand-in for the outside transpiler the project calls: the Babel setup it is asked to use.
package com.whitesource.transpiler.babel;

/**
 * Which Babel setup to run. The only one is React (JSX, automatic runtime) for Babel under node;
 * its options live in the node script (see transpile.js beside package.json).
 */
public final class BabelConfiguration {

    public static final BabelConfiguration REACT_CONF_FOR_NODEJS_BABEL = new BabelConfiguration();

    private BabelConfiguration() {
    }
}
