#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin listed, puts their classes on the class path (target/classes, and
# target/test-classes for the test AARs) and runs Debian's aapt once, which writes R for the app
# and for every library package, and the resource apk that Robolectric loads.
# Argument: the framework-res.apk that aapt links against.
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

unpack() { # $1: list file written by dependency:build-classpath, $2: classes folder
  local aar name dir
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' < "$1"); do
    # group folder too: android.arch.core and android.arch.lifecycle both have runtime-1.1.1.aar
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
  done
}

resources=() packages=()
for dir in $(unpack "$target/aars.txt" "$target/classes"); do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resources+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ " ${packages[*]} " == *" $package "* ]] || packages+=("$package")
done
unpack "$target/test-aars.txt" "$target/test-classes" > /dev/null

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resources[@]}" -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
