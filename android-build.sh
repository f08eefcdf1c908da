#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the Android libraries (.aar, .apklib) that
# dependency:copy-dependencies put under target/aar/, puts their classes on the class paths, and
# compiles the app's resources with every library's res through aapt (R.java and resources.ap_).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
lib=$target/aar/unpacked
gen=$target/generated-sources/aapt
rm -rf "$lib" "$gen" "$target/generated-sources/apklib" "$target/merged-assets"
mkdir -p "$lib" "$gen" "$target/classes" "$target/test-classes" "$target/merged-assets"
res_args=() packages=()

# unpack one library; its classes go to the given folder, its res and assets to aapt
unpack() {
    local archive=$1 classes=$2 dir
    dir=$lib/$(basename "$archive")
    unzip -q -o "$archive" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit code 11: the jar holds nothing but META-INF
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
    return 0
}

for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# viewpagerindicator: only CirclePageIndicator and the interface it implements, with its res
apklib=$(ls "$target"/aar/main/*.apklib)
dir=$lib/viewpagerindicator
unzip -q -o "$apklib" 'src/*' 'res/*' AndroidManifest.xml -d "$dir"
mkdir -p "$target/generated-sources/apklib/com/viewpagerindicator"
cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
    "$target/generated-sources/apklib/com/viewpagerindicator/"
res_args+=(-S "$dir/res")
packages+=(com.viewpagerindicator)

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/merged-assets/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -A "$target/merged-assets" \
    -I "$framework" \
    -J "$gen" \
    -F "$target/resources.ap_"

# Robolectric finds the app's manifest and resources through this file
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/merged-assets
android_custom_package=com.brivirel.applock
EOF
