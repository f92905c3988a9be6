/*
 * Scope for one parsed input file: the full path serves as its file name, while the inherited name
 * keeps only the last path element. Visitors go to their SourceFile overload. collectScopes merges
 * the inherited scope set with those of every child file, walking the child tree depth first, so a
 * single call on the root file returns scopes from the whole tree.
 */
package unnamed;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SourceFile is a scope for an input file, holding its path and its child files.
 */
public class SourceFile extends Scope {
    /**
     * Full input path. The name holds only its last element.
     */
    private String path;

    /**
     * Starts empty; every entry added here contributes its whole scope tree to collectScopes.
     */
    private List<SourceFile> children = new ArrayList<>();

    private Set<String> imports;
    private Set<String> exports;

    /**
     * Default class constructor
     */
    public SourceFile() {
        new HashSet<>();
        new HashSet<>();
    }

    /**
     * Class constructor receiving an input file.
     *
     * @param inputFilePath input file
     */
    public SourceFile(String inputFilePath) {
        new HashSet<>();
        new HashSet<>();
        // For example, "src/app/main.py" gives the name "main.py", while the path keeps the full
        // string.
        this.name = Paths.get(inputFilePath).getFileName().toString();
        // getFileName reads this field, so after the no-arg constructor it returns null.
        this.path = inputFilePath;
    }

    /**
     * This overridden method returns the path.
     *
     * @return the path of the input file of type String.
     */
    @Override
    public String getFileName() {
        // Returns the full path, not the short name.
        return path;
    }

    /**
     * This method calls the appropriate 'visit' method of the visitor and passes as an argument the current instance.
     *
     * @param visitor the passed visitor
     * @return the visitor's result
     */
    @Override
    public <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        // Returns whatever the visitor's SourceFile overload returns; the context passes through
        // unchanged.
        return visitor.visit(this, context);
    }

    /**
     * This method collects the scopes of the current file and of all of its child files.
     *
     * @return collection of scopes of the file.
     */
    @Override
    public Set<Scope> collectScopes() {
        // The superclass set is added to in place, so it must be mutable.
        Set<Scope> scopes = super.collectScopes();
        // Recurses into child files, so scopes from the whole file tree end up in one set.
        children.forEach(m -> scopes.addAll(m.collectScopes()));
        return scopes;
    }
}
