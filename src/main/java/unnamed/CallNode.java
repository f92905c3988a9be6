/*
 * A call expression holding a callee, its argument nodes and a list of named parameter names,
 * which Gson reads under the key named_parameters. getChildren lists the arguments first and the
 * callee last.
 */
package unnamed;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CallNode extends Expression {

    public AstNode callee;

    @SerializedName("named_parameters")
    List<String> namedParameters = Collections.emptyList();
    protected List<AstNode> arguments;

    public CallNode() {}

    public CallNode(AstNode callee, List<AstNode> arguments) {
        this.arguments = arguments;
        this.callee = callee;
        this.namedParameters = Collections.emptyList();
    }

    public final List<AstNode> getArguments() {
        return arguments;
    }

    public final List<String> getNamedParameters() {
        // Returns a copy, so changes by callers never reach the stored list, whose default is an
        // immutable empty list.
        return new ArrayList<>(namedParameters);
    }

    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    @Override
    public Collection<AstNode> getChildren() {
        // The arguments list must be set before this runs, because Lists.newArrayList rejects a
        // null list; the copy lets the callee be appended without altering arguments.
        List<AstNode> children = Lists.newArrayList(this.arguments);
        children.add(this.callee);
        return children;
    }
}
