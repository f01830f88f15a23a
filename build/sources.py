#!/usr/bin/env python3
"""Makes the build's source tree: a symlink for every file under <src> that <excluded> does not list.
usage: sources.py <src> <excluded list> <out>
The list holds paths relative to the project's root (src/main/java/...), one a line; a line that
ends with / keeps out a whole folder; # starts a comment."""
import os, shutil, sys

src, excluded_file, out = sys.argv[1:4]
excluded, folders = set(), []
if os.path.exists(excluded_file):
    for line in open(excluded_file, encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line.endswith('/'):
            folders.append(line)
        elif line:
            excluded.add(line)
if os.path.isdir(out):
    shutil.rmtree(out)
count = 0
for d, _, files in os.walk(src):
    for f in files:
        if not (f.endswith('.kt') or f.endswith('.java')):
            continue
        path = os.path.join(d, f)
        if path in excluded or any(path.startswith(p) for p in folders):
            continue
        target = os.path.join(out, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.symlink(os.path.abspath(path), target)
        count += 1
print('sources.py: %d files in the build' % count)
