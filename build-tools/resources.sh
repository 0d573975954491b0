#!/usr/bin/env bash
# Build step (Maven's initialize phase, run from the project root): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into a fresh target/classes
# (first on the compile, kapt and test class paths), and runs Debian's aapt over the app's and the
# libraries' resources: R.java for pro.daltevel.mps and each library package, and the resource
# package Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
framework_res=$1
t=target
rm -rf "$t/classes" "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows neither aapt2's <id name="x"/> nor the API 31 attribute android:lStar.
    grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' || true
    grep -rlZ 'android:lStar' "$dir/res" | xargs -0r sed -i '/<attr name="android:lStar"/d' || true
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$t/classes/module-info.class" "$t/classes/META-INF/versions" "$t/classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework_res" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=pro.daltevel.mps
PROPS
