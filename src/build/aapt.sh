#!/bin/bash
# Called by exec-maven-plugin in generate-sources (adapted from the recipe in ../shared/build-ref).  args: basedir builddir aars.txt test-aars.txt
#  - unpacks the AARs listed in aars.txt (compile/runtime scope, pom order = resource precedence)
#  - copies their classes into target/classes (so javac and surefire see them)
#  - copies classes of test-only AARs (androidx.test:monitor, needed by Robolectric) into target/test-aar-classes
#  - makes the AAR res/ digestible for aapt v1 (fixres.pl), then runs aapt v1 producing R.java for the app
#    package + every library package whose classes reference <pkg>/R$..., and target/resources.ap_
set -euo pipefail; shopt -s nullglob
BASE=$1; OUT=$2; LIST=$3; TLIST=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
AAR=$OUT/aar; GEN=$OUT/generated-sources/aapt; CLS=$OUT/aar-classes; TCLS=$OUT/test-aar-classes; ASSETS=$OUT/assets
rm -rf "$AAR" "$GEN" "$ASSETS" "$TCLS" "$CLS" "$OUT/resources.ap_"; mkdir -p "$AAR" "$GEN" "$CLS" "$TCLS" "$ASSETS" "$OUT/classes"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
unjar() { unzip -qqo "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }   # 11 = nothing left to extract
aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }                  # build-classpath writes one ':'-joined line
S=(); RES=(); PKGS=(); DIRS=()
for f in $(aars "$LIST"); do
  n=$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar); d=$AAR/$n; mkdir -p "$d"; DIRS+=("$d")
  unzip -qqo "$f" -d "$d"
  if [ -d "$d/res" ]; then RES+=("$d/res"); S+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$ASSETS/"; fi
  if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar" "$CLS"; fi
  for j in "$d"/libs/*.jar; do unjar "$j" "$CLS"; done
done
if [ -n "$TLIST" ]; then
  for f in $(aars "$TLIST"); do
    aars "$LIST" | grep -qxF "$f" && continue
    t=$AAR/test-$(basename "$f" .aar); mkdir -p "$t"; unzip -qqo "$f" -d "$t"
    if [ -f "$t/classes.jar" ]; then unjar "$t/classes.jar" "$TCLS"; fi
  done
fi
if [ ${#RES[@]} -gt 0 ]; then perl "$BASE/src/build/fixres.pl" "${RES[@]}"; fi
REFS=$(for d in "${DIRS[@]}"; do if [ -f "$d/classes.jar" ]; then unzip -p "$d/classes.jar" '*.class' | grep -a -o -E '[A-Za-z0-9_]+(/[A-Za-z0-9_]+)*/R\$[a-z]+' || true; fi; done | sed 's|/R\$.*||' | sort -u | tr '/' '.')
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
for d in "${DIRS[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && grep -qxF "$p" <<<"$REFS"; then PKGS+=("$p"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# kept for src/build/check.sh, which reruns only the packaging step
printf '%s\n' "${S[@]}" > "$OUT/aapt-res-args"; echo "$EXTRA" > "$OUT/aapt-extra"
set -x
"$AAPT" package -f -m --auto-add-overlay --max-res-version 29 \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S[@]}" -A "$ASSETS" \
  -I "$FW" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} -F "$OUT/resources.ap_" 2>&1 | { grep -v '^max res 29, skipping' || true; }
{ set +x; } 2>/dev/null
cp -r "$CLS/." "$OUT/classes/"
if [ ! -f "$OUT/resources.ap_" ] || [ ! -f "$GEN/${APP_PKG//.//}/R.java" ]; then echo "aapt failed" >&2; exit 1; fi
