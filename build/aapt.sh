#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to target/libs, puts each AAR's classes
# on the class path (test AARs on the test class path), then runs Debian's aapt over the
# app's res and every library's res: R for calnelia.com.yidian and each library package,
# and the resource APK that Robolectric reads.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
args=(-S "$base/src/main/res")
pkgs=()
for f in "$target"/libs/*.aar "$target"/libs/*.apklib; do
    name=$(basename "${f%.*}")
    dir="$target/aars/$name"
    if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
    fi
    case "$name" in
        androidx.test*) out="$target/test-classes"; test=1 ;;
        *) out="$target/classes"; test= ;;
    esac
    # an apklib is source, built with the app; its libs/ holds an old support jar
    [ "${f%.apklib}" != "$f" ] && jars=() || jars=("$dir"/classes.jar "$dir"/libs/*.jar)
    for jar in "${jars[@]}"; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; }
    done
    [ -z "$test" ] && [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/resources.ap_"
