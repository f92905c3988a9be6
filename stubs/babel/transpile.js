// Stand-in for the outside transpiler the project calls: transpiles one file with Babel.
// Usage: node transpile.js <input> <outputFile> <mapFile>
// Exit 0: output and source map written. Exit 1: Babel rejected the input (message on stderr).
// Exit 2: bad usage, Babel not installed, or I/O trouble.
'use strict';

const fs = require('fs');
const path = require('path');

const [input, outputFile, mapFile] = process.argv.slice(2);
if (!input || !outputFile || !mapFile) {
    process.stderr.write('usage: node transpile.js <input> <outputFile> <mapFile>\n');
    process.exit(2);
}

let babel;
let source;
try {
    babel = require('@babel/core');
    source = fs.readFileSync(input, 'utf8');
} catch (e) {
    process.stderr.write(String(e && e.stack || e) + '\n');
    process.exit(2);
}

let result;
try {
    result = babel.transformSync(source, {
        babelrc: false,
        configFile: false,
        cwd: __dirname,
        filename: path.resolve(input),
        sourceType: 'unambiguous',
        sourceMaps: true,
        presets: [[require.resolve('@babel/preset-react'), { runtime: 'automatic' }]],
    });
} catch (e) {
    // Babel's parse errors are SyntaxErrors whose message names the file and (line:col).
    process.stderr.write(`${e && e.name || 'Error'}: ${e && e.message || e}\n`);
    process.exit(1);
}

try {
    fs.writeFileSync(outputFile, result.code, 'utf8');
    fs.writeFileSync(mapFile, JSON.stringify(result.map), 'utf8');
} catch (e) {
    process.stderr.write(String(e && e.stack || e) + '\n');
    process.exit(2);
}
