#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by maven-antrun-plugin <exec> in generate-sources):
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar-files/ into target/aar/<name>/
#     and explode its classes.jar (+ libs/*.jar) into target/classes;
#     test-scope AARs (target/aar-test-files/, e.g. androidx.test:monitor) go into target/test-classes
#  2. aapt (v1, Debian) -> target/generated-sources/r/**/R.java (app + one R per AAR package)
#                          target/resources.ap_ (binary resources apk that Robolectric reads)
# Usage: android-prep.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1
build=$2
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# ---- 1. AARs ------------------------------------------------------------------------------
explode() {  # explode <aar> <dir-for-aar-contents> <class-output-dir>
  local aar=$1 dir=$2 classes=$3
  rm -rf "$dir"; mkdir -p "$dir" "$classes"
  unzip -q -o "$aar" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  return 0
}
rm -rf "$build/aar" "$build/aar-test"
for f in "$build"/aar-files/*.aar; do
  [ -e "$f" ] && explode "$f" "$build/aar/$(basename "$f" .aar)" "$build/classes"
done
for f in "$build"/aar-test-files/*.aar; do
  [ -e "$f" ] && explode "$f" "$build/aar-test/$(basename "$f" .aar)" "$build/test-classes"
done

# ---- 2. aapt ------------------------------------------------------------------------------
args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -I "$framework"
      -J "$build/generated-sources/r"
      -F "$build/resources.ap_")
# Left-most -S wins on conflicts: the app's own res/ first, then the libraries'.
[ -d "$base/src/main/res" ] && args+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
pkgs=()
for d in "$build"/aar/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
rm -rf "$build/generated-sources/r"
mkdir -p "$build/generated-sources/r"
printf '%q ' "$aapt" "${args[@]}" > "$build/aapt-command.txt"; echo >> "$build/aapt-command.txt"
"$aapt" "${args[@]}"
