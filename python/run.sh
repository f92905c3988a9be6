#!/bin/bash
# Python parser: run.sh INTERPRETER FILE [BASE_DIR | IMPORTS_JSON]
# Prints one JSON object describing FILE (see parser.py); a syntax error exits 1 with
# "SyntaxError" on stderr.
here=$(cd "$(dirname "$0")" && pwd) || exit 1
interpreter=${1:-python3}
shift
exec "$interpreter" -B "$here/parser.py" "$@"
