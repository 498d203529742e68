#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs into one resource apk with Debian's
# aapt2, writes R.java for the app and for every library package, puts the AARs' classes into
# target/classes, and points Robolectric at the apk and the manifest
# (com/android/tools/test_config.properties on the test class path).
# Usage: link-resources.sh TARGET_DIR ANDROID_JAR
set -euo pipefail
target=$1
android_jar=$2
cd "$(dirname "$0")/.."
rm -rf "$target/aapt" "$target/generated-sources/r"
mkdir -p "$target/aapt" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/classes"

overlays=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    lib=$target/aar/$name
    rm -rf "$lib"
    unzip -qqo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$lib" 2>/dev/null || [ $? -eq 11 ]  # 11: no res/
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    unzip -qqo "$lib/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]
    if [ -d "$lib/res" ]; then
        aapt2 compile --dir "$lib/res" -o "$target/aapt/$name.zip"
        overlays+=(-R "$target/aapt/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$target/aapt/app.zip"

aapt2 link -I "$android_jar" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    -o "$target/resources.ap_" --java "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${overlays[@]}" -R "$target/aapt/app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.weldalin.sotiris.mycalllognotes
PROPS
