#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path and makes R with aapt 1.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/aar-x $t/aar-res $t/generated-sources/r $t/tmp
extra=
res_args=()
res_dirs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes; done
  fi
  if [ -d "$dir/res" ]; then
    out=$t/aar-res/$name
    rm -rf "$out" && cp -r "$dir/res" "$out"
    # aapt 1 does not read these aapt2-era forms
    grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$out" | xargs -r sed -i -E \
      -e 's/<id name=("[^"]*")[^>]*\/>/<item type="id" name=\1\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' || true
    res_args+=(-S "$out")
    res_dirs+=("$out")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra="${extra:+$extra:}$pkg"
  fi
done
# AARs that only the tests use (Robolectric's androidx.test): classes for the tests alone
mkdir -p $t/aar-test-classes
for aar in $t/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  dir=$t/aar-x/test-$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/aar-test-classes
done
# every @+id declared up front, so that a library layout may name an id before the layout that defines it
ids=$t/ids-res/values
mkdir -p $ids
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${res_dirs[@]}" | sed 's/@+id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > $ids/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -J $t/generated-sources/r -F $t/app.ap_ -S src/main/res -S $t/ids-res "${res_args[@]}" \
  --extra-packages "$extra"
