#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), after the AARs are copied into target/aars: unpacks
# them, puts every AAR's classes on the class path (target/classes) and has Debian's aapt make the R
# classes and the resource package (target/newcar.ap_) that Robolectric loads.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    # exit code 11: a jar that holds nothing but META-INF
    [ ! -f "$jar" ] || unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]
  done
  package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$package" ] && packages+=("$package")
  # The old support library's attributes clash with AndroidX's: its R classes are made from the
  # AndroidX resources through --extra-packages alone.
  case "$aar" in *-28.0.0/) continue ;; esac
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
done
packages+=(com.special.ResideMenu com.asksira.bsimagepicker)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -S "$root/stubs/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/newcar.ap_" \
  --extra-packages "$extra"
