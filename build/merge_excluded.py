#!/usr/bin/env python3
"""git merge driver for build/excluded.txt (a sorted set of lines): base - removed + added, from both sides.
.gitattributes names it; enable with: git config merge.excluded.driver 'python3 build/merge_excluded.py %O %A %B'"""
import sys
base, ours, theirs = (set(l for l in open(p).read().splitlines() if l) for p in sys.argv[1:4])
result = (base & ours & theirs) | (ours - base) | (theirs - base)
open(sys.argv[2], 'w').write(''.join(l + '\n' for l in sorted(result)))
