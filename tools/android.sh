#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): puts the AARs' classes on the class path and
# runs Debian's aapt over the app's res/ and every AAR's res/, making R.java for the app and for each
# library package, and the resource apk that Robolectric loads; the AARs' assets are merged too.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
android=$target/android
rm -rf "$android"
mkdir -p "$android/gen" "$android/assets" "$android/aar" "$target/classes" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for kind in main test; do
    dir=$target/aar-files/$kind
    [ -d "$dir" ] || continue
    if [ "$kind" = main ]; then classes=$target/classes; else classes=$target/test-classes; fi
    for aar in "$dir"/*.aar; do
        name=$(basename "$aar" .aar)
        out=$android/aar/$name
        mkdir -p "$out"
        (cd "$out" && jar xf "$aar")
        for j in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$j" ] || continue
            (cd "$classes" && jar xf "$j")
        done
        rm -f "$classes/META-INF/MANIFEST.MF"
        if [ "$kind" = main ] && [ -d "$out/assets" ]; then
            cp -r "$out/assets/." "$android/assets/"
        fi
        if [ "$kind" = main ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
            res_args+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
        fi
    done
done

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$android/assets/"
cp "$base/src/main/AndroidManifest.xml" "$android/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$android/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" --custom-package com.telteren.myk ${extra:+--extra-packages "$extra"} \
    -A "$android/assets" -J "$android/gen" -F "$android/resources.ap_"
