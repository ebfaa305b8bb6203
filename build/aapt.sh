#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/
# is linked with ours by Debian's aapt, which writes R for our package and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources $T/classes/com/android/tools
# one run at a time per build directory
exec 9>"$T/.aapt.lock"
flock 9
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -d "$d/res1" ] || python3 build/resfix.py "$d/res" "$d/res1"
    res+=(-S "$d/res1")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.viewpager.R is committed with fixed ids (build/renumber.py gives the table
  # the ids of build/keep/public.xml)
  [ -n "$pkg" ] && [ "$pkg" != androidx.viewpager ] && pkgs+=("$pkg")
done
# com.offertoro.sdk: the offerwall SDK is an ad service, not rebuilt; only its R is read
pkgs+=(com.offertoro.sdk)
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/r.tmp.$$ && mkdir -p $T/r.tmp.$$
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/r.tmp.$$ \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_.tmp.$$
python3 build/rfix.py $T/r.tmp.$$
python3 build/renumber.py $T/resources.ap_.tmp.$$ $T/r.tmp.$$ build/keep/public.xml
mv $T/resources.ap_.tmp.$$ $T/resources.ap_
rm -rf $T/generated-sources/r && mv $T/r.tmp.$$ $T/generated-sources/r
rm -rf $T/binding.tmp.$$
python3 build/bindings.py src/main/res src/main/java $T/binding.tmp.$$
rm -rf $T/generated-sources/binding && mv $T/binding.tmp.$$ $T/generated-sources/binding
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.albelor.mcrypto
PROPS
