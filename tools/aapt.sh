#!/bin/bash
# After dependency:copy-dependencies put the AARs in target/aar (main) and target/aar-test:
# unzip each, put its classes.jar into target/classes, then aapt: app res first, AAR res as overlays,
# R.java for the app and every library package, and the resource apk Robolectric loads.
set -euo pipefail
base=$(cd "${1:-$(dirname "$0")/..}" && pwd); t=${2:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res
explode() {
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    if [ ! -f "$a" ]; then continue; fi
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
    if [ -d "$d/res" ]; then   # aapt2-era resources that aapt v1 rejects
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
}
explode "$t/aar" "$t/classes"
explode "$t/aar-test" "$t/classes"   # not test-classes: kotlinc misses nested classes in its own -d dir
java "$base/tools/Jetify.java" "$t/classes/com/scwang"   # SmartRefreshLayout is built for the support library
args=(-S "$base/src/main/res"); pkgs=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${args[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
