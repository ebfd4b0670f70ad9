#!/bin/bash
# Compiles the app's and the libraries' resources with aapt v1 into target/resources.apk, makes R
# for the app and for every library package, and puts each AAR's classes into target/classes.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")"
T=target
rm -rf $T/generated-sources/aapt && mkdir -p $T/generated-sources/aapt $T/classes
args=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  # aapt2-only forms that aapt v1 rejects: <id name=".."/>, format= on android: attrs in styleables
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # and forward references to ids declared later in a layout: declare them on use
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the old support library's resources clash with androidx.core's: its classes alone are used
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $d != */com.android.support.* ]]; then args+=(-S "$d/res"); pkgs+=("$pkg"); fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J $T/generated-sources/aapt \
  -F $T/resources.apk
