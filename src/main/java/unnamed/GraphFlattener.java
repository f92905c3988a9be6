/*
 * Rewrites a control-flow node's nested expressions into a straight chain of temporary assignments
 * spliced into the graph just before the node. flattenNode detaches the node, and each visit
 * method receives, as its context argument, the node that the current piece must precede. After
 * the visit, the chain's head is reattached to the node's original predecessors. wrapNode
 * introduces a fresh temp name from the owning scope and linkSuccessor splices it in.
 * findChainHead requires the finished chain to be a simple linked list.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

final class GraphFlattener extends NodeVisitor {
    private Scope owner;

    GraphFlattener(Scope owner) {
        this.owner = owner;
    }

    /**
     * The edges are cleared first so that findChainHead stops at the new chain's head instead of
     * walking into the surrounding graph. The old predecessors are redirected from node to that
     * head, and node's successors are then restored.
     */
    public final AstNode flattenNode(AstNode node) {
        var predecessors = node.getPredecessors();
        node.setPredecessors(new HashSet<>());
        var successors = node.getSuccessors();
        node.setSuccessors(new HashSet<>());

        node.accept(this, null);

        var first = findChainHead(node);
        first.setPredecessors(predecessors);
        predecessors.forEach(p -> {
            p.getSuccessors().remove(node);
            p.getSuccessors().add(first);
        });

        node.setSuccessors(successors);

        return first;
    }

    /**
     * Follows the single-predecessor links back to a node that has none. It throws if any node on
     * the way has more than one predecessor.
     */
    private static AstNode findChainHead(AstNode head) {
        AstNode node = head;

        while (!node.getPredecessors().isEmpty()) {
            var predecessors = node.getPredecessors();
            if (predecessors.size() != 1) {
                throw new IllegalStateException("flattened cfg node should be a linked-list");
            }

            node = predecessors.iterator().next();
        }

        return node;
    }

    /**
     * Builds a binary node that assigns original to a fresh temp, copying original's scope and
     * position so the temp reports the same source location. Callers keep wrapper.left, the temp
     * name, in place of the original expression.
     */
    private BinaryNode wrapNode(AstNode original, AstNode e) {
        NameNode exp = new NameNode(this.owner.nextTempName());
        exp.container = original.container;
        exp.owner = original.owner;
        exp.setScope(original.getScope());
        exp.setStart(original.getStart());
        exp.end = original.end;

        BinaryNode wrapper = new BinaryNode(exp, original);
        if (original.owner != null)
            wrapper.container = original.owner.container;
        wrapper.owner = original.owner;
        wrapper.setScope(original.getScope());
        wrapper.setStart(original.getStart());

        if (e != null) {
            linkSuccessor(wrapper, e);
        }

        return wrapper;
    }

    /**
     * The left side is flattened first. If it is still a member access, it is turned into a temp
     * assignment ordered before e.
     */
    private AstNode processWrapper(BinaryNode e) {
        e.left = (AstNode) e.left.accept(this, e);
        if (e.left instanceof MemberAccessNode) {
            e.left = TempAssignmentNode.fromAssignment(wrapNode(e.left, e));
        }
        e.right = (AstNode) e.right.accept(this, e);

        return e;
    }

    private static boolean isTerminal(AstNode exp) {
        return exp.matchesAny(NameNode.class, Literal.class);
    }

    /**
     * Splices exp's chain in front of nex. The chain head inherits nex's predecessors, each of
     * which now has the head as its only successor, and exp becomes nex's sole predecessor. exp
     * must have no successors yet, and a null nex is a no-op.
     */
    private static void linkSuccessor(AstNode exp, AstNode nex) {
        if (nex == null) {
            return;
        }

        if (!exp.getSuccessors().isEmpty()) {
            throw new IllegalStateException("current successor will be overridden.");
        }

        var chainHead = findChainHead(exp);
        var nextPredecessors = nex.getPredecessors();

        chainHead.setPredecessors(nextPredecessors);
        nextPredecessors.forEach(p -> p.setSuccessors(Collections.singleton(chainHead)));

        exp.setSuccessors(Collections.singleton(nex));
        nex.setPredecessors(Collections.singleton(exp));
    }

    @Override
    public final Object visit(TemplateNode exp, Object ctx) {
        // Non-literal parts are flattened to run before the template's owner. The template itself
        // becomes one string built from each part's tree form.
        var nex = exp.owner;
        var sb = new StringBuilder();
        for (AstNode node : exp.items) {
            if (!(node instanceof StringValue)) {
                node.accept(this, nex);
                if (node.getSuccessors().isEmpty())
                    linkSuccessor(node, nex);
            }

            sb.append(node.toTreeString());
        }

        return new StringValue(sb.toString());
    }

    @Override
    public final Object visit(MapNode exp, Object ctx) {
        // An empty map yields a plain block with no temp and no graph change.
        if (exp.bindings.isEmpty()) {
            return new BlockNode();
        }

        var name = new NameNode(this.owner.nextTempName());

        // The chain starts by binding the temp to a new object, which the assignments fill in
        // source order, each value's own chain (a call, say) right before its assignment.
        var init = new BinaryNode(new NameNode(name.name), new BlockNode());
        init.owner = init;
        BinaryNode cur = init;
        List<BinaryNode> assignments = new ArrayList<>();
        assignments.add(init);
        for (NameNode key : exp.bindings.keySet()) {
            var assignment = new BinaryNode(TempAssignmentNode.fromAssignment(new BinaryNode(new NameNode(this.owner.nextTempName()), new MemberAccessNode(name, key.name))), exp.bindings.get(key));

            assignment.owner = assignment;

            linkSuccessor(cur, assignment);
            assignment.right = (AstNode) assignment.right.accept(this, assignment);

            assignments.add(assignment);
            cur = assignment;
        }

        var begin = assignments.get(0);
        var trueNex = exp.owner;
        // The map's owner loses its incoming edges, which move to the first assignment; the last
        // assignment becomes the owner's only predecessor.
        for (AstNode e : trueNex.getPredecessors()) {
            e.getSuccessors().remove(trueNex);
            e.getSuccessors().add(begin);
            begin.getPredecessors().add(e);
        }

        var last = assignments.get(assignments.size() - 1);
        trueNex.setPredecessors(Lists.newArrayList(new AstNode[]{last}));
        last.setSuccessors(Lists.newArrayList(new AstNode[]{trueNex}));

        return name;
    }

    @Override
    public final Object visit(AstNode exp, Object ctx) {
        return exp;
    }

    @Override
    public final Object visit(ExpressionNode exp, Object ctx) {
        exp.expression = (AstNode) exp.expression.accept(this, (AstNode) ctx);

        return exp;
    }

    @Override
    public final Object visit(MemberAccessNode exp, Object ctx) {
        // A member access on a plain name stays as it is. Any other target is flattened, assigned
        // to a temp placed before prev, and replaced by that temp's name.
        var prev = (AstNode) ctx;

        if (exp.target instanceof NameNode) {
            return exp;
        }

        var wrapper = wrapNode((AstNode) exp.target.accept(this, prev), prev);

        exp.target = wrapper.left;
        return exp;
    }

    @Override
    public final Object visit(ReturnNode exp, Object ctx) {
        // A child that is not a name or literal is computed into a temp placed just before the
        // return.
        exp.child = (AstNode) exp.child.accept(this, exp);
        if (!isTerminal(exp.child)) {
            exp.child = wrapNode(exp.child, exp).left;
        }
        return exp;
    }

    @Override
    public final Object visit(CallNode exp, Object ctx) {
        var nex = (AstNode) ctx;
        // A call that is its own owner already sits in the graph, so its parts chain directly
        // before the call and no extra link is added.
        if (exp.isSelfOwner()) {
            nex = exp;
        }

        var callee = (AstNode) exp.callee.accept(this, nex);
        if (!(callee instanceof NameNode)) {
            exp.callee = wrapNode(callee, exp).left;
        }

        var args = exp.getArguments();
        for (int i = 0; i < args.size(); ++i) {
            // Arguments other than names, literals and expression nodes are each evaluated into a
            // temp placed before the call, in argument order.
            var arg = (AstNode) args.get(i).accept(this, exp);
            if (!isTerminal(arg) && !arg.matchesAny(ExpressionNode.class)) {
                arg = wrapNode(arg, exp).left;
            }

            args.set(i, arg);
        }

        if (!exp.isSelfOwner())
            linkSuccessor(exp, nex);

        return exp;
    }

    @Override
    public final Object visit(LazyStringNode exp, Object ctx) {
        // Only a string that is not its own owner is linked in before the next node.
        var nex = (AstNode) ctx;

        if (!exp.isSelfOwner())
            linkSuccessor(exp, nex);

        return exp;
    }

    /**
     * A namespace import (`import * as ns`) is spliced in before its binding, as any import is.
     */
    @Override
    public final Object visit(DerivedStringNode exp, Object ctx) {
        return visit((LazyStringNode) exp, ctx);
    }

    /**
     * And nodes and binary nodes are flattened the same way: left side, then right.
     */
    @Override
    public final Object visit(AndNode exp, Object ctx) {
        return processWrapper(exp);
    }

    @Override
    public final Object visit(BinaryNode exp, Object ctx) {
        return processWrapper(exp);
    }


}
