#!/bin/bash
# Android resource step of the Maven build (generate-sources).
# Usage: resources.sh <target dir> <framework-res.apk> <app package>
# - unpacks the AARs (target/aar-files; the tests' own in target/aar-test-files) and puts their classes.jar
#   (and libs/*.jar) into target/classes (target/test-classes),
# - fixes up the AARs' res so that Debian's (old) aapt accepts them,
# - runs aapt: R for the app and for every library package, and the resource apk for Robolectric,
# - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
target=$1
framework=$2
package=$3
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1: aar file, $2: where its classes go; prints the folder it is unpacked in
  local dir=$target/aar/$(basename "$1" .aar)
  if [ ! -f "$dir/.fixed" ]; then
    rm -rf "$dir"; mkdir -p "$dir" "$2"; unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    for jar in "$dir"/libs/*.jar; do if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi; done
    if [ -d "$dir/res" ]; then
      # <id name="x"/> in values -> <item type="id" name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's/<id\s+name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
      # forward references in layouts: "@id/ -> "@+id/
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      # inside <declare-styleable>: android: attrs lose their format, a repeated attr is dropped
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s{(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)}{
          my ($open, $body, $close) = ($1, $2, $3); my %seen;
          $body =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
          $body =~ s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;
          $body =~ s{(\s*<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>))}{$seen{$2}++ ? "" : $1}gse;
          "$open$body$close"
        }gse' {} +
    fi
    touch "$dir/.fixed"
  fi
  echo "$dir"
}

for file in "$target"/aar-test-files/*.aar; do unpack "$file" "$target/test-classes" > /dev/null; done

res_args=(-S "$base/src/main/res")
packages=()
for file in "$target"/aar-files/*.aar; do
  dir=$(unpack "$file" "$target/classes")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
  # frameanimation's R is part of the project's own sources
  if [ -n "$pkg" ] && [ "$pkg" != "com.github.penfeizhou.animation.frameanimation" ]; then packages+=("$pkg"); fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$package
PROPERTIES
