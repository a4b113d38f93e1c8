#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): puts the AARs' classes on the class path,
# links the resources with aapt (R.java and target/resources.ap_), points Robolectric at them and
# builds the native stand-ins of stubs/native with gcc.
set -euo pipefail
base=$1 target=$2 framework=$3
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

# AAR classes: main ones into target/classes, test-only ones into target/test-classes.
unpack() { # folder of copied AARs, classes folder
  local aar dir
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
  done
  return 0
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# Resources: the app's own first, then each AAR's, each AAR's package gets an R too.
res=(-S "$base/src/main/res")
packages=com.jiangdg.libusbcamera:com.zentetor.flironesdk
for dir in "$target"/aar/main/*/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=":$pkg"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" --custom-package com.brirorio.helpermaxsdk \
  --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_custom_package=com.brirorio.helpermaxsdk
PROPS

# Native stand-ins: stubs/native/<name>/*.c becomes lib<name>.so.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for dir in "$base"/stubs/native/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib$name.so" "$dir"/*.c
done
