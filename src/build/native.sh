#!/bin/bash
# Builds each JNI replacement under stubs/native/<lib>/ (C sources) into <out>/lib<lib>.so with gcc.
# args: stubs/native dir, output dir.  A <lib>/LIBS file may name extra linker flags (e.g. -lshp).
set -euo pipefail; shopt -s nullglob
SRC=$1; OUT=$2; mkdir -p "$OUT"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for d in "$SRC"/*/; do
  n=$(basename "$d"); c=("$d"*.c); [ ${#c[@]} -gt 0 ] || continue
  so=$OUT/lib$n.so; newer=0
  for f in "$d"*; do [ "$f" -nt "$so" ] && newer=1; done
  [ -f "$so" ] && [ $newer = 0 ] && continue
  libs=$(cat "$d/LIBS" 2>/dev/null || true)
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "${c[@]}" $libs
done
