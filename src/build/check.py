#!/usr/bin/env python3
"""Compiles the whole tree (src/main/java, stubs/java, the R classes) with javac and lists the compiler's errors.

  python3 src/build/check.py [--out DIR] [--only PREFIX ...] [--fixpoint] [--write-pom]

--out DIR      work folder (default target/check); give each concurrent run its own.
--only PREFIX  print only the errors of files whose path (below src/main/java or stubs/java) starts with PREFIX.
--fixpoint     leave out the files with errors and compile again, until what is left compiles; prints the
               left-out files.
--write-pom    with --fixpoint: writes the left-out files of src/main/java into pom.xml (LEFTOUT block).
--pom FILE     write that pom instead (created from pom.xml), e.g. pom-NAME.xml for `mvn -f pom-NAME.xml`.
The errors go to DIR/errors.txt (not tracked). Needs `mvn -B generate-sources` once before (AARs, classpath).
"""
import argparse, os, re, subprocess, sys, shutil, time

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
os.chdir(ROOT)
T = "target"
ap = argparse.ArgumentParser()
ap.add_argument("--out", default="target/check")
ap.add_argument("--only", nargs="*", default=[])
ap.add_argument("--fixpoint", action="store_true")
ap.add_argument("--write-pom", action="store_true")
ap.add_argument("--pom", default="pom.xml", help="the pom whose LEFTOUT block --write-pom/--pom-from write (a copy per helper: pom-NAME.xml, untracked)")
ap.add_argument("--pom-from", help="write the LEFTOUT block of pom.xml from a leftout.txt of an earlier --fixpoint, and stop")
a = ap.parse_args()


def write_pom(leftmain):
    if not os.path.exists(a.pom):
        shutil.copy("pom.xml", a.pom)
    pom = open(a.pom).read()
    b, e = pom.index("<!-- LEFTOUT-BEGIN -->"), pom.index("<!-- LEFTOUT-END -->")
    ind = " " * 12
    block = "<!-- LEFTOUT-BEGIN -->\n" + "".join(f"{ind}<exclude>{x}</exclude>\n" for x in leftmain) + ind
    open(a.pom, "w").write(pom[:b] + block + pom[e:])
    print(a.pom + " LEFTOUT list written")


if a.pom_from:
    write_pom([l.strip() for l in open(a.pom_from) if l.strip()])
    sys.exit(0)

for f in ("aapt-res-args", "main-jars.txt", "aar-classes"):
    if not os.path.exists(os.path.join(T, f)):
        sys.exit(f"{T}/{f} missing: run `mvn -B generate-sources` first")

out = os.path.abspath(a.out)
gen = os.path.join(out, "gen")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(gen)

# 1. R classes from the current resources
res_args = [l.strip() for l in open(os.path.join(T, "aapt-res-args")) if l.strip()]
extra = open(os.path.join(T, "aapt-extra")).read().strip()
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--max-res-version", "29",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"] + res_args + [
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen, "-F", os.path.join(out, "res.ap_")]
if extra:
    cmd += ["--extra-packages", extra]
r = subprocess.run(cmd, capture_output=True, text=True)
msgs = [l for l in (r.stdout + r.stderr).splitlines() if "max res 29, skipping" not in l]
if r.returncode != 0:
    print("\n".join(msgs))
    sys.exit("aapt failed")

# 2. javac over everything
def java_files(d):
    for dp, dn, fn in os.walk(d):
        for f in fn:
            if f.endswith(".java"):
                yield os.path.join(dp, f)

main = sorted(java_files("src/main/java")) + sorted(java_files("stubs/java"))
rgen = sorted(java_files(gen))
cp = open(os.path.join(T, "main-jars.txt")).read().strip() + ":" + os.path.abspath(os.path.join(T, "aar-classes"))
err_re = re.compile(r"^(\S+\.java):(\d+): error: (.*)$")

def compile_set(files):
    cls = os.path.join(out, "classes")
    shutil.rmtree(cls, ignore_errors=True)
    os.makedirs(cls)
    argf = os.path.join(out, "args")
    with open(argf, "w") as f:
        f.write("\n".join(['"%s"' % x for x in files + rgen]))
    cmd = ["javac", "-J-Xmx4g", "-d", cls, "-cp", cp, "-sourcepath", "", "-implicit:none", "-encoding", "UTF-8",
           "--release", "17", "-nowarn", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW",
           "-XDshould-stop.ifNoError=FLOW", "@" + argf]
    p = subprocess.run(cmd, capture_output=True, text=True)
    lines = p.stdout.splitlines() + p.stderr.splitlines()
    errs, cur = [], None
    for l in lines:
        m = err_re.match(l)
        if m:
            cur = [os.path.relpath(m.group(1), ROOT), int(m.group(2)), m.group(3)]
            errs.append(cur)
        elif cur is not None and l.strip().startswith("symbol:"):
            cur[2] += " [" + l.strip() + "]"
    return errs, p.returncode, lines

def short(path):
    for pre in ("src/main/java/", "stubs/java/"):
        if path.startswith(pre):
            return path[len(pre):]
    return path

t0 = time.time()
files = list(main)
errs, rc, lines = compile_set(files)
with open(os.path.join(out, "errors.txt"), "w") as f:
    for p, n, m in errs:
        f.write(f"{p}:{n}: {m}\n")
bad = sorted({p for p, _, _ in errs})
if rc != 0 and not errs:
    print("\n".join(lines[-40:]))
shown = [e for e in errs if not a.only or any(short(e[0]).startswith(o) for o in a.only)]
for p, n, m in shown[:400]:
    print(f"{p}:{n}: {m}")
print(f"== {len(errs)} errors in {len(bad)} of {len(files)} files ({len(shown)} in --only); "
      f"{time.time() - t0:.0f}s; all in {out}/errors.txt")

if a.fixpoint:
    left = set(bad)
    allerr = open(os.path.join(out, "fixpoint-errors.txt"), "w")
    for p, n, m in errs:
        allerr.write(f"0 {p}:{n}: {m}\n")
    k = 0
    while True:
        k += 1
        files = [f for f in main if f not in left]
        errs, rc, lines = compile_set(files)
        for p, n, m in errs:
            allerr.write(f"{k} {p}:{n}: {m}\n")
        allerr.flush()
        nb = {p for p, _, _ in errs}
        if not nb:
            if rc != 0:
                print("\n".join(lines[-40:]))
                sys.exit("javac failed without file errors")
            break
        left |= nb
        print(f"   fixpoint: {len(left)} left out")
    leftmain = sorted(short(p) for p in left if p.startswith("src/main/java/"))
    leftstub = sorted(p for p in left if not p.startswith("src/main/java/"))
    print(f"== compiles: {len(files)} files; left out: {len(leftmain)} of src/main/java")
    if leftstub:
        print("!! stubs files with errors (fix them):", *leftstub, sep="\n   ")
    with open(os.path.join(out, "leftout.txt"), "w") as f:
        f.write("\n".join(leftmain) + "\n")
    if a.write_pom:
        write_pom(leftmain)
