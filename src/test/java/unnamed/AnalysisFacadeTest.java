/*
 * Drives AnalysisFacade end to end on small JavaScript and Python projects written into a
 * temporary directory, then compares the resulting call graph as readable edge strings. The edges
 * helper parses every given file, analyzes from the first one, and walks each parsed file's scopes
 * to turn the recorded call sites into "file:caller -> file:callee" labels. The tests vary the
 * source text, the file order, the file filter and the stop predicate, and some of them also
 * search the collected log lines.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalysisFacadeTest {
    /**
     * JUnit gives each test a fresh directory, so files written by one test never reach another.
     */
    @TempDir
    Path dir;

    /**
     * Every fixture goes through this helper into dir, the same root whose real path is handed to
     * AnalysisFacade.
     */
    private Path write(String name, String text) throws Exception {
        return TestFiles.write(dir, name, text);
    }

    /**
     * Analyzes from the first file and lists the call edges recorded in the scopes of all files,
     * as "file:caller -> file:callee".
     */
    private Set<String> edges(Language language, Predicate<ProgressState> stopWhen, Predicate<File> fileFilter,
                              List<String> logged, Path... files) throws Exception {
        // logged::add collects each message the facade reports, so tests can search it for text;
        // stopWhen and fileFilter pass through unchanged.
        AnalysisFacade facade = new AnalysisFacade(language, dir.toRealPath().toString(), new AnalysisOptions(),
                logged::add, SourceParser.recreate(language), stopWhen, fileFilter);
        List<SourceFile> sources = new ArrayList<>();
        for (Path file : files) {
            // All files are parsed before the run, because their SourceFile objects are the only
            // starting points for reading edges afterwards.
            sources.add(facade.analyzer.parse(file.toString()));
        }
        // Only the first file is the entry; the others must be reached through its imports or
        // calls.
        facade.analyze(Collections.singleton(sources.get(0)));
        // Sorted and deduplicated: two call sites with the same caller and callee, such as
        // helper(1) and pkg.util.helper(2) inside run, count as one edge, and failure messages
        // list the edges in order.
        Set<String> edges = new TreeSet<>();
        for (SourceFile source : sources) {
            Set<Scope> scopes = source.collectNestedScopes();
            // The file's own scope is added so that top-level calls are caught too; these appear
            // with the file name as the caller, as in app.js:app.js.
            scopes.add(source);
            // Each call site maps to its set of callees; the caller label comes from the scope
            // that holds the site.
            scopes.forEach(scope -> scope.getDependencyIndex().callSites.forEach((site, callees) ->
                    callees.forEach(callee -> edges.add(label(site.getScope()) + " -> " + label(callee)))));
        }
        return edges;
    }

    private static String label(Scope scope) {
        // getFileName gives the full path, and File.getName keeps its last element, so a scope in
        // lib/math.js labels as math.js:square and a file scope labels as math.js:math.js. An
        // anonymous function shows nothing after the colon.
        return new File(scope.getFileName()).getName() + ":" + scope.getName();
    }

    /**
     * Shared by three tests. The order matters: app.js comes first, so it is the entry, and index
     * 2 is log.js, which the filter test rejects. fmt.js is written but not returned, so only
     * edges into it are seen.
     */
    private Path[] javaScriptProject() throws Exception {
        // Each line of main exercises one call shape: passing a function as an argument, calling a
        // returned function, calling through an array slot, calling a default export, chaining a
        // call on a result, calling through a nested object and a namespace import.
        Path app = write("app.js", "const math = require('./lib/math');\n"
                + "const log = require('./lib/log');\n"
                + "const fmt = require('./lib/fmt');\n"
                + "import { twice, square } from './lib/math';\n"
                + "import { label } from './lib/view';\n"
                + "import * as views from './lib/view';\n"
                + "function main() {\n"
                + "    twice(square, 2);\n"
                + "    const g = math.maker();\n"
                + "    g(3);\n"
                + "    log.info(\"x\");\n"
                + "    const list = [];\n"
                + "    list[0] = square;\n"
                + "    const h = list[0];\n"
                + "    h(4);\n"
                + "    label(\"x\");\n"
                + "    fmt(\"y\");\n"
                + "    math.pack().cb(5);\n"
                + "    log.extra.note(\"n\");\n"
                + "    log.warn(\"w\");\n"
                + "    views.shout(\"z\");\n"
                + "}\n"
                + "main();\n");
        // pack is an unnamed arrow function that returns an object whose cb is cube, so
        // math.pack().cb(5) reaches both.
        Path math = write("lib/math.js", "function square(x) {\n    return x;\n}\n"
                + "function twice(f, v) {\n    return f(v);\n}\n"
                + "function maker() {\n    return square;\n}\n"
                + "function cube(x) {\n    return x;\n}\n"
                + "const pack = () => ({ cb: cube });\n"
                + "module.exports = { square: square, twice: twice, maker: maker, pack: pack };\n");
        // warn is an anonymous function expression, unlike info, which is named.
        Path log = write("lib/log.js", "exports.info = function info(msg) {\n    return msg;\n};\n"
                + "function note(msg) {\n    return msg;\n}\nconst extra = { note: note };\nexports.extra = extra;\n"
                + "exports.warn = function (msg) {\n    return msg;\n};\n");
        // A declaration without a value and a return without one convert too.
        write("lib/fmt.js", "module.exports = function fmt(s) {\n    let t;\n    if (s) {\n        return;\n    }\n    return s;\n};\n");
        // A call in an object literal, and one in a JSX element's child, each feed their own key.
        Path view = write("lib/view.jsx", "function upper(s) {\n    return s;\n}\n"
                + "function lower(s) {\n    return s;\n}\n"
                + "function pick(g) {\n    return g;\n}\n"
                + "export function label(s) {\n"
                + "    const o = { f: pick(lower), k: 1 };\n"
                + "    const f = o.f;\n"
                + "    f(s);\n"
                + "    return <b title=\"t\">{upper(s)}</b>;\n"
                + "}\n"
                + "export function shout(s) {\n    return upper(s);\n}\n");
        // The caller gets only these four paths, so edges whose caller lives in fmt.js are never
        // collected.
        return new Path[]{app, math, log, view};
    }

    @Test
    void javaScriptCallEdgesAcrossFiles() throws Exception {
        // Stops never and accepts every file, so the full call graph is expected.
        Set<String> edges = edges(Language.JavaScript, state -> false, file -> true, new ArrayList<>(), javaScriptProject());

        // Traces: twice(square, 2) gives main -> twice and also twice -> square through f(v). g =
        // math.maker(); g(3) gives main -> maker and main -> square. list[0] = square; h(4) also
        // reaches square, and the array write and read are expected as add and get in
        // wscollection.js. math.pack().cb(5) gives the unnamed math.js: and cube, and log.warn
        // gives the unnamed log.js:. In label, pick(lower) returns lower, so f(s) gives label ->
        // lower.
        assertEquals(new TreeSet<>(List.of(
                "app.js:app.js -> app.js:main",
                "app.js:app.js -> fmt.js:fmt.js",
                "app.js:app.js -> log.js:log.js",
                "app.js:app.js -> math.js:math.js",
                "app.js:app.js -> view.jsx:view.jsx",
                "app.js:main -> fmt.js:fmt",
                "app.js:main -> log.js:",
                "app.js:main -> log.js:info",
                "app.js:main -> log.js:note",
                "app.js:main -> view.jsx:label",
                "app.js:main -> view.jsx:shout",
                "app.js:main -> math.js:",
                "app.js:main -> math.js:cube",
                "app.js:main -> math.js:maker",
                "app.js:main -> math.js:square",
                "app.js:main -> math.js:twice",
                "app.js:main -> wscollection.js:add",
                "app.js:main -> wscollection.js:get",
                "app.js:main -> wscollection.js:wscollection.js",
                "math.js:twice -> math.js:square",
                "view.jsx:label -> view.jsx:lower",
                "view.jsx:label -> view.jsx:pick",
                "view.jsx:label -> view.jsx:upper",
                "view.jsx:shout -> view.jsx:upper")), edges);
    }

    @Test
    void javaScriptModuleEnteredFromAFunctionKeepsItsOwnImports() throws Exception {
        // Each module is entered from inside a function one level deeper: main's run calls a.f,
        // which calls b.g, which calls c.h.
        Path main = write("main.js", "const a = require('./a');\nfunction run() {\n    return a.f(1);\n}\nrun();\n");
        Path a = write("a.js", "const b = require('./b');\nfunction f(x) {\n    return b.g(x);\n}\nmodule.exports = { f: f };\n");
        Path b = write("b.js", "const c = require('./c');\nfunction g(y) {\n    return c.h(y);\n}\nmodule.exports = { g: g };\n");
        Path c = write("c.js", "function h(z) {\n    return z;\n}\nmodule.exports = { h: h };\n");

        // Only edges in the chain are checked; each step must resolve a, b or c through the
        // require of its own file, not the caller's.
        Set<String> edges = edges(Language.JavaScript, state -> false, file -> true, new ArrayList<>(), main, a, b, c);

        assertTrue(edges.containsAll(List.of("main.js:run -> a.js:f", "a.js:f -> b.js:g", "b.js:g -> c.js:h")),
                edges.toString());
    }

    @Test
    void javaScriptCallsKeepTheCallerStateAndTheCalleeModuleBindings() throws Exception {
        // c.js is entered before a.js returns, so main.js first runs without c; h uses b, which f does not.
        Path main = write("main.js", "const a = require('./a');\nconst c = require('./c');\nc.g(1);\nc.m();\n");
        Path c = write("c.js", "const a = require('./a');\nfunction m() {\n    return 2;\n}\nmodule.exports = { g: a.f, m: m };\n");
        Path a = write("a.js", "const b = require('./b');\nfunction h(x) {\n    return b.g(x);\n}\n"
                + "function f(x) {\n    return h(x);\n}\nmodule.exports = { f: f };\n");
        Path b = write("b.js", "function g(y) {\n    return y;\n}\nmodule.exports = { g: g };\n");

        // The file order differs from the import order, to check that the result does not depend
        // on parse order.
        Set<String> edges = edges(Language.JavaScript, state -> false, file -> true, new ArrayList<>(), main, c, a, b);

        // c exports g as a.f, so c.g(1) is expected as an edge to a.js:f rather than to anything
        // in c.js. c.m reaching c.js:m shows that main keeps its c binding after a returns, and
        // a.js:h -> b.js:g shows h resolving b through a's own require.
        assertTrue(edges.containsAll(List.of("main.js:main.js -> a.js:f", "main.js:main.js -> c.js:m", "a.js:f -> a.js:h",
                "a.js:h -> b.js:g")), edges.toString());
    }

    @Test
    void javaScriptCallsInsideTemplateLiteralParts() throws Exception {
        // show calls g and k only inside the ${...} parts of a template literal.
        Path main = write("main.js", "function g(x) { return x; }\nfunction k(x) { return x; }\n"
                + "function show(v) { return `value ${g(v)} and ${k(v)}`; }\nshow(2);\n");

        Set<String> edges = edges(Language.JavaScript, state -> false, file -> true, new ArrayList<>(), main);

        // Both embedded calls must be found, one edge for each part.
        assertTrue(edges.containsAll(List.of("main.js:main.js -> main.js:show", "main.js:show -> main.js:g",
                "main.js:show -> main.js:k")), edges.toString());
    }

    @Test
    void javaScriptClosureReturnedFromAnExportedFunctionKeepsItsParameters() throws Exception {
        // go refers to cb, a parameter of the exported mk, and is returned as a closure.
        Path lib = write("lib.js", "export function mk(cb) {\n    return function go() {\n        return cb(1);\n    };\n}\n");
        // mk(h) binds cb to h in main.js, so calling g later runs go with that binding.
        Path main = write("main.js", "import { mk } from './lib';\nfunction h(x) {\n    return x;\n}\nconst g = mk(h);\ng();\n");

        Set<String> edges = edges(Language.JavaScript, state -> false, file -> true, new ArrayList<>(), main, lib);

        // The second edge crosses back from lib.js into main.js, which is only possible if go
        // keeps cb = h.
        assertTrue(edges.containsAll(List.of("main.js:main.js -> lib.js:go", "lib.js:go -> main.js:h")), edges.toString());
    }

    @Test
    void javaScriptModuleCallsItsOwnExports() throws Exception {
        // m.js assigns exports through both exports.a and module.exports.b, and calls a both at
        // top level and from b via module.exports.a.
        Path m = write("m.js", "exports.a = function a(x) {\n    return x;\n};\nexports.a(1);\n"
                + "function b(x) {\n    return module.exports.a(x);\n}\nmodule.exports.b = b;\n");
        Path main = write("main.js", "const m = require('./m');\nm.b(1);\n");

        Set<String> edges = edges(Language.JavaScript, state -> false, file -> true, new ArrayList<>(), main, m);

        // m.js:m.js -> m.js:a comes from the top-level exports.a(1), and m.js:b -> m.js:a from the
        // read through module.exports.
        assertTrue(edges.containsAll(List.of("m.js:m.js -> m.js:a", "main.js:main.js -> m.js:b", "m.js:b -> m.js:a")),
                edges.toString());
    }

    @Test
    void fileFilterKeepsScopesOfRejectedFilesOutButEdgesToThemIn() throws Exception {
        Path[] files = javaScriptProject();
        // files[2] is log.js, following the order that javaScriptProject returns.
        File log = files[2].toFile();

        // The filter rejects only log.js; every other file is analyzed normally.
        Set<String> edges = edges(Language.JavaScript, state -> false, file -> !file.equals(log), new ArrayList<>(), files);

        // The require of log.js still shows as an edge to its file scope, while math.js keeps its
        // inner edge twice -> square.
        assertTrue(edges.contains("app.js:app.js -> log.js:log.js"), edges.toString());
        assertTrue(edges.contains("math.js:twice -> math.js:square"), edges.toString());
        // With log.js filtered out, its functions are never resolved, so main -> info is absent.
        assertFalse(edges.contains("app.js:main -> log.js:info"), edges.toString());
    }

    @Test
    void stopPredicateEndsTheRunEarly() throws Exception {
        List<String> logged = new ArrayList<>();
        // True once any reached type is named main, which happens as soon as the top-level main()
        // call reaches it.
        Predicate<ProgressState> mainReached = state -> state.reachedTypes.stream().anyMatch(s -> "main".equals(s.getName()));

        Set<String> edges = edges(Language.JavaScript, mainReached, file -> true, logged, javaScriptProject());

        // The run gets as far as entering main from the top level.
        assertTrue(edges.contains("app.js:app.js -> app.js:main"), edges.toString());
        // The calls inside main's body are never processed, so twice is not reached.
        assertFalse(edges.contains("app.js:main -> math.js:twice"), edges.toString());
        // The facade must log a line naming the termination predicate when it stops early.
        assertTrue(logged.stream().anyMatch(line -> line.contains("termination predicate")), logged.toString());
    }

    @Test
    void pythonCallEdgesAcrossFiles() throws Exception {
        // The package re-exports tidy, and shapes.py binds an instance at module level.
        write("pkg/__init__.py", "from .util import tidy\n");
        Path shapes = write("pkg/shapes.py", "class Base:\n    def greet(self):\n        return 1\n\n\n"
                + "class Shape(Base):\n"
                + "    def __init__(self, size):\n        self.size = size\n\n"
                + "    def area(self):\n        return self.name()\n\n"
                + "    def name(self):\n        return \"shape\"\n\n\n"
                + "def build(n):\n    return Shape(n)\n\n\ndefault = Shape(1)\n");
        Path util = write("pkg/util.py", "def helper(x):\n    return x\n\n\ndef tidy(x):\n    return x\n");
        Path main = write("main.py", "from pkg import shapes, tidy\nfrom pkg.util import helper\nimport pkg.util\n\n\n"
                + "def run():\n"
                + "    s = shapes.build(2)\n    s.area()\n    s.greet()\n    helper(1)\n    pkg.util.helper(2)\n    tidy(4)\n    shapes.default.name()\n\n\n"
                + "run()\ntable = {\"h\": helper}\ntable[\"h\"](3)\n");

        // pkg/__init__.py is not passed in, so no edges with it as caller are collected, yet
        // main's import still reaches it.
        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), main, shapes, util);

        // Traces: importing from pkg reaches __init__.py, shapes.py and util.py. tidy is
        // re-exported by the package and resolves to util.py:tidy. s = shapes.build(2) gives
        // build, which calls Shape(n) and so __init__. s.greet() finds greet on Base.
        // shapes.default.name() works through the module-level instance, which also gives
        // shapes.py:shapes.py -> __init__. The top-level dict literal and its subscript are
        // expected as __init__ and __getitem__ in the runtime module listed, and table["h"](3)
        // reaches helper.
        assertEquals(new TreeSet<>(List.of(
                "main.py:main.py -> __init__.py:__init__.py",
                "main.py:main.py -> main.py:run",
                "main.py:main.py -> shapes.py:shapes.py",
                "main.py:main.py -> util.py:util.py",
                "main.py:main.py -> util.py:helper",
                "main.py:main.py -> whitesource_runtime.py:__getitem__",
                "main.py:main.py -> whitesource_runtime.py:__init__",
                "main.py:run -> shapes.py:area",
                "main.py:run -> shapes.py:build",
                "main.py:run -> shapes.py:greet",
                "main.py:run -> shapes.py:name",
                "main.py:run -> util.py:tidy",
                "main.py:run -> util.py:helper",
                "shapes.py:area -> shapes.py:name",
                "shapes.py:build -> shapes.py:__init__",
                "shapes.py:shapes.py -> shapes.py:__init__")), edges);
    }

    @Test
    void pythonInstancesKeepTheirClassAndCallsThatSetAttributesKeepTheirResult() throws Exception {
        write("shop/__init__.py", "");
        // Book inherits __init__ and total from Item; Plain has no base class.
        Path models = write("shop/models.py", "class Item(object):\n"
                + "    def __init__(self, price):\n        self.price = price\n\n"
                + "    def total(self, qty):\n        return qty\n\n\n"
                + "class Book(Item):\n    def title(self):\n        return 1\n\n\n"
                + "class Plain:\n    def ping(self):\n        return 2\n");
        // fill writes an attribute on its argument and returns helper, so h() checks that the
        // attribute write does not lose the call's result.
        Path main = write("main.py", "from shop.models import Book, Item, Plain\n\n\n"
                + "class Box:\n    pass\n\n\n"
                + "def helper():\n    return 1\n\n\ndef fill(o):\n    o.v = 1\n    return helper\n\n\n"
                + "def run(n):\n    b = Book(10)\n    b.title()\n    b.total(n)\n    p = Plain()\n    p.ping()\n"
                + "    h = fill(Box())\n    h()\n\n\n"
                + "k = 1\ni = Item(k)\ni.total(2)\nrun(3)\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), main, models);

        // Book(10) must reach models.py:__init__ through inheritance, and b.total(n) must reach
        // Item's total.
        assertTrue(edges.containsAll(List.of("main.py:main.py -> models.py:__init__", "main.py:main.py -> models.py:total",
                "main.py:run -> models.py:__init__", "main.py:run -> models.py:title", "main.py:run -> models.py:total",
                "main.py:run -> models.py:ping", "main.py:run -> main.py:helper")), edges.toString());
    }

    @Test
    void pythonCallbackKeepsTheBindingsOfItsOwnModule() throws Exception {
        // run_cb calls whatever is passed in, so its target depends on the caller.
        Path lib = write("lib.py", "def process(x):\n    return x\n\n\ndef run_cb(cb):\n    return cb(1)\n");
        // cb calls process, which run.py binds through its own import from lib.
        Path run = write("run.py", "from lib import run_cb, process\n\n\ndef cb(v):\n    return process(v)\n\n\nrun_cb(cb)\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), run, lib);

        // run.py:cb -> lib.py:process shows that cb, though called from inside lib.py, still
        // resolves process through run.py's bindings.
        assertTrue(edges.containsAll(List.of("run.py:run.py -> lib.py:run_cb", "lib.py:run_cb -> run.py:cb",
                "run.py:cb -> lib.py:process")), edges.toString());
    }

    @Test
    void pythonSecondCallIntoAModuleKeepsTheCallerState() throws Exception {
        write("a.py", "def f(x):\n    return 1\n");
        write("d.py", "def k(x):\n    return x\n");
        // c.py re-exports f and is entered before d.py returns, so run.py first runs without c.
        write("c.py", "import d\nfrom a import f\n\n\ndef m():\n    return 2\n");
        // Only run.py is passed in; a, c and d are found through its imports.
        Path run = write("run.py", "import a\nimport c\n\nc.f(1)\nc.m()\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), run);

        // c.f must resolve to a.py:f through c's re-export, and c.m to c.py:m.
        assertTrue(edges.containsAll(List.of("run.py:run.py -> a.py:f", "run.py:run.py -> c.py:m")), edges.toString());
    }

    @Test
    void pythonArgumentsBindByPositionKeywordAndStar() throws Exception {
        // apply(a, g=b) binds f by position and g by keyword. spread(c) packs c into *rest, and
        // inner(*rest) unpacks it into h.
        Path module = write("m.py", "def a():\n    return 1\n\n\ndef b():\n    return 2\n\n\ndef c():\n    return 3\n\n\n"
                + "def inner(h):\n    h()\n\n\n"
                + "def apply(f, g=None):\n    f()\n    g()\n\n\n"
                + "def spread(*rest, **named):\n    inner(*rest)\n\n\n"
                + "apply(a, g=b)\nspread(c)\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), module);

        // inner -> c needs the star argument to be packed and then unpacked again.
        assertTrue(edges.containsAll(List.of("m.py:apply -> m.py:a", "m.py:apply -> m.py:b", "m.py:inner -> m.py:c")),
                edges.toString());
    }

    @Test
    void pythonLiteralsAreNoCallTargets() throws Exception {
        // go() with no argument leaves callback as None, and 1 and 0 are also literals; none of
        // them may become a call target.
        Path run = write("run.py", "def done(x):\n    return x\n\n\n"
                + "def go(callback=None):\n    if callback is not None:\n        return callback(1)\n    return 0\n\n\n"
                + "go(done)\ngo()\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), run);

        // An exact set, so any edge from go to a literal or runtime scope would fail the test.
        assertEquals(new TreeSet<>(List.of("run.py:run.py -> run.py:go", "run.py:go -> run.py:done")), edges);
    }

    @Test
    void pythonLambdaParametersReceiveTheCallArguments() throws Exception {
        // f(K()) binds ch to a K instance; each passes a second lambda to action together with
        // another K instance.
        Path run = write("run.py", "class K:\n    def send(self, x):\n        return x\n\n"
                + "    def ping(self, x):\n        return x\n\n\n"
                + "def each(action, item):\n    return action(item)\n\n\n"
                + "f = lambda ch: ch.send(1)\nf(K())\neach(lambda ch: ch.ping(2), K())\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), run);

        // Both lambdas label as <lambda>; ch.send and ch.ping resolve through the instance bound
        // to the parameter.
        assertTrue(edges.containsAll(List.of("run.py:run.py -> run.py:<lambda>", "run.py:each -> run.py:<lambda>",
                "run.py:<lambda> -> run.py:send", "run.py:<lambda> -> run.py:ping")), edges.toString());
    }

    @Test
    void pythonStarImportsBindTheModulePublicNames() throws Exception {
        // The package's __init__ star-imports core, so run_task and Engine become importable from
        // pkg.
        write("pkg/__init__.py", "from .core import *\n");
        write("pkg/core.py", "def run_task(x):\n    return x\n\n\nclass Engine:\n    def start(self):\n        return 1\n");
        write("lib/__init__.py", "");
        write("lib/helpers.py", "def fmt(x):\n    return x\n\n\ndef _hidden(x):\n    return x\n");
        // go does a star import inside the function body, so the names it binds are local to go.
        Path main = write("main.py", "from pkg import run_task, Engine\n\n\n"
                + "def go():\n    from lib.helpers import *\n    _hidden(3)\n    return fmt(2)\n\n\n"
                + "run_task(1)\nEngine().start()\ngo()\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), main);

        // Engine().start() must reach core.py:start even though Engine arrives through two
        // imports.
        assertTrue(edges.containsAll(List.of("main.py:main.py -> core.py:run_task", "main.py:main.py -> core.py:start",
                "main.py:go -> helpers.py:fmt")), edges.toString());
        // A star import skips names that start with an underscore, as in Python, so _hidden stays
        // unbound.
        assertFalse(edges.contains("main.py:go -> helpers.py:_hidden"), edges.toString());
    }

    @Test
    void pythonPackageMemberWinsOverTheSubmoduleOfTheSameName() throws Exception {
        // The package's own `from . import util` still binds the submodule.
        write("web/__init__.py", "from .app import app\nfrom .db import connect\nfrom . import util\n");
        // app.py binds app to an App instance at module level, and __init__ re-exports that
        // instance under the submodule's own name.
        write("web/app.py", "class App:\n    def run(self):\n        return 1\n\n\napp = App()\n");
        write("web/db.py", "def connect(url):\n    return url\n");
        write("web/util.py", "def helper():\n    return 1\n");
        // "from web import app" must give the instance; db is not bound in __init__, so "from web
        // import db" falls back to the submodule.
        Path main = write("main.py", "from web import app, util\nfrom web import db\n\n\n"
                + "def main():\n    return app.run()\n\n\nmain()\ndb.connect(1)\nutil.helper()\n");

        Set<String> edges = edges(Language.Python, state -> false, file -> true, new ArrayList<>(), main);

        // app.run() reaching app.py:run shows that the package member won; util reaching helper
        // shows that the submodule bound through from . import util still works.
        assertTrue(edges.containsAll(List.of("main.py:main -> app.py:run", "main.py:main.py -> db.py:connect",
                "main.py:main.py -> util.py:helper")), edges.toString());
    }

    @Test
    void missingAndBrokenImportsAreLoggedAndSkipped() throws Exception {
        // Invalid Python syntax, so importing broken has to fail.
        write("broken.py", "def broken(:\n    pass\n");
        // nothere exists nowhere on disk, and the file imports it twice, once plainly and once as
        // a star import.
        Path main = write("main.py", "import nothere\nfrom nothere import *\nimport broken\n\n\ndef f():\n    return 1\n\n\nf()\n");
        List<String> logged = new ArrayList<>();

        Set<String> edges = edges(Language.Python, state -> false, file -> true, logged, main);

        // The bad imports are skipped and the rest of main.py is still analyzed.
        assertTrue(edges.contains("main.py:main.py -> main.py:f"), edges.toString());
        // Both failure kinds must appear among the logged messages.
        assertTrue(logged.stream().anyMatch(line -> line.contains("Imported file is corrupted")), logged.toString());
        assertTrue(logged.stream().anyMatch(line -> line.contains("Syntax error encountered")), logged.toString());
    }
}
