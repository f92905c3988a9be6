#!/bin/bash
# Imports exporter: export.sh [INTERPRETER] -d DIR -e OUT -s SETTINGS [...]
# Writes <parent of OUT>/data/imports.json (see exporter.py). The interpreter is the first word
# that is neither an option nor an option's value; the Java side sends each option once.
here=$(cd "$(dirname "$0")" && pwd) || exit 1
interpreter=
skip=
for word in "$@"; do
    if [ -n "$skip" ]; then skip=; continue; fi
    case "$word" in
        -d|-e|-s) skip=1 ;;
        *) [ -z "$interpreter" ] && interpreter=$word ;;
    esac
done
exec "${interpreter:-python3}" -B "$here/exporter.py" "$@"
