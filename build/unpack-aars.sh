#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aar-files, puts their classes on the
# class path (target/classes, or target/test-aar-classes for test AARs), and has aapt make the R
# classes and the resource table (target/resources.ap_) from src/main/res and the AARs' res.
# Arguments: the build directory, and the framework-res.apk to link against.
set -e
T="$1"; FRAMEWORK="$2"
rm -rf "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
RES=(); PKGS=()
for kind in main test; do
  out="$T/classes"; [ "$kind" = test ] && out="$T/test-aar-classes"
  for aar in "$T"/aar-files/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aars/$(basename "$aar" .aar)"
    if [ ! -e "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$j" ]; then (cd "$out" && unzip -qo "$j" -x 'META-INF/*'); fi
      done
      touch "$dir/.unpacked"
    fi
    if [ "$kind" = main ]; then
      if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}"):com.tornelix.common:com.tornelix.common.inspiration:com.tornelix.imagechooser
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"
