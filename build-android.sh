#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, links the app's and the AARs' resources with Debian's aapt (R for every
# package), writes Robolectric's test config, and compiles the native stand-in (stubs/native) with gcc.
# Arguments: <target dir> <framework-res.apk> <java home>
set -euo pipefail
target=$1 framework=$2 jdk=$3
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars unpacked=$target/aar gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/native"

res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -I "$framework" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zennolor.psn.android.hdvcm
PROPS

for src in "$base"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  gcc -shared -fPIC -O1 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/lib$(basename "$src" .c).so" "$src" -lpthread
done
