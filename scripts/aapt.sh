#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR's classes into target/classes (test-only AARs
# into target/test-classes) and link the app's and the AARs' resources with aapt into R.java and
# resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/tmp $T/android $T/aar $T/generated-sources/aapt
aars() { [ -f "$1" ] && { tr ':' '\n' < "$1"; echo; } | grep . || true; }
mapfile -t main < <(aars $T/aar-runtime.txt)
res=() pkgs=()
while read -r aar; do
  [ -n "$aar" ] || continue
  out=$T/test-classes
  printf '%s\n' "${main[@]}" | grep -qxF "$aar" && out=$T/classes
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  # resources only of the AARs whose code reads an R (R.txt lists its fields)
  [ $out = $T/classes ] && [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
  # aapt v1 refuses <id name="x"/>
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done < <(aars $T/aar-test.txt)
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !s[$0]++' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt ${extra:+--extra-packages "$extra"} -F $T/android/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=dralalio.launcher
P
