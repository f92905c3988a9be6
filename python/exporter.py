"""Imports exporter: exporter.py -d DIR -e OUT [-s SETTINGS] writes <parent of OUT>/data/imports.json,
{"version": 1, "project": DIR, "roots": [...]}, the import roots parser.py probes for files in DIR.
An option given twice takes its last value; other words, such as the
interpreter name, are ignored, and so is the optional settings file."""
import json
import os
import sys

from parser import project_roots


def options(argv):
    found, index = {}, 0
    while index < len(argv):
        if argv[index] in ("-d", "-e", "-s") and index + 1 < len(argv):
            found[argv[index]] = argv[index + 1]
            index += 2
        else:
            index += 1
    return found


def main(argv):
    found = options(argv)
    if "-d" not in found or "-e" not in found:
        print("usage: export.sh -d DIR -e OUT [-s SETTINGS]", file=sys.stderr)
        return 2
    project = os.path.abspath(found["-d"])
    data = os.path.join(os.path.dirname(os.path.abspath(found["-e"])), "data")
    os.makedirs(data, exist_ok=True)
    roots = list(dict.fromkeys(project_roots(project)))
    target = os.path.join(data, "imports.json")
    with open(target + ".tmp", "w", encoding="utf-8") as handle:
        json.dump({"version": 1, "project": project, "roots": roots}, handle, indent=1)
        handle.write("\n")
    os.replace(target + ".tmp", target)
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
