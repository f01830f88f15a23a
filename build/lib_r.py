#!/usr/bin/env python3
"""Writes the R classes that aapt2 does not: one for each AAR package (its own symbols, from the
AAR's R.txt) and one for each package the built sources take R from (the symbols they name),
all with the values of the linked R.txt. The manifest's package has aapt2's full R.
usage: lib_r.py <R.txt> <unpacked aar dir> <out dir> <manifest package> <source dir>..."""
import os, re, sys

rtxt, aar_dir, out, main_pkg = sys.argv[1:5]
src_dirs = sys.argv[5:]
TYPES = ('anim animator array attr bool color dimen drawable font fraction id integer interpolator '
         'layout menu mipmap plurals raw string style styleable transition xml').split()

values = {}  # (type, name) -> (java type, value)
for line in open(rtxt):
    m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)$', line.strip())
    if m:
        values[(m.group(2), m.group(3))] = (m.group(1), m.group(4))

wanted = {}  # package -> set of (type, name)
for name in os.listdir(aar_dir):
    d = os.path.join(aar_dir, name)
    man, rt = os.path.join(d, 'AndroidManifest.xml'), os.path.join(d, 'R.txt')
    if not (os.path.isfile(man) and os.path.isfile(rt)):
        continue
    m = re.search(r'package="([^"]+)"', open(man, encoding='utf-8', errors='replace').read())
    if not m:
        continue
    s = wanted.setdefault(m.group(1), set())
    for line in open(rt):
        p = line.split()
        if len(p) >= 3:
            s.add((p[1], p[2]))

REF = re.compile(r'(?<![\w.])((?:[A-Za-z_]\w*\.)*[A-Za-z_]\w*)\.(' + '|'.join(TYPES) + r')\.([A-Za-z_]\w*)')
for sd in src_dirs:
    for d, _, files in os.walk(sd, followlinks=True):
        for f in files:
            if not (f.endswith('.kt') or f.endswith('.java')):
                continue
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            pm = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
            pkg = pm.group(1) if pm else ''
            alias = {'R': pkg}
            for im in re.finditer(r'^\s*import\s+([\w.]+)\.R(?:\s+as\s+(\w+))?\s*;?\s*$', text, re.M):
                alias[im.group(2) or 'R'] = im.group(1)
            for m in REF.finditer(text):
                head, typ, name = m.groups()
                if head in alias:
                    target = alias[head]
                elif head.endswith('.R'):
                    target = head[:-2]
                else:
                    continue
                if target == 'android' or not target:
                    continue
                wanted.setdefault(target, set()).add((typ, name))

os.makedirs(out, exist_ok=True)
for pkg, syms in sorted(wanted.items()):
    if pkg == main_pkg:
        continue
    by_type = {}
    for typ, name in syms:
        if (typ, name) in values:
            by_type.setdefault(typ, []).append(name)
    if not by_type:
        continue
    lines = ['/* Written by build/lib_r.py from target/aapt/R.txt. */', 'package %s;' % pkg, '',
             'public final class R {']
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for name in sorted(by_type[typ]):
            jt, v = values[(typ, name)]
            if jt == 'int[]':
                v = '{ %s }' % v.strip('{} ')
            lines.append('    public static final %s %s = %s;' % (jt, name, v))
        lines.append('  }')
    lines.append('}')
    p = os.path.join(out, *pkg.split('.'))
    os.makedirs(p, exist_ok=True)
    open(os.path.join(p, 'R.java'), 'w').write('\n'.join(lines) + '\n')
