#!/bin/sh
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied into
# target/dependency on the class path, and makes R and the resources package with Debian's aapt
# from src/main/res and the AARs' res/, for the build and for Robolectric.
set -e
cd "$(dirname "$0")"
base=$(pwd)
cd target
rm -rf aar r
mkdir -p aar r classes test-classes/com/android/tools
res=""
packages=""
for scope in compile test; do
    out=classes
    [ "$scope" = test ] && out=test-classes
    for aar in dependency/$scope/*.aar; do
        [ -f "$aar" ] || continue
        dir=aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        [ "$scope" = test ] && continue
        [ -d "$dir/res" ] && res="$res -S $dir/res"
        [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages "${packages#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" \
    "$base/target/resources.ap_" > test-classes/com/android/tools/test_config.properties
