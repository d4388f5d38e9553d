#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths (target/aar: main,
# target/aar-test: tests only) and links the resources with aapt: R for com.welravex.app and for
# each AAR package, and the resource package that Robolectric reads.
#   $1 = the build directory (target), $2 = framework-res.apk
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1 = .aar, $2 = where its classes go
  local dir=${1%.aar}
  if [ "$1" -nt "$dir" ]; then rm -rf "$dir"; unzip -qo "$1" -d "$dir"; fi
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2"; fi
}
for file in "$target"/aar-test/*.aar; do unpack "$file" "$target/test-classes"; done
res=() packages=()
for file in "$target"/aar/*.aar; do
  unpack "$file" "$target/classes"
  dir=${file%.aar}
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" "${res[@]}" \
  -I "$framework" --extra-packages "$extra" -F "$target/welravex.ap_"
