#!/usr/bin/env bash
# Run by mvn (generate-sources) in target/: unpacks the support library's AARs, puts their classes
# on the class path, links the resources with Debian's aapt into R and resources.ap_, and writes
# the file through which Robolectric finds them.
set -eu
base=$1 framework=$2
rm -rf aar && mkdir -p aar classes test-classes/com/android/tools generated-sources/aapt
res=() packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for f in test-aars/*.aar; do
    unzip -p "$f" classes.jar > aar/test.jar
    unzip -qo aar/test.jar -d test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 16 --target-sdk-version 22 \
    --extra-packages "$extra" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J generated-sources/aapt -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.torrovik\n' \
    "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
