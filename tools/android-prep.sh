#!/usr/bin/env bash
# 1. Unzips every AAR copied by maven-dependency-plugin (target/aar-files/*.aar -> target/aar/<artifactId>/,
#    target/aar-test-files/*.aar -> target/aar-test/<artifactId>/); the pom then extracts their classes.jar.
# 2. Compiles the app's res/ together with the res/ of every unpacked AAR using Debian's aapt.
# Produces:  target/generated-sources/r/**/R.java  (app package + every AAR package that has resources)
#            target/android/resources.ap_          (binary resources for Robolectric)
#            target/android/extra-packages.txt     (the --extra-packages list that was used)
# Usage: android-prep.sh <basedir> <app package> <manifest> <res dir> <build dir> [<stand-ins res dir>]
set -euo pipefail
BASEDIR=$1 APP_PKG=$2 MANIFEST=$3 RES=$4 T=$5 STUBS_RES=${6:-}
FW=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"
OUT="$T/android"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"

unpack() { # <dir of .aar files> <dest root>
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local dest="$2/$(basename "$aar" .aar)"
    [ -f "$dest/.unpacked" ] && [ "$dest/.unpacked" -nt "$aar" ] && continue
    rm -rf "$dest"; mkdir -p "$dest"
    if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$dest"; else (cd "$dest" && jar xf "$aar"); fi
    touch "$dest/.unpacked"
  done
}
unpack "$T/aar-files" "$T/aar"
unpack "$T/aar-test-files" "$T/aar-test"

res_args=(-S "$RES")          # first -S wins: the app overrides libraries
pkgs=()
# the stand-ins in stubs/ bring resources of their own (com.hss01248.dialog.R.id.checkbox)
if [ -n "$STUBS_RES" ] && [ -d "$STUBS_RES" ]; then res_args+=(-S "$STUBS_RES"); pkgs+=(com.hss01248.dialog); fi
# AARs in a fixed order: libraries that depend on others first, so they override their dependencies
order="design appcompat-v7 recyclerview-v7 cardview-v7 constraint-layout"
dirs=()
for n in $order; do [ -d "$T/aar/$n" ] && dirs+=("$T/aar/$n"); done
for d in "$T"/aar/*/; do
  d=${d%/}; case " $order " in *" $(basename "$d") "*) continue;; esac; dirs+=("$d")
done
for d in "${dirs[@]}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs its own R class when it has any resources (R.txt lists its own + its dependencies')
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
if [ ! -f "$MANIFEST" ]; then   # e.g. a source tree without Android resources yet: no R, no resources.ap_
  echo "aapt: $MANIFEST not found - skipping resource compilation (R will be unresolved)" >&2; exit 0
fi

echo "$extra" | tr ':' '\n' > "$OUT/extra-packages.txt"

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" "${res_args[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
echo "aapt: R for $APP_PKG + $(echo "$extra" | tr ':' ' ')"
