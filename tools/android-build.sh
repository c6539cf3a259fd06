#!/usr/bin/env bash
# The Android part of the Maven build (run by maven-antrun-plugin at generate-sources):
#  - unpacks each AAR's classes onto the class path (main AARs into classes/, test-only ones into test-classes/);
#  - links the app's resources with the AARs' through Debian's aapt into app.ap_, which Robolectric loads, and
#    generates an R class for each library package (the app's R.java and two library R classes are committed);
#  - writes Robolectric's test_config.properties.
# Usage: tools/android-build.sh <build dir> <android-all jar>
set -euo pipefail
T=$(realpath -m "$1"); ANDROID_ALL=$2; ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X=$T/aar-x; mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # <aar> <classes dir>
  local d=$X/$(basename "$1" .aar)
  [ -d "$d" ] && return 0
  mkdir -p "$d.tmp" && unzip -q -o "$1" -d "$d.tmp"
  for j in "$d.tmp"/classes.jar "$d.tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*'
  done
  # aapt v1 can't read aapt2's <id name="x"/>
  find "$d.tmp/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  mv "$d.tmp" "$d"
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do unpack "$a" "$T/test-classes"; done

# android.R.attr entries of android-all (API 35) that Debian's framework-res (API 29) lacks, with their real ids.
EXTRA=$T/android-extra
if [ ! -f "$EXTRA/extra.apk" ]; then
  mkdir -p "$EXTRA/res/values"
  aapt dump resources "$FRAMEWORK" | sed -nE 's/.*android:attr\/([A-Za-z0-9_]+):.*/\1/p' | sort -u > "$EXTRA/have.txt"
  javap -classpath "$ANDROID_ALL" -constants 'android.R$attr' \
    | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);.*/\1 \2/p' > "$EXTRA/all.txt"
  { echo '<resources>'
    while read -r name id; do
      grep -qx "$name" "$EXTRA/have.txt" || printf '<attr name="%s"/><public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
    done < "$EXTRA/all.txt"
    echo '</resources>'; } > "$EXTRA/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$EXTRA/AndroidManifest.xml"
  aapt package -f -x -M "$EXTRA/AndroidManifest.xml" -S "$EXTRA/res" -F "$EXTRA/extra.apk"
fi

# Link the app's resources with the main AARs'.
RES=(-S "$ROOT/src/main/res"); PKGS=()
for d in "$X"/*/; do
  a=$(basename "$d")
  [ -f "$T/aars/main/$a.aar" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in androidx.lifecycle.runtime|coil.base|"") continue ;; esac
  [ -s "$d/R.txt" ] && PKGS+=("$p")
done
GEN=$T/r-gen; rm -rf "$GEN" "$T/app.ap_"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" -I "$EXTRA/extra.apk" "${RES[@]}" -J "$GEN" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/app.ap_" 2>&1 | grep -vE "warning: |ResourceType W" || true
[ -f "$T/app.ap_" ] || { echo "aapt failed" >&2; exit 1; }
rm -f "$GEN/ir/calrato/omidiptv/R.java"
rm -rf "$T/generated-sources/r" && cp -r "$GEN" "$T/generated-sources/r"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=ir.calrato.omidiptv
EOF
