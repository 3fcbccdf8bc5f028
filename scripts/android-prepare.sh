#!/bin/bash
# Unpacks the AARs' classes onto the class paths, compiles the app's and the AARs' resources with Debian's aapt
# into R.java and a resource apk, and builds the native stand-in stubs/jni for this machine.
# Usage: android-prepare.sh <project basedir> <build dir>
set -euo pipefail
base="$1"; build="$2"
fw=/usr/share/android-framework-res/framework-res.apk
aars="$build/aar"; out="$build/aapt"; gen="$build/generated-sources/r"
rm -rf "$aars" "$out" "$gen"; mkdir -p "$aars" "$out" "$gen" "$build/classes" "$build/test-classes" "$build/jni"
for kind in main test; do
  dest="$build/classes"; [ "$kind" = test ] && dest="$build/test-classes"
  for f in "$build/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d="$aars/$n"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: nothing matched the exclude
    done
    echo "$kind" > "$d/.kind"
  done
done
args=(-S "$base/src/main/res"); pkgs=()
for d in "$aars"/*/; do
  d="${d%/}"; [ "$(cat "$d/.kind")" = main ] || continue
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" -I "$fw" "${args[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$build/jni/libjni.so" "$base/stubs/jni/jni.c"
