#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles src/main/res with every AAR's res into one
# resource table with Debian's aapt: R for the app, its library package and each AAR's package.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# androidx last: its versionedparcelable replaces the support library's copy of the same classes
ordered() { ls "$1" | grep -v '^androidx\.' || true; ls "$1" | grep '^androidx\.' || true; }

unpack() { # $1 folder of AARs, $2 classes destination
  for aar in $(ordered "$1"); do
    name=${aar%.aar}
    mkdir -p "$work/$name"
    unzip -q -o "$1/$aar" -d "$work/$name"
    for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11: only META-INF
    done
    if [ "$2" = "$target/classes" ] && [ -d "$work/$name/res" ] && [ -n "$(ls "$work/$name/res")" ]; then
      echo "$name $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)" >> "$work/res.list"
    fi
  done
}
: > "$work/res.list"
unpack "$target/aars/main" "$target/classes"
[ -d "$target/aars/test" ] && unpack "$target/aars/test" "$target/test-classes"

# aapt 1 refuses an attr defined twice with other formats: later definitions become references
python3 "$base/build/merge_attrs.py" "$work" "$work/res.list"

args=(); packages=be.solrirel.villobrussels.library
while read -r name package; do
  args+=(-S "$work/res/$name")
  # the first commit holds its own android.support.transition.R
  [ "$package" = android.support.transition ] || packages=$packages:$package
done < "$work/res.list"
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${args[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"
