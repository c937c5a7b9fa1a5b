#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK (aapt v1 from Debian).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) has copied every AAR into target/aar-files/.
#  1. unpacks each AAR into target/aar/<group.artifact-version>/
#  2. merges each AAR's classes.jar (+ libs/*.jar) into target/classes (Maven puts no AAR on a class path)
#  3. runs aapt over src/main/res + the libraries' res/ -> R.java for the app package and for every
#     library package (--extra-packages), and the binary resource apk that Robolectric loads
#  4. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$(pwd)
T=$BASE/target
AAR=$T/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.braverel.pivot
# AndroidX AARs (brought by firebase) redefine the support library's enum attrs and aapt v1 rejects
# that; their resource names all exist in the support libraries, so their res/ stays out but their
# R classes are still generated.
SKIP_RES_RE=${SKIP_RES_RE:-'^androidx\.'}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. unpack
rm -rf "$AAR" "$T/generated-sources/r"
mkdir -p "$AAR" "$T/classes" "$T/generated-sources/r" "$T/aapt" "$T/test-classes/com/android/tools"
for f in "$T"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  unzip -q -o "$f" -d "$AAR/$(basename "$f" .aar)"
done

# 2. classes; res dirs in priority order (first -S wins: dependents, with the longer R.txt, first)
res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in $(for x in "$AAR"/*/; do x=${x%/}; echo "$(cat "$x/R.txt" 2>/dev/null | wc -l) $x"; done | sort -k1,1nr -k2 | cut -d' ' -f2); do
  name=$(basename "$d")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! [[ $name =~ $SKIP_RES_RE ]]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

# 3. aapt
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/aapt/resources.ap_"

# 4. Robolectric build-system config (the keys the Android Gradle plugin writes)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $APP_PKG + ${#pkgs[@]} library packages"
