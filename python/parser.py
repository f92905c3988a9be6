"""Python front end: parser.py FILE [BASE_DIR | IMPORTS_JSON] prints one JSON object, the FILE
scope that PythonParser.java reads with Gson. Statements become one linear cfg list per scope,
definitions go to subScopes, and collection displays, subscripts, iteration and unpacking become
calls on WSCollection (python_core/whitesource_runtime.py)."""
import ast
import importlib.util
import json
import math
import os
import sys

# The JVM runs with the project folder (the parent of python/) as its working directory.
PROJECT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SITE_DIRS = ("site-packages", "dist-packages")
WALK_LIMIT = 2000  # directories visited when looking for vendored site-packages


def log(message):
    print(message, file=sys.stderr)


def absolute(path):
    """Makes a path absolute; a relative one is taken against the JVM working directory first."""
    if os.path.isabs(path):
        return path
    candidate = os.path.abspath(os.path.join(PROJECT, path))
    return candidate if os.path.exists(candidate) else os.path.abspath(path)


def package_root(directory):
    """The parent of the topmost package holding directory (directory itself if not a package)."""
    while os.path.isfile(os.path.join(directory, "__init__.py")):
        parent = os.path.dirname(directory)
        if parent == directory:
            break
        directory = parent
    return directory


def project_roots(directory):
    """Import roots for a folder: itself, its package root and site-packages folders below it."""
    roots = [directory, package_root(directory)]
    for count, (folder, dirs, _) in enumerate(os.walk(directory)):
        if count >= WALK_LIMIT:
            break
        keep = []
        for name in sorted(dirs):
            if name.startswith(".") or name == "__pycache__":
                continue
            if name in SITE_DIRS:
                roots.append(os.path.join(folder, name))
            else:
                keep.append(name)
        dirs[:] = keep
    return roots


class Resolver:
    """Maps module names to absolute .py paths, probing the import roots in order."""

    def __init__(self, path, argument):
        self.path = os.path.abspath(path)
        folder = os.path.dirname(path)
        roots = [folder, package_root(folder)]
        if argument:
            argument = absolute(argument)
            if os.path.isdir(argument):
                roots += project_roots(argument)
            elif os.path.isfile(argument):
                try:
                    with open(argument, encoding="utf-8") as handle:
                        roots += [r for r in json.load(handle).get("roots", []) if isinstance(r, str)]
                except (OSError, ValueError, AttributeError) as error:
                    log(f"ignoring {argument}: {error}")
        self.folder = folder
        self.roots = [r for r in dict.fromkeys(os.path.abspath(r) for r in roots) if os.path.isdir(r)]

    @staticmethod
    def find(base, dotted):
        path = os.path.join(base, *dotted.split(".")) if dotted else base
        candidates = [path + ".py"] if dotted else []
        for candidate in candidates + [os.path.join(path, "__init__.py")]:
            if os.path.isfile(candidate):
                return os.path.abspath(candidate)
        return None

    def resolve(self, dotted, level=0):
        if level:
            base = self.folder
            for _ in range(level - 1):
                base = os.path.dirname(base)
            return self.find(base, dotted)
        for root in self.roots:
            found = self.find(root, dotted)
            if found:
                return found
        return None

    def binds(self, path, name):
        """Whether the module at path, another than the one converted, binds name at its top
        level: def, class, assignment, import."""
        if not path or path == self.path:
            return False
        try:
            with open(path, "rb") as handle:
                body = ast.parse(handle.read(), filename=path).body
        except (OSError, SyntaxError, ValueError):
            return False
        names = set()
        for s in body:
            if isinstance(s, (ast.Import, ast.ImportFrom)):
                names.update((a.asname or a.name).split(".")[0] for a in s.names)
            elif isinstance(s, (ast.FunctionDef, ast.AsyncFunctionDef, ast.ClassDef)):
                names.add(s.name)
            elif isinstance(s, (ast.Assign, ast.AnnAssign, ast.AugAssign)):
                names.update(n.id for n in ast.walk(s)
                             if isinstance(n, ast.Name) and isinstance(n.ctx, ast.Store))
        return name in names


def literal_fields(value):
    """literalType and value of a constant; values JSON or Java cannot hold are omitted."""
    if isinstance(value, bool):
        return {"literalType": "BOOL", "value": value}
    if isinstance(value, int):
        return {"literalType": "INT", **({"value": value} if -2**63 <= value < 2**63 else {})}
    if isinstance(value, float):
        return {"literalType": "FLOAT", **({"value": value} if math.isfinite(value) else {})}
    if isinstance(value, complex):
        return {"literalType": "FLOAT"}
    if isinstance(value, str):
        return {"literalType": "STR", "value": value}
    if isinstance(value, bytes):
        return {"literalType": "BYTES", "value": value.decode("latin-1")}
    return {"literalType": "NONE"}  # None and Ellipsis


class Converter:
    """Lowers an ast.Module to the JSON node tree. self.cfg and self.subs belong to the scope
    being built; hoisted temporaries (_ws_py_N) are appended to self.cfg."""

    def __init__(self, text, resolver):
        self.lines = text.split("\n")
        self.encoded = {}
        self.resolver = resolver
        self.temps = 0
        self.calls = set()  # call starts already used: they key the varargs carriers
        self.cfg, self.subs = [], []
        self.in_class = False  # whether the statements being lowered form a class body

    # Positions: 1-based lines, character columns (ast gives UTF-8 byte offsets).
    def column(self, line, offset):
        if line not in self.encoded:
            text = self.lines[line - 1] if 0 < line <= len(self.lines) else ""
            self.encoded[line] = text.encode("utf-8")
        return len(self.encoded[line][:offset].decode("utf-8", "ignore"))

    def start(self, node):
        return node.lineno, self.column(node.lineno, node.col_offset)

    def end(self, node):
        return node.end_lineno, self.column(node.end_lineno, node.end_col_offset)

    @staticmethod
    def place(node, start, end):
        node["start"] = {"line": start[0], "column": start[1]}
        if end > start:
            node["end"] = {"line": end[0], "column": end[1]}
        return node

    def mk(self, src, node_type, **fields):
        """A node placed like src: an ast node, or an emitted node whose positions are copied."""
        node = {"node_type": node_type, **fields}
        if isinstance(src, dict):
            node.update({k: src[k] for k in ("start", "end") if k in src})
            return node
        return self.place(node, self.start(src), self.end(src))

    def name(self, src, name):
        return self.mk(src, "IDENTIFIER", name=name)

    def literal(self, src, value):
        return self.mk(src, "LITERAL", **literal_fields(value))

    def call(self, src, callee, arguments, names=(), end_src=None):
        """METHOD_INVOCATION starting at src; the start is moved right until no other call of
        this file has it."""
        line, column = self.start(src)
        while (line, column) in self.calls:
            column += 1
        self.calls.add((line, column))
        node = {"node_type": "METHOD_INVOCATION", "callee": callee, "arguments": arguments,
                "named_parameters": list(names)}
        return self.place(node, (line, column), self.end(end_src or src))

    def assignment(self, src, left, right):
        self.cfg.append(self.mk(src, "ASSIGNMENT", left=left, right=right))

    # Helpers for the places the Java flattener does not descend into.
    def hoist(self, node):
        self.temps += 1
        name = f"_ws_py_{self.temps}"
        self.assignment(node, self.mk(node, "IDENTIFIER", name=name), node)
        return self.mk(node, "IDENTIFIER", name=name)

    def simple(self, node):
        return node if node["node_type"] in ("IDENTIFIER", "LITERAL") else self.hoist(node)

    def composite(self, src, nodes):
        return self.mk(src, "COMPOSITE", children=[self.simple(n) for n in nodes])

    def unpack(self, src, value):
        target = self.expr(value)
        if target["node_type"] != "IDENTIFIER":
            target = self.hoist(target)
        return self.mk(src, "UNPACK_ARG", exp=target)

    def builder(self, src, arguments):
        return self.call(src, self.name(src, "WSCollection"), arguments)

    def get_item(self, target, key, src, end_src=None):
        member = self.mk(target, "MEMBER_EXPRESSION", target=target, label="__getitem__")
        return self.call(src, member, [key], end_src=end_src)

    def set_item(self, target, key, value, src, end_src=None):
        member = self.mk(target, "MEMBER_EXPRESSION", target=target, label="__setitem__")
        self.cfg.append(self.call(src, member, [key, value], end_src=end_src))

    def emit(self, node):
        """Keeps the calls of a value nobody uses as cfg statements."""
        if node["node_type"] == "METHOD_INVOCATION":
            self.cfg.append(node)
        elif node["node_type"] == "MEMBER_EXPRESSION":
            self.emit(node["target"])

    def effect(self, expr):
        if expr is not None:
            self.emit(self.expr(expr))

    # Scopes.
    def scope(self, node, build):
        saved = self.cfg, self.subs
        self.cfg, self.subs = [], []
        build()
        if self.cfg:
            node["cfg"] = self.cfg
        if self.subs:
            node["subScopes"] = self.subs
        self.cfg, self.subs = saved
        return node

    def module(self, tree, path):
        node = {"node_type": "FILE", "name": os.path.basename(path), "path": path}
        last = len(self.lines) - 1 if len(self.lines) > 1 and not self.lines[-1] else len(self.lines)
        self.place(node, (1, 0), (last, len(self.lines[last - 1])))
        return self.scope(node, lambda: self.stmts(tree.body))

    def method(self, src, name, args, build, static=False):
        """METHOD: parameters, *args in varargName, **kwargs in kwargName, and the
        defaults as DEFAULT_ASSIGNMENTs ahead of the body."""
        node = self.mk(src, "METHOD", name=name)
        items = (["_ws_receiver"] if static else []) + [
            a.arg for a in args.posonlyargs + args.args + args.kwonlyargs]
        if items:
            node["parameters"] = items
        if args.vararg:
            node["varargName"] = args.vararg.arg
        if args.kwarg:
            node["kwargName"] = args.kwarg.arg
        positional = args.posonlyargs + args.args
        defaults = list(zip(positional[len(positional) - len(args.defaults):], args.defaults))
        defaults += [(a, d) for a, d in zip(args.kwonlyargs, args.kw_defaults) if d is not None]

        def body():
            for arg, default in defaults:
                value = self.simple(self.expr(default))
                assign = {"node_type": "DEFAULT_ASSIGNMENT", "left": self.name(arg, arg.arg),
                          "right": value}
                self.cfg.append(self.place(assign, self.start(arg), self.end(default)))
            build()
        return self.scope(node, body)

    def decorate(self, definition):
        """f = dec(f) for each decorator, innermost first."""
        for decorator in reversed(definition.decorator_list):
            call = self.call(decorator, self.expr(decorator),
                             [self.name(decorator, definition.name)])
            self.assignment(decorator, self.name(definition, definition.name), call)

    # Statements.
    def stmts(self, body):
        for statement in body:
            getattr(self, "s_" + type(statement).__name__, lambda s: None)(statement)

    def s_Expr(self, s):
        self.effect(s.value)

    def s_Assign(self, s):
        value = self.expr(s.value)
        if len(s.targets) > 1:
            value = self.simple(value)
        for target in s.targets:
            self.assign(target, value, s)

    def s_AnnAssign(self, s):
        if s.value is not None:
            self.assign(s.target, self.expr(s.value), s)

    def assign(self, target, value, src):
        if isinstance(target, ast.Name):
            self.assignment(src, self.name(target, target.id), value)
        elif isinstance(target, ast.Attribute):
            member = self.mk(target, "MEMBER_EXPRESSION", target=self.expr(target.value),
                             label=target.attr)
            self.assignment(src, member, value)
        elif isinstance(target, ast.Subscript):
            self.set_item(self.expr(target.value), self.expr(target.slice), value,
                          target.slice, target)
        elif isinstance(target, (ast.Tuple, ast.List)):
            whole = value if value["node_type"] == "IDENTIFIER" else self.hoist(value)
            for index, element in enumerate(target.elts):
                if isinstance(element, ast.Starred):
                    self.assign(element.value, whole, element)
                else:
                    item = self.get_item(whole, self.literal(element, index), element)
                    self.assign(element, item, element)
        elif isinstance(target, ast.Starred):
            self.assign(target.value, value, src)

    def s_AugAssign(self, s):
        target, value = s.target, self.simple(self.expr(s.value))
        if isinstance(target, ast.Name):
            self.assignment(s, self.name(target, target.id),
                            self.composite(s, [self.name(target, target.id), value]))
        elif isinstance(target, ast.Attribute):
            owner = self.simple(self.expr(target.value))
            member = self.mk(target, "MEMBER_EXPRESSION", target=owner, label=target.attr)
            self.assignment(s, member, self.composite(s, [member, value]))
        elif isinstance(target, ast.Subscript):
            owner = self.simple(self.expr(target.value))
            key = self.simple(self.expr(target.slice))
            current = self.get_item(owner, key, target.slice, target)
            self.set_item(owner, key, self.composite(s, [current, value]), target.slice, target)

    def s_Return(self, s):
        child = self.expr(s.value) if s.value else self.literal(s, None)
        self.cfg.append(self.mk(s, "RETURN", child=child))

    def s_If(self, s):
        self.effect(s.test)
        self.stmts(s.body)
        self.stmts(s.orelse)

    s_While = s_If

    def s_For(self, s):
        self.assign(s.target, self.get_item(self.expr(s.iter), self.literal(s.target, 0),
                                            s.target), s.target)
        self.stmts(s.body)
        self.stmts(s.orelse)

    s_AsyncFor = s_For

    def s_With(self, s):
        for item in s.items:
            value = self.expr(item.context_expr)
            if item.optional_vars is None:
                self.emit(value)
            else:
                self.assign(item.optional_vars, value, item.context_expr)
        self.stmts(s.body)

    s_AsyncWith = s_With

    def s_Try(self, s):
        self.stmts(s.body)
        for handler in s.handlers:
            if handler.type is not None:
                kinds = handler.type.elts if isinstance(handler.type, ast.Tuple) else [handler.type]
                values = [self.expr(k) for k in kinds]
                if handler.name:
                    value = values[0] if len(values) == 1 else self.composite(handler.type, values)
                    self.assignment(handler, self.name(handler, handler.name), value)
                else:
                    for value in values:
                        self.emit(value)
            self.stmts(handler.body)
        self.stmts(s.orelse)
        self.stmts(s.finalbody)

    s_TryStar = s_Try

    def s_Match(self, s):
        subject = self.simple(self.expr(s.subject))
        for case in s.cases:
            for pattern in ast.walk(case.pattern):
                if isinstance(pattern, ast.MatchValue):
                    self.effect(pattern.value)
                bound = getattr(pattern, "name", None) or getattr(pattern, "rest", None)
                if bound:
                    self.assignment(pattern, self.name(pattern, bound), subject)
            self.effect(case.guard)
            self.stmts(case.body)

    def s_Assert(self, s):
        self.effect(s.test)
        self.effect(s.msg)

    def s_Raise(self, s):
        self.effect(s.exc)
        self.effect(s.cause)

    def s_FunctionDef(self, s):
        static = self.in_class and any(
            getattr(d, "id", getattr(d, "attr", None)) == "staticmethod" for d in s.decorator_list)
        self.subs.append(self.method(s, s.name, s.args, lambda: self.in_body(s.body), static))
        self.decorate(s)

    s_AsyncFunctionDef = s_FunctionDef

    def s_ClassDef(self, s):
        node = self.mk(s, "CLASS", name=s.name)
        bases = [self.expr(b) for b in s.bases]
        bases = [b if self.dotted(b) else self.hoist(b) for b in bases]
        if bases:
            node["superclass_expressions"] = bases
        for keyword in s.keywords:
            self.effect(keyword.value)
        self.subs.append(self.scope(node, lambda: self.in_body(s.body, True)))
        self.decorate(s)

    def in_body(self, body, in_class=False):
        saved, self.in_class = self.in_class, in_class
        self.stmts(body)
        self.in_class = saved

    def dotted(self, node):
        if node["node_type"] == "MEMBER_EXPRESSION":
            return self.dotted(node["target"])
        return node["node_type"] == "IDENTIFIER"

    # Imports.
    def imported(self, src, prefix, path, node_type="IMPORT"):
        return self.mk(src, node_type, prefix=prefix, **({"raw": path} if path else {}))

    def s_Import(self, s):
        resolve = self.resolver.resolve
        for alias in s.names:
            if alias.asname:
                self.assignment(alias, self.name(alias, alias.asname),
                                self.imported(alias, alias.name, resolve(alias.name)))
                continue
            parts = alias.name.split(".")
            left = self.name(alias, parts[0])
            for index in range(len(parts)):
                dotted = ".".join(parts[:index + 1])
                if index:
                    left = self.mk(alias, "MEMBER_EXPRESSION", target=left, label=parts[index])
                self.assignment(alias, left, self.imported(alias, dotted, resolve(dotted)))

    def s_ImportFrom(self, s):
        module = s.module or ""
        prefix = "." * s.level + module
        path = self.resolver.resolve(module, s.level)
        for alias in s.names:
            if alias.name == "*":
                self.cfg.append(self.imported(s, prefix, path, "IMPORT_ALL"))
                continue
            dotted = f"{module}.{alias.name}" if module else alias.name
            submodule = self.resolver.resolve(dotted, s.level)
            # A name that the package binds itself is its member, not the submodule.
            if submodule and not self.resolver.binds(path, alias.name):
                value = self.imported(alias, "." * s.level + dotted, submodule)
            else:
                value = self.mk(alias, "MEMBER_EXPRESSION",
                                target=self.imported(alias, prefix, path), label=alias.name)
            self.assignment(alias, self.name(alias, alias.asname or alias.name), value)

    # Expressions: each returns one node; calls nested where the flattener cannot see them are
    # hoisted into self.cfg first.
    def expr(self, e):
        return getattr(self, "e_" + type(e).__name__)(e)

    def e_Name(self, e):
        return self.name(e, e.id)

    def e_Constant(self, e):
        return self.literal(e, e.value)

    def e_Attribute(self, e):
        return self.mk(e, "MEMBER_EXPRESSION", target=self.expr(e.value), label=e.attr)

    def e_Call(self, e):
        callee = self.expr(e.func)
        arguments = [self.unpack(a, a.value) if isinstance(a, ast.Starred) else self.expr(a)
                     for a in e.args]
        names, values = [], []
        for keyword in e.keywords:
            if keyword.arg is None:
                arguments.append(self.unpack(keyword, keyword.value))
            else:
                names.append(keyword.arg)
                values.append(self.expr(keyword.value))
        return self.call(e, callee, arguments + values, names)

    def e_Subscript(self, e):
        return self.get_item(self.expr(e.value), self.expr(e.slice), e.slice, e)

    def e_Slice(self, e):
        return self.composite(e, [self.expr(p) for p in (e.lower, e.upper, e.step) if p])

    def e_Starred(self, e):
        return self.expr(e.value)

    def e_Await(self, e):
        return self.expr(e.value)

    def e_Yield(self, e):
        child = self.expr(e.value) if e.value else self.literal(e, None)
        self.cfg.append(self.mk(e, "RETURN", child=child))
        return self.literal(e, None)

    e_YieldFrom = e_Yield

    def e_NamedExpr(self, e):
        self.assignment(e, self.name(e.target, e.target.id), self.expr(e.value))
        return self.name(e.target, e.target.id)

    def e_BoolOp(self, e):
        return self.composite(e, [self.expr(v) for v in e.values])

    def e_BinOp(self, e):
        return self.composite(e, [self.expr(e.left), self.expr(e.right)])

    def e_IfExp(self, e):
        self.effect(e.test)
        return self.composite(e, [self.expr(e.body), self.expr(e.orelse)])

    def e_UnaryOp(self, e):
        if isinstance(e.op, ast.Not):
            self.effect(e.operand)
            return self.mk(e, "LITERAL", literalType="BOOL")
        return self.expr(e.operand)

    def e_Compare(self, e):
        for operand in [e.left] + e.comparators:
            self.effect(operand)
        return self.mk(e, "LITERAL", literalType="BOOL")

    def e_JoinedStr(self, e):
        parts = []
        for value in e.values:
            if isinstance(value, ast.Constant):
                parts.append(value.value)
            else:
                self.effect(value.value)
                self.effect(value.format_spec)
        return self.literal(e, "".join(parts))

    def e_Lambda(self, e):
        return self.method(e, "<lambda>", e.args,
                           lambda: self.cfg.append(self.mk(e.body, "RETURN",
                                                           child=self.expr(e.body))))

    def elements(self, elts):
        return [self.unpack(x, x.value) if isinstance(x, ast.Starred) else self.expr(x)
                for x in elts]

    def e_List(self, e):
        return self.builder(e, self.elements(e.elts))

    e_Tuple = e_Set = e_List

    def e_Dict(self, e):
        arguments = []
        for key, value in zip(e.keys, e.values):
            if key is None:
                arguments.append(self.unpack(value, value))
            else:
                arguments += [self.expr(key), self.expr(value)]
        return self.builder(e, arguments)

    def comprehension(self, e, parts):
        for generator in e.generators:
            item = self.get_item(self.expr(generator.iter), self.literal(generator.target, 0),
                                 generator.target)
            self.assign(generator.target, item, generator.target)
            for condition in generator.ifs:
                self.effect(condition)
        return self.builder(e, [self.expr(p) for p in parts])

    def e_ListComp(self, e):
        return self.comprehension(e, [e.elt])

    e_SetComp = e_GeneratorExp = e_ListComp

    def e_DictComp(self, e):
        return self.comprehension(e, [e.key, e.value])


def main(argv):
    if not argv:
        log("usage: parser.py FILE [BASE_DIR | IMPORTS_JSON]")
        return 2
    path = absolute(argv[0])
    try:
        with open(path, "rb") as handle:
            data = handle.read()
    except OSError as error:
        log(f"cannot read {path}: {error}")
        return 1
    try:
        tree = ast.parse(data, filename=path)
    except (SyntaxError, ValueError) as error:  # ValueError: NUL bytes, bad encodings
        log(f"SyntaxError: {error}")
        return 1
    try:
        text = importlib.util.decode_source(data)
    except (SyntaxError, ValueError):
        text = data.decode("utf-8", "replace")
    resolver = Resolver(path, argv[1] if len(argv) > 1 else None)
    result = Converter(text, resolver).module(tree, path)
    sys.stdout.write(json.dumps(result, allow_nan=False) + "\n")
    return 0


if __name__ == "__main__":
    sys.setrecursionlimit(10000)
    sys.exit(main(sys.argv[1:]))
