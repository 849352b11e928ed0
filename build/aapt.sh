#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied under target/, puts their classes on the
# class path (target/classes, or target/test-classes for test-only AARs) and compiles the app's
# resources with theirs through Debian's aapt: R sources for the app and for each library's
# package, and the resource APK that Robolectric loads (found through test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # aar-file classes-dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" 2> >(grep -v 'excluded filename not matched' >&2)
    done
    true
}

res=() packages=()
# Libraries that others build on come last, so that a library's own resources take precedence
# over those of what it depends on.
for aar in $(ls "$t"/aars/*.aar | grep -v -e /support- -e /appcompat- -e /animated-vector) \
           $(ls "$t"/aars/appcompat-*.aar "$t"/aars/animated-vector*.aar "$t"/aars/support-*.aar); do
    unpack "$aar" "$t/classes"
    dir=$t/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" "${assets[@]}" \
    -S src/main/res "${res[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=mt.org.ksu.ksu
PROPS
