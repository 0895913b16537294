#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on the
# class path, makes R and the resource package with Debian's aapt, and writes the file through which
# Robolectric finds the app.  Arguments: <target dir> <generated sources dir>
set -euo pipefail
target=$1 gen=$2
cd "$(dirname "$0")"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res=() pkgs=()
for f in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; python3 -m zipfile -e "$f" "$d"
    [ -f "$d/classes.jar" ] && python3 -m zipfile -e "$d/classes.jar" "$target/classes"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zalvazo.afirewall.inapp
PROPS
