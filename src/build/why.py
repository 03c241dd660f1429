#!/usr/bin/env python3
"""Why is a file left out? After a --fixpoint run, follows the classes that a left-out file names in its source
(same package, imported, or fully qualified) and that were left out in an earlier round, back to the left-out files that have errors of their own (round 0),
nearest first.  usage: python3 src/build/why.py [--out target/check] path/below/src/main/java/X.java ..."""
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
def pkg_of(p):
    return os.path.dirname(p[len("src/main/java/"):]).replace("/", ".")
word = re.compile(r"\b([A-Za-z_]\w*)\b")
imp = re.compile(r"^\s*import\s+(?:static\s+)?([\w.]+?)(\.\*)?\s*;", re.M)
def blockers(p):
    try:
        src = open(p, encoding="utf-8", errors="replace").read()
    except OSError:
        return set()
    imports = imp.findall(src)
    words = set(word.findall(re.sub(r"//[^\n]*", "", re.sub(r"/\*.*?\*/", "", src, flags=re.S))))
    res = set()
    for n in words & byname.keys():
        for q in byname[n]:
            if q == p or first.get(q, 99) > first.get(p, 99):
                continue
            qp = pkg_of(q)
            if qp == pkg_of(p) or any((s and i == qp) or i == qp + "." + n or i.startswith(qp + "." + n + ".")
                                      for i, s in imports) or (qp + "." + n) in src:
                res.add(q)
    return res
for a in args:
    p = a if a.startswith("src/") else "src/main/java/" + a
    if p not in left:
        print(f"{a}: compiles"); continue
    dist, todo = {p: 0}, collections.deque([p])
    while todo:
        q = todo.popleft()
        for b in blockers(q):
            if b not in dist:
                dist[b] = dist[q] + 1; todo.append(b)
    roots = [r for r in dist if first.get(r, 99) == 0]
    print(f"{a}: left out; {len(dist)} left-out files on its path, {len(roots)} with errors of their own "
          f"(distance, errors):")
    for r in sorted(roots, key=lambda r: (dist[r], -len(errs[r]))):
        print(f"   {dist[r]} {r[14:]} ({len(errs[r])})")
    if os.environ.get("WHY_PATH"):
        parent = {p: None}
        todo = collections.deque([p])
        while todo:
            q = todo.popleft()
            for b in blockers(q):
                if b not in parent:
                    parent[b] = q; todo.append(b)
        for r in os.environ["WHY_PATH"].split(","):
            r = "src/main/java/" + r
            chain = []
            while r in parent and r is not None:
                chain.append(r[14:]); r = parent[r]
            print("   path: " + " <- ".join(chain))
