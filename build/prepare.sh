#!/bin/bash
# Run by Maven (maven-antrun-plugin, generate-sources) from the project's root.
#  1. target/src-main: the sources of src/main/java that build/excluded.txt does not list (symlinks).
#  2. The AARs copied by maven-dependency-plugin: their classes into target/classes
#     (test-only AARs into target/test-classes), their res compiled by aapt2. Both folders are
#     emptied first, so no class of an earlier compile (say of a file now excluded) stays behind.
#  3. aapt2 links the AARs' and the app's resources with the manifest: target/aapt/resources.ap_,
#     R.txt and R.java for the manifest's package, a copy for every package the code imports R
#     from, and for each AAR package an R holding its own symbols.
#  4. Robolectric's test_config.properties.
set -euo pipefail
ROOT=$(pwd)
T=$ROOT/target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/aar-classes" "$T/test-aar-classes" "$T/aar" "$T/aapt" "$T/generated-sources/r"

# 1. sources
python3 build/sources.py src/main/java build/excluded.txt "$T/src-main"

# 2. AARs
unpack() { # $1 aar, $2 classes dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.unpacked" ] || [ ! -f "$out/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/versions/*' 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; fi
    for j in "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$out" -x 'META-INF/versions/*' 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; }
    done
    rm -rf "$out/META-INF/versions" "$out/META-INF/MANIFEST.MF"
    touch "$dir/.unpacked" "$out/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ ! -f "$dir/res.flata" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir/res.flata"
  fi
}
LIBS=()
for aar in "$T"/deps/aar/*.aar; do
  unpack "$aar" "$T/aar-classes"
  n=$(basename "$aar" .aar)
  [ -f "$T/aar/$n/res.flata" ] && LIBS+=(-R "$T/aar/$n/res.flata")
done
for aar in "$T"/deps/test-aar/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-aar-classes"
done
rm -rf "$T/classes" "$T/test-classes"
cp -r "$T/aar-classes" "$T/classes"
cp -r "$T/test-aar-classes" "$T/test-classes"

# 3. resources and R
rm -f "$T/aapt/app-res.flata"
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$T/aapt/app-res.flata"
  LIBS+=(-R "$T/aapt/app-res.flata")
fi
[ -d src/main/assets ] && LIBS+=(-A src/main/assets)
rm -rf "$T/aapt/r"; mkdir -p "$T/aapt/r"
[ -d src/main/assets ] && LIBS+=(-A src/main/assets)
aapt2 link -I "$FRAMEWORK_RES" --manifest src/main/AndroidManifest.xml "${LIBS[@]}" \
  --auto-add-overlay --no-version-vectors --java "$T/aapt/r" \
  --output-text-symbols "$T/aapt/R.txt" -o "$T/aapt/resources.ap_"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
python3 build/lib_r.py "$T/aapt/R.txt" "$T/aar" "$T/aapt/r" "$PKG" "$T/src-main" stubs
rm -rf "$T/generated-sources/r"; cp -r "$T/aapt/r" "$T/generated-sources/r"

# 4. Robolectric
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$PKG
EOF
