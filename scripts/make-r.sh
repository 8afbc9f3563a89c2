#!/usr/bin/env bash
# Unpacks every AAR that Maven copied into <build folder>/aars, makes R with Debian's aapt from
# src/main/res and the AARs' res/, packs src/main/assets with it, puts each AAR's classes.jar where javac and the
# tests see it, and tells Robolectric where the packed resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p "${1:-target}"; out=$(cd "${1:-target}" && pwd)
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=()
packages=com.cydelor.editor:com.melnetor.res
for file in "$out"/aars/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
    package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_custom_package=com.vipcmr.bestcamera
PROPS
