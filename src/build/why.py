#!/usr/bin/env python3
"""Why is a file left out? Follows the missing classes of a --fixpoint run back to the files that have errors of
their own.  usage: python3 src/build/why.py [--out target/check] path/below/src/main/java/X.java ..."""
import os, re, sys, collections
args = sys.argv[1:]
out = "target/check"
if args[:1] == ["--out"]:
    out, args = args[1], args[2:]
ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
os.chdir(ROOT)
errs = collections.defaultdict(list)
first = {}
for l in open(os.path.join(out, "fixpoint-errors.txt")):
    k, rest = l.split(" ", 1)
    p = rest.split(":", 1)[0]
    errs[p].append(rest.strip())
    first.setdefault(p, int(k))
left = {"src/main/java/" + l.strip() for l in open(os.path.join(out, "leftout.txt")) if l.strip()}
byname = collections.defaultdict(list)
for p in left:
    byname[os.path.basename(p)[:-5]].append(p)
sym = re.compile(r"symbol:\s+(?:class|variable|method)?\s*(\w+)|package ([\w.]+) does not exist|class (\w+)")
def blockers(p):
    names = set()
    for e in errs.get(p, []):
        for m in re.finditer(r"\b([A-Z]\w+)\b", e.split(":", 2)[-1]):
            names.add(m.group(1))
    res = set()
    for n in names:
        for q in byname.get(n, []):
            if q != p:
                res.add(q)
    return res
for a in args:
    p = a if a.startswith("src/") else "src/main/java/" + a
    if p not in left:
        print(f"{a}: compiles"); continue
    roots, seen, todo = set(), {p}, [p]
    while todo:
        q = todo.pop()
        if first.get(q, 99) == 0:
            roots.add(q)
        for b in blockers(q):
            if b not in seen:
                seen.add(b); todo.append(b)
    print(f"{a}: left out; {len(roots)} files with errors of their own on its path:")
    for r in sorted(roots, key=lambda r: -len(errs[r])):
        print(f"   {r[14:]} ({sum(1 for e in errs[r] if True)} errors)")
