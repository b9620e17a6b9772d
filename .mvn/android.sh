#!/bin/sh
# Build step run by Maven in generate-sources: puts the support-library AARs' classes on the class
# path (test-only AARs on the test class path) and lets Debian's aapt make R and the resources apk.
set -e
T=$(pwd)/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$a")
    case "$d" in */androidx.*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
    done
done
cp stubs/ffmpeg "$T/assets/ffmpeg"
L="$T/aar/com.android.support"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" -S src/main/res -A "$T/assets" \
    -S "$L.design/res" -S "$L.appcompat-v7/res" -S "$L.cardview-v7/res" -S "$L.recyclerview-v7/res" \
    --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview
