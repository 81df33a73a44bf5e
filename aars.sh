#!/usr/bin/env bash
# Unpacks each AAR (classes into target/classes, resources kept per AAR), then aapt makes every R the code imports and the resource apk.
set -euo pipefail
t=$1; base=$2; app=$base/001_com/src/main
res=(); pkgs=()
mkdir -p "$t/classes"
for a in "$t"/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); pkgs+=("$p")
done
pkgs+=($(cat "$base/r-packages.txt"))
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$app/AndroidManifest.xml" -S "$app/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk $( [ -d "$app/assets" ] && echo -A "$app/assets") --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garrevio.feportal\n' "$app/AndroidManifest.xml" "$t/app.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
