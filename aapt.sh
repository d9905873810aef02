#!/bin/bash
# generate-sources, after copy-dependencies: unpacks the AARs and makes R with Debian's aapt.
# Usage: aapt.sh <project.build.directory>
set -euo pipefail
cd "$(dirname "$0")"; T=$1; GEN=$T/generated-sources/r
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
# classes.jar: compile scope -> target/classes, test scope (androidx.test:monitor) -> target/test-classes
for d in "$T"/aar/compile/*/; do if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi; done
for d in "$T"/aar/test/*/;    do if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/test-classes"; fi; done
# -S app res first (wins); --extra-packages = library packages whose code uses <pkg>.R
RES=(-S src/main/res); PKGS=()
for d in "$T"/aar/compile/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//./\/}/R\\$" >/dev/null; then PKGS+=("$pkg"); fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
echo "aapt.sh: R for app + ${PKGS[*]}"
