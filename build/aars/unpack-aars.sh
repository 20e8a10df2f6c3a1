#!/usr/bin/env bash
# Unpacks each AAR under $1/aar into $1/aars/<name>, merges their classes into $1/aar-classes.jar
# and lists each AAR's res/ folder and package for aapt.
set -e
target=$1
# Iconify was written for the old support library: Jetifier (Android's jetifier-standalone, from the
# npm package jetifier, packed into $target/jetifier once) rewrites its AAR to call AndroidX, as a
# device's build does.
jetifier_version=2.0.0
jetifier="$target/jetifier"
if [ ! -f "$jetifier/package/bin/jetifier-standalone" ]; then
  mkdir -p "$jetifier"
  (cd "$jetifier" && npm pack --silent "jetifier@$jetifier_version" >/dev/null && tar -xzf "jetifier-$jetifier_version.tgz")
fi
for aar in "$target"/aar/android-iconify-[0-9]*.aar; do
  bash "$jetifier/package/bin/jetifier-standalone" -i "$aar" -o "$target/jetified.aar"
  mv "$target/jetified.aar" "$aar"
done
rm -rf "$target/aars" "$target/merged"
mkdir -p "$target/aars" "$target/merged"
: > "$target/res-dirs.txt"
: > "$target/packages.txt"
: > "$target/asset-dirs.txt"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then (cd "$target/merged" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*'); fi
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && (cd "$target/merged" && unzip -q -o "$jar" -x 'META-INF/*'); done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads only <item type="id"> for id declarations.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    echo "$dir/res" >> "$target/res-dirs.txt"
    sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/packages.txt"
  fi
  if [ -d "$dir/assets" ]; then echo "$dir/assets" >> "$target/asset-dirs.txt"; fi
done
(cd "$target/merged" && jar cf "$target/aar-classes.jar" .)
