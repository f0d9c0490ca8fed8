#!/usr/bin/env bash
# Android build steps Maven cannot do; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin wrote the resolved AAR paths to target/aar/{main,test}.path.
#  1. unzip each AAR to target/aar/<scope>/<artifactId-version>/ and its classes.jar
#     (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
#  2. aapt: compile app + library res against Debian's framework-res.apk into
#     target/resources.ap_, and R.java for the app and every library package
#  3. write com/android/tools/test_config.properties, which Robolectric reads
# usage: android-build.sh <basedir> <builddir> <app package>
set -euo pipefail
trap 'echo "android-build.sh: failed at line $LINENO" >&2' ERR
BASE=$1 OUT=$2 PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml     # aapt insists on this file name
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "android-build.sh: needs Debian packages aapt android-framework-res unzip" >&2; exit 1
fi

unpack() { # $1 = scope (main|test), $2 = class output dir
  local dir=$OUT/aar/$1 d aar j keep=" "
  mkdir -p "$dir" "$2"
  for aar in $(tr ':' ' ' < "$OUT/aar/$1.path"); do
    d=$dir/$(basename "$aar" .aar); keep+="$d "
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; unzip -qo "$aar" -d "$d"
      # aapt1 predates the <id name=".."/> shorthand (lifecycle 2.3, savedstate 1.1)
      [ -d "$d/res" ] && { grep -rlZ '<id name=' "$d/res" || true; } |
        xargs -0r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
  done
  for d in "$dir"/*/; do          # AAR no longer resolved (version change): drop its classes
    d=${d%/}; [ -d "$d" ] || continue
    case "$keep" in *" $d "*) continue ;; esac
    [ -f "$d/classes.jar" ] && unzip -Z1 "$d/classes.jar" | grep -v '/$' | (cd "$2" && xargs -r rm -f)
    rm -rf "$d"
  done
  for d in $keep; do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

# app res first (it overrides library res), then each library's; R for each library package
RES=(-S "$BASE/src/main/res") PKGS=()
for d in "$OUT"/aar/main/*/; do
  [ -d "${d}res" ] && RES+=(-S "${d}res")
  [ -s "${d}R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${RES[@]}" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J "$GEN" -F "$OUT/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
