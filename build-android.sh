#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied
# (target/aar for the app, target/aar-test for the tests) on the class path, and makes R for the
# app, the SDK and the AARs that read their own resources, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 AAR folder, $2 classes output folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar-x/$(basename "$aar" .aar)"
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# Resources of the app's AARs that have R entries, with the two fixes aapt 1 needs.
res_args=()
packages=com.milerix
for aar in "$T"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -s "$dir/R.txt" ] || [ ! -d "$dir/res" ]; then continue; fi
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/<attr name="android:lStar"\s*\/>/d' || true
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" \
    -F "$T/resources.ap_"
